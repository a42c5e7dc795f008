/*
 * Stand-in for part of the Facebook Audience Network SDK: no ad loads, and each load reports no fill.
 */
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
