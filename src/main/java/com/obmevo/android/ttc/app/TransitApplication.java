package com.obmevo.android.ttc.app;

import android.app.Application;

/**
 * Creates the Volley queue when the app starts.
 */
public class TransitApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        MyVolley.init(this);
    }
}
