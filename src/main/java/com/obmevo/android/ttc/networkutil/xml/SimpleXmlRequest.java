/*
 * The same Volley flow as GsonRequest, but for XML and with any HTTP method: the body is decoded
 * with the header charset, read by a Persister into clazz and cached by the server's headers. On
 * success the listener gets the object; on failure the error listener gets a ParseError.
 */
package com.obmevo.android.ttc.networkutil.xml;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * A Volley request whose XML answer is read into clazz by Simple XML.
 */
public class SimpleXmlRequest<T> extends Request<T> {

    /**
     * Protected so subclasses can read with the same Persister.
     */
    protected final Serializer serializer = new Persister();
    private final Class<T> clazz;
    private final Response.Listener<T> listener;

    public SimpleXmlRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String xml = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(serializer.read(clazz, xml), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Exceptions from Persister.read, including missing required attributes, all surface
            // as ParseError.
            return Response.error(new ParseError(e));
        }
    }
}
