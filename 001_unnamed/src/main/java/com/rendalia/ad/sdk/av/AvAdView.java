/*
 * Ad container that always requests its ad over SSL.
 */
package com.rendalia.ad.sdk.av;

import android.content.Context;

public class AvAdView extends AvAdContainer {

	public AvAdView(Context context, String spaceId, String size) {
		super(context, spaceId, size, true);
	}
	
}
