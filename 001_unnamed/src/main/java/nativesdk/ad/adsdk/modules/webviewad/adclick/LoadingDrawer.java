/*
 * Animation contract: start is called once, then draw on every frame.
 */
package nativesdk.ad.adsdk.modules.webviewad.adclick;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class LoadingDrawer {
		public abstract void start();
		public abstract void draw( Canvas canvas, Paint paint);
	}
