/*
 * Ad container that always requests its ad over SSL.
 */
package com.rendalia.ad.sdk.apx;

import android.content.Context;

public class ApxAdView extends ApxAdContainer {

	public ApxAdView(Context context, String spaceId, String size) {
		super(context, spaceId, size, true);
	}
	
}
