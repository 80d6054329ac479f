/*
 * Runs the trip planner as a chain of fragments in one container. The first screen is added once
 * in onCreate. After that, each fragment's callback into this activity builds the next screen and
 * hands it what the previous one chose. It then passes that screen to show, which replaces the
 * container and records the change on the back stack, so Back steps to the previous screen. The
 * order is entry point, then form, then route options, then one route's detail.
 */
package android.dixonmobility.com.tripplanner;

import android.dixonmobility.com.tripplanner.fragment.TripPlannerEntryPointFragment;
import android.dixonmobility.com.tripplanner.fragment.TripPlannerFormFragment;
import android.dixonmobility.com.tripplanner.fragment.TripPlannerRouteDetailFragment;
import android.dixonmobility.com.tripplanner.fragment.TripPlannerRouteOptionsFragment;
import android.dixonmobility.com.tripplanner.models.CustomPlace;
import android.dixonmobility.com.tripplanner.models.googleDirections.Route;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import org.joda.time.DateTime;

/**
 * The trip planner: it opens on the destination cards, then leads through the form, the route
 * options and a route's details.
 */
public class TripPlannerActivity extends AppCompatActivity implements
        TripPlannerEntryPointFragment.OnTripPlannerInitListener,
        TripPlannerFormFragment.OnFormSubmittedListener,
        TripPlannerRouteOptionsFragment.OnRouteOptionSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a fresh start: after recreation the fragment manager restores the container's
        // fragment, and adding another would put two into the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new TripPlannerEntryPointFragment()).commit();
        }
    }

    @Override
    public void onDestinationSelected(CustomPlace place) {
        TripPlannerFormFragment form = new TripPlannerFormFragment();
        form.setDestination(place);
        show(form);
    }

    @Override
    public void onFormSubmitted(CustomPlace originPlace, CustomPlace destinationPlace, boolean leaveSelected, DateTime selectedDateTime) {
        // The options screen gets its input as flattened primitives: each place as a latitude and
        // longitude double, and the chosen time as epoch milliseconds. Both places need a LatLng,
        // or getLatLng() fails here.
        Bundle arguments = new Bundle();
        arguments.putDouble("origin_address_lat", originPlace.getLatLng().latitude);
        arguments.putDouble("origin_address_lon", originPlace.getLatLng().longitude);
        arguments.putDouble("dest_address_lat", destinationPlace.getLatLng().latitude);
        arguments.putDouble("dest_address_lon", destinationPlace.getLatLng().longitude);
        arguments.putBoolean("leave_after", leaveSelected);
        arguments.putLong("time", selectedDateTime.getMillis());
        arguments.putString("destination_name", destinationPlace.getName());
        Fragment options = new TripPlannerRouteOptionsFragment();
        options.setArguments(arguments);
        show(options);
    }

    @Override
    public void onRouteOptionSelected(Route route) {
        TripPlannerRouteDetailFragment detail = new TripPlannerRouteDetailFragment();
        // The selected Route object is handed over directly, not through an arguments bundle.
        detail.setRouteOption(route);
        show(detail);
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }
}
