/*
 * Stand-in for the Yahoo search SDK's failure a network listener receives: a code, a type and a cause.
 */
package com.yahoo.mobile.client.share.search;

public class SearchError extends Exception {

    public SearchError(int code, int type, Throwable cause) {
        super("search error " + code + " (type " + type + ")", cause);
    }
}
