/*
 * Runs the trip form: the user picks an origin and destination, chooses when to travel, and
 * submits, while a map shows the chosen points. Origin and destination come either from the Places
 * autocomplete screen, matched in onActivityResult by request code, or from the first location
 * fix, which becomes the origin when none is set. The when dialog, its radio group and the time
 * and date pickers all write to the shared whenType and dateTimeParameter fields, and also update
 * the main page's label and text. redrawMap draws the current points, but only after onMapReady
 * has stored the map, which is requested on every resume. On submit, the time is turned into a
 * concrete date and time and passed to the hosting activity's OnFormSubmittedListener.
 */
package android.dixonmobility.com.tripplanner.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.dixonmobility.com.tripplanner.R;
import android.dixonmobility.com.tripplanner.models.CustomPlace;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Fragment for the Trip Planner Form, where the user enters their origin, destination,
 * and planned departure or arrival time.
 * Note: the hosting activity must implement OnFormSubmittedListener.
 */

public class TripPlannerFormFragment extends BaseLocationAwareFragment implements
        TimePickerDialog.OnTimeSetListener,
        DatePickerDialog.OnDateSetListener,
        OnMapReadyCallback,
        RadioGroup.OnCheckedChangeListener {

    private static final String TAG = "TripPlannerEntry";
    /**
     * Request codes for startActivityForResult, so onActivityResult can tell whether the returned
     * place belongs to the origin or the destination field.
     */
    private static final int TRIP_PLANNER_ORIGIN_FIELD = 101;
    private static final int TRIP_PLANNER_DESTINATION_FIELD = 102;

    private CustomPlace originPlace;
    private CustomPlace destinationPlace;
    private TextView originTextView;
    private TextView destinationTextView;
    private TextView whenTextView;
    private TextView whenLabel;
    /**
     * Holds the date and time chosen in the pickers. On submit, only its hour and minute are
     * always used; its date counts only when it is later than today.
     */
    private DateTime dateTimeParameter;
    private FloatingActionButton submitButton;
    /**
     * Kept after the view is destroyed, so onCreateView inflates the layout only once and reuses
     * it afterwards. The listeners and child views are still looked up again on each call.
     */
    private View view;
    private View whenDialogView;
    private TextView whenDialogTimeText;
    private TextView whenDialogDateText;
    private RadioButton leaveNow;
    private RadioButton leaveAfter;
    private RadioButton arriveBy;
    private RadioGroup leaveWhenGroup;

    /**
     * Set only by onLocationChanged, which also fills originPlace if it was empty. So whenever
     * this is non-null, originPlace is non-null as well.
     */
    private Location currentLocation;
    /**
     * Starts as null and is set to NOW in onResume. AFTER is the "arrive by" choice and is the
     * only value that submits leavingAfter as false.
     */
    private WhenType whenType;

    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;

    /**
     * NOW and LEAVE both submit as leaving, and AFTER submits as arriving; only NOW ignores the
     * picked time.
     */
    private enum WhenType {
        NOW, LEAVE, AFTER
    }

    /* Interface to be implemented by calling context */
    public interface OnFormSubmittedListener {
        /**
         * leaveSelected is false only for the arrive-by choice. selectedDateTime has its seconds
         * set to zero and lies at or after the moment of submitting.
         */
        public void onFormSubmitted(CustomPlace originPlace, CustomPlace destinationPlace,
                                    boolean leaveSelected, DateTime selectedDateTime);
    }

    /**
     * Set in onAttach. submitForm calls it without a null check, so the fragment must be attached
     * before the form is submitted.
     */
    OnFormSubmittedListener mCallback;

    /*************** ACTIVITY LIFE CYCLE METHODS ******************/

    // Basic onCreate method
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onPrepareOptionsMenu is called and can hide the host's first two menu items.
        setHasOptionsMenu(true);
    }


    // Instantiates the view and sets some onClick listeners for buttons
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A view kept from an earlier creation is returned again rather than inflated anew.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_trip_planner_form, container, false);
        }

        submitButton = (FloatingActionButton) view.findViewById( R.id.trip_planner_form_submit2 );


        /***************  SET LISTENERS FOR ORIGIN AND DESTINATION *****************/
        LinearLayout originField = (LinearLayout) view.findViewById(R.id.trip_planner_form_origin_field);
        LinearLayout destinationField = (LinearLayout) view.findViewById(R.id.trip_planner_form_destination_field);
        originTextView = (TextView) view.findViewById(R.id.trip_planner_form_origin_text);
        destinationTextView = (TextView) view.findViewById(R.id.trip_planner_form_destination_text);

        // Set WHEN field properties
        LinearLayout whenField = (LinearLayout) view.findViewById(R.id.trip_planner_form_when_field);
        whenLabel = (TextView) view.findViewById( R.id.trip_planner_when_label );
        whenTextView = (TextView) view.findViewById( R.id.trip_planner_form_when_text );



        // set the destination text view if the page is being refreshed
        if (destinationPlace != null) {
            // When the view is rebuilt after setDestination or an earlier pick, the map and the
            // destination label are restored here. The origin label is not restored here.
            redrawMap();
            destinationTextView.setText(destinationPlace.getName());
        }

        // The origin and destination fields share launchPlacePicker; only the request code
        // differs, and that code later routes the result.
        originField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchPlacePicker(TRIP_PLANNER_ORIGIN_FIELD);
            }
        });

        /**** launch place picker dialog for the destination field *****/
        destinationField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchPlacePicker(TRIP_PLANNER_DESTINATION_FIELD);
            }
        });

        /**** Add listener to launch the WHEN Dialog appropriate for the type currently saved  ****/
        whenField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Using the fancy-pants Material Dialogs package - this gives us a nice popup with radio
                // buttons and a custom view for the date and time in the same page as the main selection.
                MaterialDialog materialDialog =  new MaterialDialog.Builder(getActivity())
                        .title("Set Date and Time")
                        .customView(R.layout.trip_planner_when_dialog, false)
                        .positiveText("OK")
                        .negativeText("Cancel")
                        .show();

                // getCustomView can return null, in which case the dialog shows but none of the
                // controls are wired.
                whenDialogView = materialDialog.getCustomView();

                if (whenDialogView != null) {

                    leaveWhenGroup = (RadioGroup) whenDialogView.findViewById( R.id.leave_when_option);
                    leaveNow = (RadioButton) whenDialogView.findViewById( R.id.leave_now );
                    leaveAfter = (RadioButton) whenDialogView.findViewById( R.id.leave_after );
                    arriveBy = (RadioButton) whenDialogView.findViewById( R.id.arrive_by );

                    whenDialogTimeText = (TextView) whenDialogView.findViewById( R.id.trip_planner_dialog_when_time );
                    whenDialogDateText = (TextView) whenDialogView.findViewById( R.id.trip_planner_dialog_when_date );

                    // The listener is attached before the buttons are checked below. Checking a
                    // button inside the group therefore also runs onCheckedChanged, which
                    // re-applies the main page's label and text for the saved type.
                    leaveWhenGroup.setOnCheckedChangeListener( TripPlannerFormFragment.this );

                    // Initial set depending on what's currently selected.
                    if (whenType == WhenType.NOW) {
                        // NOW hides the date and time texts because a "leave now" submission
                        // ignores them. The other two types show both.
                        Log.i(TAG, "whenType = now");
                        leaveNow.setChecked( true );
                        leaveAfter.setChecked( false );
                        arriveBy.setChecked(false);
                        whenDialogDateText.setVisibility(View.INVISIBLE);
                        whenDialogTimeText.setVisibility(View.INVISIBLE);

                    } else if (whenType == WhenType.LEAVE) {
                        Log.i(TAG, "whenType = leave");
                        leaveNow.setChecked(false);
                        leaveAfter.setChecked(true);
                        arriveBy.setChecked(false);
                        whenDialogDateText.setVisibility(View.VISIBLE);
                        whenDialogTimeText.setVisibility(View.VISIBLE);

                    } else if (whenType == WhenType.AFTER) {
                        Log.i(TAG, "whenType = after");
                        leaveNow.setChecked( false );
                        leaveAfter.setChecked( false );
                        arriveBy.setChecked( true );
                        whenDialogDateText.setVisibility(View.VISIBLE);
                        whenDialogTimeText.setVisibility(View.VISIBLE);
                    }

                    // fill the dialog text fields with the current date/time parameters
                    DateTimeFormatter dateTimeFormatterTime = DateTimeFormat.shortTime();
                    // dateTimeParameter is non-null here because onResume sets it before the user
                    // can tap the field.
                    whenDialogTimeText.setText(dateTimeFormatterTime.print(dateTimeParameter));

                    DateTimeFormatter dateTimeFormatterDate = DateTimeFormat.longDate();
                    whenDialogDateText.setText(dateTimeFormatterDate.print(dateTimeParameter).toUpperCase());

                    // add click listener to the time TextView for launching the TimePickerDialog
                    whenDialogTimeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The picker opens at the current clock time, not at the time stored
                            // in dateTimeParameter.
                            Calendar now = Calendar.getInstance();

                            // The final false selects 12-hour mode. The choice comes back through
                            // onTimeSet on this fragment.
                            TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                                    TripPlannerFormFragment.this, // OnTimeSetListener
                                    now.get(Calendar.HOUR_OF_DAY),
                                    now.get(Calendar.MINUTE),
                                    false); // Use 24 hour mode?

                            timePickerDialog.show(getActivity().getFragmentManager(), "TimePickerDialog");

                        }
                    });

                    // Add click listener to the date TextView to launch DatePickerDialog
                    whenDialogDateText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Calendar now = Calendar.getInstance();

                            // Calendar.MONTH is zero-based (January is 0), and onDateSet adds 1 to
                            // convert it for Joda.
                            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                                    TripPlannerFormFragment.this, // OnDateSetListener
                                    now.get(Calendar.YEAR),
                                    now.get(Calendar.MONTH),
                                    now.get(Calendar.DAY_OF_MONTH));

                            datePickerDialog.show(getActivity().getFragmentManager(), "DatePickerDialog");
                        }
                    });

                }

            }
        });

        // Listener for the SUBMIT button for the user's selections on this page
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

        // Compass, rotation and tilt are turned off when the map is created; redrawMap later
        // enables all gestures once an origin is drawn.
        GoogleMapOptions options = new GoogleMapOptions();
        options.mapType( GoogleMap.MAP_TYPE_NORMAL )
                .compassEnabled(false)
                .rotateGesturesEnabled(false)
                .tiltGesturesEnabled(false);

        // The map fragment is created once and reused across view rebuilds.
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance(options);
        }

        // Check to see if we have retained the fragment, in which case we don't need to re-add it.
        SupportMapFragment f = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // The child fragment manager may already hold the map fragment after a rebuild. Adding it
        // again would place a second map into the container.
        if (f == null) {
            // Now we need to add the SupportMapFragment to our layout
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.map, mapFragment);
            fragmentTransaction.commit();
        }

        return view;
    }

    /**
     * listen for checkChanged events in the 'when' dialog and set the 
     * when button text appropriately.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // The short date-time format is used for the main page text, for example "at" followed by
        // the short date and time.
        DateTimeFormatter dateTimeFormatter = DateTimeFormat.shortDateTime();

        // Each branch sets whenType, the main page's label and text, and whether the dialog's date
        // and time fields are shown. Any id not matched falls back to "leave now".
        if (checkedId == R.id.leave_now) {
            whenType = WhenType.NOW;
            whenLabel.setText(R.string.trip_planner_when_label_leaving);
            whenTextView.setText(R.string.trip_planner_when_text_now);
            whenDialogDateText.setVisibility(View.INVISIBLE);
            whenDialogTimeText.setVisibility(View.INVISIBLE);

        } else if (checkedId == R.id.leave_after) {
            whenType = WhenType.LEAVE;
            whenLabel.setText(R.string.trip_planner_when_label_leaving);
            whenTextView.setText("at " + dateTimeFormatter.print( dateTimeParameter ));
            whenDialogDateText.setVisibility(View.VISIBLE);
            whenDialogTimeText.setVisibility(View.VISIBLE);

        } else if (checkedId == R.id.arrive_by) {
            whenType = WhenType.AFTER;
            whenLabel.setText(R.string.trip_planner_when_label_arriving);
            whenTextView.setText("by " + dateTimeFormatter.print( dateTimeParameter ));
            whenDialogDateText.setVisibility(View.VISIBLE);
            whenDialogTimeText.setVisibility(View.VISIBLE);

        } else {    // revert to this if nothing is selected
            // Covers a cleared group (checkedId is -1) or any unknown id.
            whenType = WhenType.NOW;
            whenLabel.setText(R.string.trip_planner_when_label_leaving);
            whenTextView.setText( R.string.trip_planner_when_text_now );
            whenDialogDateText.setVisibility(View.INVISIBLE);
            whenDialogTimeText.setVisibility(View.INVISIBLE);
        }

    }


    /* Attempts to submit entered data to Trip Planner Search page */
    protected void submitForm() {
        // The origin check passes if a place was picked or a location fix has arrived; a fix also
        // fills originPlace, so the callback always gets a non-null origin.
        if (originPlace == null && currentLocation == null) {
            Toast.makeText( getActivity(), R.string.enter_starting_location, Toast.LENGTH_SHORT ).show();
        } else if (destinationPlace == null) {
            Toast.makeText( getActivity(), R.string.enter_destination, Toast.LENGTH_SHORT ).show();
        } else {
            // Builds the day to send. The picked hour and minute are kept, and the day becomes the
            // first one, starting today or from a later picked date, on which that time has not
            // yet passed.
            DateTime now = new DateTime();
            // "Leave now" means the time of submitting. A date picked after today is kept.
            if (whenType == WhenType.NOW) {
                // With NOW, the parameter equals the current moment, so the hour and minute checks
                // below never move the day; the stored parameter is overwritten too.
                dateTimeParameter = now;
            } else if (dateTimeParameter.toLocalDate().isAfter(now.toLocalDate())) {
                // A later picked day replaces "now", so the comparison below is against that day's
                // own time and the day stays as picked. A picked day in the past is ignored, and
                // today is used instead.
                now = dateTimeParameter;
            }
            // if now's hourOfDay is greater than param's hourOfDay, we need to bump
            // now up to the "next" day.
            if (now.getHourOfDay() > dateTimeParameter.getHourOfDay()) {
                // Example: it is 14:00 today and 09:30 was picked for today, so 14 > 9 moves the
                // day to tomorrow and the result is tomorrow at 09:30. At 09:45 with 09:30 picked,
                // the hours are equal and 45 > 30, so it also moves to tomorrow.
                now = now.plusDays(1);
            } else if (now.getHourOfDay() == dateTimeParameter.getHourOfDay()) {
                if (now.getMinuteOfHour() > dateTimeParameter.getMinuteOfHour()) {
                    now = now.plusDays(1);
                }
            }

            // Seconds are set to zero; milliseconds also become zero through this constructor. The
            // time zone is the default one.
            DateTime parameterDate = new DateTime(now.getYear(), now.getMonthOfYear(), now.getDayOfMonth(),
                    dateTimeParameter.getHourOfDay(), dateTimeParameter.getMinuteOfHour(), 0);

            // Format the date time to send to the next page
            boolean leavingAfter = true;

            // Only AFTER ("arrive by") sends false. The initial true covers a null-free switch
            // with no default case.
            switch (whenType) {
                case NOW:
                    leavingAfter = true;
                    break;

                case LEAVE:
                    leavingAfter = true;
                    break;

                case AFTER:
                    leavingAfter = false;
                    break;

            }

            // The listener receives originPlace, which is either the picked place or the
            // current-location place built in onLocationChanged.
            mCallback.onFormSubmitted( originPlace, destinationPlace, leavingAfter, parameterDate );
        }
    }


    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the calling context implements the callback interface
        try {
            // A host that does not implement the listener fails at attach time with a
            // ClassCastException whose message names the activity, instead of failing later on
            // submit.
            mCallback = (OnFormSubmittedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFromSubmittedListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // These defaults run before the user can open the when dialog, which formats
        // dateTimeParameter and relies on whenType being set.
        if (dateTimeParameter == null) {
            dateTimeParameter = new DateTime();
        }

        if (whenType == null) {
            whenType = WhenType.NOW;
        }

        // Asked on every resume. onMapReady then stores the map and redraws it, so points set
        // while paused appear once the fragment resumes.
        mapFragment.getMapAsync(this);

    }

    @Override
    public void onDestroyView() {
        // Only the button reference is dropped; the cached view and the other view fields are kept
        // for reuse.
        submitButton = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
    }

    public void setDestination( CustomPlace place ) {
        // A null place is ignored. Before the view exists, only the field is set, and onCreateView
        // later shows the name and redraws the map. When the view exists, the label is updated but
        // the map is not redrawn here.
        if (place != null) {
            destinationPlace = place;

            if (destinationTextView != null) {
                destinationTextView.setText(place.getName());
            }
        }
    }

    //****** LOCATION Methods ********//
    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);

        if (location != null) {
            currentLocation = location;
            // Only the first fix is used as the origin; once the user picks an origin, later fixes
            // update currentLocation but never replace it.
            if (originPlace == null) {
                originTextView.setText( "My Current Location" );
                originPlace = new CustomPlace( null, null, null, "Current Location", new LatLng( currentLocation.getLatitude(), currentLocation.getLongitude() ), "Current Location");
                redrawMap();
            }
            // Location updates stop after any non-null fix, whether or not it became the origin.
            stopLocationRequests();
        }
    }

    /******** TimePickerDialog Methods ***********/
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        // First set the time parameter
        if (dateTimeParameter == null) {
            // The seconds value from the picker is ignored. In the else branch the existing
            // seconds and milliseconds are kept, but submitForm zeroes them anyway.
            dateTimeParameter = new DateTime().withTime(hourOfDay, minute, 0, 0);
        } else {
            // Only the hour and minute change; the picked date is kept.
            dateTimeParameter = dateTimeParameter.hourOfDay().setCopy(hourOfDay);
            dateTimeParameter = dateTimeParameter.minuteOfHour().setCopy(minute);
        }

        // Format the time appropriately for the Dialog
        DateTimeFormatter dateTimeFormatter = DateTimeFormat.shortTime();
        whenDialogTimeText.setText( dateTimeFormatter.print( dateTimeParameter ) );

        // Now set the text on the main page
        DateTimeFormatter dateTimeFormatterForMainView = DateTimeFormat.shortDateTime();

        // With NOW the main text stays "now", but the stored time still changes.
        switch (whenType) {
            case LEAVE: // leave after
                whenTextView.setText("at " + dateTimeFormatterForMainView.print( dateTimeParameter ));
                break;
            case AFTER: // arrive by
                whenTextView.setText("by " + dateTimeFormatterForMainView.print( dateTimeParameter ));
                break;
            default:
                break;
        }
    }

    /******* DatePickerDialog Methods ********/
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Example: choosing March gives monthOfYear 2, which becomes 3 for Joda.
        int month = monthOfYear + 1;    // since monthOfYear ranges from 0-11, we need to add 1
        if (dateTimeParameter == null) {
            dateTimeParameter = new DateTime().withDate(year, month, dayOfMonth);
        } else {
            // Joda's setCopy clamps an invalid day to the month's last day. Setting the day last
            // restores the picked day: with Jan 31 stored and Feb 15 picked, setting the month
            // gives Feb 28 (or 29), and then the day becomes 15.
            dateTimeParameter = dateTimeParameter.year().setCopy(year);
            dateTimeParameter = dateTimeParameter.monthOfYear().setCopy(month);
            dateTimeParameter = dateTimeParameter.dayOfMonth().setCopy(dayOfMonth);
        }

        // Set the Dialog box text - uppercase the date
        DateTimeFormatter dateTimeFormatter = DateTimeFormat.longDate();
        whenDialogDateText.setText(dateTimeFormatter.print( dateTimeParameter).toUpperCase());

        // Also set the main view text
        DateTimeFormatter dateTimeFormatterForMainView = DateTimeFormat.shortDateTime();

        switch (whenType) {
            case LEAVE:     // leave at
                whenTextView.setText(String.format("at %s", dateTimeFormatterForMainView.print( dateTimeParameter )));
                break;
            case AFTER:     // arrive by
                whenTextView.setText(String.format("by %s", dateTimeFormatterForMainView.print( dateTimeParameter )));
                break;
            default:
                // "leave now" selected
                break;

        }
    }


    /*************** Google Places Autocomplete and Map methods **********************/
    // Launch picker with current lat-lon bounds
    private void launchPlacePicker(final int fieldCode) {

        // The bias bounds come from string resources and must parse as numbers, or parseDouble
        // throws. The same north-east corner is the map's fallback centre in redrawMap.
        Double northEastLat = Double.parseDouble( getContext().getString( R.string.northEastLat ) );
        Double northEastLon = Double.parseDouble( getContext().getString( R.string.northEastLon ) );
        Double southWestLat = Double.parseDouble( getContext().getString( R.string.southWestLat ) );
        Double southWestLon = Double.parseDouble( getContext().getString( R.string.southWestLon ) );

        try {
            // The bounds bias favours results inside the box but does not restrict them to it.
            // Overlay mode shows the search on top of the current screen.
            Intent intent = new PlaceAutocomplete.IntentBuilder( PlaceAutocomplete.MODE_OVERLAY  )
                    .setBoundsBias(new LatLngBounds(new LatLng( southWestLat, southWestLon ), new LatLng(northEastLat, northEastLon)))
                    .build( getActivity() );
            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult with the same field code. If Play services are missing or need
            // repair, the exception below is caught and no picker opens.
            startActivityForResult(intent, fieldCode);
        } catch (GooglePlayServicesRepairableException
                | GooglePlayServicesNotAvailableException e) {
            // do nothing for now
        }

    }


    /**
     * Routes the chosen place to origin or destination by request code. A cancelled pick leaves
     * both unchanged, and an error only logs its status. The map is redrawn after every result,
     * whatever the code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check that the result code is ok
        if (requestCode == TRIP_PLANNER_ORIGIN_FIELD) {
            if (resultCode == Activity.RESULT_OK) {
                // Get the user's selected place from the Intent
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                // A picked origin replaces any current-location origin from onLocationChanged.
                originPlace = new CustomPlace( place, null);
                originTextView.setText( originPlace.getName() );  // set the text

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                // In an error, the status message is written to the log and no field changes.
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                // TODO: not sure what to do here yet, just log the status for now
                Log.i(TAG, status.getStatusMessage());
            }

        } else if (requestCode == TRIP_PLANNER_DESTINATION_FIELD) {
            if (resultCode == Activity.RESULT_OK) {
                // Get the user's selected place from the Intent
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                destinationPlace = new CustomPlace( place, null );
                destinationTextView.setText( destinationPlace.getName() );  // set the text

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                // TODO: not sure what to do here yet, just log the status for now
                Log.i(TAG, status.getStatusMessage());
            }
        }

        // redraw the frickin' map with the stop markers
        redrawMap();
    }

    // called after markers have been updated to redraw the map
    private void redrawMap() {
        // When the map is not ready the CameraUpdateFactory cannot be used.
              if (mapFragment != null) {

                  // Needs both a ready map and an origin. With a map but no origin, the else
                  // branch centres on the configured corner; before onMapReady nothing is drawn.
                  if (googleMap != null && originPlace != null) {

                      // Without fine-location permission, the method asks for it and returns
                      // before anything is cleared or drawn, and also before the location interval
                      // below is set.
                      if (ActivityCompat.checkSelfPermission( getActivity(), Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED) {
                          promptUserForPermission();
                          return;
                      }

                      // All markers and lines are removed first so repeated redraws never stack
                      // duplicates.
                      googleMap.clear();

                      // The bounds grow to include each point drawn, so the camera can later fit
                      // both the start and end points.
                      LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                      IconGenerator iconFactory = new IconGenerator(getActivity());

                      // add starting point
                      iconFactory.setTextAppearance(R.style.iconGenText);
                      iconFactory.setColor(getResources().getColor(R.color.green));
                      addIcon(iconFactory, "Start", originPlace.getLatLng());
                      boundsBuilder.include(originPlace.getLatLng());

                      // With a destination, a red "End" marker and a straight green line joining
                      // start and end are added; this is a direct line, not a route.
                      if (destinationPlace != null) {
                          iconFactory.setColor(Color.RED);
                          addIcon(iconFactory, "End", destinationPlace.getLatLng());
                          boundsBuilder.include(destinationPlace.getLatLng());

                          List<LatLng> markerLatLngList = new ArrayList<LatLng>();
                          markerLatLngList.add( originPlace.getLatLng());
                          markerLatLngList.add( destinationPlace.getLatLng());

                          PolylineOptions polyline_options = new PolylineOptions()
                                  .addAll(markerLatLngList)
                                  .color( getResources().getColor( R.color.green ) )
                                  .width(24);

                          googleMap.addPolyline(polyline_options);

                      }

                      // The origin is always non-null inside this block, so only the destination
                      // decides between fitting both points and centring on the origin.
                      if (originPlace != null && destinationPlace != null) {
                          LatLngBounds bounds = boundsBuilder.build();
                          // Padding in pixels, kept clear around the fitted bounds.
                          int padding = 140;
                          CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                          try {
                              // Bounds-based camera updates throw IllegalStateException if the map
                              // has not been laid out yet. The catch falls back to centring on the
                              // origin at zoom 12.
                              googleMap.animateCamera(cu);
                          } catch (IllegalStateException e) {
                              e.printStackTrace();

                              // instead, try moving the camera to the start location
                              CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(originPlace.getLatLng(), 12f);
                              googleMap.moveCamera(cameraUpdate);

                          }
                      } else if (originPlace != null && destinationPlace == null)  {
                          // Centres on the origin at zoom 12, which the Maps API treats roughly as
                          // city level.
                          CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(originPlace.getLatLng(), 12f);
                          googleMap.moveCamera(cameraUpdate);
                      }

                      // The permission check above makes the my-location layer safe to enable at
                      // this point.
                      googleMap.setMyLocationEnabled(true);
                      googleMap.getUiSettings().setAllGesturesEnabled(true);

                      // consume marker clicks so the map doesn't move when a marker is tapped
                      googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                          @Override
                          public boolean onMarkerClick(Marker marker) {
                              // Returning true marks the tap as handled, so the map skips its
                              // default action of centring on the marker and showing its info
                              // window.
                              return true;
                          }
                      });

                  } else if (googleMap != null) {
                            // no places are set yet - zoom to the configured north-east corner
                            Double northEastLat = Double.parseDouble( getContext().getString( R.string.northEastLat ) );
                            // Only the north-east corner is used as the centre point; the
                            // south-west values are not used here.
                            Double northEastLon = Double.parseDouble( getContext().getString( R.string.northEastLon ) );
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(northEastLat, northEastLon), 12f);
                            googleMap.moveCamera(cameraUpdate);
                        }
                  // Refers to the inherited location request and sets its interval to 30000 ms (30
                  // seconds). It runs on each redraw while the map fragment exists, except after
                  // the permission-check return.
                  mLocationRequest.setInterval(30000);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map first, since redrawMap draws nothing while googleMap is null.
        if (googleMap != null) {
            Log.i(TAG, "map is ready");
            this.googleMap = googleMap;
            redrawMap();
        } else {
            Log.i(TAG, "map is null");
        }
    }

    // Adds an icon to the google map view
    private void addIcon( IconGenerator iconFactory, CharSequence text, LatLng position) {

        // A null map causes the marker to be skipped silently. The anchor values from the icon
        // generator align the marker's point with its bubble tip at the given position.
        if (googleMap != null) {
            MarkerOptions markerOptions = new MarkerOptions().
                    icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(text))).
                    position(position).
                    anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV());

            googleMap.addMarker(markerOptions);
        }
    }



    // Hide share button for this fragment
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hide the share button and clear results buttons
        try {
            // Hides the host menu's first two items by position. If the menu has fewer items,
            // getItem throws, and the exception is caught and printed, so the menu still appears.
            menu.getItem(0).setVisible( false );
            menu.getItem(1).setVisible( false );

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPrepareOptionsMenu( menu );
    }


}
