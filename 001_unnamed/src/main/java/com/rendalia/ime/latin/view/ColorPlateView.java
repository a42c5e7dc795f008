package com.rendalia.ime.latin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import unnamed.SkinManager;
import unnamed.SkinPackage;

/**
 * A colour wheel of the custom skins' colours, one equal sector each, sector 0 starting at the top
 * and going clockwise. Touching or dragging on the wheel reports the angle from the top, clockwise,
 * in [0, 360).
 */
public class ColorPlateView extends View {

    public interface DragCallback {
        void onAngleChanged(double angle);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private DragCallback dragCallback;

    public ColorPlateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragCallback(DragCallback callback) {
        dragCallback = callback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<SkinPackage> skins = SkinManager.getCustomSkins();
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        oval.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        float sweep = 360f / skins.size();
        for (int i = 0; i < skins.size(); i++) {
            paint.setColor(skins.get(i).menuBarBkColor);
            canvas.drawArc(oval, -90f + i * sweep, sweep, true, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // only a touch on the wheel starts a drag
                if (Math.hypot(dx, dy) > Math.min(getWidth(), getHeight()) / 2f) {
                    return false;
                }
                // falls through: the touch point already picks a colour
            case MotionEvent.ACTION_MOVE:
                if (dragCallback != null && (dx != 0 || dy != 0)) {
                    dragCallback.onAngleChanged((Math.toDegrees(Math.atan2(dx, -dy)) + 360) % 360);
                }
                return true;
            default:
                return true;
        }
    }
}
