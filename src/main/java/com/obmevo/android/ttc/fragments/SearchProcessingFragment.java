/*
 * Resolves a typed stop search to a single stop without any view of its own. setQuery must be
 * called first: it stores the context, casts it to the listener, and starts a stops-for-location
 * request with the query upper-cased. The first stop in the response goes to the listener. An
 * empty list or a network error instead opens a "No stop was found" dialog, unless the activity is
 * finishing.
 */
package com.obmevo.android.ttc.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obmevo.android.ttc.app.MyVolley;
import com.obmevo.android.ttc.model.oba.Stop;
import com.obmevo.android.ttc.model.oba.StopsForLocationResponse;
import com.obmevo.android.ttc.networkutil.xml.GsonRequest;

public class SearchProcessingFragment extends Fragment {

    OnStopSelectedListener mCallback;

    private Context context;


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the fragment (e.g. upon screen orientation changes).
     */
    public SearchProcessingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setQuery(String query, Context context) {
        this.context = context;

        // The context must be an Activity that implements OnStopSelectedListener, or this cast
        // throws ClassCastException; the dialog code later casts it to Activity as well.
        mCallback = (OnStopSelectedListener) context;

        // A null query stores the context and listener but sends no request.
        if (query != null) {
            makeObaWebRequest(query.toUpperCase());
        }
    }


    private void makeObaWebRequest(String query) {

        // Drop a leading "1" from the query
        if (query.startsWith("1")) {
            // Only one character is removed: "1234" becomes "234", "11" becomes "1", and "1" alone
            // becomes an empty query.
            query = query.substring(1, query.length());
        }
        // The search uses fixed coordinates and a fixed radius; Uri.encode percent-encodes the
        // query so spaces and symbols survive in the URL.
        String url = "https://api.transit.example/api/where/stops-for-location.json?key=YOUR_API_KEY&lat=43.653226&lon=-79.383184&radius=921869&query=" + Uri.encode(query);


        RequestQueue mRequestQueue = MyVolley.getRequestQueue();

        Log.i("SearchFragment", url);

        final GsonRequest gsonRequest = new GsonRequest<StopsForLocationResponse>(
                url, StopsForLocationResponse.class, null, new Response.Listener<StopsForLocationResponse>() {

            @Override
            public void onResponse(StopsForLocationResponse response) {


                // An empty result is shown as a dialog rather than reported to the listener.
                if (response.getData().getList().isEmpty()) {
                    Log.i(getClass().getSimpleName(), "no results found");
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                    // set dialog message
                    alertDialogBuilder
                            .setMessage("No stop was found")
                            .setTitle("Search");

                    // The OK button only dismisses the dialog.
                    alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // The dialog is skipped when the activity is finishing, since it could not be
                    // shown there.
                    if (!((Activity) context).isFinishing()) {
                        alertDialog.show();
                    }
                } else {
                    // Only the first match is used, so when several stops match, the server's
                    // order decides which one is reported.
                    com.obmevo.android.ttc.model.oba.Stop tempStop = response.getData().getList().get(0);

                    com.obmevo.android.ttc.model.Stop stop = new com.obmevo.android.ttc.model.Stop();
                    stop.setName(tempStop.getName());
                    stop.setLatitude(tempStop.getLat());
                    stop.setLongitude(tempStop.getLon());
                    stop.setAgencyId(agencyIdFromObaStop(tempStop));
                    stop.setId(tempStop.getCode());
                    Log.i(getClass().getSimpleName(), stop.toString());

                    // Uses the same argument order as the nearby list: code, name, coordinates,
                    // null for busAgencyId, then the numeric agency.
                    mCallback.onStopSelected(stop.getId(),
                            stop.getName(),
                            stop.getLatitude(),
                            stop.getLongitude(),
                            null,
                            stop.getAgencyId());
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ((Activity) context).setProgressBarIndeterminateVisibility(Boolean.FALSE);

                // On error the progress indicator is hidden and the same dialog as for an empty
                // result is shown.
                Log.i(getClass().getSimpleName(), error.toString());
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                // set dialog message
                alertDialogBuilder
                        .setMessage("No stop was found")
                        .setTitle("Search");

                alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                if (!((Activity) context).isFinishing()) {
                    alertDialog.show();
                }
            }
        });

        // Tagging the request with this fragment lets the shared queue cancel it with
        // cancelAll(this).
        gsonRequest.setTag(this);
        mRequestQueue.add(gsonRequest);
    }


    /**
     * Returns 0 for every stop, whatever its route ids.
     */
    private int agencyIdFromObaStop(com.obmevo.android.ttc.model.oba.Stop stop) {
        if (stop.getRouteIds() != null && stop.getRouteIds().isEmpty()) {
        }
        return 0;
    }


    /**
     * The container Activity must implement this interface so the frag can deliver messages
     */
    public interface OnStopSelectedListener {
        public void onStopSelected(String code, String name, double latitude, double longitude, String busAgencyId, int busAgencyCode);

    }

}
