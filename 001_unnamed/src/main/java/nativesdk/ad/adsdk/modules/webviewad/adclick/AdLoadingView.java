/*
 * A LinearLayout that centres one 72dp square lazy-loading image view; setIcon asks that view to
 * display the image at the given URL.
 */
package nativesdk.ad.adsdk.modules.webviewad.adclick;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import nativesdk.ad.adsdk.common.utils.Utils;
import nativesdk.ad.adsdk.modules.activityad.imageloader.widget.BasicLazyLoadImageView;

public class AdLoadingView extends LinearLayout {
	private BasicLazyLoadImageView icon;

	public void setIcon(String url){
		icon.requestDisplayURL(url);
	}
	public AdLoadingView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		icon = new BasicLazyLoadImageView(context);
		addView(icon, new LayoutParams(Utils.dp2px(context, 72), Utils.dp2px(context, 72)));
	}
	protected AdLoadingView() {
		super(null);
	}

}
