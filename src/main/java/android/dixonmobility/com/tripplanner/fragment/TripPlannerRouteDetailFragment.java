/*
 * Shows the details of one transit route as a list with a map. Row 0 holds a map, the middle rows
 * hold one row per step of the route's first leg, and the last row lists the route's warnings and
 * a disclaimer. setRouteOption stores the route, swaps in a fresh adapter and keeps the warnings
 * for the footer. Building the header row creates a MapView; when it is ready, onMapReady stores
 * the map in fragmentGoogleMap and calls redrawMap. Tapping a step row sets lastTappedRouteStep
 * and redraws, so the camera zooms to that step. The route must be set before the map loads,
 * because redrawMap reads routeOption without a null check.
 */
package android.dixonmobility.com.tripplanner.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.dixonmobility.com.tripplanner.R;
import android.dixonmobility.com.tripplanner.app.MyVolley;
import android.dixonmobility.com.tripplanner.models.googleDirections.Leg;
import android.dixonmobility.com.tripplanner.models.googleDirections.Route;
import android.dixonmobility.com.tripplanner.models.googleDirections.Step;
import android.dixonmobility.com.tripplanner.util.Display;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.ui.IconGenerator;

import java.util.List;

public class TripPlannerRouteDetailFragment extends Fragment
{
    /**
     * Route being shown; only its first leg is read anywhere in this class. It is set by
     * setRouteOption and read by redrawMap and the adapter.
     */
    private Route routeOption;
    private ListView directionsListView;
    /**
     * Replaced with a new instance in both onResume and setRouteOption, so the list rebuilds every
     * row, including the map header.
     */
    private VolleyAdapter adapter;
    /**
     * Warnings taken from the route in setRouteOption and joined into the footer text; null means
     * the footer shows only the disclaimer.
     */
    private List<String> googleWarnings;
    /**
     * Saved state from onCreate, passed to the onCreate of each MapView that a header row creates.
     */
    private Bundle savedInstancedState;
    /**
     * Map from the most recent header load, or null until onMapReady runs; while it is null,
     * addIcon adds no markers.
     */
    private GoogleMap fragmentGoogleMap;
    /**
     * MapView of the newest header row. getView destroys it when a new header replaces it, and
     * onPause and onDestroy forward their calls to it.
     */
    private MapView headerMapView;
    /**
     * Index into the first leg's step list of the step the camera is framed on, or null to frame
     * the whole leg.
     */
    private Integer lastTappedRouteStep;

    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        savedInstancedState = savedInstanceState;
        // Initialising the Maps SDK here lets BitmapDescriptorFactory and CameraUpdateFactory be
        // used later in redrawMap and addIcon. setHasOptionsMenu makes the host call
        // onPrepareOptionsMenu.
        MapsInitializer.initialize(getActivity());
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_trip_planner_route_details, container, false);

        directionsListView = (ListView) view.findViewById(R.id.planner_directions_list);
        directionsListView.setDivider(null);
        // The empty view appears whenever the adapter reports zero rows, which happens when there
        // is no route or its first leg has no steps.
        directionsListView.setEmptyView(view.findViewById(R.id.planner_no_results));
        directionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Row 0, the map header, and the last row, the footer, are ignored. The rows
                // between map to step index position - 1, so row 3 is step 2.
                if ( position != 0 && position != adapterView.getCount() - 1 )
                {
                    // tapping the same step again toggles back to the whole route
                    if (lastTappedRouteStep != null && lastTappedRouteStep == (position - 1) )
                    {
                        lastTappedRouteStep = null;
                        redrawMap( fragmentGoogleMap );
                    } else {
                        // The field must be set before redrawMap runs, because redrawMap reads it
                        // to choose bounds and how the camera moves.
                        lastTappedRouteStep = (position - 1);

                        redrawMap( fragmentGoogleMap );
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (headerMapView != null)
        {
            // The header MapView gets no automatic lifecycle calls, so its destruction is
            // forwarded here.
            headerMapView.onDestroy();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (headerMapView != null)
        {
            headerMapView.onPause();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A new adapter makes the list lay out its rows again. The header's getView then creates
        // and resumes a new MapView, which brings the map back after onPause.
        adapter = new VolleyAdapter();
        if (directionsListView != null)
        {
            directionsListView.setAdapter(adapter);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        RequestQueue queue = MyVolley.getRequestQueue();
        // Cancels every request in the shared Volley queue whose tag is this fragment, so no
        // response arrives after the fragment stops.
        queue.cancelAll(this);
    }

    /**
     * Redraws polylines and markers for the first leg only, then frames the camera on the whole
     * leg or on lastTappedRouteStep. routeOption must be set and have at least one leg. Before the
     * map has loaded it does nothing; onMapReady draws the tapped step then.
     */
    private void redrawMap(GoogleMap googleMap)
    {
        if (googleMap == null)
        {
            return;
        }
        // An empty step list is only logged. The loop then adds nothing, stepsAdded stays 0 and
        // the camera is not moved.
        if ( routeOption.getLegs().get(0).getSteps().size() == 0)
        {
            Log.i("TripPlannerDetails", "redraw: no steps");
        }

        // Removes the previous polylines and markers, so repeated redraws after taps do not stack
        // shapes on each other.
        googleMap.clear();
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        IconGenerator iconFactory = new IconGenerator(getActivity());
        iconFactory.setTextAppearance(R.style.iconGenText);

        // Boxed so its toString can label each step marker.
        Integer stepIdx = 0;

        // add each step.
        int stepsAdded = 0;
        for (Step step : routeOption.getLegs().get(0).getSteps() )
        {
            // In whole-route mode every step's start goes into the bounds. When a step is tapped,
            // only that step's start is added.
            if (lastTappedRouteStep == null || lastTappedRouteStep == stepIdx) {
                Log.i("TripPlannerDetail", "redrawMap: We are including startLocation for step " + stepIdx);
                boundsBuilder.include(new LatLng(step.getStartLocation().getLat(), step.getStartLocation().getLng()));
                stepsAdded++;
            }

            // The end point is added only for the last step in whole-route mode, or for the tapped
            // step. With 3 steps and no tap the bounds get starts 0, 1, 2 plus the end of step 2,
            // so stepsAdded is 4; with step 1 tapped they get step 1's start and end, so it is 2.
            if ((stepIdx == routeOption.getLegs().get(0).getSteps().size() - 1 && lastTappedRouteStep == null) || ( lastTappedRouteStep != null && lastTappedRouteStep == stepIdx) )
            {
                // final destination
                Log.i("TripPlannerDetail", "redrawMap: We are including endLocation for step" + stepIdx);
                boundsBuilder.include(new LatLng(step.getEndLocation().getLat(), step.getEndLocation().getLng()));
                stepsAdded++;
            }

            // polylines
            int color;
            // Colour rules: walking uses walking_color and bus uses bus_color. Rail-like types use
            // the line's own colour, falling back to bus_color, and any other vehicle type uses
            // bus_color. Every non-walking step must carry transit details with a line and a
            // vehicle, because these are read without null checks.
            if (step.getTravelMode().equalsIgnoreCase("walking"))
            {
                color = getResources().getColor(R.color.walking_color);
            }
            else if (step.getTransitDetails().getLine().getVehicle().getType().equalsIgnoreCase("bus"))
            {
                color = getResources().getColor(R.color.bus_color);
            }
            else if (step.getTransitDetails().getLine().getVehicle().getType().equalsIgnoreCase("SUBWAY") || step.getTransitDetails().getLine().getVehicle().getType().equalsIgnoreCase("TRAIN") || step.getTransitDetails().getLine().getVehicle().getType().equalsIgnoreCase("RAIL") || step.getTransitDetails().getLine().getVehicle().getType().equalsIgnoreCase("TRAM") || step.getTransitDetails().getLine().getVehicle().getType().equalsIgnoreCase("HEAVY_RAIL"))
            {
                try
                {
                    // Any failure here, such as a missing or malformed line colour string, is
                    // caught below and replaced by bus_color.
                    color = Color.parseColor(step.getTransitDetails().getLine().getColor());
                }
                catch (Exception e)
                {
                    color = getResources().getColor(R.color.bus_color);
                    e.printStackTrace();
                }

            }
            else
            {
                color = getResources().getColor(R.color.bus_color);
            }

            // Converts the step's encoded polyline into coordinates. Every step is drawn whether
            // or not one is tapped; a tap changes only the camera.
            List<LatLng> decodedPath = PolyUtil.decode(step.getPolyline().getPoints());

            googleMap.addPolyline(new PolylineOptions().addAll(decodedPath).color(color).width(24));

            // icons
            if (stepIdx == 0)
            {
                // Only the marker of the first step is green; its polyline was already added in
                // its mode colour.
                color = getResources().getColor(R.color.green);
            }
            iconFactory.setColor(color);
            // The first marker reads "Start" and the others read their step index, so step 2 is
            // labelled "2" and sits on list row 3.
            addIcon(iconFactory, stepIdx == 0 ? "Start" : stepIdx.toString(), new LatLng(step.getStartLocation().getLat(), step.getStartLocation().getLng()));

            // The last step also gets a red "End" marker at its end point.
            if (stepIdx == routeOption.getLegs().get(0).getSteps().size()-1)
            {
                // final destination
                color = Color.RED;
                iconFactory.setColor(color);
                addIcon(iconFactory, "End", new LatLng(step.getEndLocation().getLat(), step.getEndLocation().getLng()));
            }

            stepIdx++;
        }

        // LatLngBounds.Builder.build throws when no point was included, so framing runs only if at
        // least one point was added.
        if ( stepsAdded > 0)
        {
            LatLngBounds latLngBounds = boundsBuilder.build();

            int padding = 140; // offset from edges of the map in pixels
            int width = getResources().getDisplayMetrics().widthPixels;
            // The camera is framed for an area as wide as the screen and 288 dp tall. This
            // size-taking form of newLatLngBounds does not need the map view to have been laid
            // out.
            int height = (int)Display.convertDpToPixel(288, getActivity());

            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(latLngBounds, width, height, padding);

            // Framing the whole route jumps straight there, while framing a tapped step animates.
            if ( lastTappedRouteStep == null )
            {
                googleMap.moveCamera(cu);
            }
            else
            {
                googleMap.animateCamera(cu);
            }
        }

        // The map accepts no gestures, so its view changes only when a step row is tapped.
        googleMap.getUiSettings().setAllGesturesEnabled(false);

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker)
            {
                // Returning true consumes the click, which stops the map's default marker
                // behaviour such as showing an info window or moving the camera.
                return true;
            }
        });

    }

    /**
     * Takes the route to show; it must not be null, since toString and getWarnings are called on
     * it. Call this before the header map becomes ready.
     */
    public void setRouteOption(Route selectedRouteOption)
    {
        routeOption = selectedRouteOption;
        Log.i("TripPlannerDetails", routeOption.toString());
        adapter = new VolleyAdapter();
        if (directionsListView != null)
        {
            directionsListView.setAdapter(adapter);
        }
        googleWarnings = routeOption.getWarnings();
    }

    /**
     * Adds a marker whose bitmap is text drawn by iconFactory in its current colour, anchored at
     * the generator's anchor point. It draws on fragmentGoogleMap rather than the map passed to
     * redrawMap; these are the same object because onMapReady stores the map before redrawing.
     */
    private void addIcon(IconGenerator iconFactory, CharSequence text, LatLng position) {
        if ( fragmentGoogleMap != null) {
            MarkerOptions markerOptions = new MarkerOptions().

                    // Set icon
                            icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(text))).

                    // Set position
                            position(position).

                    // Set anchorText
                            anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV());

            fragmentGoogleMap.addMarker(markerOptions);

        }
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        try
        {
            // Hides the first two items of the host's menu. If the menu has fewer items, the
            // exception is logged and the menu is left as it is.
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);

        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Row layout: row 0 is the map header, rows 1 to n are the first leg's n steps, and row n+1 is
     * the footer. For 4 steps the count is 6: row 4 shows step 3 and row 5 is the footer.
     */
    private class VolleyAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            // With no route or no steps the count is 0, so the empty view shows and no header map
            // is built. A set route must still have at least one leg.
            if( routeOption == null)
            {
                return 0;
            }
            if (routeOption.getLegs().get(0).getSteps().isEmpty())
            {
                return 0;
            }
            return routeOption.getLegs().get(0).getSteps().size() + 2;
        }

        @Override
        public boolean isEnabled(int position)
        {
            // Header and footer report themselves as enabled too, so the click listener itself
            // skips those rows.
            return true;
        }

        @Override
        public Step getItem(int position)
        {
            // Header and footer have no step behind them, so null is returned for those positions.
            if ( position == 0 || position == getCount()-1)   // map header or footer
                return null;

            return routeOption.getLegs().get(0).getSteps().get(position - 1);
        }

        @Override
        public long getItemId(int position)
        {
            if ( position == 0 || position == getCount()-1) // map header or footer
                return 0l;

            Step thisItem = routeOption.getLegs().get(0).getSteps().get(position - 1);
            // The id is the step's hashCode; header and footer both return 0.
            return thisItem.hashCode();
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Header and footer are inflated anew on every call. Step rows reuse convertView only
            // when its tag is a ViewHolder.
            if ( position == 0 )
            {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                // The header is inflated fresh on every call and never reused, so each call
                // creates a new MapView and starts a new async map load. The previous header
                // has left the list, so its MapView is released.
                if (headerMapView != null)
                {
                    headerMapView.onDestroy();
                }
                convertView = inflater.inflate(R.layout.trip_planner_route_details_map_header, parent, false);
                final ViewHolderHeader viewHolderHeader = new ViewHolderHeader();

                viewHolderHeader.context = getActivity();
                viewHolderHeader.routeOption = routeOption;
                viewHolderHeader.mapView = (MapView) convertView.findViewById(R.id.mapView);
                headerMapView = viewHolderHeader.mapView;
                // MapView lifecycle calls must be forwarded by hand: onCreate with the fragment's
                // saved state, then onResume so the map renders before getMapAsync delivers it.
                viewHolderHeader.mapView.onCreate(savedInstancedState);
                viewHolderHeader.mapView.onResume();
                viewHolderHeader.mapView.getMapAsync(new OnMapReadyCallback() {

                    @Override
                    public void onMapReady(GoogleMap googleMap)
                    {
                        viewHolderHeader.googleMap = googleMap;
                        // The field is set before redrawMap because addIcon draws markers only
                        // through fragmentGoogleMap.
                        fragmentGoogleMap = viewHolderHeader.googleMap;

                        Log.i("TripPlannerDetails", "onMapReady");
                        redrawMap(viewHolderHeader.googleMap);
                    }
                });

                convertView.setTag(viewHolderHeader);
            } else if ( position  == getCount()-1) {           // footer
                LayoutInflater inflater = getActivity().getLayoutInflater();
                convertView = inflater.inflate(R.layout.list_item_footer_lighttext, parent, false);
                ViewHolderFooter viewHolderFooter = new ViewHolderFooter();

                viewHolderFooter.textViewItem = (TextView) convertView.findViewById(R.id.itemName);
                convertView.setTag(viewHolderFooter);

                // Each non-empty warning is put in front of the text built so far, followed by a
                // newline, so warnings appear in reverse order. For warnings A, empty, B the text
                // is "B\nA\n" followed by the disclaimer.
                String footerString = "";

                if ( googleWarnings != null )
                {
                    for (String warning : googleWarnings)
                    {
                        if ( !warning.isEmpty())
                        {
                            footerString = warning + "\n" + footerString;
                        }
                    }
                }

                footerString = footerString + getResources().getString(R.string.trip_planner_disclaimer);
                viewHolderFooter.textViewItem.setText(footerString);

            } else {
                Log.i("TripPlannerDebug" ,  getItem(position).toString() );

                ViewHolder viewHolder;
                // A recycled header or footer view has a different layout, so it is replaced with
                // a fresh step row and ViewHolder.
                if (convertView == null || convertView.getTag() instanceof ViewHolderHeader ||  convertView.getTag() instanceof ViewHolderFooter )
                {
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    convertView = inflater.inflate(R.layout.trip_planner_step_item, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.textViewSub0 = (TextView) convertView.findViewById(R.id.trip_planner_itemSub0);
                    viewHolder.textViewItem0 = (TextView) convertView.findViewById(R.id.trip_planner_item0);

                    viewHolder.textViewSub1 = (TextView) convertView.findViewById(R.id.trip_planner_itemSub1);
                    viewHolder.textViewItem1 = (TextView) convertView.findViewById(R.id.trip_planner_item1);

                    viewHolder.lineConnectorView = convertView.findViewById(R.id.line_connector);

                    viewHolder.startPointImage = convertView.findViewById(R.id.trip_planner_start_point);
                    viewHolder.endPointImage = convertView.findViewById(R.id.trip_planner_end_point);

                    viewHolder.iconSoloImage = (ImageView) convertView.findViewById(R.id.trip_planner_center_solo_icon);

                    viewHolder.startTimeText = (TextView) convertView.findViewById(R.id.trip_planner_step_time);
                    viewHolder.endTimeText = (TextView) convertView.findViewById(R.id.trip_planner_step_end_time);

                    convertView.setTag(viewHolder);
                }
                else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // hide the time labels by default
                viewHolder.startTimeText.setVisibility(View.GONE);
                viewHolder.endTimeText.setVisibility(View.GONE);

                // Only the last step row (count - 2) is checked for being the final walk; with 4
                // steps that is row 4. Each branch below sets the visibility of every child view,
                // because recycled rows keep the state left by the branch that last used them.
                if (position == getCount()-2 && getItem(position).getTravelMode().equalsIgnoreCase("walking"))    // final city destination
                {
                    viewHolder.textViewSub0.setVisibility(View.VISIBLE);
                    viewHolder.textViewItem0.setVisibility(View.VISIBLE);
                    viewHolder.textViewSub1.setVisibility(View.GONE);
                    viewHolder.textViewItem1.setVisibility(View.GONE);
                    viewHolder.lineConnectorView.setVisibility(View.GONE);
                    viewHolder.startPointImage.setVisibility(View.GONE);
                    viewHolder.endPointImage.setVisibility(View.GONE);
                    viewHolder.iconSoloImage.setVisibility(View.VISIBLE);
                    viewHolder.iconSoloImage.setImageDrawable(getResources().getDrawable(R.drawable.walking));
                    viewHolder.textViewSub0.setText(Html.fromHtml(getItem(position).getHtmlInstructions() + " (" + getItem(position).getDuration().getText() + ")"));
                    viewHolder.textViewItem0.setText("Final Destination");
                }
                else if ( getItem(position).getTravelMode().equalsIgnoreCase("walking")) // walking step
                {
                    viewHolder.textViewSub0.setVisibility(View.VISIBLE);
                    viewHolder.textViewItem0.setVisibility(View.GONE);
                    viewHolder.textViewSub1.setVisibility(View.GONE);
                    viewHolder.textViewItem1.setVisibility(View.GONE);
                    viewHolder.lineConnectorView.setVisibility(View.GONE);
                    viewHolder.startPointImage.setVisibility(View.GONE);
                    viewHolder.endPointImage.setVisibility(View.GONE);
                    viewHolder.iconSoloImage.setVisibility(View.VISIBLE);
                    viewHolder.iconSoloImage.setImageDrawable(getResources().getDrawable(R.drawable.walking));
                    viewHolder.textViewSub0.setText(Html.fromHtml(getItem(position).getHtmlInstructions() + " (" + getItem(position).getDuration().getText() + ")"));
                }
                else if (getItem(position).getTravelMode().equalsIgnoreCase("transit") && !getItem(position).getTransitDetails().getHeadsign().isEmpty()) // a transit line.
                {
                    // Transit steps with a non-empty headsign show departure and arrival times, a
                    // connector line and start and end rings. The headsign must not be null, since
                    // isEmpty is called on it.
                    viewHolder.startTimeText.setVisibility(View.VISIBLE);
                    viewHolder.startTimeText.setText(getItem(position).getTransitDetails().getDepartureTime().getText());
                    viewHolder.endTimeText.setVisibility(View.VISIBLE);
                    viewHolder.endTimeText.setText(getItem(position).getTransitDetails().getArrivalTime().getText());

                    viewHolder.textViewSub0.setVisibility(View.VISIBLE);
                    viewHolder.textViewItem0.setVisibility(View.VISIBLE);
                    viewHolder.textViewSub1.setVisibility(View.VISIBLE);
                    viewHolder.textViewItem1.setVisibility(View.VISIBLE);
                    viewHolder.lineConnectorView.setVisibility(View.VISIBLE);
                    viewHolder.startPointImage.setVisibility(View.VISIBLE);
                    viewHolder.endPointImage.setVisibility(View.VISIBLE);
                    viewHolder.iconSoloImage.setVisibility(View.GONE);
                    viewHolder.textViewSub0.setText(getItem(position).getTransitDetails().getDepartureStop().getName());
                    // The noun follows the count: 1 gives "1 stop to" and 3 gives "3 stops to".
                    viewHolder.textViewSub1.setText(getItem(position).getTransitDetails().getNumStops().toString() + (getItem(position).getTransitDetails().getNumStops() > 1 ? " stops to" : " stop to"));
                    viewHolder.textViewItem1.setText(getItem(position).getTransitDetails().getArrivalStop().getName());

                    // mutate gives this row its own drawable state, so setting the stroke does not
                    // recolour other rows that share the same background. Both backgrounds must be
                    // GradientDrawables, or the cast throws.
                    GradientDrawable startPointGD = (GradientDrawable) viewHolder.startPointImage.getBackground().mutate();
                    GradientDrawable endPointGD = (GradientDrawable) viewHolder.endPointImage.getBackground().mutate();

                    // The rings get a 4 dp stroke in the line's colour.
                    int waypointStrokeWidth = (int) Display.convertDpToPixel(4,getActivity());
                    if ( getItem(position).getTransitDetails().getLine().getVehicle().getType().equalsIgnoreCase("bus"))
                    {
                        startPointGD.setStroke(waypointStrokeWidth, getResources().getColor(R.color.bus_color));
                        endPointGD.setStroke(waypointStrokeWidth, getResources().getColor(R.color.bus_color));

                        viewHolder.lineConnectorView.setBackgroundColor(getResources().getColor(R.color.bus_color));
                        // Bus rows use the line's short name when present, so a short name of 12
                        // with headsign H reads "Bus 12 towards H"; without one the row reads "Bus
                        // towards H".
                        viewHolder.textViewItem0.setText("Bus " + ((getItem(position).getTransitDetails().getLine().getShortName() != null) ? getItem(position).getTransitDetails().getLine().getShortName() + " towards " : "towards ") + getItem(position).getTransitDetails().getHeadsign());
                    } else {

                        try
                        {
                            // Other vehicles use the line's own colour. If parsing fails, the
                            // error is logged, and the connector and rings keep the colours they
                            // already had.
                            viewHolder.lineConnectorView.setBackgroundColor(Color.parseColor(getItem(position).getTransitDetails().getLine().getColor()));

                            startPointGD.setStroke(waypointStrokeWidth, Color.parseColor(getItem(position).getTransitDetails().getLine().getColor()));
                            endPointGD.setStroke(waypointStrokeWidth, Color.parseColor(getItem(position).getTransitDetails().getLine().getColor()));

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        // Non-bus rows use the line's full name instead of its short name, with no
                        // "Bus" prefix.
                        viewHolder.textViewItem0.setText(((getItem(position).getTransitDetails().getLine().getName() != null) ? getItem(position).getTransitDetails().getLine().getName() + " towards " : "towards ") + getItem(position).getTransitDetails().getHeadsign());
                    }



                } else {    // neither a transit nor a walking step, then just use this text.
                    // Covers modes other than walking and transit, and transit steps whose
                    // headsign is empty; they show only the HTML instructions, with no icon.
                    viewHolder.textViewSub0.setVisibility(View.VISIBLE);
                    viewHolder.textViewItem0.setVisibility(View.GONE);
                    viewHolder.textViewSub1.setVisibility(View.GONE);
                    viewHolder.textViewItem1.setVisibility(View.GONE);
                    viewHolder.lineConnectorView.setVisibility(View.GONE);
                    viewHolder.startPointImage.setVisibility(View.GONE);
                    viewHolder.endPointImage.setVisibility(View.GONE);
                    viewHolder.iconSoloImage.setVisibility(View.GONE);
                    viewHolder.textViewSub0.setText(Html.fromHtml(getItem(position).getHtmlInstructions()));
                }
            }
            return convertView;
        }

    }


    /**
     * Tag for the footer row; the step-row branch of getView checks for it so it never reuses a
     * footer view.
     */
    static class ViewHolderFooter
    {
        TextView textViewItem;
    }
    /**
     * Tag for the header row; googleMap is filled in once onMapReady runs.
     */
    static class ViewHolderHeader
    {
        MapView mapView;
        Context context;
        Route routeOption;
        GoogleMap googleMap;
    }

    /**
     * Cached child views of a step row. sub0 and item0 form the top text pair, and sub1 and item1
     * show the stop count and arrival stop of transit steps.
     */
    static class ViewHolder
    {
        TextView textViewSub0;
        TextView textViewItem0;

        ImageView iconSoloImage;
        TextView textViewSub1;
        TextView textViewItem1;
        TextView startTimeText;
        TextView endTimeText;
        View lineConnectorView;
        View startPointImage;
        View endPointImage;
    }

}
