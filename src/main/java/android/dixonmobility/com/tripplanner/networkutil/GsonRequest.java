/*
 * Passes every argument unchanged to the app's Gson request, so trip-planner code can build one
 * from its own package.
 */
package android.dixonmobility.com.tripplanner.networkutil;

import com.android.volley.Response;

import java.util.Map;

/**
 * The app's Gson request, under the trip planner's package.
 */
public class GsonRequest<T> extends com.obmevo.android.ttc.networkutil.xml.GsonRequest<T> {
    public GsonRequest(String url, Class<T> clazz, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(url, clazz, headers, listener, errorListener);
    }
}
