package com.obmevo.android.ttc.app;

import android.app.Application;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

/**
 * Creates the Volley queue and the Picasso instance when the app starts; both send their requests
 * where MyVolley.rewriteUrl says.
 */
public class TransitApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        MyVolley.init(this);
        Picasso picasso = new Picasso.Builder(this).requestTransformer(new Picasso.RequestTransformer() {
            @Override
            public Request transformRequest(Request request) {
                if (request.uri == null) {
                    return request;
                }
                return request.buildUpon().setUri(Uri.parse(MyVolley.rewriteUrl(request.uri.toString()))).build();
            }
        }).build();
        try {
            Picasso.setSingletonInstance(picasso);
        } catch (IllegalStateException e) {
            // The instance of an earlier start in this process stays (as under a test runner).
            picasso.shutdown();
        }
    }
}
