/*
 * Stand-in for the Yahoo search SDK's asynchronous HTTP interface, which NetworkVolley provides.
 */
package com.yahoo.mobile.client.share.search.interfaces;

import com.yahoo.mobile.client.share.search.SearchError;

import java.util.Map;

public interface INetworkAsync {

    interface Listener<T> {
        void onResponse(T response);

        void onError(SearchError error);
    }

    /** Turns a response body and its headers into the result. */
    interface Parser<T> {
        T parse(byte[] data, Map<String, String> headers);
    }

    /** Returns a handle for cancelRequest. */
    <T> Object requestAsync(String url, int type, Map<String, String> headers, byte[] params, Listener<T> listener,
            Parser<T> parser, int socketTimeout, String queueKey);

    void cancelRequest(Object request);
}
