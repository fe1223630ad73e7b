package com.cynovia.ukraine.rest;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's requests: posts its params form-encoded and hands the parsed answer to the
 * listener.
 */
public abstract class BaseRequest<T> extends Request<T> {

    /**
     * How long an answer stays fresh in the cache, whatever the server's headers say.
     */
    private static final long CACHE_TIME = 3 * 60 * 1000;

    private final Response.Listener<T> listener;
    private final Map<String, String> params;

    public BaseRequest(int method, String url, Map<String, String> params,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    /**
     * Sends the object as the form field "json", the same way HttpRequest.orderGiftsRequest does.
     */
    public BaseRequest(int method, JSONObject json, String url,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, url, new HashMap<String, String>(), listener, errorListener);
        params.put("json", json.toString());
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    /**
     * A cache entry that keeps the answer for CACHE_TIME, ignoring the server's cache headers.
     */
    public Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();
        Map<String, String> headers = response.headers;
        String serverDate = headers == null ? null : headers.get("Date");

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = headers == null ? null : headers.get("ETag");
        entry.softTtl = now + CACHE_TIME;
        entry.ttl = entry.softTtl;
        entry.serverDate = serverDate == null ? 0 : HttpHeaderParser.parseDateAsEpoch(serverDate);
        entry.responseHeaders = headers;
        return entry;
    }

    /**
     * Hands the listener what the parser built; null, an answer the parser could not read, goes to
     * the error listener as a ParseError.
     */
    protected Response<T> parsed(T result, NetworkResponse response) {
        if (result == null) {
            return Response.error(new ParseError(response));
        }
        return Response.success(result, parseIgnoreCacheHeaders(response));
    }
}
