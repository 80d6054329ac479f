/*
 * Shows a single rail map image: the layout is inflated and Picasso loads a remote image into its
 * ImageView asynchronously, so the view is returned before the image arrives.
 */
package com.obmevo.android.ttc.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obmevo.android.ttc.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class RailMapFragment extends Fragment {


    ImageView mapImage;

    public RailMapFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_rail_map, container, false);

        mapImage = (ImageView) v.findViewById(R.id.vendor_map_image);
        String googleMapUrl = "http://media.metro.net/riding_metro/maps/images/rail_map.gif";
        // Both callbacks are empty, so after a failed load the image view stays as the layout
        // defined it.
        Picasso.with(getActivity()).load(googleMapUrl).into(mapImage, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {

            }
        });


        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }
}
