/*
 * Tests that the XML request turns raw feed bytes into the model types, and that the header parser
 * sets cache lifetimes from given seconds rather than from the response's headers. Each parsing
 * test builds a request with no listeners, passes a NetworkResponse straight to
 * parseNetworkResponse and checks the Response it returns.
 */
package com.obmevo.android.ttc.networkutil.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.obmevo.android.ttc.model.nextbus.NextBusPredictions;
import com.obmevo.android.ttc.model.nextbus.NextBusPredictionsBody;
import com.obmevo.android.ttc.model.nextbus.NextBusRoutesListBody;
import com.obmevo.android.ttc.networkutil.HttpHeaderParser;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimpleXmlRequestTest {

    private static <T> Response<T> parse(Class<T> clazz, String xml) {
        // The URL is never fetched, and the null listeners are never called, because only
        // parseNetworkResponse runs.
        SimpleXmlRequest<T> request = new SimpleXmlRequest<>(Request.Method.GET, "http://feed/", clazz, null, null);
        return request.parseNetworkResponse(new NetworkResponse(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void routeListBodyIsRead() {
        Response<NextBusRoutesListBody> response = parse(NextBusRoutesListBody.class,
                "<body copyright=\"c\"><route tag=\"7\" title=\"7-Bathurst\"/><route tag=\"501\" title=\"501-Queen\"/></body>");
        assertTrue(response.isSuccess());
        assertEquals(2, response.result.getRoutes().size());
        // Routes keep document order, so index 1 is the second route element, 501-Queen.
        assertEquals("501-Queen", response.result.getRoutes().get(1).getTitle());
    }

    @Test
    public void predictionsBodyIsRead() {
        Response<NextBusPredictionsBody> response = parse(NextBusPredictionsBody.class,
                "<body><predictions agencyTitle=\"Metro\" routeTitle=\"801\" routeTag=\"801\" stopTitle=\"7th\" stopTag=\"1\">"
                        + "<direction title=\"Downtown\"><prediction seconds=\"125\" minutes=\"2\"/>"
                        + "<prediction seconds=\"725\" minutes=\"12\"/></direction></predictions></body>");
        NextBusPredictions predictions = response.result.getPredictions().get(0);
        assertEquals("Downtown", predictions.getDirections().get(0).getTitle());
        // The minutes attribute is read as a number: the second prediction of the first direction
        // has minutes="12".
        assertEquals(12, predictions.getDirections().get(0).getPredictions().get(1).getMinutes());
    }

    @Test
    public void bodyWithoutItsRequiredElementIsAnError() {
        Response<NextBusPredictionsBody> response = parse(NextBusPredictionsBody.class,
                "<body><Error shouldRetry=\"false\">Stop not found</Error></body>");
        // The body holds an Error element and no predictions element, so parsing gives a failed
        // Response instead of an empty result.
        assertFalse(response.isSuccess());
    }

    @Test
    public void ignoredCacheHeadersKeepTheEntryForTheGivenSeconds() {
        // The time is read before parsing, so each expiry the parser works out from its own later
        // clock reading lies at or after this value plus the given span.
        long before = System.currentTimeMillis();
        NetworkResponse response = new NetworkResponse(200, new byte[0],
                Collections.singletonMap("Cache-Control", "no-cache"), false);
        com.android.volley.Cache.Entry entry = HttpHeaderParser.parseIgnoreCacheHeaders(response, 60, 3600);
        // Even with Cache-Control no-cache, the soft expiry is 60 seconds on: between before+60000
        // and before+61000 ms, with the one-second margin covering time spent in the call.
        assertTrue(entry.softTtl >= before + 60_000 && entry.softTtl < before + 61_000);
        assertTrue(entry.ttl >= before + 3_600_000);
        // Zero lifetimes give an entry whose expiry has already passed when the check runs.
        assertTrue(HttpHeaderParser.parseIgnoreCacheHeaders(response, 0, 0).ttl <= System.currentTimeMillis());
    }
}
