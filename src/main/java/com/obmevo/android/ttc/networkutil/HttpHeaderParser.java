package com.obmevo.android.ttc.networkutil;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

import java.util.Map;

/**
 * Volley's header parser, plus a cache entry that ignores the server's cache headers.
 */
public class HttpHeaderParser extends com.android.volley.toolbox.HttpHeaderParser {

    /**
     * The entry is fresh for cacheHitButRefreshed seconds and kept for cacheExpired seconds from
     * now, whatever the server says; 0 and 0 make it stale at once.
     */
    public static Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response, long cacheHitButRefreshed, long cacheExpired) {
        long now = System.currentTimeMillis();
        Map<String, String> headers = response.headers;

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = headers.get("ETag");
        entry.softTtl = now + cacheHitButRefreshed * 1000;
        entry.ttl = now + cacheExpired * 1000;
        String serverDate = headers.get("Date");
        entry.serverDate = serverDate != null ? parseDateAsEpoch(serverDate) : 0;
        String lastModified = headers.get("Last-Modified");
        entry.lastModified = lastModified != null ? parseDateAsEpoch(lastModified) : 0;
        entry.responseHeaders = headers;
        entry.allResponseHeaders = response.allHeaders;
        return entry;
    }
}
