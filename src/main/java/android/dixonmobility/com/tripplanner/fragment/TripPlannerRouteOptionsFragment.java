/*
 * Shows alternative public-transit routes between two coordinates as a tappable list, with each
 * row drawn as a bar of coloured segments, one per step of the route's first leg. onCreateView
 * reads the origin, destination, time and leave-after flag from the fragment arguments, builds a
 * directions query and sends it through the shared Volley queue, tagged with the fragment. A
 * successful response replaces routeOptions and is copied into the adapter. onStop cancels
 * everything carrying that tag, and if the answer was still pending it clears progressDialog so
 * that onResume sends the query again. Tapping a row hands the matching Route to the host
 * activity, which onAttach requires to implement OnRouteOptionSelectedListener.
 */
package android.dixonmobility.com.tripplanner.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.dixonmobility.com.tripplanner.R;
import android.dixonmobility.com.tripplanner.app.MyVolley;
import android.dixonmobility.com.tripplanner.listeners.RecyclerItemClickListener;
import android.dixonmobility.com.tripplanner.models.googleDirections.GoogleDirectionsResponse;
import android.dixonmobility.com.tripplanner.models.googleDirections.Route;
import android.dixonmobility.com.tripplanner.models.googleDirections.Step;
import android.dixonmobility.com.tripplanner.networkutil.GsonRequest;
import android.dixonmobility.com.tripplanner.util.Display;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own row-tap handler: RecyclerItemClickListener reports tapped positions to
 * onItemClick.
 */
public class TripPlannerRouteOptionsFragment extends Fragment implements
		RecyclerItemClickListener.OnItemClickListener {

	/**
	 * The host activity implements this to receive the Route behind a tapped row.
	 */
	public interface OnRouteOptionSelectedListener {
		public void onRouteOptionSelected(Route route);
	}

	/**
	 * Set in onAttach by casting the host activity; onItemClick calls it without checking for
	 * null.
	 */
	OnRouteOptionSelectedListener mCallback;

	private RecyclerView recyclerView;
	private TripPlanerRouteAdapter adapter;
	/**
	 * Holds the routes from the last successful response, in the same order as the rows, so
	 * onItemClick can map a position back to a Route. An empty or null response resets it to an
	 * empty list, while an error response leaves it unchanged.
	 */
	private List<Route> routeOptions;
	private String destinationName;
	private ProgressDialog progressDialog;

	/**
	 * Lower bounds on each segment's layout weight, in percent of the leg's duration, so short
	 * steps are not squeezed to a sliver. Bus gets the largest floor because its segment can carry
	 * a text label.
	 */
	private final float MIN_WALKING_LEG_WEIGHT = 3.0f;
	private final float MIN_BUS_LEG_WEIGHT = 16.0f;
	private final float MIN_RAIL_LEG_WEIGHT = 6.0f;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onPrepareOptionsMenu is not called for this fragment.
		setHasOptionsMenu(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A new empty list is created each time the view is built. The adapter shares this list
		// until setModels gives it its own copy.
		routeOptions = new ArrayList<Route>();

		View view = inflater.inflate(R.layout.trip_planner_route_options,
				container, false);
		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		adapter = new TripPlanerRouteAdapter(getActivity(), routeOptions);
		recyclerView.setAdapter(adapter);

		// implement click listener in fragment
		recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(
				getActivity(), this));

		// Expects the arguments to carry these keys. Bundle returns 0.0, false or 0 for a missing
		// key, so a missing coordinate would be queried as 0.
		Bundle bundle = getArguments();
		Double originAddressLat = bundle.getDouble("origin_address_lat");
		Double originAddressLon = bundle.getDouble("origin_address_lon");
		Double destAddressLat = bundle.getDouble("dest_address_lat");
		Double destAddressLon = bundle.getDouble("dest_address_lon");
		// true sends the time as departure_time, false sends it as arrival_time.
		boolean leaveAfter = bundle.getBoolean("leave_after");
		Long time = bundle.getLong("time");
		destinationName = bundle.getString("destination_name");

		// The query starts with the view, so each newly created view sends its own request.
		// onResume repeats it only when onStop has cleared progressDialog.
		makeWebRequest(originAddressLat, originAddressLon, destAddressLat,
				destAddressLon, leaveAfter, time);

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the host does not implement the callback, this fails at attach time with a
			// message that names the activity.
			mCallback = (OnRouteOptionSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnRouteOptionSelectedListener");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A request that onStop cancelled before its answer came is sent again.
		if (progressDialog == null) {
			Bundle bundle = getArguments();
			makeWebRequest(bundle.getDouble("origin_address_lat"), bundle.getDouble("origin_address_lon"),
					bundle.getDouble("dest_address_lat"), bundle.getDouble("dest_address_lon"),
					bundle.getBoolean("leave_after"), bundle.getLong("time"));
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// Cancelling by this fragment as tag drops any pending directions request together with
		// its listener callbacks, so its progress dialog is dismissed here and onResume asks again.
		RequestQueue queue = MyVolley.getRequestQueue();
		// cancel all the requests
		queue.cancelAll(this);
		// Only a dialog that is still showing means the answer hasn't arrived. A dismissed dialog
		// stays non-null, and that is what stops onResume from asking again after a completed
		// request.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Builds a transit directions URL from the coordinates and time, shows a progress dialog, and
	 * queues a Gson-parsed request. Both of its listeners dismiss the dialog, but only the success
	 * listener refreshes the list.
	 */
	private void makeWebRequest(Double originAddressLat,
			Double originAddressLon, Double destAddressLat,
			Double destAddressLon, boolean leaveAfter, Long time) {

		RequestQueue queue = MyVolley.getRequestQueue();

		progressDialog = ProgressDialog.show(
				getActivity(), getString(R.string.loading),
				getString(R.string.getting_your_information));

		// build the url
		String originCoordString = originAddressLat.toString() + ","
				+ originAddressLon.toString();
		// Each point is written as lat,lon using Double.toString; for example, 40.5 and -74.25
		// become 40.5,-74.25.
		String destCoordString = destAddressLat.toString() + ","
				+ destAddressLon.toString();

		String departTimeString = "";
		// time is in milliseconds and the query takes seconds, so integer division turns 90000
		// into 90.
		if (leaveAfter) {
			departTimeString = "departure_time="
					+ Long.toString(time.longValue() / 1000);
		} else {
			departTimeString = "arrival_time="
					+ Long.toString(time.longValue() / 1000);
		}

		// alternatives=true asks for several routes, and each one becomes a row. mode=transit
		// limits the steps to the transit and walking cases that bind draws.
		String url = "http://maps.googleapis.com/maps/api/directions/json?origin="
				+ originCoordString
				+ "&destination="
				+ destCoordString
				+ "&sensor=true&mode=transit&"
				+ departTimeString + "&alternatives=true&region=us";

		Log.i("TripPlanner", url);
		// Show a progress dialog
		progressDialog.show();

		GsonRequest<GoogleDirectionsResponse> gsonRequest = new GsonRequest<GoogleDirectionsResponse>(
				url,
				GoogleDirectionsResponse.class,
				null,
				new Response.Listener<GoogleDirectionsResponse>() {
					@Override
					public void onResponse(GoogleDirectionsResponse response) {
						progressDialog.dismiss();

						// A null body, missing routes or an empty route list all produce an empty
						// list, so rows from an earlier query are not kept.
						if (response != null && response.getRoutes() != null
								&& !response.getRoutes().isEmpty()) {
							routeOptions = response.getRoutes();
							Log.i("TripPlannerRoutes",
									routeOptions.toString());
						} else {
							routeOptions = new ArrayList<Route>();
						}
						// setModels copies the list, so the adapter has to be told to redraw
						// afterwards.
						adapter.setModels(routeOptions);
						adapter.notifyDataSetChanged();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the dialog closes and the previous rows stay on screen; the
						// error goes only to the log.
						progressDialog.dismiss();
						Log.i("TripPlannerError", error.toString());
					}
				});
		// Set the tag on the request
		gsonRequest.setTag(this);

		// Add the request to the RequestQueue.
		queue.add(gsonRequest);
	}

	/**
	 * Turns each Route into a row through the holder's bind. After setModels has run, it works
	 * from its own list rather than routeOptions.
	 */
	public class TripPlanerRouteAdapter extends
			RecyclerView.Adapter<TripPlannerRouteSummaryViewHolder> {
		private final LayoutInflater mInflater;
		private List<Route> routes;

		public TripPlanerRouteAdapter(Context context, List<Route> routes) {
			mInflater = LayoutInflater.from(context);
			this.routes = routes;
		}

		@Override
		public TripPlannerRouteSummaryViewHolder onCreateViewHolder(
				ViewGroup parent, int viewType) {
			View itemView = mInflater.inflate(
					R.layout.list_item_trip_planner_route_summary, parent,
					false);
			return new TripPlannerRouteSummaryViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(TripPlannerRouteSummaryViewHolder holder,
				int position) {
			Route route = routes.get(position);
			holder.bind(route);
		}

		@Override
		public int getItemCount() {
			return routes.size();
		}

		public void setModels(List<Route> routes) {
			// Copying detaches the adapter from the caller's list, so later changes to
			// routeOptions don't reach the rows until the next setModels.
			this.routes = new ArrayList<Route>(routes);
		}
	}

	/**
	 * Each row has 19 segment slots, and each slot is a frame holding an icon and a line-name
	 * label. bind fills slots in step order, one per step of the first leg.
	 */
	public class TripPlannerRouteSummaryViewHolder extends
			RecyclerView.ViewHolder {

		TextView textViewStartTime;
		TextView textViewDuration;

		FrameLayout leg0;
		FrameLayout leg1;
		FrameLayout leg2;
		FrameLayout leg3;
		FrameLayout leg4;
		FrameLayout leg5;
		FrameLayout leg6;
		FrameLayout leg7;
		FrameLayout leg8;
		FrameLayout leg9;
		FrameLayout leg10;
		FrameLayout leg11;
		FrameLayout leg12;
		FrameLayout leg13;
		FrameLayout leg14;
		FrameLayout leg15;
		FrameLayout leg16;
		FrameLayout leg17;
		FrameLayout leg18;

		ImageView legicon0;
		ImageView legicon1;
		ImageView legicon2;
		ImageView legicon3;
		ImageView legicon4;
		ImageView legicon5;
		ImageView legicon6;
		ImageView legicon7;
		ImageView legicon8;
		ImageView legicon9;
		ImageView legicon10;
		ImageView legicon11;
		ImageView legicon12;
		ImageView legicon13;
		ImageView legicon14;
		ImageView legicon15;
		ImageView legicon16;
		ImageView legicon17;
		ImageView legicon18;

		TextView legBus0;
		TextView legBus1;
		TextView legBus2;
		TextView legBus3;
		TextView legBus4;
		TextView legBus5;
		TextView legBus6;
		TextView legBus7;
		TextView legBus8;
		TextView legBus9;
		TextView legBus10;
		TextView legBus11;
		TextView legBus12;
		TextView legBus13;
		TextView legBus14;
		TextView legBus15;
		TextView legBus16;
		TextView legBus17;
		TextView legBus18;

		public TripPlannerRouteSummaryViewHolder(View itemView) {
			super(itemView);

			textViewStartTime = (TextView) itemView
					.findViewById(R.id.routeStartTime);
			textViewDuration = (TextView) itemView
					.findViewById(R.id.routeDuration);

			leg0 = (FrameLayout) itemView.findViewById(R.id.leg0);
			leg1 = (FrameLayout) itemView.findViewById(R.id.leg1);
			leg2 = (FrameLayout) itemView.findViewById(R.id.leg2);
			leg3 = (FrameLayout) itemView.findViewById(R.id.leg3);
			leg4 = (FrameLayout) itemView.findViewById(R.id.leg4);
			leg5 = (FrameLayout) itemView.findViewById(R.id.leg5);
			leg6 = (FrameLayout) itemView.findViewById(R.id.leg6);
			leg7 = (FrameLayout) itemView.findViewById(R.id.leg7);
			leg8 = (FrameLayout) itemView.findViewById(R.id.leg8);
			leg9 = (FrameLayout) itemView.findViewById(R.id.leg9);
			leg10 = (FrameLayout) itemView.findViewById(R.id.leg10);
			leg11 = (FrameLayout) itemView.findViewById(R.id.leg11);
			leg12 = (FrameLayout) itemView.findViewById(R.id.leg12);
			leg13 = (FrameLayout) itemView.findViewById(R.id.leg13);
			leg14 = (FrameLayout) itemView.findViewById(R.id.leg14);
			leg15 = (FrameLayout) itemView.findViewById(R.id.leg15);
			leg16 = (FrameLayout) itemView.findViewById(R.id.leg16);
			leg17 = (FrameLayout) itemView.findViewById(R.id.leg17);
			leg18 = (FrameLayout) itemView.findViewById(R.id.leg18);

			legicon0 = (ImageView) itemView.findViewById(R.id.legicon0);
			legicon1 = (ImageView) itemView.findViewById(R.id.legicon1);
			legicon2 = (ImageView) itemView.findViewById(R.id.legicon2);
			legicon3 = (ImageView) itemView.findViewById(R.id.legicon3);
			legicon4 = (ImageView) itemView.findViewById(R.id.legicon4);
			legicon5 = (ImageView) itemView.findViewById(R.id.legicon5);
			legicon6 = (ImageView) itemView.findViewById(R.id.legicon6);
			legicon7 = (ImageView) itemView.findViewById(R.id.legicon7);
			legicon8 = (ImageView) itemView.findViewById(R.id.legicon8);
			legicon9 = (ImageView) itemView.findViewById(R.id.legicon9);
			legicon10 = (ImageView) itemView.findViewById(R.id.legicon10);
			legicon11 = (ImageView) itemView.findViewById(R.id.legicon11);
			legicon12 = (ImageView) itemView.findViewById(R.id.legicon12);
			legicon13 = (ImageView) itemView.findViewById(R.id.legicon13);
			legicon14 = (ImageView) itemView.findViewById(R.id.legicon14);
			legicon15 = (ImageView) itemView.findViewById(R.id.legicon15);
			legicon16 = (ImageView) itemView.findViewById(R.id.legicon16);
			legicon17 = (ImageView) itemView.findViewById(R.id.legicon17);
			legicon18 = (ImageView) itemView.findViewById(R.id.legicon18);

			legBus0 = (TextView) itemView.findViewById(R.id.leg_bus_0);
			legBus1 = (TextView) itemView.findViewById(R.id.leg_bus_1);
			legBus2 = (TextView) itemView.findViewById(R.id.leg_bus_2);
			legBus3 = (TextView) itemView.findViewById(R.id.leg_bus_3);
			legBus4 = (TextView) itemView.findViewById(R.id.leg_bus_4);
			legBus5 = (TextView) itemView.findViewById(R.id.leg_bus_5);
			legBus6 = (TextView) itemView.findViewById(R.id.leg_bus_6);
			legBus7 = (TextView) itemView.findViewById(R.id.leg_bus_7);
			legBus8 = (TextView) itemView.findViewById(R.id.leg_bus_8);
			legBus9 = (TextView) itemView.findViewById(R.id.leg_bus_9);
			legBus10 = (TextView) itemView.findViewById(R.id.leg_bus_10);
			legBus11 = (TextView) itemView.findViewById(R.id.leg_bus_11);
			legBus12 = (TextView) itemView.findViewById(R.id.leg_bus_12);
			legBus13 = (TextView) itemView.findViewById(R.id.leg_bus_13);
			legBus14 = (TextView) itemView.findViewById(R.id.leg_bus_14);
			legBus15 = (TextView) itemView.findViewById(R.id.leg_bus_15);
			legBus16 = (TextView) itemView.findViewById(R.id.leg_bus_16);
			legBus17 = (TextView) itemView.findViewById(R.id.leg_bus_17);
			legBus18 = (TextView) itemView.findViewById(R.id.leg_bus_18);
		}

		/**
		 * Only the route's first leg is read. Its total duration fills the duration label and is
		 * also the divisor that sizes every segment.
		 */
		public void bind(Route route) {
			if (route.getLegs().get(0).getDepartureTime() == null) {
				textViewStartTime.setText("Any time");
			} else {
				textViewStartTime.setText("Leaves at "
						+ route.getLegs().get(0).getDepartureTime().getText());

			}
			textViewDuration.setText(route.getLegs().get(0).getDuration()
					.getText());

			// The arrays let the step index address slot n directly. Their order follows the
			// layout ids 0 through 18.
			FrameLayout[] legArray = { leg0, leg1, leg2, leg3, leg4, leg5,
					leg6, leg7, leg8, leg9, leg10, leg11, leg12, leg13, leg14,
					leg15, leg16, leg17, leg18 };
			ImageView[] imageViewArray = { legicon0, legicon1, legicon2,
					legicon3, legicon4, legicon5, legicon6, legicon7,
					legicon8, legicon9, legicon10, legicon11, legicon12,
					legicon13, legicon14, legicon15, legicon16, legicon17,
					legicon18 };

			TextView busTextViewArray[] = { legBus0, legBus1, legBus2, legBus3,
					legBus4, legBus5, legBus6, legBus7, legBus8, legBus9,
					legBus10, legBus11, legBus12, legBus13, legBus14, legBus15,
					legBus16, legBus17, legBus18 };

			// Rows are recycled, so every slot is hidden first. Otherwise a shorter route would
			// keep the extra segments of the route bound to the row before it.
			for (FrameLayout layout : legArray) {
				layout.setVisibility(View.GONE);
			}
			Log.i("TripPlanner", route.getLegs().get(0).toString());
			int idx = 0;
			for (Step step : route.getLegs().get(0).getSteps()) {
				// Share of the total leg duration, in percent
				float weight = 100.00f
						* ((float) step.getDuration().getValue().intValue() / (float) route
								.getLegs().get(0).getDuration().getValue()
								.intValue());
				// For example, a 300 s step in a 1200 s leg gets weight 25. The mode branches
				// below may raise it to their floor, so a 120 s bus step, at 10, becomes 16.
				legArray[idx].setVisibility(View.VISIBLE);
				// Travel mode and vehicle type are compared ignoring case. A transit step is
				// expected to carry transit details with a line and a vehicle.
				if (step.getTravelMode().equalsIgnoreCase("TRANSIT")) {
					if (step.getTransitDetails().getLine().getVehicle()
							.getType().equalsIgnoreCase("BUS")) {
						busTextViewArray[idx].setVisibility(View.VISIBLE);

						// Set bus text
						busTextViewArray[idx].setText(step.getTransitDetails()
								.getLine().getShortName() == null ? ""
								: step.getTransitDetails().getLine()
										.getShortName());

						legArray[idx]
								.setBackgroundColor(getResources().getColor(
										R.color.bus_color));

						// If the line has a short name, the label shows it and the icon is hidden;
						// otherwise the bus icon takes the label's place.
						if (step.getTransitDetails().getLine().getShortName() != null) {
							busTextViewArray[idx].setVisibility(View.VISIBLE);
							imageViewArray[idx].setVisibility(View.GONE);
						} else {
							imageViewArray[idx].setVisibility(View.VISIBLE);
							imageViewArray[idx].setImageDrawable(getResources()
									.getDrawable(R.drawable.bus));
							busTextViewArray[idx].setVisibility(View.GONE);
						}

						if (weight < MIN_BUS_LEG_WEIGHT) {
							weight = MIN_BUS_LEG_WEIGHT;
						}
					} else if (step.getTransitDetails().getLine().getVehicle()
							.getType().equalsIgnoreCase("SUBWAY")
							|| step.getTransitDetails().getLine().getVehicle()
									.getType().equalsIgnoreCase("TRAIN")
							|| step.getTransitDetails().getLine().getVehicle()
									.getType().equalsIgnoreCase("RAIL")
							|| step.getTransitDetails().getLine().getVehicle()
									.getType().equalsIgnoreCase("TRAM")
							|| step.getTransitDetails().getLine().getVehicle()
									.getType().equalsIgnoreCase("HEAVY_RAIL")) {
						busTextViewArray[idx].setVisibility(View.GONE);
						imageViewArray[idx].setVisibility(View.VISIBLE);
						try {

							// The icon is tinted with the line's text colour. Color.parseColor
							// throws on a missing or malformed string, in which case the tint
							// falls back to white.
							imageViewArray[idx].setColorFilter(Color
									.parseColor(step.getTransitDetails()
											.getLine().getTextColor()));
						} catch (Exception e) {
							imageViewArray[idx].setColorFilter(Color.WHITE);
							e.printStackTrace();
						}
						imageViewArray[idx].setImageDrawable(getResources()
								.getDrawable(R.drawable.train));
						// The segment background takes the line's own colour string, or the bus
						// colour when that is missing or unparseable.
						try {
							legArray[idx].setBackgroundColor(Color
									.parseColor(step.getTransitDetails().getLine()
											.getColor()));
						} catch (Exception e) {
							legArray[idx].setBackgroundColor(getResources()
									.getColor(R.color.bus_color));
						}

						// Rail-type segments show only an icon, so their floor of 6 sits between
						// the walking and bus floors.
						if (weight < MIN_RAIL_LEG_WEIGHT) {
							weight = MIN_RAIL_LEG_WEIGHT;
						}
					} else {
						// Any other vehicle (ferry, metro rail, ...) shows the bus colour and icon.
						busTextViewArray[idx].setVisibility(View.GONE);
						imageViewArray[idx].setVisibility(View.VISIBLE);
						imageViewArray[idx].setImageDrawable(getResources()
								.getDrawable(R.drawable.bus));
						// No floor is applied in this branch, so these segments keep their plain
						// share of the leg.
						legArray[idx].setBackgroundColor(getResources().getColor(
								R.color.bus_color));
					}
				} else if (step.getTravelMode().equalsIgnoreCase("WALKING")) {
					busTextViewArray[idx].setVisibility(View.GONE);
					imageViewArray[idx].setVisibility(View.VISIBLE);
					// A walking step gets a gray background and the walking icon. A walk under 3
					// percent of the leg, such as 30 s of 1200 s (2.5), is widened to 3.
					legArray[idx].setVisibility(View.VISIBLE);
					legArray[idx].setBackgroundColor(getResources().getColor(
							R.color.gray));
					imageViewArray[idx].setImageDrawable(getResources()
							.getDrawable(R.drawable.walking));

					if (weight < MIN_WALKING_LEG_WEIGHT) {
						weight = MIN_WALKING_LEG_WEIGHT;
					}
				}

				// Set the proper weight for the linearlayout
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
						(int) Display.convertDpToPixel(36, getActivity()),
						weight);

				// With width 0, a weighted child in a LinearLayout gets its share of the width
				// from its weight relative to the sum of all weights. Because the floors are
				// applied after the percentage is taken, the weights can total more than 100, and
				// the segments shrink proportionally to fit. The height is 36 dp and each margin
				// is 2 dp, both converted to pixels through Display.
				lp.gravity = Gravity.CENTER;
				lp.setMargins((int) Display.convertDpToPixel(2, getActivity()),
						(int) Display.convertDpToPixel(2, getActivity()),
						(int) Display.convertDpToPixel(2, getActivity()),
						(int) Display.convertDpToPixel(2, getActivity()));

				// Set view
				legArray[idx].setLayoutParams(lp);

				// idx advances for every step regardless of mode, so slot n always shows step n.
				idx++;
			}

		}
	}

	@Override
	public void onItemClick(View view, int position) {
		// position indexes routeOptions, which lines up with the rows because onResponse fills the
		// adapter from that same list.
		Log.i("TripPlanner", routeOptions.get(position).toString());
		mCallback.onRouteOptionSelected(routeOptions.get(position));
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		try {
			// Hides the first two items of the menu while this list is shown. The catch absorbs
			// the exception thrown when the menu has fewer items.
			menu.getItem(0).setVisible(false);
			menu.getItem(1).setVisible(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPrepareOptionsMenu(menu);
	}
}
