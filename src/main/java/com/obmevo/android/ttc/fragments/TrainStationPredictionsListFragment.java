/*
 * Shows upcoming train arrivals for one rail stop, fetched from the NextBus public XML feed, under
 * a Street View header image, with menu actions to save or remove the stop as a favorite and an
 * optional spoken cue. onCreate reads the stop from the arguments bundle, and each onResume reads
 * the audio preference and calls makeWebRequest. The response listener refills the shared
 * railPredictions list, sorts it, attaches a fresh VolleyAdapter, queues a sentence for the speech
 * engine and merges the seen route tags into routeList and any stored favorite. onStop cancels the
 * requests tagged with this fragment, and onDestroy shuts the speech engine down.
 */
package com.obmevo.android.ttc.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ListFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obmevo.android.ttc.networkutil.HttpHeaderParser;
import com.obmevo.android.ttc.R;
import com.obmevo.android.ttc.app.MyVolley;
import com.obmevo.android.ttc.data.DatabaseHelper;
import com.obmevo.android.ttc.model.Favorite;
import com.obmevo.android.ttc.model.RailPrediction;
import com.obmevo.android.ttc.model.nextbus.NextBusDirection;
import com.obmevo.android.ttc.model.nextbus.NextBusPrediction;
import com.obmevo.android.ttc.model.nextbus.NextBusPredictions;
import com.obmevo.android.ttc.model.nextbus.NextBusPredictionsBody;
import com.obmevo.android.ttc.networkutil.xml.SimpleXmlRequest;
import com.obmevo.android.ttc.util.Display;
import com.google.common.base.Joiner;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Implements OnInitListener so the TextToSpeech engine created in the response listener calls back
 * into onInit, which speaks the queued sentence once the engine is ready.
 */
public class TrainStationPredictionsListFragment extends ListFragment implements TextToSpeech.OnInitListener {
    /**
     * Keys for the arguments bundle; onCreate reads the stop id, name, coordinates and route list
     * with them.
     */
    public static final String STOP_ID = "STOP_ID";
    public static final String STOP_NAME = "STOP_NAME";
    public static final String LATITUDE = "LATITUDE";
    public static final String LONGITUDE = "LONGITUDE";
    public static final String ROUTE_ID = "ROUTE_ID";
    public static final String ROUTE_LIST = "ROUTE_LIST";
    public String stopId;
    public String stopName;
    public double latitude;
    public double longitude;
    /**
     * Comma-joined, sorted route tags; starts from the arguments and is rebuilt after every
     * successful response, so a favorite made later stores the newest list.
     */
    public String routeList;
    private MenuItem menuItemMakeFavorite;
    private MenuItem menuItemRemoveFavorite;
    /**
     * Pixel width of the default display, used both as the Street View image width and as
     * Picasso's resize width.
     */
    private int screenWidth;
    /**
     * Shared by both request listeners and the adapter; cleared and refilled per response and kept
     * sorted by minutes, so index 0 is the soonest arrival.
     */
    private List<RailPrediction> railPredictions = new ArrayList<>();
    /**
     * Sentence for the soonest arrival; survives recreation through the saved instance state and
     * is cleared on a manual refresh.
     */
    private String queuedSpeech;
    /**
     * Stays null until the first response with at least one prediction, then is reused for later
     * responses.
     */
    private TextToSpeech tts;
    private DatabaseHelper db;
    private Favorite favorite;
    /**
     * Reloaded on every onResume and checked only when speaking, so a changed setting applies on
     * the next resume.
     */
    private boolean prefTTSEnabled = false;
    /**
     * Replaced by a new instance on each request; it reads railPredictions directly rather than
     * holding its own copy.
     */
    private VolleyAdapter adapter;
    private static final CharSequence FAVORITE_MADE_MESSAGE = "Stop saved to favorites";
    private static final CharSequence FAVORITE_REMOVED_MESSAGE = "Stop removed from favorites";
    private static final CharSequence LOADING_MESSAGE = "Loading...";
    private static final CharSequence NO_DATA_FOUND = "No data found";
    private static final CharSequence ERROR_MESSAGE = "There was an error retrieving data";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with arguments; a null bundle throws here, and a missing
        // coordinate reads as 0.0.
        Bundle bundle = this.getArguments();
        stopId = bundle.getString(STOP_ID);
        stopName = bundle.getString(STOP_NAME);
        latitude = bundle.getDouble(LATITUDE);
        longitude = bundle.getDouble(LONGITUDE);
        routeList = bundle.getString(ROUTE_LIST);
        db = new DatabaseHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // work out screen width so we can load a corresponding google street view image
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Fills the metrics from the activity's default display; only widthPixels is kept.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        // Without this the fragment's onCreateOptionsMenu would not be called and the favorite
        // actions would not appear.
        setHasOptionsMenu(true);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefTTSEnabled = prefs.getBoolean("audio_cues", true);

        // Every resume triggers a fresh fetch, so returning to the screen refreshes the
        // predictions.
        setEmptyText(LOADING_MESSAGE);
        makeWebRequest();
    }

    @Override
    public void onDestroy() {
        // tts is null when no response with predictions has arrived, so there is nothing to stop.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }

        super.onDestroy();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the spoken sentence is saved; predictions are fetched again on resume.
        outState.putString("queuedSpeech", queuedSpeech);
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the sentence after recreation; the next non-empty response overwrites it.
            queuedSpeech = savedInstanceState.getString("queuedSpeech");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i("Predictions", "onCreateOptionsMenu");

        inflater.inflate(R.menu.stop_menu, menu);

        // Relies on the order of items in stop_menu: the first is "make favorite", the second
        // "remove favorite".
        menuItemMakeFavorite = menu.getItem(0);
        menuItemRemoveFavorite = menu.getItem(1);

        // Visibility comes from the database each time the menu is built, so after
        // onOptionsItemSelected invalidates the menu the two items swap to match the new state.
        favorite = db.getFavoriteByStopId(stopId);

        if (favorite != null) {
            Log.i("Predictions", "onCreateOptionsMenu:is favorite");
            menuItemMakeFavorite.setVisible(false);
            menuItemRemoveFavorite.setVisible(true);
        } else {
            Log.i("Predictions", "onCreateOptionsMenu:is not favorite");
            menuItemMakeFavorite.setVisible(true);
            menuItemRemoveFavorite.setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_make_favorite:
                Favorite newFavorite = new Favorite();
                newFavorite.setLatitude(latitude);
                newFavorite.setLongitude(longitude);
                newFavorite.setProviderId(stopId);
                newFavorite.setProviderName(stopName);
                newFavorite.setRouteList(routeList);
                // Marks the favorite as a rail stop; routeList is whatever the last response
                // built, or the argument value if none has arrived yet.
                newFavorite.setType("RAIL");
                db.createFavorite(newFavorite);
                try {
                    // A failure to show the toast is printed and does not stop the menu
                    // invalidation below.
                    Toast.makeText(getActivity(), FAVORITE_MADE_MESSAGE, Toast.LENGTH_SHORT)
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.action_remove_favorite:
                favorite = db.getFavoriteByStopId(stopId);
                // If the row was already removed nothing is deleted and no toast is shown.
                if (favorite != null) {
                    db.deleteFavorite(favorite.getId());
                    try {
                        Toast.makeText(getActivity(), FAVORITE_REMOVED_MESSAGE, Toast.LENGTH_SHORT)
                                .show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.action_refresh:
                // Drops the old sentence so a refresh that returns no predictions leaves nothing
                // queued or saved.
                queuedSpeech = null;
                makeWebRequest();
                break;
        }
        // Runs for every item, including ones not handled above, so the favorite items always
        // reflect the database.
        getActivity().supportInvalidateOptionsMenu();
        return super.onOptionsItemSelected(item);
    }

    private void makeWebRequest() {
        setEmptyText(LOADING_MESSAGE);

        RequestQueue queue = MyVolley.getRequestQueue();
        // The stop id is appended as-is to the feed query for the rail agency.
        String url = "http://webservices.nextbus.com/service/publicXMLFeed?command=predictions&a=lametro-rail&stopId=" + stopId;
        Log.i(this.getClass().getSimpleName(), url);

        adapter = new VolleyAdapter();
        // Detaching the adapter empties the list so the loading text shows until one of the
        // listeners attaches the new adapter.
        setListAdapter(null);
        SimpleXmlRequest<NextBusPredictionsBody> simpleRequest = new SimpleXmlRequest<NextBusPredictionsBody>
            (Request.Method.GET, url, NextBusPredictionsBody.class,
                new Response.Listener<NextBusPredictionsBody>() {
                    @Override
                    public void onResponse(NextBusPredictionsBody response) {
                        // Cleared first so repeated responses replace rather than accumulate
                        // predictions.
                        railPredictions.clear();

                        // Use Set because we need unique route tags
                        Set<String> routesSet = new HashSet<String>();
                        // If favorite does not have routes then fill in blanks
                        favorite = db.getFavoriteByStopId(stopId);
                        if (favorite != null) {
                            // Splits the stored list on commas with surrounding spaces, e.g. "801,
                            // 803" becomes {"801", "803"}, so stored tags are kept alongside newly
                            // seen ones.
                            routesSet = new HashSet<String>(Arrays.asList(favorite.getRouteList().split("\\s*,\\s*")));
                        }

                        Log.i("TrainStationPredictions", response.toString());
                        // Each prediction under each direction under each route becomes one row;
                        // the route tag comes from the outer element and the head sign from the
                        // direction title.
                        for (NextBusPredictions predictionsParent : response.getPredictions()) {
                            for (NextBusDirection direction : predictionsParent.getDirections()) {
                                for (NextBusPrediction prediction : direction.getPredictions()) {
                                    RailPrediction railPrediction = new RailPrediction();
                                    railPrediction.setRouteId(predictionsParent.getRouteTag());
                                    railPrediction.setPredictionMins((double)prediction.getMinutes());
                                    railPrediction.setSeconds((double)prediction.getSeconds());
                                    railPrediction.setHeadSign(direction.getTitle());
                                    routesSet.add(predictionsParent.getRouteTag());
                                    railPredictions.add(railPrediction);
                                }
                            }
                        }

                        // order by prediction mins
                        Collections.sort(railPredictions, new RailPredictionComparator());
                        setListAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        // The audio cue names the soonest arrival. The speech engine is created
                        // once, and its onInit speaks the queued sentence.
                        if (!railPredictions.isEmpty()) {
                            RailPrediction soonest = railPredictions.get(0);
                            // Minutes are truncated, e.g. head sign "X" at 3.7 minutes gives "X in
                            // 3 minutes".
                            queuedSpeech = soonest.getHeadSign() + " in " + soonest.getPredictionMins().intValue() + " minutes";
                            // The first time, the engine is created and speaks from onInit once
                            // ready; afterwards the sentence is spoken straight away.
                            if (tts == null) {
                                tts = new TextToSpeech(getActivity(), TrainStationPredictionsListFragment.this);
                            } else {
                                speakPrediction();
                            }
                        }

                        // Convert to list so that we can sort it
                        List<String> routesList = new LinkedList<String>();
                        // HashSet order is arbitrary, so the tags are copied out and sorted as
                        // strings, e.g. {"803", "801"} joins to "801,803".
                        routesList.addAll(routesSet);
                        Collections.sort(routesList);
                        routeList = Joiner.on(",").join(routesList);

                        // Saving back to the stored favorite makes its route list grow with every
                        // tag seen at this stop.
                        if (favorite != null) {
                            favorite.setRouteList(routeList);
                            db.updateFavorite(favorite);
                        }
                    }
                }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i("TrainStationPredictions", String.valueOf(error.getMessage()));
                    // On failure the list is emptied but the adapter is still attached, so only
                    // the header row (count 1) is shown.
                    railPredictions.clear();
                    setListAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
        }){
            @Override
            protected Response<NextBusPredictionsBody> parseNetworkResponse(NetworkResponse response) {
                Response<NextBusPredictionsBody> res;
                try {
                    String xml = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
                    res = Response.success(
                            serializer.read(new NextBusPredictionsBody(), xml),
                            HttpHeaderParser.parseIgnoreCacheHeaders(response, 0L, 0L));
                } catch (UnsupportedEncodingException e) {
                    res = Response.error(new ParseError(e));
                } catch (Exception e) {
                    res = Response.error(new VolleyError(e.getMessage()));
                }

                return res;
            }
        };
        // Tagging with the fragment lets onStop cancel exactly this fragment's pending requests.
        simpleRequest.setTag(this);
        // Add the request to the RequestQueue.
        queue.add(simpleRequest);
    }

    @Override
    public void onStop() {
        super.onStop();
        RequestQueue queue = MyVolley.getRequestQueue();
        // Cancelled Volley requests do not deliver to their listeners, so no list or database
        // updates run after the fragment stops.
        queue.cancelAll(this);
    }



    @Override
    public void onInit(int status) {
        Log.i("TTS", "onInit");
        if (status == TextToSpeech.SUCCESS) {
            // Speaks only if US English is available; a missing or unsupported language is logged
            // and nothing is said.
            int result = tts.setLanguage(Locale.US);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
            } else {
                speakPrediction();
            }
        } else {
            Log.e("TTS", "Initilization Failed!");
        }
    }

    private void speakPrediction() {
        Log.i("TTS", "speakPrediction()");
        // QUEUE_FLUSH drops any utterance still playing, so only the newest prediction is heard.
        if (prefTTSEnabled) {
            tts.speak(queuedSpeech, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    /**
     * Orders by the Double minutes ascending; a null minutes value would throw during the sort.
     */
    public class RailPredictionComparator implements Comparator<RailPrediction> {
        @Override
        public int compare(RailPrediction prediction1, RailPrediction prediction2) {
            return prediction1.getPredictionMins().compareTo(prediction2.getPredictionMins());
        }
    }

    private class VolleyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One extra row for the header at position 0, so position i shows railPredictions[i -
            // 1]; e.g. 3 predictions give 4 rows and position 2 shows index 1.
            return railPredictions.size() + 1;
        }

        @Override
        public RailPrediction getItem(int i) {
            return i == 0 ? null : railPredictions.get(i - 1);
        }

        @Override
        public long getItemId(int i) {
            // Header gets id 0; prediction rows use the prediction object's hashCode.
            return i == 0 ? 0 : railPredictions.get(i - 1).hashCode();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (i == 0) {
                // The header is inflated anew on every call instead of reusing the given view.
                view = getActivity().getLayoutInflater().inflate(R.layout.list_item_image_header, viewGroup, false);
                HeaderViewHolder headerViewHolder = new HeaderViewHolder();
                headerViewHolder.imageStreetView = (ImageView) view.findViewById(R.id.street_view_image);
                headerViewHolder.textViewStopName = (TextView) view.findViewById(R.id.stop_name);
                view.setTag(headerViewHolder);

                headerViewHolder.textViewStopName.setText(stopName);

                // Header image is 146dp tall, converted to pixels for the current display density.
                int imageHeight = (int) Display.convertDpToPixel(146, getActivity());
                // Requests a Street View image sized to the screen width by the header height at
                // the stop's coordinates; Picasso then resizes and center-crops to the same size.
                String googleMapUrl = "http://maps.googleapis.com/maps/api/streetview?size="
                            + screenWidth + "x" + imageHeight +
                            "&location=" + latitude +
                            "," + longitude +
                            "&fov=110&pitch=0&sensor=false";
                    Picasso.with(getActivity()).load(googleMapUrl).resize(screenWidth, imageHeight).centerCrop().into(headerViewHolder.imageStreetView);

            } else {
                ViewHolder viewHolder;
                // A recycled view may be a header, recognised by its tag type, so a prediction row
                // is inflated instead of reusing it.
                if (view == null || view.getTag() instanceof HeaderViewHolder) {
                    view = getActivity().getLayoutInflater().inflate(R.layout.list_item_rail_prediction, viewGroup, false);
                    viewHolder = new ViewHolder();
                    viewHolder.layoutPrediction = (LinearLayout) view.findViewById(R.id.layoutPrediction);
                    viewHolder.textViewPrediction = (TextView) view.findViewById(R.id.itemPrediction);
                    viewHolder.textViewPredictionLocalTime = (TextView) view.findViewById(R.id.itemPredictionLocalTime);
                    viewHolder.itemColorButton = view.findViewById(R.id.itemColorButton);
                    viewHolder.textHeadSign = (TextView) view.findViewById(R.id.itemHeadSign);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }


                // intValue truncates, e.g. 4.9 minutes is shown as "4 min".
                viewHolder.textViewPrediction.setText(getItem(i).getPredictionMins().intValue() + " min");

                LocalDateTime predictionLocalTime = new LocalDateTime();
                // Clock time is now plus the truncated minutes, e.g. 14:05 plus 7 prints "2:12 PM"
                // with the pattern below.
                predictionLocalTime = predictionLocalTime.plusMinutes(getItem(i).getPredictionMins().intValue());

                DateTimeFormatter fmt = DateTimeFormat.forPattern("h:mm a");
                viewHolder.textViewPredictionLocalTime.setText(fmt.print(predictionLocalTime));

                viewHolder.textHeadSign.setText(getItem(i).getHeadSign());

                Integer colorInt;
                String line = getItem(i).getRouteId();

                // colour per rail route tag
                if (line.equalsIgnoreCase("806")) {
                    colorInt = R.color.expo;
                } else if (line.equalsIgnoreCase("805")) {
                    colorInt = R.color.purple;
                } else if (line.equalsIgnoreCase("804")) {
                    colorInt = R.color.gold;
                } else if (line.equalsIgnoreCase("803")) {
                    colorInt = R.color.green;
                } else if (line.equalsIgnoreCase("802")) {
                    colorInt = R.color.red;
                } else if (line.equalsIgnoreCase("801")) {
                    colorInt = R.color.blue;
                } else {
                    colorInt = R.color.white;
                }
                // colorInt is a resource id, resolved to an actual colour value here.
                viewHolder.itemColorButton.setBackgroundColor(getResources().getColor(colorInt));
            }
            return view;
        }
    }

    /**
     * Caches row views in the view's tag so recycled prediction rows skip findViewById.
     */
    static class ViewHolder {
        LinearLayout layoutPrediction;
        TextView textViewPrediction;
        TextView textViewPredictionLocalTime;
        View itemColorButton;
        TextView textHeadSign;
    }
    /**
     * Header rows carry this type as their tag, which getView uses to tell them apart from
     * recyclable prediction rows.
     */
    static class HeaderViewHolder {
        ImageView imageStreetView;
        TextView textViewStopName;
    }
}
