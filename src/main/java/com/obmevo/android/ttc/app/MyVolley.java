package com.obmevo.android.ttc.app;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * Holds the one Volley request queue of the app. The Application creates it at start.
 */
public class MyVolley {
    /**
     * The system property that, set to a base URL such as http://127.0.0.1:8088, sends every request
     * of the app there instead, path and query kept.
     */
    public static final String SERVER_PROPERTY = "transit.server";

    private static RequestQueue mRequestQueue;

    protected MyVolley() {
    }

    public static void init(Context context) {
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        mRequestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack(new HurlStack.UrlRewriter() {
                    @Override
                    public String rewriteUrl(String originalUrl) {
                        return MyVolley.rewriteUrl(originalUrl);
                    }
                })));
        mRequestQueue.start();
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            throw new IllegalStateException("RequestQueue not initialized");
        }
        return mRequestQueue;
    }

    /**
     * The URL to fetch: as written, or on the server that SERVER_PROPERTY names.
     */
    public static String rewriteUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        return server == null || server.isEmpty() ? url : url.replaceFirst("^[A-Za-z]+://[^/]+", server);
    }
}
