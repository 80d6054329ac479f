/*
 * Hosts the app's bus screens in one container and wires their callbacks together. The options
 * menu swaps the container's list, starts the trip planner, or sends a search to a headless
 * fragment. Picking a route fetches its stops over Volley and shows them in a dialog. Every stop
 * pick, from that dialog, the nearby list or a search, ends in onStopSelected, which opens the
 * stop's predictions. Every swap goes through show, so Back returns to the previous screen.
 */
package com.obmevo.android.ttc;

import android.content.DialogInterface;
import android.content.Intent;
import android.dixonmobility.com.tripplanner.TripPlannerActivity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obmevo.android.ttc.app.MyVolley;
import com.obmevo.android.ttc.fragments.BusRoutesRecyclerFragment;
import com.obmevo.android.ttc.fragments.NearbyBusStopsListFragment;
import com.obmevo.android.ttc.fragments.RailMapFragment;
import com.obmevo.android.ttc.fragments.SearchProcessingFragment;
import com.obmevo.android.ttc.fragments.TrainStationPredictionsListFragment;
import com.obmevo.android.ttc.model.nextbus.NextBusRouteBody;
import com.obmevo.android.ttc.model.nextbus.NextBusStop;
import com.obmevo.android.ttc.networkutil.xml.SimpleXmlRequest;

import java.util.List;

/**
 * The launcher: it opens on the bus routes and joins the fragments. A route opens its stops, and a
 * stop, from any list, opens its predictions.
 */
public class MainActivity extends AppCompatActivity implements BusRoutesRecyclerFragment.OnRouteSelectedListener,
        NearbyBusStopsListFragment.OnStopSelectedListener, SearchProcessingFragment.OnStopSelectedListener {

    /**
     * Tag under which the headless search fragment is found again, so repeated searches reuse one
     * instance, also after recreation.
     */
    private static final String SEARCH_FRAGMENT_TAG = "search";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a fresh start; after recreation the fragment manager restores whatever the
        // container held.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new BusRoutesRecyclerFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Collapsing first closes the search field before the result screen appears.
                // Returning true marks the submit as handled, so SearchView does not launch its
                // own search intent.
                searchItem.collapseActionView();
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // false leaves text changes to SearchView's default handling; only a submit
                // searches.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_routes) {
            show(new BusRoutesRecyclerFragment());
        } else if (id == R.id.action_nearby) {
            show(new NearbyBusStopsListFragment());
        } else if (id == R.id.action_rail_map) {
            show(new RailMapFragment());
        } else if (id == R.id.action_trip_planner) {
            // The trip planner is its own activity, not a fragment here, so Back from its first
            // screen returns to this activity.
            startActivity(new Intent(this, TripPlannerActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Hands the query to the search fragment, which has no view and answers through onStopSelected.
     */
    private void search(String query) {
        SearchProcessingFragment searchFragment =
                (SearchProcessingFragment) getSupportFragmentManager().findFragmentByTag(SEARCH_FRAGMENT_TAG);
        if (searchFragment == null) {
            searchFragment = new SearchProcessingFragment();
            // commitNow rather than commit, so the fragment is already added when setQuery is
            // called on it below, instead of only when the transaction later runs.
            getSupportFragmentManager().beginTransaction().add(searchFragment, SEARCH_FRAGMENT_TAG).commitNow();
        }
        searchFragment.setQuery(query, this);
    }

    /**
     * Fetches the route's stops and lists them; the stop picked opens its predictions.
     */
    @Override
    public void onRouteSelected(String routeID) {
        // The routeConfig command asks for the route's layout; the XML answer is parsed into
        // NextBusRouteBody.
        String url = "http://webservices.nextbus.com/service/publicXMLFeed?command=routeConfig&a=ttc&r=" + routeID;
        SimpleXmlRequest<NextBusRouteBody> request = new SimpleXmlRequest<NextBusRouteBody>(Request.Method.GET, url,
                NextBusRouteBody.class, new Response.Listener<NextBusRouteBody>() {
            @Override
            public void onResponse(NextBusRouteBody response) {
                final List<NextBusStop> stops = response.getRoute().getStops();
                // No stops means no dialog. isFinishing keeps the dialog from being shown once the
                // activity is closing, since a response can arrive after the user has left.
                if (stops == null || isFinishing()) {
                    return;
                }
                // titles[i] is the title of stops.get(i), so the dialog's row index maps straight
                // back to the stop. With stops A, B, C, tapping the second row gives which = 1 and
                // stop B.
                String[] titles = new String[stops.size()];
                for (int i = 0; i < titles.length; i++) {
                    titles[i] = stops.get(i).getTitle();
                }
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(response.getRoute().getTitle())
                        .setItems(titles, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NextBusStop stop = stops.get(which);
                                // Null and 0 fill the agency arguments, which onStopSelected does
                                // not read.
                                onStopSelected(stop.getStopId(), stop.getTitle(), stop.getLat(), stop.getLon(), null, 0);
                            }
                        })
                        .show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; String.valueOf turns a null message into the text
                // "null", so Log.i always gets a string.
                Log.i("MainActivity", String.valueOf(error.getMessage()));
            }
        });
        // getRequestQueue throws IllegalStateException until MyVolley.init has run. The queue
        // sends the request to the host named by MyVolley.SERVER_PROPERTY when that property is
        // set.
        MyVolley.getRequestQueue().add(request);
    }

    @Override
    public void onStopSelected(String code, String name, double latitude, double longitude, String busAgencyId, int busAgencyCode) {
        // Only the stop's code, name and coordinates reach the predictions screen, under that
        // fragment's own key constants.
        Bundle arguments = new Bundle();
        arguments.putString(TrainStationPredictionsListFragment.STOP_ID, code);
        arguments.putString(TrainStationPredictionsListFragment.STOP_NAME, name);
        arguments.putDouble(TrainStationPredictionsListFragment.LATITUDE, latitude);
        arguments.putDouble(TrainStationPredictionsListFragment.LONGITUDE, longitude);
        Fragment predictions = new TrainStationPredictionsListFragment();
        predictions.setArguments(arguments);
        show(predictions);
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }
}
