/*
 * Shows a searchable list of bus routes that is loaded from a remote XML feed and passes the
 * chosen route's ID to the host activity. Each time the fragment resumes, it clears the query and
 * queues a Volley GET request. The response turns each parsed route entry into a Route, stores the
 * Routes in routes and hands them to the adapter. Typing in the search view filters routes by name
 * or ID, and the adapter moves its rows to the new list with item-level animations. Pending
 * requests are tagged with the fragment so that onStop can cancel them.
 */
package com.obmevo.android.ttc.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obmevo.android.ttc.networkutil.HttpHeaderParser;
import com.obmevo.android.ttc.R;
import com.obmevo.android.ttc.app.MyVolley;
import com.obmevo.android.ttc.listener.RecyclerItemClickListener;
import com.obmevo.android.ttc.model.Route;
import com.obmevo.android.ttc.model.nextbus.NextBusRoute;
import com.obmevo.android.ttc.model.nextbus.NextBusRoutesListBody;
import com.obmevo.android.ttc.networkutil.xml.SimpleXmlRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class BusRoutesRecyclerFragment extends Fragment implements SearchView.OnQueryTextListener, RecyclerItemClickListener.OnItemClickListener {

    /**
     * Set in onAttach from the host activity and used by onItemClick to report the tapped route.
     */
    OnRouteSelectedListener mCallback;
    private RecyclerView recyclerView;
    private BusRouteAdapter adapter;
    private SearchView searchView;
    private static final String SHARED_PREF_KEY="DEFAULT_SHARED_PREF_KEY";
    private static final String CURRENT_AGENCY_SELECTION = "CURRENT_AGENCY_SELECTION";

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public BusRoutesRecyclerFragment() {
    }

    @Override
    public void onItemClick(View view, int position) {
        // Hides the soft keyboard left open by the search field before handing the selection to
        // the activity.
        if (searchView != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }
        // The position indexes filteredModelList, which holds the same rows in the same order as
        // the adapter after a load or a filter pass.
        mCallback.onRouteSelected(filteredModelList.get(position).getRouteID());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must contain both recycler_view and route_search, because both are looked up
        // and used right away.
        View view = inflater.inflate(R.layout.bus_route_list_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), this));
        searchView = (SearchView) view.findViewById(R.id.route_search);
        searchView.setOnQueryTextListener(this);
        searchView.clearFocus();
        return view;
    }

    // Container Activity must implement this interface
    public interface OnRouteSelectedListener {
        void onRouteSelected(String routeID);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Casting here makes a host that does not implement the interface fail at attach time with
        // a readable message, not later at the first tap.
        try {
            mCallback = (OnRouteSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnRouteSelectedListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    private List<Route> routes = new ArrayList<Route>();
    private List<Route> filteredModelList;

    /**
     * Orders routes by comparing their ID strings, so "10" sorts before "9".
     */
    public class BusRouteComparator implements Comparator<Route> {
        @Override
        public int compare(Route route1, Route route2) {
            return route1.getRouteID().compareTo(route2.getRouteID());
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Always filters the full routes list, not the previous result, so deleting characters
        // from the query brings rows back.
        filteredModelList = filter(routes, newText);
        adapter.animateTo(filteredModelList);
        // Jumps to the top so the first match is visible after the list changes.
        recyclerView.scrollToPosition(0);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView apply its default handling when the query is
        // submitted.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (searchView != null) {
            searchView.clearFocus();
        }
        // Reloads the routes on every resume, not just on first creation.
        makeWebRequest();
    }

    private void makeWebRequest() {
        if (searchView != null) {
            // Clears the query without submitting it so that the fresh list starts unfiltered.
            searchView.setQuery("", false);
        }
        RequestQueue queue = MyVolley.getRequestQueue();

        String url = "http://webservices.nextbus.com/service/publicXMLFeed?command=routeList&a=ttc";

        SimpleXmlRequest<NextBusRoutesListBody> simpleRequest = new SimpleXmlRequest<NextBusRoutesListBody>(Request.Method.GET, url, NextBusRoutesListBody.class,
                new Response.Listener<NextBusRoutesListBody>() {

                    @Override
                    public void onResponse(NextBusRoutesListBody response) {
                        // Replaces the earlier contents and does not append to them, so repeated
                        // resumes do not duplicate routes.
                        routes.clear();

                        for (NextBusRoute nbRoute : response.getRoutes()) {
                            Route route = new Route();
                            route.setName(nbRoute.getTitle());
                            route.setRouteID(nbRoute.getTag());
                            routes.add(route);
                        }

                        // filteredModelList now points to the same list object as routes, so
                        // positions from onItemClick map directly onto the loaded order.
                        filteredModelList = routes;
                        // setModels copies the list, and notifyDataSetChanged then redraws every
                        // row without item animations.
                        adapter.setModels(routes);
                        adapter.notifyDataSetChanged();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the error is only logged, and the list keeps what it showed
                        // before.
                        Log.i(this.getClass().getSimpleName(), error.toString());
                    }
                }
        ) {
            @Override
            protected Response<NextBusRoutesListBody> parseNetworkResponse(
                    NetworkResponse response) {
                Response<NextBusRoutesListBody> result = null;
                try {
                    // Decodes the raw bytes with the charset named in the response headers before
                    // the XML is deserialized.
                    String responseString = new String(response.data, HttpHeaderParser
                            .parseCharset(response.headers));
                    // The two cache arguments evaluate to 10080 and 1209600 and are passed to the
                    // header parser as they are.
                    result = Response.success(serializer.read(new NextBusRoutesListBody(),
                            responseString), HttpHeaderParser.parseIgnoreCacheHeaders(response,
                            60 * 24 * 7, 60 * 60 * 24 * 14));

                } catch (UnsupportedEncodingException e) {
                    // An unknown charset becomes a ParseError, and any other failure, including
                    // XML read errors, becomes a plain VolleyError with the exception message.
                    result = Response.error(new ParseError(e));
                } catch (Exception e) {
                    result = Response.error(new VolleyError(e.getMessage()));
                }
                return result;
            }
        };
        // The tag ties this request to the fragment so that queue.cancelAll(this) in onStop can
        // drop it.
        simpleRequest.setTag(this);
        queue.add(simpleRequest);

    }

    public class BusRouteAdapter extends RecyclerView.Adapter<BusRouteViewHolder> {

        private final LayoutInflater mInflater;
        private List<Route> routes;

        public BusRouteAdapter(Context context, List<Route> bindingData) {

            mInflater = LayoutInflater.from(context);
            // Works on its own copy, so later changes to the fragment's routes list do not reach
            // the adapter until setModels or animateTo is called.
            this.routes = new ArrayList<>(bindingData);
        }

        @Override
        public BusRouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = mInflater.inflate(R.layout.list_item_route, parent, false);

            return new BusRouteViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(BusRouteViewHolder holder, int position) {
            Route route = routes.get(position);
            holder.bind(route);
        }

        @Override
        public int getItemCount() {
            return routes.size();
        }

        public void setModels(List<Route> models) {
            routes = new ArrayList<>(models);
        }

        public Route removeItem(int position) {
            final Route model = routes.remove(position);
            notifyItemRemoved(position);
            return model;
        }

        public void addItem(int position, Route model) {
            routes.add(position, model);
            notifyItemInserted(position);
        }

        public void moveItem(int fromPosition, int toPosition) {
            final Route model = routes.remove(fromPosition);
            routes.add(toPosition, model);
            notifyItemMoved(fromPosition, toPosition);
        }

        /**
         * The three passes run in this order so the list is reshaped step by step. For example,
         * the current list [A,B,C] with target [C,A] first loses B to become [A,C]. Nothing is
         * added, and the move pass then shifts A from 0 to 1, giving [C,A].
         */
        public void animateTo(List<Route> models) {
            applyAndAnimateRemovals(models);
            applyAndAnimateAdditions(models);
            applyAndAnimateMovedItems(models);
        }

        private void applyAndAnimateRemovals(List<Route> newModels) {
            // Walks backwards so removing an item does not shift the indices still to be checked.
            for (int i = routes.size() - 1; i >= 0; i--) {
                final Route model = routes.get(i);
                // Matching relies on Route equality through contains, and later passes rely on it
                // through indexOf.
                if (!newModels.contains(model)) {
                    removeItem(i);
                }
            }
        }

        private void applyAndAnimateAdditions(List<Route> newModels) {
            for (int i = 0, count = newModels.size(); i < count; i++) {
                final Route model = newModels.get(i);
                if (!routes.contains(model)) {
                    // Inserts each missing model at its target index, going forwards, so earlier
                    // targets are already in place.
                    addItem(i, model);
                }
            }
        }

        private void applyAndAnimateMovedItems(List<Route> newModels) {
            for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
                final Route model = newModels.get(toPosition);
                final int fromPosition = routes.indexOf(model);
                // A model not found in the current list (index -1) is skipped, as is one already
                // at its target index.
                if (fromPosition >= 0 && fromPosition != toPosition) {
                    moveItem(fromPosition, toPosition);
                }
            }
        }
    }

    private List<Route> filter(List<Route> models, String query) {
        // Both the query and the fields are lowercased, so the match ignores case. For example,
        // the query "Ki" matches the name "504-King".
        query = query.toLowerCase();
        final List<Route> filteredModelList = new ArrayList<>();
        for (Route model : models) {
            // Routes with a null ID or name are left out of every result, including an empty query
            // that otherwise matches all routes.
            if (model.getRouteID() == null || model.getName() == null) continue;
            final String textName = model.getName().toLowerCase();
            final String routeId = model.getRouteID().toLowerCase();
            if (textName.contains(query)) {
                filteredModelList.add(model);
            } else if (routeId.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    public class BusRouteViewHolder extends RecyclerView.ViewHolder {
        TextView textViewItem, textViewRouteId;

        public BusRouteViewHolder(View itemView) {
            super(itemView);
            textViewRouteId = (TextView) itemView.findViewById(R.id.itemRouteId);
            textViewItem = (TextView) itemView.findViewById(R.id.itemName);
        }

        public void bind(Route route) {
            // Drops everything up to the first hyphen, so "504-King" shows as "King". A name
            // without a hyphen gives indexOf -1 and stays whole.
            String routeName = route.getName().substring(route.getName().indexOf("-") + 1);
            // Lowercasing first makes capitalizeFully give title case, so "KING ST" becomes "King
            // St".
            textViewItem.setText(WordUtils.capitalizeFully(routeName.toLowerCase()));
            textViewRouteId.setText(route.getRouteID());

            // Route colors are stored as bare hex digits. The "#" prefix is added here, and
            // Color.parseColor throws on a value that is not valid hex.
            textViewRouteId.setTextColor(Color.parseColor("#" + route.getTextColor()));

            // The background of the route ID view must be a GradientDrawable. Its stroke is set to
            // 3 pixels, and its fill is set to the route color.
            GradientDrawable bgShape = (GradientDrawable) textViewRouteId.getBackground();
            bgShape.setStroke(3, Color.parseColor("#" + route.getDefaultBorderColor()));
            bgShape.setColor(Color.parseColor("#" + route.getColor()));

        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // This replaces the field's initial list. The adapter is built from it and takes its own
        // copy.
        routes = new ArrayList<Route>();
        adapter = new BusRouteAdapter(getActivity(), routes);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onStop() {
        super.onStop();
        com.android.volley.RequestQueue queue = MyVolley.getRequestQueue();
        // Cancels every request tagged with this fragment, so a late response is not delivered
        // after the fragment stops.
        queue.cancelAll(this);
    }
}
