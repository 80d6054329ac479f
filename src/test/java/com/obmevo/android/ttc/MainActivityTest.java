/*
 * Robolectric tests of MainActivity against the TestSupport server. They cover the route list
 * filter and stop dialog, nearby stops with their list and map, stop search, predictions with
 * refresh and speech, favourites, the rail map and opening the trip planner. Each test builds a
 * fresh activity after the server starts, then waits with waitUntil for asynchronous answers.
 * predictionsOf is the common end point: it waits until the container shows predictions for a
 * given stop.
 */
package com.obmevo.android.ttc;

import static com.obmevo.android.ttc.TestSupport.tap;
import static com.obmevo.android.ttc.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.dixonmobility.com.tripplanner.TripPlannerActivity;
import android.location.Location;
import android.location.LocationManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.obmevo.android.ttc.data.DatabaseHelper;
import com.obmevo.android.ttc.fragments.TrainStationPredictionsListFragment;
import com.obmevo.android.ttc.model.RailPrediction;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void startApp() throws Exception {
        TestSupport.startServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits for the predictions of the stop and gives their list. */
    private ListAdapter predictionsOf(String stopId) {
        // The adapter is null while predictions load, as the refresh test shows, so all three
        // conditions must hold before the list is returned.
        waitUntil(() -> shown() instanceof TrainStationPredictionsListFragment
                && stopId.equals(shown().getArguments().getString(TrainStationPredictionsListFragment.STOP_ID))
                && ((ListFragment) shown()).getListAdapter() != null);
        return ((ListFragment) shown()).getListAdapter();
    }

    @Test
    public void routesListFiltersAndOpensARoutesStopThenItsPredictions() {
        RecyclerView routes = activity.findViewById(R.id.recycler_view);
        // The server gives 11 routes, and the query "queen" leaves two visible rows, the first
        // being Queen Night.
        waitUntil(() -> routes.getAdapter().getItemCount() == 11);

        ((SearchView) activity.findViewById(R.id.route_search)).setQuery("queen", false);
        waitUntil(() -> routes.getChildCount() == 2);
        assertEquals("Queen Night", ((TextView) routes.getChildAt(0).findViewById(R.id.itemName)).getText().toString());

        // Tapping a route opens a support AlertDialog of its stops; choosing item 2 opens
        // predictions for that stop.
        tap(routes, routes.getChildAt(1));
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog stops = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("SPADINA AVE AT QUEEN ST WEST", stops.getListView().getAdapter().getItem(2));
        stops.getListView().performItemClick(null, 2, 2);

        predictionsOf("14270");
    }

    private static void simulateFixAtCityHall() {
        // Gives the fix the current time and places it where the test server's eight nearby stops
        // lie.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(43.653226);
        here.setLongitude(-79.383184);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    @Test
    public void nearbyStopsComeNearestFirstWithMarkersAndOpenPredictions() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission must be granted before nearby opens, or fixes are ignored, as the next
        // test shows.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(activity).clickMenuItem(R.id.action_nearby);
        waitUntil(() -> activity.findViewById(R.id.nearby_list) != null);
        simulateFixAtCityHall();

        ListView list = activity.findViewById(R.id.nearby_list);
        // Stops come nearest first, so the first row is stop 14262 and the last, the farthest,
        // shows 0.4 mi.
        waitUntil(() -> list.getAdapter().getCount() == 8);
        assertEquals("Stop #14262", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.itemStopId)).getText().toString());
        assertEquals("0.4 mi", ((TextView) list.getAdapter().getView(7, null, list).findViewById(R.id.itemDistance)).getText().toString());

        SupportMapFragment mapFragment = (SupportMapFragment) shown().getChildFragmentManager().findFragmentById(R.id.nearby_map);
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(googleMap -> map[0] = googleMap);
        // The map holds one marker per listed stop and has the my-location layer on.
        waitUntil(() -> map[0] != null && map[0].getMarkers().size() == 8);
        assertTrue(map[0].isMyLocationEnabled());

        Button toggle = activity.findViewById(R.id.map_expand_toggle);
        // The toggle hides the list and relabels itself, and a second press brings the list back.
        toggle.performClick();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("Show list", toggle.getText().toString());
        toggle.performClick();
        assertEquals(View.VISIBLE, list.getVisibility());

        Marker queenAndBay = map[0].getMarkers().get(1);
        // Clicking a marker shows its info window, and clicking the window opens that stop's
        // predictions.
        map[0].clickMarker(queenAndBay);
        assertTrue(queenAndBay.isInfoWindowShown());
        map[0].clickInfoWindow(queenAndBay);
        predictionsOf("14260");

        activity.getSupportFragmentManager().popBackStackImmediate();
        ((ListView) activity.findViewById(R.id.nearby_list)).performItemClick(null, 0, 0);
        predictionsOf("14262");
    }

    @Test
    public void nearbyAsksForTheLocationPermissionAndTakesFixesOnceGranted() {
        shadowOf(activity).clickMenuItem(R.id.action_nearby);
        waitUntil(() -> activity.findViewById(R.id.nearby_list) != null);
        // Without the permission, opening nearby requests it and ignores the simulated fix, so the
        // list stays empty.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        simulateFixAtCityHall();
        waitUntil(() -> true);
        ListView list = activity.findViewById(R.id.nearby_list);
        assertEquals(0, list.getAdapter().getCount());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The test calls the app's result callback itself, after the shadow app already holds the
        // permission. The next fix then fills the list.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        simulateFixAtCityHall();
        waitUntil(() -> list.getAdapter().getCount() == 8);
    }

    @Test
    public void searchOpensTheFirstMatchOrSaysNoStopWasFound() {
        Menu menu = new MenuBuilder(activity);
        // The options menu is built by hand so the test can reach the SearchView in its search
        // item.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();

        // Submitting opens the first matching stop. For "nowhere" a platform AlertDialog, not the
        // support one, reports that nothing was found.
        search.setQuery("union", true);
        predictionsOf("14264");
        search.setQuery("queen st east", true);
        predictionsOf("14261");

        search.setQuery("nowhere", true);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        assertEquals("No stop was found", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void predictionsShowHeaderAndSoonestFirstRefreshAndSpeak() {
        // Making US English available lets the text-to-speech engine the activity creates report
        // success.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        activity.onStopSelected("14264", "UNION STATION", 43.6455, -79.3806, null, 0);
        ListAdapter predictions = predictionsOf("14264");

        // Row 0 is the header with the stop name, and rows 1 to 9 are predictions. The loop
        // compares each row with the one before from row 2 on, so rows 1 to 9 must be in ascending
        // order of minutes.
        assertEquals(10, predictions.getCount());
        assertEquals("UNION STATION", ((TextView) predictions.getView(0, null, null).findViewById(R.id.stop_name)).getText().toString());
        for (int i = 2; i < predictions.getCount(); i++) {
            assertTrue(((RailPrediction) predictions.getItem(i - 1)).getPredictionMins() <= ((RailPrediction) predictions.getItem(i)).getPredictionMins());
        }

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Init is triggered by hand. The spoken text must then be the soonest prediction, row 1,
        // as head sign, "in", whole minutes and "minutes".
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        RailPrediction soonest = (RailPrediction) predictions.getItem(1);
        assertEquals(soonest.getHeadSign() + " in " + soonest.getPredictionMins().intValue() + " minutes", shadowOf(tts).getLastSpokenText());

        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // Refresh clears the adapter at once, and the list then reloads to the same ten rows.
        assertNull(((ListFragment) shown()).getListAdapter());
        assertEquals(10, predictionsOf("14264").getCount());
    }

    @Test
    public void favoriteIsMadeAndRemovedFromThePredictionsMenu() {
        activity.onStopSelected("14264", "UNION STATION", 43.6455, -79.3806, null, 0);
        predictionsOf("14264");
        // A second helper on the same context reads the same stored favourites.
        DatabaseHelper db = new DatabaseHelper(activity);

        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        // Before saving, make-favourite is the first menu item and visible.
        assertEquals(R.id.action_make_favorite, menu.getItem(0).getItemId());
        assertTrue(menu.findItem(R.id.action_make_favorite).isVisible());

        shadowOf(activity).clickMenuItem(R.id.action_make_favorite);
        // The favourite stores the stop name as its provider name. The rebuilt menu then shows
        // remove instead of make.
        assertEquals("UNION STATION", db.getFavoriteByStopId("14264").getProviderName());
        menu.clear();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertFalse(menu.findItem(R.id.action_make_favorite).isVisible());
        assertTrue(menu.findItem(R.id.action_remove_favorite).isVisible());

        shadowOf(activity).clickMenuItem(R.id.action_remove_favorite);
        assertNull(db.getFavoriteByStopId("14264"));
    }

    @Test
    public void railMapShowsTheImage() {
        shadowOf(activity).clickMenuItem(R.id.action_rail_map);
        waitUntil(() -> activity.findViewById(R.id.vendor_map_image) != null);
        ImageView image = activity.findViewById(R.id.vendor_map_image);
        // The image loads asynchronously, so the test waits for a drawable as well as for the
        // view.
        waitUntil(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
    }

    @Test
    public void menuOpensTheTripPlanner() {
        shadowOf(activity).clickMenuItem(R.id.action_trip_planner);
        // The trip planner opens as a separate activity, not as a fragment in the container.
        assertEquals(TripPlannerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
