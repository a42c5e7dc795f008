package nativesdk.ad.adsdkcore.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The strip under the three tabs: a bar one tab wide that follows the pager while it scrolls.
 */
public class IndicatorView extends View {
    private static final int TABS = 3;
    private final Paint paint = new Paint();
    private float position;

    public IndicatorView(Context context) {
        super(context);
        paint.setColor(Color.parseColor("#09BE16"));
    }

    public void onPageScrolled(int page, float offset, int offsetPixels) {
        position = page + offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float tab = getWidth() / (float) TABS;
        canvas.drawRect(position * tab, 0, (position + 1) * tab, getHeight(), paint);
    }
}
