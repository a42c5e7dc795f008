/*
 * Shows a bitmap through a matrix that one finger drags and two fingers scale and rotate. The
 * first onDraw while drawn is false runs FaceDetector on the bitmap and outlines faces in red on
 * that pass only. It then shifts the last face found to the screen centre and enlarges it when its
 * eyes are under 100 pixels apart; with no face, it centres the whole bitmap. Gestures snapshot
 * matrix into savedMatrix on touch down, rebuild workMatrix from it on each move and copy that
 * back, but a two-finger change is dropped when isOutOfBounds rejects it.
 */
package com.rendalia.ime.latin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.rendalia.ime.MainApp;

import unnamed.BroadcastUtils;

public class TouchImageView extends ImageView {
    private float offsetX;
    private float offsetY;
    Bitmap bitmap;

    float downX = 0, downY = 0;

    PointF faceMidPoint = new PointF();

    //触点两两间距离
    float oldDistance = 1f;

    //两触点连线与X轴的角度
    float oldDegree = 0f;

    //当前矩阵，在touch事件中实时改变，并赋予imageView。
    Matrix matrix = new Matrix();
    Matrix workMatrix = new Matrix();

    Matrix savedMatrix = new Matrix();

    private final static int NONE = 0;
    private final static int DRAG = 1;
    private final static int ZOOM = 2;//拖放事件

    //模式记录器，用来判别拖/放事件。
    int mode = NONE;


    /**
     * Result of the last bounds check during a two-finger move; a rejected frame leaves matrix at
     * its previous value.
     */
    boolean outOfBounds = false;

    private int maxFaces = 5;

    PointF midPoint = new PointF();
    int faceCount;
    float eyesDistance;
    boolean drawn = false;

    int centerX = 0;
    int centerY = 0;

    /**
     * Display size in pixels, set only by the attribute constructor and used by the bounds check
     * and captureBitmap.
     */
    int screenWidth;
    int screenHeight;
    private FaceDetector faceDetector;
    private FaceDetector.Face[] faces;
    private int bitmapWidth;
    private int bitmapHeight;

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        matrix = new Matrix();
    }

    /*触点距离函数*/
    private float spacing(MotionEvent event) {
        // Uses pointer indices 0 and 1, so only the first two fingers affect the gesture.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /*触点中点函数*/
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Maps the four bitmap corners through workMatrix's values (indices 0 to 2 give x, 3 to 5 give
     * y). It rejects the transform when the top edge is shorter than a third or longer than three
     * times screenWidth, or when all four corners fall in the same outer third on one axis. With
     * screenWidth 1080, integer division gives edge limits of 360 and 3240, and corners all left
     * of 360 or all right of 720 fail.
     */
    private boolean isOutOfBounds() {
        boolean isOutOfScreen = false;
        float[] eigenvalue = new float[9];
        workMatrix.getValues(eigenvalue);
        float topleftX = (0) * eigenvalue[0] + (0) * eigenvalue[1] + eigenvalue[2];
        float topleftY = (0) * eigenvalue[3] + (0) * eigenvalue[4] + eigenvalue[5];
        float toprightX = (bitmap.getWidth()) * eigenvalue[0] + (0) * eigenvalue[1] + eigenvalue[2];
        float toprightY = (bitmap.getWidth()) * eigenvalue[3] + (0) * eigenvalue[4] + eigenvalue[5];
        float lowleftX = (0) * eigenvalue[0] + (bitmap.getHeight()) * eigenvalue[1] + eigenvalue[2];
        float lowleftY = (0) * eigenvalue[3] + (bitmap.getHeight()) * eigenvalue[4] + eigenvalue[5];
        float lowrightX = (bitmap.getWidth()) * eigenvalue[0] + (bitmap.getHeight()) * eigenvalue[1] + eigenvalue[2];
        float lowrightY = (bitmap.getWidth()) * eigenvalue[3] + (bitmap.getHeight()) * eigenvalue[4] + eigenvalue[5];
        double width = Math.sqrt((topleftX - toprightX) * (topleftX - toprightX) + (topleftY - toprightY) * (topleftY - toprightY));
        if (width < screenWidth / 3 || width > screenWidth * 3)
            isOutOfScreen = true;
        else if (
                topleftX < screenWidth / 3 &&
                        toprightX < screenWidth / 3 &&
                        lowleftX < screenWidth / 3 &&
                        lowrightX < screenWidth / 3 ||
                        topleftX > (screenWidth * 2 / 3) &&
                                toprightX > (screenWidth * 2 / 3) &&
                                lowleftX > (screenWidth * 2 / 3) &&
                                lowrightX > (screenWidth * 2 / 3) ||
                        topleftY < screenHeight / 3 &&
                                toprightY < screenHeight / 3 &&
                                lowleftY < screenHeight / 3 &&
                                lowrightY < screenHeight / 3 ||
                        topleftY > (screenHeight * 2 / 3) &&
                                toprightY > (screenHeight * 2 / 3) &&
                                lowleftY > (screenHeight * 2 / 3) &&
                                lowrightY > (screenHeight * 2 / 3))
            isOutOfScreen = true;
        else
            isOutOfScreen = false;

        return isOutOfScreen;
    }

    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        // atan2 gives the angle of the line between the two fingers in degrees. The move handler
        // rotates by its change since the second finger went down.
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    public Bitmap captureBitmap() {
        // Uses the same matrix as onDraw; areas the transformed bitmap does not cover stay
        // transparent in the ARGB_8888 result.
        Bitmap bitmapCaptured = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapCaptured);
        canvas.drawBitmap(bitmap, matrix, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bitmapCaptured;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // After the detection pass, onDraw only paints the bitmap; the invalidate calls below
        // trigger such a pass, so the red outlines appear only once.
        if (drawn) {
            if (bitmap != null) {
                canvas.save();
                canvas.drawBitmap(bitmap, matrix, null);
                canvas.restore();
            }
            return;
        }
        // drawn is set before detection, so a failure caught below is not retried until
        // setFocused(false).
        drawn = true;
        if (bitmap != null) {
            canvas.save();
            canvas.drawBitmap(bitmap, matrix, null);
            canvas.restore();
            try {
                Paint paint = new Paint();
                paint.setColor(Color.RED);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(3);

                Point windowsPoint = BroadcastUtils.getScreenSize(MainApp.getInstance());
                int eicherWidth = windowsPoint.x;
                int eicherHeight = windowsPoint.y;
                bitmapWidth = bitmap.getWidth();
                bitmapHeight = bitmap.getHeight();
                // Android's FaceDetector works on RGB_565 bitmaps of the size given to its
                // constructor; an exception from it is caught below and leaves matrix unchanged.
                faces = new FaceDetector.Face[maxFaces];
                faceDetector = new FaceDetector(bitmapWidth, bitmapHeight, maxFaces);

                faceCount = faceDetector.findFaces(bitmap, faces);
                Log.i("TouchImageView", "numberOfFaceDetected is " + faceCount);
                for (int i = 0; i < faceCount; i++) {
                    FaceDetector.Face face = faces[i];
                    midPoint = new PointF();
                    face.getMidPoint(midPoint);
                    // Only the last face sets the offset, and eyesDistance also keeps that face's
                    // value after the loop, so centring and zoom both follow it. On a 1080x1920
                    // screen, a midpoint of (300, 500) gives an offset of (240, 460).
                    if (faceCount - 1 == i) {
                        centerX = eicherWidth / 2;
                        centerY = eicherHeight / 2;
                        offsetX = centerX - midPoint.x;
                        offsetY = centerY - midPoint.y;
                    }
                    eyesDistance = face.eyesDistance();
                    canvas.drawRect(
                            (int) (midPoint.x - eyesDistance),
                            (int) (midPoint.y - eyesDistance),
                            (int) (midPoint.x + eyesDistance),
                            (int) (midPoint.y + eyesDistance), paint);
                }
                if (faceCount > 0) {
                    matrix.postTranslate(offsetX, offsetY);
                    // Scales about the screen centre until the eyes are 100 pixels apart: a
                    // distance of 50 gives scale 2, and distances of 100 or more keep the size.
                    if (eyesDistance < 100) {
                        float scale = 100 / eyesDistance;
                        matrix.postScale(scale, scale, centerX, centerY);
                    }
                    invalidate();
                } else {
                    // With no face, the bitmap is centred using integer division; a 720x1280
                    // bitmap on a 1080x1920 screen moves by (180, 320).
                    float offsetX = (eicherWidth - bitmapWidth) / 2;
                    float offsetY = (eicherHeight - bitmapHeight) / 2;
                    matrix.postTranslate(offsetX, offsetY);
                    invalidate();
                }
            } catch (Exception e) {
                if (e != null) e.printStackTrace();
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture snapshots matrix, so each move is applied relative to the
                // gesture's start instead of accumulating per event.
                mode = DRAG;
                downX = event.getX();
                downY = event.getY();
                savedMatrix.set(matrix);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Distance, angle and midpoint are fixed when the second finger lands; later moves
                // scale and rotate about this midpoint by the ratio and angle change measured
                // against them.
                mode = ZOOM;
                oldDistance = spacing(event);
                oldDegree = rotation(event);
                savedMatrix.set(matrix);
                midPoint(zoomMidPoint, event);
                break;

            case MotionEvent.ACTION_MOVE:

                if (mode == ZOOM) {
                    workMatrix.set(savedMatrix);
                    float newDegree = rotation(event) - oldDegree;
                    float newDistance = spacing(event);
                    float scale = newDistance / oldDistance;

                    //以 zoomMidPoint 为中心缩放
                    workMatrix.postScale(scale, scale, zoomMidPoint.x, zoomMidPoint.y);

                    //以 zoomMidPoint 为轴转动
                    workMatrix.postRotate(newDegree, zoomMidPoint.x, zoomMidPoint.y);
                    outOfBounds = isOutOfBounds();
                    if (!outOfBounds) {
                        matrix.set(workMatrix);
                        invalidate();
                    }

                } else if (mode == DRAG) {
                    workMatrix.set(savedMatrix);
                    workMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    matrix.set(workMatrix);
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture, and the remaining fingers do nothing until a
            // fresh ACTION_DOWN or ACTION_POINTER_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
        }
        return true;
    }

    /**
     * Does not reset drawn or matrix, so face detection runs for the new bitmap only if drawn is
     * still false.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    PointF zoomMidPoint = new PointF();

    /**
     * Resets matrix to identity and stores the flag in drawn; passing false makes the next onDraw
     * run detection and positioning again from the identity matrix.
     */
    public void setFocused(Boolean isChanged) {
        drawn = isChanged;
        matrix = new Matrix();
    }

}
