// Stand-in for the Yahoo search SDK's SearchError: the error a network listener receives, with a code, a type and its cause.
package com.yahoo.mobile.client.share.search;

public class SearchError extends Exception {

    public SearchError(int code, int type, Throwable cause) {
        super("search error " + code + " (type " + type + ")", cause);
    }
}
