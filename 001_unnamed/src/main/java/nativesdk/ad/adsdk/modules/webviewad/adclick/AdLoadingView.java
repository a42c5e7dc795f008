package nativesdk.ad.adsdk.modules.webviewad.adclick;

import android.widget.LinearLayout;

import nativesdk.ad.adsdk.modules.activityad.imageloader.widget.BasicLazyLoadImageView;

public class AdLoadingView extends LinearLayout {
	private BasicLazyLoadImageView icon;

	public void setIcon(String url){
		// The URL is handed to the lazy-loading image view, which must be assigned before this
		// call.
		icon.requestDisplayURL(url);
	}
	protected AdLoadingView() {
		super(null);
	}

}
