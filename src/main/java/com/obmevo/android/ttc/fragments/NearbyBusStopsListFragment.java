/*
 * Shows bus stops near the device's location both as a list sorted by distance and as markers on a
 * child map, and hands a tapped stop to the host activity. Location updates reach
 * onLocationChanged, which stores a fix that moved at least 25 m and starts a stops-for-location
 * request. The response rebuilds the shared stops list and marker map, then redraws the markers
 * and the list adapter. The map arrives asynchronously through onMapReady, which installs click
 * listeners only while the fragment is resumed; onPause removes them. The instance is retained
 * across configuration changes, and the last fix is also saved in the instance state bundle.
 */
package com.obmevo.android.ttc.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obmevo.android.ttc.R;
import com.obmevo.android.ttc.app.MyVolley;
import com.obmevo.android.ttc.model.Stop;
import com.obmevo.android.ttc.model.oba.StopsForLocationResponse;
import com.obmevo.android.ttc.networkutil.xml.GsonRequest;
import com.obmevo.android.ttc.util.Display;
import com.obmevo.android.ttc.util.GeoUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;

public class NearbyBusStopsListFragment extends BaseLocationAwareFragment implements OnMapReadyCallback {
    /**
     * Host activity, cast in onAttach; both list clicks and info-window clicks report the chosen
     * stop through it.
     */
    OnStopSelectedListener mCallback;

    private ListView nearbyStopsListView;
    private VolleyAdapter adapter;

    protected Location currentLocation;

    private SupportMapFragment mapFragment;
    /**
     * Shared by the adapter, the markers and the click handlers; a response clears and refills it
     * in place, so the adapter keeps reading the same list object.
     */
    private List<Stop> stops = new ArrayList<Stop>();
    /**
     * Links each marker added by addMapMarker back to its stop; it is cleared together with stops
     * on each response.
     */
    private Map<Marker, Stop> allMarkersMap = new HashMap<Marker, Stop>();
    /**
     * Null until onMapReady runs; the map operations here check it before use.
     */
    private GoogleMap googleMap;
    private Button mapExpandButton;

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Stored before the resumed check, so later responses can draw markers even when the click
        // listeners are not installed.
        this.googleMap = googleMap;

        // A map handed over after onPause keeps the listeners that onPause removed.
        if (googleMap != null && isResumed()) {

            addAllMapMarkers(this.stops);

            googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Find the stop belonging to the clicked marker by its position
                    Stop stop = null;
                    // The lookup compares positions rather than marker identity, so if two stops
                    // share coordinates the first entry met in hash order wins.
                    for (final Map.Entry<Marker, Stop> entry : allMarkersMap.entrySet()) {
                        if (marker.getPosition().equals(entry.getKey().getPosition())) {
                            stop = entry.getValue();
                            break;
                        }
                    }

                    // Null when the marker is not in allMarkersMap, for instance after a response
                    // cleared it; then nothing is reported.
                    if (stop == null) {
                        Log.i("Nearby", "stop is null:" + allMarkersMap.size());
                    } else {
                        mCallback.onStopSelected(stop.getId(),
                                stop.getName(),
                                stop.getLatitude(),
                                stop.getLongitude(),
                                null,
                                stop.getAgencyId());
                    }
                }
            });

            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Returning true consumes the click, so the map's default marker behaviour is
                    // skipped and only the info window opens.
                    marker.showInfoWindow();
                    return true;
                }
            });
        } else {
            Log.i("Nearby", "map is null");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance, including mapFragment, stops and currentLocation, survives
        // configuration changes; this is what lets the null check on mapFragment below reuse the
        // same map fragment.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_nearby, container, false);

        nearbyStopsListView = (ListView) v.findViewById(R.id.nearby_list);

        adapter = new VolleyAdapter();
        nearbyStopsListView.setAdapter(adapter);
        nearbyStopsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes stops directly, which holds because the adapter draws row i
                // from stops.get(i).
                mCallback.onStopSelected(stops.get(position).getId(),
                        stops.get(position).getName(),
                        stops.get(position).getLatitude(),
                        stops.get(position).getLongitude(),
                        null,
                        stops.get(position).getAgencyId());
            }
        });

        GoogleMapOptions mapOptions = new GoogleMapOptions();
        mapOptions.mapType(GoogleMap.MAP_TYPE_NORMAL)
                .compassEnabled(false)
                .rotateGesturesEnabled(true)
                .tiltGesturesEnabled(false);

        // Created once per retained instance, so a map fragment already held by the child fragment
        // manager is not replaced by a new one.
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance(mapOptions);
        }

        // After recreation the child fragment manager may already hold a map fragment in the
        // container, so one is added only when the container is empty; otherwise a second map
        // would be stacked on the first.
        SupportMapFragment existingMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.nearby_map);
        if (existingMapFragment == null) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.nearby_map, mapFragment);
            fragmentTransaction.commit();
        }

        mapExpandButton = (Button) v.findViewById(R.id.map_expand_toggle);

        mapExpandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the list between VISIBLE and GONE so the map can take the space; the
                // label is then chosen from the new state, so GONE gives the show-list label.
                nearbyStopsListView.setVisibility(nearbyStopsListView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                mapExpandButton.setText(nearbyStopsListView.getVisibility() == View.GONE ? getResources().getString(R.string.show_list_button_label) : getResources().getString(R.string.hide_list_button_label));
            }
        });
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnStopSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnStopSelectedListener");
        }

    }

    /**
     * Each new fix triggers a fresh request, so the list follows the latest stored location.
     */
    private void setCurrentLocation(Location location) {
        this.currentLocation = location;

        makeObaWebRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for the map again so that onMapReady, now running while resumed, reinstalls the
        // click listeners removed in onPause and redraws markers from stops.
        setUpMapIfNeeded();
        mapFragment.getMapAsync(this);
        // With a stored fix, for example after a configuration change, the list is refreshed
        // without waiting for a new location update.
        if (currentLocation != null) {
            Log.i("Nearby", "currentLocation is null");
            makeObaWebRequest();
        }
    }

    @Override
    public void onPause() {
        // Removing both listeners while paused keeps clicks from reaching mCallback; a map
        // callback that arrives while the fragment is not resumed skips the listener setup.
        mapFragment.getMapAsync(this);
        if(googleMap != null) {
            googleMap.setOnInfoWindowClickListener(null);
            googleMap.setOnMarkerClickListener(null);
        }
        super.onPause();
    }


    /**
     * Initialise the map
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (googleMap == null) {
            ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.nearby_map)).getMapAsync(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override

    public void onStop() {
        // stop all requests
        RequestQueue mRequestQueue = MyVolley.getRequestQueue();
        // Cancels every queued or in-flight request tagged with this fragment in
        // makeObaWebRequest, so no response handler touches the list or the map after the fragment
        // stops.
        mRequestQueue.cancelAll(this);
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restore the last known location if the activity was recreated
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState; with no saved location
            // the field keeps whatever the retained instance already held.
            currentLocation = savedInstanceState.getParcelable("current_location");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a non-null fix is saved, so restoring from a bundle without one leaves
        // currentLocation unchanged.
        if (currentLocation != null) {
            outState.putParcelable("current_location", currentLocation);
        }
    }

    /**
     * The container Activity must implement this interface so the frag can deliver messages
     */
    public interface OnStopSelectedListener {
        /**
         * Callers here pass the stop code as code, null for busAgencyId and the stop's numeric
         * agency as busAgencyCode.
         */
        public void onStopSelected(String code, String name, double latitude, double longitude, String busAgencyId, int busAgencyCode);

    }

    private void makeObaWebRequest() {

        // Without a fix nothing is requested.
        if (currentLocation != null) {

            // The query carries the stored fix as lat and lon, plus a fixed radius.
            String url = "https://api.transit.example/api/where/stops-for-location.json?key=YOUR_API_KEY&radius=750&lat=" + currentLocation.getLatitude() + "&lon=" + currentLocation.getLongitude();

            RequestQueue mRequestQueue = MyVolley.getRequestQueue();

            Log.i("Nearby", url);

            final GsonRequest gsonRequest = new GsonRequest<StopsForLocationResponse>(
                    url, StopsForLocationResponse.class, null, new Response.Listener<StopsForLocationResponse>() {

                @Override
                public void onResponse(StopsForLocationResponse response) {

                    // Both collections are cleared before refilling, so a response replaces
                    // earlier results instead of appending; an empty response list leaves the list
                    // empty.
                    stops.clear();
                    allMarkersMap.clear();

                    Stop stop;

                    for (com.obmevo.android.ttc.model.oba.Stop tempStop : response.getData().getList()) {

                        stop = new Stop();
                        stop.setName(tempStop.getName());
                        stop.setLatitude(tempStop.getLat());
                        stop.setLongitude(tempStop.getLon());
                        stop.setAgencyId(agencyIdFromObaStop(tempStop));
                        stop.setId(tempStop.getCode());

                        Location tempLocation = new Location("dummyprovider");
                        tempLocation.setLatitude(stop.getLatitude());
                        tempLocation.setLongitude(stop.getLongitude());

                        // The distance goes through String.valueOf so the BigDecimal keeps the
                        // double's short decimal form rather than its exact binary expansion. It
                        // is then rounded half-up to one decimal place: 1.25 becomes 1.3 and 0.04
                        // becomes 0.0.
                        BigDecimal distance = new BigDecimal(String.valueOf(GeoUtil.calcDistance(tempLocation, currentLocation)));
                        distance = distance.setScale(1, BigDecimal.ROUND_HALF_UP);
                        stop.setDistanceFromLocation(distance);

                        stops.add(stop);
                    }

                    // Sorts nearest first by the rounded distance; Collections.sort is stable, so
                    // stops with equal rounded distances keep the response order.
                    Collections.sort(stops, new StopComparator());

                    // Markers are redrawn before the adapter refresh; both read the same sorted
                    // list.
                    addAllMapMarkers(stops);

                    adapter.notifyDataSetChanged();

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i("Nearby", error.toString());
                }
            });

            gsonRequest.setTag(this);
            mRequestQueue.add(gsonRequest);
        }
    }

    /**
     * Returns 0 for every stop; the route-id check has no effect on the result.
     */
    private int agencyIdFromObaStop(com.obmevo.android.ttc.model.oba.Stop stop) {
        if (stop.getRouteIds() != null && stop.getRouteIds().isEmpty()) {
        }
        return 0;
    }

    @Override
    public void onLocationChanged(Location location) {

        String msg = "Updated Location: " +
                Double.toString(location.getLatitude()) + "," +
                Double.toString(location.getLongitude());

        Log.i(this.getClass().getSimpleName(), msg);

        // A new fix is taken only if there is none yet or it lies at least 25 m from the stored
        // one (distanceTo measures metres). A 10 m drift is ignored, while a 30 m move refreshes
        // the stops and recentres the map.
        if (location != null && (currentLocation == null || !(currentLocation.distanceTo(location) < 25f))) {

            setCurrentLocation(location);
            mapFragment.getMapAsync(this);
            if (googleMap != null) {

                // Without fine-location permission the method asks for it and returns before
                // enabling the my-location layer or moving the camera; the fix and the request
                // above have already gone through.
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    promptUserForPermission();
                    return;
                }
                googleMap.setMyLocationEnabled(true);

                CameraUpdate center =
                        CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(),
                                location.getLongitude()));
                CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);

                // The camera jumps to the fix first and then animates to zoom level 15, so the
                // zoom happens around the new centre.
                googleMap.moveCamera(center);
                googleMap.animateCamera(zoom);
            }
            // After an accepted fix, the location request interval is set to 30 000 ms.
            mLocationRequest.setInterval(30 * 1000);//try for data every 30 seconds now

        }
    }

    /**
     * Adds one red marker titled with the stop's name and id, and records it in allMarkersMap so
     * info-window clicks can find the stop.
     */
    private void addMapMarker(GoogleMap googleMap, Stop stop) {

        if (googleMap != null) {

            Log.d("Nearby", "map is okay. adding a marker");

            Marker stopMarker = googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(stop.getLatitude(), stop.getLongitude()))
                    .title(stop.getName() + "(" + stop.getId() + ")")
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
            allMarkersMap.put(stopMarker, stop);

        } else {
            Log.w("Nearby", "map is null");
        }
    }

    private void addAllMapMarkers(List<Stop> stops) {

        if (googleMap == null) {
            Log.d("Nearby", "addAllMapMarkers: googlemap is null");

        }
        if (stops == null) {
            Log.d("Nearby", "addAllMapMarkers: stops is null");

        }
        // The map is cleared only when there are stops to draw, so an empty result leaves the
        // previous markers in place; clearing first keeps markers from piling up across responses.
        if (googleMap != null && !stops.isEmpty()) {
            googleMap.clear();
            for (Stop stop : stops) {
                addMapMarker(googleMap, stop);
            }
        }
    }

    /**
     * Reads stops directly rather than holding a copy, so notifyDataSetChanged after a response is
     * enough to show the new list.
     */
    private class VolleyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return stops.size();
        }

        @Override
        public Stop getItem(int position) {
            return stops.get(position);
        }

        @Override
        public long getItemId(int position) {
            return stops.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Recycled rows reuse the holder saved in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_nearby_stop, parent, false);
                holder = new ViewHolder();
                holder.textViewItem = (TextView) convertView.findViewById(R.id.itemName);
                holder.textViewStopId = (TextView) convertView.findViewById(R.id.itemStopId);
                holder.textViewDistance = (TextView) convertView.findViewById(R.id.itemDistance);
                holder.agencyTag = (TextView) convertView.findViewById(R.id.itemAgency);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Example: "MAIN ST-FIRST AVE" becomes "main st - first ave" after the hyphens are
            // spaced and the text is lowercased, then "Main St - First Ave"; spacing the hyphen
            // makes capitalizeFully treat each side as a separate word.
            String capitalizedFullText = WordUtils.capitalizeFully(stops.get(position).getName().replaceAll("-", " - ").toLowerCase());
            holder.textViewItem.setText(capitalizedFullText);

            holder.textViewStopId.setText(String.format(getResources().getString(R.string.bus_stop_with_hash_sign), getItem(position).getId()));


            holder.textViewDistance.setText(String.format(getResources().getString(R.string.distance_in_miles), getItem(position).getDistanceFromLocation().toString()));

            // The tag text stays empty unless the agency is 0; stops built here get 0 from
            // agencyIdFromObaStop.
            String agencyTagString = "";
            if (stops.get(position).getAgencyId() == 0) {
                agencyTagString = "TTC";
                holder.textViewStopId.setVisibility(View.VISIBLE);
            }

            holder.agencyTag.setText(agencyTagString);
            holder.agencyTag.setTextColor(getResources().getColor(Display.getTextColorForBusAgency(getContext(), stops.get(position).getAgencyId())));

            // The tag view's background must be a GradientDrawable or this cast throws; its fill
            // colour is set per agency.
            GradientDrawable bgShape = (GradientDrawable) holder.agencyTag.getBackground();
            bgShape.setColor(getResources().getColor(Display.getColorForBusAgency(getContext(), stops.get(position).getAgencyId())));

            return convertView;
        }
    }

    /**
     * ViewHolder for the list layout. Avoids expensive findViewbyId method calls per list item
     */
    static class ViewHolder {

        TextView textViewItem;
        TextView textViewStopId;
        TextView textViewDistance;
        TextView agencyTag;

    }


    public class StopComparator implements Comparator<Stop> {
        @Override
        public int compare(Stop left, Stop right) {
            // Orders stops ascending by distance from the stored fix; both distances must be
            // non-null, which onResponse ensures by setting one on every stop it adds.
            return left.getDistanceFromLocation().compareTo(right.getDistanceFromLocation());
        }
    }
}
