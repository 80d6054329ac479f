/*
 * Gives a fragment GPS location updates for as long as it is resumed. onCreate sets the update
 * interval, and onResume starts updates, asking for the permission first when it is missing.
 * onPause removes the updates. A granted permission restarts them only while the fragment is still
 * resumed. Locations, including the last known one at start, arrive in onLocationChanged on the
 * main thread.
 */
package com.obmevo.android.ttc.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import com.google.android.gms.location.LocationRequest;

/**
 * A fragment that takes location fixes while it is resumed. It asks for the fine-location
 * permission when it lacks it, and takes the fixes from the framework's LocationManager at the
 * interval of mLocationRequest.
 */
public class BaseLocationAwareFragment extends Fragment implements LocationListener {
    private static final int REQUEST_FINE_LOCATION = 1;

    protected LocationRequest mLocationRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10 * 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        startLocationRequests();
    }

    @Override
    public void onPause() {
        stopLocationRequests();
        super.onPause();
    }

    private void startLocationRequests() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            promptUserForPermission();
            return;
        }
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // minTime is the interval, 10 000 ms as built in onCreate, and minDistance is 0, so an
        // update is delivered however little the device moved; callbacks run on the main looper.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mLocationRequest.getInterval(), 0, this,
                Looper.getMainLooper());
        // The cached location, when there is one, is delivered at once, so a position is available
        // before the first new update.
        Location lastKnown = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (lastKnown != null) {
            onLocationChanged(lastKnown);
        }
    }

    protected void promptUserForPermission() {
        requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_FINE_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is read, since one permission is asked for. isResumed matters
        // here: once paused, onPause has already run and would not remove updates started now, and
        // a later onResume starts them anyway.
        if (requestCode == REQUEST_FINE_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && isResumed()) {
            startLocationRequests();
        }
    }

    protected void stopLocationRequests() {
        if (getActivity() != null) {
            ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        }
    }

    /**
     * Does nothing in this class; a subclass receives locations only by overriding it.
     */
    @Override
    public void onLocationChanged(Location location) {
    }
}
