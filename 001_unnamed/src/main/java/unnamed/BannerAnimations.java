/*
 * Builds the entrance animation for a banner from an animation type constant: either a fade, or a
 * quarter turn about the banner's horizontal or vertical center axis. The two rotation classes
 * compute each frame with a Camera created in initialize(), which the Android animation framework
 * calls before it applies transformations. They then map the turn around the given pivot.
 */
package unnamed;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.inmobi.ads.InMobiBanner;

public class BannerAnimations {

    /**
     * Returns null for any type other than the three handled here, so callers must check before
     * starting it. The pivot is the banner's center; for example, a size of 320 by 50 gives (160,
     * 25).
     */
    public static Animation createAnimation(final InMobiBanner.a animationType,
                                            final float width, final float height) {
        Animation animation = null;

        if (animationType == InMobiBanner.a.ANIMATION_ALPHA) {
            // Fades from fully transparent to half opaque over one second. With fill-after off,
            // the view no longer keeps the animation's alpha once it ends.
            animation = new AlphaAnimation(0.0f, 0.5f);
            animation.setDuration(1000);
            animation.setFillAfter(false);
            animation.setInterpolator(new DecelerateInterpolator());
        } else if (animationType == InMobiBanner.a.ROTATE_HORIZONTAL_AXIS) {
            // Turns from 0 to 90 degrees over 500 ms with a depth of 0, so the z translation in
            // applyTransformation is always zero and only the rotation shows.
            animation = new RotateXAnimation(0, 90, width / 2, height / 2, 0, true);
            animation.setDuration(500);

            animation.setFillAfter(false);
            animation.setInterpolator(new AccelerateInterpolator());
        } else if (animationType == InMobiBanner.a.ROTATE_VERTICAL_AXIS) {
            animation = new RotateYAnimation(0, 90, width / 2, height / 2, 0, true);
            animation.setDuration(500);
            animation.setFillAfter(false);
            animation.setInterpolator(new AccelerateInterpolator());
        }

        return animation;
    }

    static class RotateXAnimation extends Animation {
        private final float fromAngle;
        private final float toAngle;
        private final float pivotX;
        private final float pivotY;
        private final float depth;
        private final boolean reverse;
        private Camera camera;

        public RotateXAnimation(float fromAngle, float toAngle,
                                float pivotX, float pivotY, float depth, boolean reverse) {
            this.fromAngle = fromAngle;
            this.toAngle = toAngle;
            this.pivotX = pivotX;
            this.pivotY = pivotY;
            this.depth = depth;
            this.reverse = reverse;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // The angle is linear in the interpolated time: for a turn from 0 to 90 degrees, a
            // time of 0.5 gives 45 degrees.
            float angle = fromAngle + ((toAngle - fromAngle) * interpolatedTime);
            float x = pivotX;
            float y = pivotY;
            Camera camera = this.camera;
            Matrix matrix = t.getMatrix();
            // save() and restore() bracket the changes made for each frame, so translations and
            // rotations do not pile up from one frame to the next.
            camera.save();

            // With reverse set, the z offset grows from 0 to depth over the run; otherwise it
            // shrinks from depth to 0.
            if (reverse) {
                camera.translate(0.0f, 0.0f, depth * interpolatedTime);
            } else {
                camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
            }

            camera.rotateX(angle);
            camera.getMatrix(matrix);
            camera.restore();
            // Moving the pivot to the origin before the camera matrix and back afterwards makes
            // the turn happen about (pivotX, pivotY) instead of the view's top-left corner.
            matrix.preTranslate(-x, -y);
            matrix.postTranslate(x, y);
        }

        @Override
        public void initialize(int width, int height,
                               int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // The camera is created here rather than in the constructor. applyTransformation uses
            // it without a null check, so it relies on initialize() having run first.
            camera = new Camera();
        }
    }

    static class RotateYAnimation extends Animation {
        private final float fromAngle;
        private final float toAngle;
        private final float pivotX;
        private final float pivotY;
        private final float depth;
        private final boolean reverse;
        private Camera camera;

        public RotateYAnimation(float fromAngle, float toAngle,
                                float pivotX, float pivotY, float depth, boolean reverse) {
            this.fromAngle = fromAngle;
            this.toAngle = toAngle;
            this.pivotX = pivotX;
            this.pivotY = pivotY;
            this.depth = depth;
            this.reverse = reverse;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Uses the same frame math as RotateXAnimation, but the camera turns about the y axis,
            // so the banner swings sideways around its vertical center line.
            float angle = fromAngle + ((toAngle - fromAngle) * interpolatedTime);
            float x = pivotX;
            float y = pivotY;
            Camera camera = this.camera;
            Matrix matrix = t.getMatrix();
            camera.save();

            if (reverse) {
                camera.translate(0.0f, 0.0f, depth * interpolatedTime);
            } else {
                camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
            }

            camera.rotateY(angle);
            camera.getMatrix(matrix);
            camera.restore();
            matrix.preTranslate(-x, -y);
            matrix.postTranslate(x, y);
        }

        @Override
        public void initialize(int width, int height,
                               int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            camera = new Camera();
        }
    }
}
