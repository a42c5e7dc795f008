/*
 * Adapts the search library's asynchronous network interface to Volley. requestAsync creates and
 * starts one RequestQueue per queue key on first use and reuses it for later calls with that key.
 * Each call wraps the caller's listener and parser in a VolleyRequest and returns a RequestTag
 * holding the queue key. cancelRequest takes that tag back, finds the queue by its key and cancels
 * the requests tagged with that tag object. The queue map is the only state shared between the two
 * calls.
 */
package com.yahoo.mobile.client.share.yahoosearchlibraryexternalplugin.implementations;

import android.content.Context;

import com.yahoo.mobile.client.share.search.SearchError;
import com.yahoo.mobile.client.share.search.interfaces.INetworkAsync;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;

/**
 * An implementation of the INetworkAsync interface using Volley.
 */
public class NetworkVolley implements INetworkAsync {

    /**
     * Opaque handle given to callers. Volley's cancelAll(Object) matches requests by tag identity,
     * so only the exact instance returned by requestAsync cancels its request.
     */
    static final class RequestTag {
        public String queueKey;

    }

    /**
     * Request queues by queue key. Requests with the same queueKey are added to the same queue.
     */
    private Map<String, RequestQueue> queues = new HashMap<String, RequestQueue>();
    /**
     * Keeps the application context rather than the passed-in one, so queues created later keep no
     * reference to the caller's context.
     */
    private Context context;

    public NetworkVolley(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void cancelRequest(Object request) {
        // Any other object is ignored. A tag made by requestAsync always names a queue already in
        // the map, because the queue is stored before the tag is created.
        if (request instanceof RequestTag) {
            queues.get(((RequestTag) request).queueKey).cancelAll(((RequestTag) request));
        }
    }

    /**
     * Makes an asynchronous HTTP request with Volley
     */
    @Override
    public <T> Object requestAsync(String url, int type, Map<String, String> headers, byte[] params, final INetworkAsync.Listener<T> listener, final INetworkAsync.Parser<T> parser, int socketTimeout, String queueKey) {
        // For example, a first call with key "a" creates and starts a queue, a second call with
        // "a" reuses it, and a call with "b" creates a second queue. HashMap also accepts a null
        // key.
        RequestQueue queue = queues.get(queueKey);
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
            queue.start();
            queues.put(queueKey, queue);
        }

        // If there is a listener, propagates the response to the listener.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                // A null listener is allowed, and both outcomes are then dropped.
                if (listener != null) {
                    listener.onError(new SearchError(-1, 4, error));
                }
            }
        };
        Response.Listener<T> responseListener = new Response.Listener<T>() {
            @Override
            public final void onResponse(T response) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        };

        // The parser may be null, in which case parseNetworkResponse delivers a null result.
        VolleyRequest<T> request = new VolleyRequest<T>(type, url, responseListener, errorListener, parser);
        if (headers != null) {
            request.setHeaders(headers);
        }
        if (params != null) {
            request.setParams(params);
        }

        // Adds a RequestTag to make it easier to cancel requests.
        RequestTag tag = new RequestTag();
        tag.queueKey = queueKey;
        request.setTag(tag);

        // Sets up the retry policy.
        request.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, 1, 1.0f));

        queue.add(request);
        // Callers pass this tag to cancelRequest.
        return tag;
    }

    public static class VolleyRequest<T> extends Request<T> {
        private final Response.Listener<T> listener;
        private final Parser<T> parser;
        /**
         * Starts as an empty map, so getHeaders and getBodyContentType never see null unless
         * setHeaders is given null; requestAsync only passes non-null maps.
         */
        private Map<String, String> headers = Collections.emptyMap();
        /**
         * Stays null when no params are set, and getBody then returns null.
         */
        private byte[] body;

        public VolleyRequest(int type, String url, Response.Listener<T> responseListener, Response.ErrorListener errorListener, Parser<T> parser) {
            super(type, url, errorListener);
            this.listener = responseListener;
            this.parser = parser;
        }

        @Override
        protected void deliverResponse(T instance) {
            listener.onResponse(instance);
        }

        @Override
        public byte[] getBody() {
            return body;
        }

        @Override
        public String getBodyContentType() {
            // The lookup is an exact, case-sensitive match, so a key such as "content-type" falls
            // back to Volley's default content type.
            if (headers.containsKey("Content-Type")) {
                return headers.get("Content-Type");
            }
            return super.getBodyContentType();
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            // The raw bytes and response headers go to the parser. The cache entry is built from
            // the same response headers.
            T result = parser != null ? parser.parse(response.data, response.headers) : null;
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }

        public void setParams(byte[] params) {
            this.body = params;
        }
    }
}
