/*
 * A View that sizes itself to 45dp square unless its parent forces another size. It hands every
 * frame to a LoadingDrawer along with a Paint, and starts that drawer once, on the first layout
 * pass.
 */
package nativesdk.ad.adsdk.modules.webviewad.adclick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class AdLoadingIndicator extends View {
	private boolean initialized;
	public AdLoadingIndicator(Context context) {
		super(context);
	}
	private int dpToPx(int dp){
		float density = getContext().getResources().getDisplayMetrics().density;
		return (int) (dp * density);
	}
	/**
	 * EXACTLY takes the spec size, AT_MOST caps the desired size, and UNSPECIFIED keeps the
	 * desired size. For example, 45dp at density 2 is 90px; under AT_MOST 60 the result is 60.
	 */
	private int measureDimension(int desiredSize, int measureSpec) {
			int result = desiredSize;
			int specMode = MeasureSpec.getMode(measureSpec);
			int specSize = MeasureSpec.getSize(measureSpec);

			if (specMode == MeasureSpec.EXACTLY) {
				result = specSize;
			} else if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}

			return result;
		}
	LoadingDrawer drawer;
	Paint paint;
	void startLoading(){
		drawer.start();
	}
	void drawFrame(Canvas canvas){
		drawer.draw(canvas,paint);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawFrame(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The flag limits start to the first layout, so later re-layouts do not restart the
		// animation.
		if(!initialized){
			initialized=true;
			startLoading();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureDimension(dpToPx(45),widthMeasureSpec),measureDimension(dpToPx(45),heightMeasureSpec));
	}
}
