/*
 * Shows three destination cards (new, home and work) and hands the chosen destination to the
 * hosting activity through OnTripPlannerInitListener. Home and work are kept in the database as
 * CustomPlace rows with the custom name "Home" or "Work". loadCustomPlaces resets both cards and
 * then refills them from those rows, including a Street View photo. Tapping an unset card, its set
 * button or the popup's edit item opens the Places autocomplete screen, using the destination type
 * as the request code. onActivityResult then replaces the stored row and reloads the cards, while
 * the popup's clear item deletes the row and reloads.
 */
package android.dixonmobility.com.tripplanner.fragment;

import android.app.Activity;
import android.content.Intent;
import android.dixonmobility.com.tripplanner.R;
import android.dixonmobility.com.tripplanner.data.DatabaseHelper;
import android.dixonmobility.com.tripplanner.models.CustomPlace;
import android.dixonmobility.com.tripplanner.util.Display;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TripPlannerEntryPointFragment extends Fragment {

	/**
	 * These type values double as request codes for startActivityForResult; only HOME and WORK are
	 * passed to launchPlacePicker here, while the new-destination card reports null instead.
	 */
	public static int TRIP_PLANNER_DESTINATION_TYPE_NEW = 0;
	public static int TRIP_PLANNER_DESTINATION_TYPE_HOME = 1;
	public static int TRIP_PLANNER_DESTINATION_TYPE_WORK = 2;

	/**
	 * Assigned in onAttach and cleared in onDetach; the click handlers call it while the fragment
	 * is attached.
	 */
	private OnTripPlannerInitListener mListener;

	private RelativeLayout destinationNewButton;
	private RelativeLayout destinationHomeButton;
	private RelativeLayout destinationWorkButton;

	private Button destinationHomeEditButton;
	private Button destinationWorkEditButton;

	private TextView homeAddressText;
	private TextView workAddressText;

	private ImageView homePhoto;
	private ImageView workPhoto;

	// Allows for SQLite implementation
	private DatabaseHelper db;

	// Custom places for home and work
	private CustomPlace homeDestination;
	/**
	 * Null when no matching row was found by the last loadCustomPlaces; the click handlers use
	 * null to choose between opening the picker and returning the stored place.
	 */
	private CustomPlace workDestination;


	public static TripPlannerEntryPointFragment newInstance(String param1, String param2) {
		TripPlannerEntryPointFragment fragment = new TripPlannerEntryPointFragment();
		return fragment;
	}

	public TripPlannerEntryPointFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Initialize db for custom places
		db = new DatabaseHelper(getActivity());
		// Needed so that onPrepareOptionsMenu below is called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_trip_planner_cardview_entry_point, container, false);

		// Assign all fields from the layout
		destinationNewButton = (RelativeLayout) view.findViewById(R.id.trip_planner_1_new_location_button);
		destinationHomeButton = (RelativeLayout) view.findViewById(R.id.trip_planner_1_home_button);
		destinationWorkButton = (RelativeLayout) view.findViewById(R.id.trip_planner_1_work_button);

		destinationHomeEditButton = (Button) view.findViewById(R.id.trip_planner_1_home_set_button);
		destinationWorkEditButton = (Button) view.findViewById(R.id.trip_planner_1_work_set_button);

		homeAddressText = (TextView) view.findViewById(R.id.trip_planner_1_home_address_text);
		workAddressText = (TextView) view.findViewById(R.id.trip_planner_1_work_address_text);
		// Hidden at first; loadCustomPlaces, called just below, switches them to INVISIBLE, which
		// keeps their layout space, or to VISIBLE when an address exists.
		homeAddressText.setVisibility(View.GONE);
		workAddressText.setVisibility(View.GONE);


		homePhoto = (ImageView) view.findViewById(R.id.trip_planner_1_home_photo);
		workPhoto = (ImageView) view.findViewById(R.id.trip_planner_1_work_photo);

		// Must run after every view above is bound, since it writes to the buttons, texts and
		// photos.
		loadCustomPlaces();

		// Initialize all of the button actions

		destinationNewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Null tells the listener that no saved place was chosen and a new destination is
				// wanted.
				mListener.onDestinationSelected(null);
			}
		});

		destinationHomeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If they haven't set home
				if (homeDestination == null) {
					// Request code HOME makes onActivityResult store the result under the name
					// "Home".
					launchPlacePicker(TRIP_PLANNER_DESTINATION_TYPE_HOME);
				} else {
					// Return the stored "CustomPlace"
					mListener.onDestinationSelected(homeDestination);
				}

			}
		});

		destinationWorkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If they haven't set work
				if (workDestination == null) {
					launchPlacePicker(TRIP_PLANNER_DESTINATION_TYPE_WORK);
				} else {
					// Return the stored "CustomPlace"
					mListener.onDestinationSelected(workDestination);
				}
			}
		});

		// The set/edit button always reopens the picker, even when a home is already stored, so
		// the user can replace it.
		destinationHomeEditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchPlacePicker(TRIP_PLANNER_DESTINATION_TYPE_HOME);
			}
		});

		destinationWorkEditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchPlacePicker(TRIP_PLANNER_DESTINATION_TYPE_WORK);
			}
		});

		// bind overflow menu icons
		ImageView homeOverflowMenuIcon = (ImageView) view.findViewById(R.id.trip_planner_home_overflow_menu_icon);
		ImageView workOverflowMenuIcon = (ImageView) view.findViewById(R.id.trip_planner_work_overflow_menu_icon);

		// add a listen on it to know the button is pressed
		homeOverflowMenuIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Creation of menu
				PopupMenu popup = new PopupMenu(v.getContext(), v);
				MenuInflater inflater = popup.getMenuInflater();

				// inflate it with the location card menu
				inflater.inflate(R.menu.location_card_popup, popup.getMenu());

				// add a listener on it to see if click on item
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {

						// Edit reopens the picker; clear deletes the home row, prints any
						// exception, and still reloads, so the card returns to its SET state.
						if (item.getItemId() == R.id.edit) {
							launchPlacePicker(TRIP_PLANNER_DESTINATION_TYPE_HOME);
						} else if (item.getItemId() == R.id.clear) {
							try {
								db.deleteCustomPlace(homeDestination.getId());
							} catch (Exception e) {
								e.printStackTrace();
							}
                            loadCustomPlaces();
						}

						return true;
					}
				});

				// show the menu
				popup.show();
			}
		});

        // add a listen on it to know the button is pressed
        workOverflowMenuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Creation of menu
                PopupMenu popup = new PopupMenu(v.getContext(), v);
                MenuInflater inflater = popup.getMenuInflater();

                // inflate it with the location card menu
                inflater.inflate(R.menu.location_card_popup, popup.getMenu());

                // add a listener on it to see if click on item
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        // Same as the home popup, but for the work row and request code.
                        if (item.getItemId() == R.id.edit) {
                            launchPlacePicker(TRIP_PLANNER_DESTINATION_TYPE_WORK);
                        } else if (item.getItemId() == R.id.clear) {
                            try {
                                db.deleteCustomPlace(workDestination.getId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            loadCustomPlaces();
                        }

                        return true;
                    }
                });

                // show the menu
                popup.show();
            }
        });

		return view;
	}


	/**
	 * Resets both cards to the unset state before scanning, so a row deleted since the last load
	 * leaves no stale text, photo or field behind. Names are matched case-insensitively and other
	 * names are ignored; if several rows match the same name, the last one in the list wins
	 * because the loop overwrites the field.
	 */
	private void loadCustomPlaces() {


			homeDestination = null;
			workDestination = null;
		destinationHomeEditButton.setText("SET");
		homeAddressText.setText("");
		homeAddressText.setVisibility(View.INVISIBLE);
		homePhoto.setImageDrawable(getResources().getDrawable(R.drawable.homephoto));
		destinationWorkEditButton.setText("SET");
		workAddressText.setText("");
		workAddressText.setVisibility(View.INVISIBLE);
		workPhoto.setImageDrawable(getResources().getDrawable(R.drawable.officebuilding));

		List<CustomPlace> customPlaces = db.getAllCustomPlaces();
		for (CustomPlace place : customPlaces) {
			if (place.getCustomName().equalsIgnoreCase("Home")) {
				// There is a home and must be loaded in
				Log.i("TripPlannerEntry", "Home custom found.");

				homeDestination = place;
				destinationHomeEditButton.setText("EDIT");
				homeAddressText.setText(place.getName());
				homeAddressText.setVisibility(View.VISIBLE);
				getStreetViewImageForDestination(place, homePhoto);

			} else if (place.getCustomName().equalsIgnoreCase("Work")) {
				// There is a work destination
				Log.i("TripPlannerEntry", "Work custom found.");
            	workDestination = place;
				destinationWorkEditButton.setText("EDIT");
				workAddressText.setText(place.getName());
				workAddressText.setVisibility(View.VISIBLE);
				getStreetViewImageForDestination(place, workPhoto);
			}
		}
	}

	/**
	 * Builds a Street View Static API URL sized to the full screen width by 144 dp of height. For
	 * example, a 1080-pixel-wide screen where 144 dp converts to 432 px gives size=1080x432.
	 * Picasso then loads the image into the view asynchronously.
	 */
	private void getStreetViewImageForDestination(CustomPlace place, final ImageView photo) {

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int screenWidth = displaymetrics.widthPixels;

		final int imageHeight = (int) Display.convertDpToPixel(144, getActivity());


		String googleMapUrl = "http://maps.googleapis.com/maps/api/streetview?size="
				+ screenWidth + "x" + imageHeight +
				"&location="+ place.getLatLng().latitude + "," +
				place.getLatLng().longitude +
				"&fov=110&pitch=20&sensor=false";


		Picasso.with(getActivity())
				.load(googleMapUrl)
				.into(photo);
	}

	/**
	 * The four bound values are parsed from string resources, so a non-numeric resource throws
	 * NumberFormatException before the picker opens. fieldCode comes back as requestCode in
	 * onActivityResult and decides whether the result is saved as home or as work.
	 */
	private void launchPlacePicker(int fieldCode) {

		// Bounds used to bias the autocomplete results
		Double northEastLat = Double.parseDouble(getContext().getString(R.string.northEastLat));
		Double northEastLon = Double.parseDouble(getContext().getString(R.string.northEastLon));
		Double southWestLat = Double.parseDouble(getContext().getString(R.string.southWestLat));
		Double southWestLon = Double.parseDouble(getContext().getString(R.string.southWestLon));


		// Make normative call to render Google Places widget
		try {
			Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
					.setBoundsBias(new LatLngBounds(
							new LatLng(southWestLat, southWestLon),
							new LatLng(northEastLat, northEastLon)))
					.build(getActivity());

			// The fragment's own startActivityForResult is used so the result is delivered to this
			// fragment's onActivityResult and not only to the activity.
			startActivityForResult(intent, fieldCode);
		} catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
		}
	}


	public interface OnTripPlannerInitListener {
		void onDestinationSelected(CustomPlace place);
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement the listener; otherwise attaching fails straight away
		// instead of later on the first tap.
		if (activity instanceof OnTripPlannerInitListener) {
			mListener = (OnTripPlannerInitListener) activity;
		} else {
			throw new RuntimeException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled pick matches neither result branch, so the stored places and cards stay as
		// they were.
		if (requestCode == TRIP_PLANNER_DESTINATION_TYPE_HOME) {
			if (resultCode == Activity.RESULT_OK) {
				Place place = PlaceAutocomplete.getPlace(getActivity(), data);

				// Each pick replaces the stored row named "Home", so clearing leaves none behind.
				if (homeDestination != null) {
					db.deleteCustomPlace(homeDestination.getId());
				}
				// The custom name "Home" is what loadCustomPlaces matches to fill the home card.
				long placeId = db.createCustomPlace(new CustomPlace(place, "Home"));

				Log.i("TripPlannerEntry", place.toString());

				Log.i("TripPlannerEntry", db.getCustomPlaceById(placeId).toString());

				// Reloading points homeDestination at the new row, so the next pick or clear
				// deletes that row.
				loadCustomPlaces();

			} else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
				Status status = PlaceAutocomplete.getStatus(getActivity(), data);
				Log.i("TripPlannerEntry", status.getStatusMessage());

			}
		} else if (requestCode == TRIP_PLANNER_DESTINATION_TYPE_WORK) {
			// Mirrors the home branch, keyed to request code WORK and the name "Work".
			if (resultCode == Activity.RESULT_OK) {
				Place place = PlaceAutocomplete.getPlace(getActivity(), data);

				// Each pick replaces the stored row named "Work", as with home.
				if (workDestination != null) {
					db.deleteCustomPlace(workDestination.getId());
				}
				long placeId = db.createCustomPlace(new CustomPlace(place, "Work"));

				Log.i("TripPlannerEntry", place.toString());

				Log.i("TripPlannerEntry", db.getCustomPlaceById(placeId).toString());

				loadCustomPlaces();

			} else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
				Status status = PlaceAutocomplete.getStatus(getActivity(), data);
				Log.i("TripPlannerEntry", status.getStatusMessage());

			}
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		try {
			// Hides the first two items of the activity's options menu while this fragment is
			// shown; any failure, such as a menu with fewer than two items, is printed and
			// ignored.
			menu.getItem(0).setVisible(false);
			menu.getItem(1).setVisible(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onPrepareOptionsMenu(menu);
	}

}
