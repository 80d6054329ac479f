/*
 * Robolectric tests that drive TripPlannerActivity through its views. Each test starts the
 * TestSupport server, grants fine location and builds a fresh activity. It then clicks views,
 * answers place pickers, simulates GPS fixes, and uses waitUntil for asynchronous results before
 * asserting. The tests cover home and work cards, the form, the route options list and the route
 * detail map. Some tests fix the Joda clock, and the After method restores it.
 */
package android.dixonmobility.com.tripplanner;

import static com.obmevo.android.ttc.TestSupport.tap;
import static com.obmevo.android.ttc.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.dixonmobility.com.tripplanner.fragment.TripPlannerFormFragment;
import android.dixonmobility.com.tripplanner.fragment.TripPlannerRouteDetailFragment;
import android.dixonmobility.com.tripplanner.fragment.TripPlannerRouteOptionsFragment;
import android.dixonmobility.com.tripplanner.models.googleDirections.GoogleDirectionsResponse;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.obmevo.android.ttc.TestSupport;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.function.Consumer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TripPlannerActivityTest {
    /**
     * Used both as picked places and as exact expected values for polyline points and camera
     * bounds.
     */
    private static final LatLng HERE = new LatLng(43.653226, -79.383184);
    private static final LatLng UNION = new LatLng(43.6455, -79.3806);

    private ActivityController<TripPlannerActivity> controller;
    private TripPlannerActivity activity;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The server is started and the permission granted before setup, because setup takes the
     * activity through create, start and resume.
     */
    @Before
    public void startTripPlanner() throws Exception {
        TestSupport.startServer();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildActivity(TripPlannerActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void systemClock() {
        // Undoes setCurrentMillisFixed so that later tests run on the real clock.
        DateTimeUtils.setCurrentMillisSystem();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        waitUntil(() -> true);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Answers the place picker that the app opened, as the picker would. */
    private void pick(String name, LatLng latLng) {
        // Fails with a null pointer if the app started no activity for result. The assertion
        // checks that the app opened the autocomplete picker.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PlaceAutocomplete.ACTION, request.intent.getAction());
        // The same string fills id, name and address, so assertions on shown address text can use
        // the name.
        Intent result = new Intent().putExtra("place_id", name).putExtra("place_name", name).putExtra("place_address", name)
                .putExtra("place_lat", latLng.latitude).putExtra("place_lng", latLng.longitude);
        // Delivers RESULT_OK with the extras to the activity, as if the picker had returned.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        waitUntil(() -> true);
    }

    private static GoogleMap mapOf(Consumer<OnMapReadyCallback> getMapAsync) {
        // A one-element array lets the callback lambda store the map. waitUntil then blocks until
        // the callback has run.
        GoogleMap[] map = new GoogleMap[1];
        getMapAsync.accept(googleMap -> map[0] = googleMap);
        waitUntil(() -> map[0] != null);
        return map[0];
    }

    /**
     * Depth-first search that returns the view itself if it matches, otherwise the first match
     * among its descendants, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof check sits in the loop condition, so a leaf view skips the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The form, opened from the new-destination card, with the device's location as origin. */
    private void openFormAtHere() {
        click(R.id.trip_planner_1_new_location_button);
        // The fix is placed at HERE, and the wait ends only when the form shows the device
        // location as its origin.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(HERE.latitude);
        fix.setLongitude(HERE.longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitUntil(() -> text(R.id.trip_planner_form_origin_text).equals("My Current Location"));
    }

    /** Sets the form's when to leave-at or arrive-by through its dialog, with a time and a date three days ahead from the pickers. */
    private void chooseWhen(int choice) {
        click(R.id.trip_planner_form_when_field);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.getCustomView().findViewById(choice)).setChecked(true);
        dialog.getCustomView().findViewById(R.id.trip_planner_dialog_when_time).performClick();
        // The pickers are platform fragments, so they are found by tag in getFragmentManager, not
        // in the support manager.
        waitUntil(() -> activity.getFragmentManager().findFragmentByTag("TimePickerDialog") != null);
        TimePickerDialog picker = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("TimePickerDialog");
        // Pressing OK without changing anything accepts the picker's preset time.
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        dialog.getCustomView().findViewById(R.id.trip_planner_dialog_when_date).performClick();
        waitUntil(() -> activity.getFragmentManager().findFragmentByTag("DatePickerDialog") != null);
        DatePickerDialog date = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("DatePickerDialog");
        Calendar ahead = Calendar.getInstance();
        // Calendar.add carries over month and year ends, so three days ahead stays a valid date.
        ahead.add(Calendar.DAY_OF_MONTH, 3);
        // Calendar.MONTH is zero-based, which is the form the date picker's callback takes.
        date.onDayOfMonthSelected(ahead.get(Calendar.YEAR), ahead.get(Calendar.MONTH), ahead.get(Calendar.DAY_OF_MONTH));
        date.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        dialog.dismiss();
        waitUntil(() -> true);
    }

    /**
     * Submits the form and returns the options list once it holds two rows, the number of routes
     * the test server returns for this trip.
     */
    private RecyclerView routeOptions() {
        click(R.id.trip_planner_form_submit2);
        assertTrue(shown() instanceof TripPlannerRouteOptionsFragment);
        RecyclerView options = activity.findViewById(R.id.recycler_view);
        waitUntil(() -> options.getChildCount() == 2);
        return options;
    }

    @Test
    public void homeAndWorkAreSetKeptAndClearedAndHomeOpensTheForm() {
        click(R.id.trip_planner_1_home_button);
        // Picking a place for an unset home fills the card and turns its button to EDIT.
        pick("100 Queen St W", HERE);
        assertEquals("100 Queen St W", text(R.id.trip_planner_1_home_address_text));
        assertEquals("EDIT", text(R.id.trip_planner_1_home_set_button));

        // A second activity reads home back, which shows the address was stored and not only held
        // in the first activity.
        activity = Robolectric.buildActivity(TripPlannerActivity.class).setup().get();
        assertEquals("100 Queen St W", text(R.id.trip_planner_1_home_address_text));

        click(R.id.trip_planner_1_work_set_button);
        pick("Union Station", UNION);
        assertEquals("EDIT", text(R.id.trip_planner_1_work_set_button));
        click(R.id.trip_planner_1_work_set_button);
        pick("100 Queen St W", HERE);
        click(R.id.trip_planner_work_overflow_menu_icon);
        // Item 1 of the work card's popup menu clears the place, so the card returns to SET with
        // an empty address.
        ListView cardMenu = find(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class);
        cardMenu.performItemClick(null, 1, 1);
        waitUntil(() -> true);
        assertEquals("SET", text(R.id.trip_planner_1_work_set_button));
        assertEquals("", text(R.id.trip_planner_1_work_address_text));

        // With home set, its button opens the form with home as the destination.
        click(R.id.trip_planner_1_home_button);
        assertTrue(shown() instanceof TripPlannerFormFragment);
        assertEquals("100 Queen St W", text(R.id.trip_planner_form_destination_text));
    }

    @Test
    public void formTakesTheLocationAndPlacesDrawsThemAndSubmitsLeaveNowLeaveAtAndArriveBy() {
        // Worked example: the clock is fixed at 10:59:30 and later moved one minute ahead to
        // 11:00:30. The leave-now submission is expected to carry 11:00:00, the current time with
        // its seconds dropped.
        DateTime opened = new DateTime().withTime(10, 59, 30, 0);
        DateTimeUtils.setCurrentMillisFixed(opened.getMillis());
        openFormAtHere();
        click(R.id.trip_planner_form_submit2);
        // Submitting without a destination only shows a toast, and the form stays in place.
        assertEquals("Please enter a destination", ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof TripPlannerFormFragment);

        click(R.id.trip_planner_form_destination_field);
        pick("Union Station", UNION);
        GoogleMap map = mapOf(((SupportMapFragment) shown().getChildFragmentManager().findFragmentById(R.id.map))::getMapAsync);
        // Once both places are set, the map shows two markers and one polyline whose second point
        // is the destination.
        waitUntil(() -> map.getMarkers().size() == 2);
        assertEquals(1, map.getPolylines().size());
        assertEquals(UNION, map.getPolylines().get(0).getPoints().get(1));

        DateTimeUtils.setCurrentMillisFixed(opened.plusMinutes(1).getMillis());
        click(R.id.trip_planner_form_submit2);
        assertEquals(opened.withTime(11, 0, 0, 0).getMillis(), shown().getArguments().getLong("time"));
        // Returns to the form so it can be submitted again with a different when.
        activity.getSupportFragmentManager().popBackStackImmediate();

        chooseWhen(R.id.leave_after);
        assertTrue(text(R.id.trip_planner_form_when_text).startsWith("at "));
        click(R.id.trip_planner_form_submit2);
        assertTrue(shown().getArguments().getBoolean("leave_after"));
        // The date picked three days ahead must reach the route options as the time argument,
        // together with the destination latitude.
        assertEquals(opened.plusDays(3).toLocalDate(), new DateTime(shown().getArguments().getLong("time")).toLocalDate());
        assertEquals(UNION.latitude, shown().getArguments().getDouble("dest_address_lat"), 0);

        activity.getSupportFragmentManager().popBackStackImmediate();
        chooseWhen(R.id.arrive_by);
        // Choosing arrive-by changes the label and sends leave_after as false.
        assertEquals("Arriving", text(R.id.trip_planner_when_label));
        click(R.id.trip_planner_form_submit2);
        assertFalse(shown().getArguments().getBoolean("leave_after"));
    }

    @Test
    public void routeOptionsListTheServersRoutesWithTheirLegsAndAskAgainAfterAStop() {
        openFormAtHere();
        click(R.id.trip_planner_form_destination_field);
        pick("Union Station", UNION);
        // The click and pending transactions are run directly, with no wait, so the route request
        // is still outstanding when the activity pauses and stops.
        activity.findViewById(R.id.trip_planner_form_submit2).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // The user leaves before the answer comes, and comes back
        controller.pause().stop();
        controller.start().resume();
        // After the restart the list must still fill with both routes and the latest dialog must
        // be closed.
        RecyclerView options = activity.findViewById(R.id.recycler_view);
        waitUntil(() -> options.getChildCount() == 2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The first route from the server shows two legs, the second leg slot visible and the
        // third gone, with bus number 7. The second route shows no bus number.
        View bus = options.getChildAt(0);
        assertTrue(((TextView) bus.findViewById(R.id.routeStartTime)).getText().toString().startsWith("Leaves at "));
        assertTrue(((TextView) bus.findViewById(R.id.routeDuration)).getText().toString().matches("\\d+ mins?"));
        assertEquals(View.VISIBLE, bus.findViewById(R.id.leg2).getVisibility());
        assertEquals(View.GONE, bus.findViewById(R.id.leg3).getVisibility());
        assertEquals("7", ((TextView) bus.findViewById(R.id.leg_bus_1)).getText().toString());
        assertEquals(View.GONE, options.getChildAt(1).findViewById(R.id.leg_bus_1).getVisibility());

        // A ferry, and a subway line that has no colour
        TripPlannerRouteOptionsFragment.TripPlanerRouteAdapter adapter = (TripPlannerRouteOptionsFragment.TripPlanerRouteAdapter) options.getAdapter();
        // Replaces the server's routes with one hand-written route of walk, ferry and subway
        // steps. The subway step has no line colour and no short name.
        adapter.setModels(new Gson().fromJson("{routes:[{legs:[{duration:{text:'30 mins',value:1800},steps:["
                + "{travel_mode:'WALKING',duration:{value:300}},"
                + "{travel_mode:'TRANSIT',duration:{value:900},transit_details:{line:{short_name:'F',vehicle:{type:'FERRY'}}}},"
                + "{travel_mode:'TRANSIT',duration:{value:600},transit_details:{line:{text_color:'#ffffff',vehicle:{type:'SUBWAY'}}}}]}]}]}",
                GoogleDirectionsResponse.class).getRoutes());
        adapter.notifyDataSetChanged();
        // A single route gives a single row.
        waitUntil(() -> options.getChildCount() == 1);
        View ferry = options.getChildAt(0);
        // A ferry leg shows an icon instead of a bus number, and its leg background is bus_color.
        assertEquals(View.GONE, ferry.findViewById(R.id.leg_bus_1).getVisibility());
        assertEquals(View.VISIBLE, ferry.findViewById(R.id.legicon1).getVisibility());
        assertEquals(activity.getResources().getColor(R.color.bus_color), ((ColorDrawable) ferry.findViewById(R.id.leg1).getBackground()).getColor());
        assertEquals(View.VISIBLE, ferry.findViewById(R.id.leg2).getVisibility());
    }

    @Test
    public void routeDetailDrawsTheLegListsStepsAndFramesATappedStep() {
        openFormAtHere();
        click(R.id.trip_planner_form_destination_field);
        pick("Union Station", UNION);
        RecyclerView options = routeOptions();
        // Opens the second route, then taps step 2 of its list once before the detail map is
        // waited for.
        tap(options, options.getChildAt(1));
        activity.getSupportFragmentManager().executePendingTransactions();
        ListView steps = activity.findViewById(R.id.planner_directions_list);
        steps.performItemClick(null, 2, 0);
        waitUntil(() -> shown() instanceof TripPlannerRouteDetailFragment && activity.findViewById(R.id.mapView) != null);

        // Five list rows, counting the footer at index 4, which holds the walking note followed by
        // the disclaimer string.
        assertEquals(5, steps.getAdapter().getCount());
        assertTrue(((TextView) steps.getAdapter().getView(1, null, steps).findViewById(R.id.trip_planner_itemSub0))
                .getText().toString().startsWith("Walk to QUEEN ST EAST AT YONGE ST ("));
        String footer = ((TextView) steps.getAdapter().getView(4, null, steps).findViewById(R.id.itemName)).getText().toString();
        assertTrue(footer.startsWith("Walking directions are estimates"));
        assertTrue(footer.endsWith(activity.getString(R.string.trip_planner_disclaimer)));

        GoogleMap map = mapOf(((MapView) activity.findViewById(R.id.mapView))::getMapAsync);
        // The detail map draws four markers and three polylines for this route.
        waitUntil(() -> map.getMarkers().size() == 4);
        assertEquals(3, map.getPolylines().size());

        // Tapping the same step switches the camera each time: the first tap frames the step with
        // UNION at the southwest corner and HERE outside, the second frames the whole trip, and
        // the third frames the step again.
        LatLngBounds ride = map.getCameraBounds();
        assertEquals(UNION, ride.southwest);
        assertFalse(ride.contains(HERE));
        steps.performItemClick(null, 2, 0);
        assertTrue(map.getCameraBounds().contains(HERE) && map.getCameraBounds().contains(UNION));
        steps.performItemClick(null, 2, 0);
        assertEquals(UNION, map.getCameraBounds().southwest);
    }
}
