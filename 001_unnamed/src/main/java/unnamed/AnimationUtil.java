/*
 * Sets and animates view scale, rotation, alpha, translation and position through static helpers,
 * building nineoldandroids ValueAnimators and AnimatorSets that all use one linear interpolator.
 * Because useProxy returns true, each property getter and setter goes through a per-view
 * ViewPropertyProxy that caches the values. A proxy setter writes a changed value to the view at
 * once through ViewHelper. While a beginBatch is unmatched, it instead marks the property dirty
 * and queues the view, and the outermost endBatch writes every queued value together. The
 * animate...To methods read each view's cached value on their first frame and interpolate linearly
 * from it toward a fixed end value.
 */
package unnamed;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

import com.rendalia.ime.latin.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnimationUtil {
    static final Logger LOG = LoggerFactory.getLogger("AnimationUtil");

    /**
     * Nesting depth of beginBatch/endBatch calls; any value above zero makes every proxy setter
     * queue its change instead of writing it. Each beginBatch needs one matching endBatch, because
     * queued values are only written when the depth closes from 1.
     */
    private static int animationDepth = 0;

    /**
     * Identity interpolation: the output equals the input, so fractions advance at constant speed.
     * One shared instance is handed to every animator and set built here.
     */
    static final Interpolator linearInterpolator = new Interpolator()
    {
        @Override
        public float getInterpolation(float input)
        {
            return input;
        }
    };

    /**
     * 获取默认插值器
     *
     * @return Interpolator
     */
    public static Interpolator getInterpolator()
    {
        return linearInterpolator;
    }

    /**
     * Bundles the animators into one set that starts them together; the set is returned unstarted.
     */
    public static <A extends Animator> AnimatorSet playTogether(A... items)
    {
        AnimatorSet rtn = new AnimatorSet();
        rtn.setInterpolator(getInterpolator());
        rtn.playTogether(items);
        return rtn;
    }

    /**
     * Returns an unstarted animator running from 0 to 1 over duration ms with no update listener,
     * for callers that attach their own.
     */
    public static ValueAnimator createAnimator(long duration)
    {
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1f);
        anim.setDuration(duration);
        anim.setInterpolator(getInterpolator());
        return anim;
    }

    /**
     * True while at least one beginBatch is unmatched; the proxy setters check this to choose
     * between queuing a change and writing it at once.
     */
    public static boolean isBatching()
    {
        return animationDepth > 0;
    }

    /**
     * Packs the two ends into a two-keyframe array, so the scale runs from startValue to endValue
     * on every listed view.
     */
    public static ValueAnimator animateScale(long duration, float startValue, float endValue, final View... views)
    {
        float[] tmpFloats = {startValue, endValue};
        return animateScaleValues(duration, tmpFloats, views);
    }

    /**
     * 缩放至某个值 animator.start()
     */
    public static ValueAnimator animateScaleTo(long duration, final float endValue, final View... views)
    {
        // The animator only yields a 0-to-1 fraction; the listener below maps it onto each view's
        // own start-to-end range.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(getInterpolator());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            // Start scale per view, indexed like views. NaN marks a start that has not been
            // captured yet, and the instance initializer below fills the array with it.
            float[] startValues = new float[views.length];

            {
                fill(startValues, Float.NaN);
            }

            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                for (int i = 0; i < views.length; i++)
                {
                    View view = views[i];
                    // Captures the start on the first frame rather than at creation, so the
                    // animation begins from the scale the view has when it actually starts
                    // running.
                    if (Float.isNaN(startValues[i]))
                    {
                        startValues[i] = getScaleX(view);
                    }
                    float v = startValues[i];
                    float factor = (Float) animation.getAnimatedValue();
                    // Linear blend, e.g. start 0.5, endValue 1.0, fraction 0.4 gives 0.5 + 0.4 ×
                    // 0.5 = 0.7. The start is read from the X scale, and the result goes to both
                    // axes.
                    setScale(v + factor * (endValue - startValues[i]), view);
                }
            }
        });
        return animator;
    }

    /**
     * Drives one shared scale through the keyframes in values, spaced evenly over duration. E.g.
     * {1, 1.2, 1} over 300 ms peaks at 1.2 at 150 ms. Every view gets the same value on both axes
     * each frame.
     */
    public static ValueAnimator animateScaleValues(long duration, final float[] values, final View... views)
    {
        ValueAnimator anim = ValueAnimator.ofFloat(values);
        anim.setDuration(duration);
        anim.setInterpolator(getInterpolator());

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                Float val = (Float) animation.getAnimatedValue();
                for (View view : views)
                {
                    setScale(val, view);
                }
            }
        });
        return anim;
    }

    /**
     * Returns the proxy's cached scale, which is 1 for a new proxy and reflects only values set
     * through the proxy, not ones written to the view by other code.
     */
    public static float getScaleX(View view)
    {
        return useProxy() ? ViewPropertyProxy.forView(view).getScaleX() : ViewHelper.getScaleX(view);
    }

    /**
     * Through the proxy an unchanged value is skipped, and during a batch the write is deferred to
     * the outermost endBatch.
     */
    public static void setScaleX(View view, float scale)
    {
        if (useProxy())
        {
            ViewPropertyProxy.forView(view).setScaleX(scale);
        }
        else
        {
            ViewHelper.setScaleX(view, scale);
        }
    }

    public static void setRotation(View view, float rotation)
    {
        if (useProxy())
        {
            ViewPropertyProxy.forView(view).setRotation(rotation);
        }
        else
        {
            ViewHelper.setRotation(view, rotation);
        }
    }

    /**
     * Animates rotation in degrees through the keyframes in values, writing the same angle to
     * every view each frame.
     */
    public static ValueAnimator animateRotationValues(long duration, float[] values, final View... views)
    {
        ValueAnimator anim = ValueAnimator.ofFloat(values);
        anim.setDuration(duration);
        anim.setInterpolator(getInterpolator());

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                Float val = (Float) animation.getAnimatedValue();
                for (View view : views)
                {
                    setRotation(view, val);
                }
            }
        });
        return anim;
    }

    public static void setScaleY(View view, float scale)
    {
        if (useProxy())
        {
            ViewPropertyProxy.forView(view).setScaleY(scale);
        }
        else
        {
            ViewHelper.setScaleY(view, scale);
        }
    }

    /**
     * Writes one scale to both axes of each view and skips null entries; during a batch both
     * changes land in the same queued proxy.
     */
    public static void setScale(float scale, View... views)
    {
        for (View view : views)
        {
            if (view == null)
            {
                continue;
            }

            setScaleX(view, scale);
            setScaleY(view, scale);
        }
    }

    /**
     * Shows progressView and spins it with the rotate_animation resource, restarting it forever.
     * Any failure, such as a null view or a missing resource, is logged and not rethrown.
     */
    public static void startProgress(Context context, View progressView)
    {
        try
        {
            Animation aniProgress = AnimationUtils.loadAnimation(context, R.anim.rotate_animation);
            aniProgress.setRepeatCount(Animation.INFINITE);
            aniProgress.setRepeatMode(Animation.RESTART);
            progressView.startAnimation(aniProgress);
            progressView.setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
            LOG.warn("startProgressAnimation", e);
        }
    }

    /**
     * Stops the animation started by startProgress and hides the view with GONE, which also frees
     * its layout space; failures are only logged.
     */
    public static void stopProgress(View progressView)
    {
        try
        {
            progressView.clearAnimation();
            progressView.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            LOG.warn("stopProgressAnimation", e);
        }
    }

    /**
     * Cached alpha from the proxy; 1 for a proxy whose alpha was never set.
     */
    public static float getAlpha(View view)
    {
        return useProxy() ? ViewPropertyProxy.forView(view).getAlpha() : ViewHelper.getAlpha(view);
    }

    public static void setAlpha(View view, float alpha)
    {
        if (useProxy())
        {
            ViewPropertyProxy.forView(view).setAlpha(alpha);
        }
        else
        {
            ViewHelper.setAlpha(view, alpha);
        }
    }

    /**
     * Cached translations from the proxy, 0 until set through it.
     */
    public static float getTranslationX(View view)
    {
        return useProxy() ? ViewPropertyProxy.forView(view).getTranslationX() : ViewHelper.getTranslationX(view);
    }

    public static float getTranslationY(View view)
    {
        return useProxy() ? ViewPropertyProxy.forView(view).getTranslationY() : ViewHelper.getTranslationY(view);
    }

    /**
     * Absolute position; the proxy turns it into a translation relative to the view's current left
     * edge.
     */
    public static void setX(View view, float x)
    {
        if (useProxy())
        {
            ViewPropertyProxy.forView(view).setX(x);
        }
        else
        {
            ViewHelper.setX(view, x);
        }
    }

    public static void setTranslationX(View view, float translationX)
    {
        if (useProxy())
        {
            ViewPropertyProxy.forView(view).setTranslationX(translationX);
        }
        else
        {
            ViewHelper.setTranslationX(view, translationX);
        }
    }

    public static void setY(View view, float y)
    {
        if (useProxy())
        {
            ViewPropertyProxy.forView(view).setY(y);
        }
        else
        {
            ViewHelper.setY(view, y);
        }
    }

    public static void setTranslationY(View view, float translationY)
    {
        if (useProxy())
        {
            ViewPropertyProxy.forView(view).setTranslationY(translationY);
        }
        else
        {
            ViewHelper.setTranslationY(view, translationY);
        }
    }

    /**
     * Animates translation X from each view's cached value at the first frame to endValue,
     * capturing the start the same way as animateScaleTo.
     */
    public static ValueAnimator animateTranslationXTo(long duration, final float endValue, final View... views)
    {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(getInterpolator());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            float[] startValues = new float[views.length];

            {
                fill(startValues, Float.NaN);
            }

            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                for (int i = 0; i < views.length; i++)
                {
                    View view = views[i];
                    if (Float.isNaN(startValues[i]))
                    {
                        startValues[i] = getTranslationX(view);
                    }
                    float v = startValues[i];
                    float factor = (Float) animation.getAnimatedValue();
                    // E.g. start 0, endValue 120, fraction 0.25: translation becomes 0 + 0.25 ×
                    // 120 = 30.
                    setTranslationX(view, v + factor * (endValue - startValues[i]));
                }
            }
        });

        return animator;
    }

    /**
     * Each frame writes the keyframe-interpolated value as translation X of every view.
     */
    public static ValueAnimator animateTranslationXValues(long duration, final float[] values, final View... views)
    {
        ValueAnimator anim = ValueAnimator.ofFloat(values);
        anim.setDuration(duration);
        anim.setInterpolator(getInterpolator());

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                Float val = (Float) animation.getAnimatedValue();
                for (View view : views)
                {
                    setTranslationX(view, val);
                }
            }
        });
        return anim;
    }

    /**
     * Bundles the animators into one set that starts each one after the previous ends, in argument
     * order. A runAfter step placed among them runs code between animations.
     */
    public static <A extends Animator> AnimatorSet playSequentially(A... items)
    {
        AnimatorSet rtn = new AnimatorSet();
        rtn.setInterpolator(getInterpolator());
        rtn.playSequentially(items);
        return rtn;
    }

    /**
     * Same shared-value pattern as animateTranslationXValues, applied to translation Y.
     */
    public static ValueAnimator animateTranslationYValues(long duration, final float[] values, final View... views)
    {
        ValueAnimator anim = ValueAnimator.ofFloat(values);
        anim.setDuration(duration);
        anim.setInterpolator(getInterpolator());

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                Float val = (Float) animation.getAnimatedValue();
                for (View view : views)
                {
                    setTranslationY(view, val);
                }
            }
        });
        return anim;
    }

    /**
     * Two-keyframe form of animateTranslationYValues.
     */
    public static ValueAnimator animateTranslationY(long duration, float startValue, float endValue, final View... views)
    {
        float[] tmpArray = {startValue, endValue};
        return animateTranslationYValues(duration, tmpArray, views);
    }

    /**
     * Fades each view from its cached alpha at the first frame to endValue. Visibility is left
     * alone, so a view faded to 0 stays VISIBLE.
     */
    public static ValueAnimator animateAlphaTo(long duration, final float endValue, final View... views)
    {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(getInterpolator());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            float[] startValues = new float[views.length];

            {
                fill(startValues, Float.NaN);
            }

            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                for (int i = 0; i < views.length; i++)
                {
                    View view = views[i];
                    if (Float.isNaN(startValues[i]))
                    {
                        startValues[i] = getAlpha(view);
                    }
                    Float factor = (Float) animation.getAnimatedValue();
                    float v = startValues[i];
                    // E.g. start 0.2, endValue 1.0, fraction 0.5: 0.2 + 0.5 × 0.8 = 0.6.
                    setAlpha(view, v + factor * (endValue - startValues[i]));
                }
            }
        });
        return animator;
    }

    /**
     * Seeds the NaN start markers of the animate...To listeners; an empty array is left unchanged.
     */
    public static void fill(float[] array, float value)
    {
        for (int i = 0, len = array.length; i < len; i++)
        {
            array[i] = value;
        }
    }

    /**
     * Fixes every wrapper method to the proxy path. Getters therefore return cached proxy values,
     * and setters compare against those values before writing.
     */
    public static boolean useProxy()
    {
        // 始终通过代理设置属性
        return true;
    }

    /**
     * Closes one batch level. Queued proxy values are flushed only while closing the outermost
     * level, at depth 1, before the depth drops to 0. E.g. begin, begin, end, end: only the last
     * end flushes.
     */
    public static void endBatch()
    {
        if (animationDepth == 1)
        {
            ViewPropertyProxy.flushPending();
        }
        animationDepth--;
    }

    /**
     * Returns an unstarted zero-length animator whose end listener runs runnable. Placed in
     * playSequentially, it runs the code once the preceding animators finish; a null runnable
     * makes it an empty step.
     */
    public static ValueAnimator runAfter(final Runnable runnable)
    {
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1f);
        anim.setDuration(0);
        anim.setInterpolator(getInterpolator());
        anim.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                if (runnable != null)
                {
                    runnable.run();
                }
            }
        });
        return anim;
    }

    /**
     * Opens one batch level; prepareBatch runs only on the step from 0 to 1, so nested calls just
     * deepen the count.
     */
    public static void beginBatch()
    {
        animationDepth++;

        if (animationDepth == 1)
        {
            ViewPropertyProxy.prepareBatch();
        }
    }

    /**
     * Cancels only an animator that is running and reports whether it did. Null, not-started or
     * finished animators give false and are left untouched.
     */
    public static boolean cancelAnimator(Animator animator)
    {
        if (animator != null && animator.isRunning())
        {
            animator.cancel();
            return true;
        }

        return false;
    }

    public static boolean isAnimatorRunning(Animator animator)
    {
        return animator != null && animator.isRunning();
    }

    /**
     * 设置透明度并改变显示状态
     */
    public static void setAlphasAndVisibility(float alpha, View... views)
    {
        // A null array is ignored and each null entry is skipped.
        if (views == null)
        {
            return;
        }

        for (View view : views)
        {
            if (view == null)
            {
                continue;
            }
            setAlpha(view, alpha);

            // Zero or negative alpha hides the view with INVISIBLE, which keeps its layout space;
            // any positive alpha, even 0.01, makes it VISIBLE.
            int newVisibility = alpha <= 0 ? View.INVISIBLE : View.VISIBLE;
            if (newVisibility == view.getVisibility())
            {
                continue;
            }
            view.setVisibility(newVisibility);
        }
    }

    public static void setVisibility(int newVisibility, View... views)
    {
        if (views == null)
        {
            return;
        }

        for (View view : views)
        {
            // Only views whose visibility actually differs get a setVisibility call.
            if (view == null || newVisibility == view.getVisibility())
            {
                continue;
            }
            view.setVisibility(newVisibility);
        }
    }

    /**
     * 设置单个view的透明度并改变显示状态
     */
    public static void setAlphaAndVisibility(View view, float alpha)
    {
        // Single-view form of setAlphasAndVisibility with the same INVISIBLE/VISIBLE rule.
        if (view == null)
        {
            return;
        }

        setAlpha(view, alpha);

        int newVisibility = alpha <= 0 ? View.INVISIBLE : View.VISIBLE;
        if (newVisibility == view.getVisibility())
        {
            return;
        }
        view.setVisibility(newVisibility);
    }

    /**
     * Holds the transformed properties of a view and applies them directly,
     * as an animation transformation, or collected while batching.
     */
    public static final class ViewPropertyProxy extends Animation
    {
        /**
         * Recognize all possible transformations
         */
        public static final int TRANSLATION_X = 0x1;
        /**
         * Bit flags for dirtyFlags. During a batch a setter ORs in its flag, and applyPending
         * writes each flagged property.
         */
        public static final int TRANSLATION_Y = 0x2;
        public static final int SCALE_X = 0x4;
        public static final int SCALE_Y = 0x8;
        public static final int ROTATION = 0x10;
        public static final int ROTATION_X = 0x20;
        public static final int ROTATION_Y = 0x40;
        public static final int PIVOT_X = 0x400;
        public static final int PIVOT_Y = 0x800;
        public static final int X = 0x80;
        public static final int Y = 0x100;
        public static final int ALPHA = 0x200;
        public static final int NONE = 0x0;

        public static final int TRANSFORM_MASK = TRANSLATION_X | TRANSLATION_Y |
                SCALE_X | SCALE_Y | ROTATION | ROTATION_X | ROTATION_Y | X | Y;

        /**
         * True below API level 11 (HONEYCOMB).
         */
        public static final boolean NEEDS_PROXY =
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;

        /**
         * One proxy per view, keyed weakly so the entry can go once the view is otherwise
         * unreferenced. The proxy reaches its view only through viewRef, so it does not keep its
         * own key alive.
         */
        private static final WeakHashMap<View, ViewPropertyProxy> proxies =
                new WeakHashMap<View, ViewPropertyProxy>();

        /**
         * Views with changes queued in the current batch, each at most once however many
         * properties change. The map holds them strongly until flushPending clears it.
         */
        private static final HashMap<View, ViewPropertyProxy> pendingViews =
                new HashMap<View, ViewPropertyProxy>();

        private final WeakReference<View> viewRef;

        private boolean usePivot;
        private float pivotX;
        private float pivotY;
        private float rotationX;
        private float rotationY;
        private float rotation;
        private float translationX;
        private float translationY;

        private final Camera camera;

        /**
         * Properties changed during a batch and not yet written by applyPending.
         */
        private int dirtyFlags;

        private float alpha;
        private float scaleX;
        private float scaleY;

        private final RectF tempRectF;
        private final RectF tempRectF2;

        private final Matrix tempMatrix;

        private ViewPropertyProxy(final View view)
        {
            camera = new Camera();
            dirtyFlags = NONE;
            // Identity defaults: opaque and unscaled. Translations, rotations and pivots start at
            // 0 as float fields.
            alpha = 1;
            scaleX = 1;
            scaleY = 1;
            tempRectF = new RectF();
            tempRectF2 = new RectF();
            tempMatrix = new Matrix();
            // Zero duration with fill-after means that, when run as an Animation, the
            // transformation applies at once and persists after the end.
            setDuration(0);
            setFillAfter(true);

            viewRef = new WeakReference<View>(view);
        }

        /**
         * Returns the registered proxy or creates and registers one. A new proxy's cached values
         * are the defaults, not values read from the view.
         */
        public static ViewPropertyProxy forView(final View view)
        {
            ViewPropertyProxy proxy = proxies.get(view);

            if (proxy == null)
            {
                proxy = new ViewPropertyProxy(view);
                proxies.put(view, proxy);
            }

            return proxy;
        }

        public static void prepareBatch()
        {
        }

        /**
         * Writes each queued proxy's dirty properties to its view, then empties the queue so the
         * next batch starts clean.
         */
        public static void flushPending()
        {
            for (Map.Entry<View, ViewPropertyProxy> entry : pendingViews.entrySet())
            {
                final View view = entry.getKey();
                final ViewPropertyProxy proxy = entry.getValue();
                if (view != null && proxy != null)
                {
                    proxy.applyPending();
                }
            }

            pendingViews.clear();
        }

        /**
         * Builds the view's transform into t: rotation about the pivot, then scale about the
         * pivot, then translation. The pivot is the view centre unless usePivot is set.
         */
        private void applyMatrix(final Matrix t, final View view)
        {
            final float viewWidth = view.getWidth();
            final float viewHeight = view.getHeight();
            final float px = usePivot ? pivotX : viewWidth / 2;
            final float py = usePivot ? pivotY : viewHeight / 2;

            final float rX = rotationX;
            final float rY = rotationY;
            final float rZ = rotation;
            // The camera is used only when some rotation is non-zero; its getMatrix copies the
            // rotation into t.
            if (rX != 0 || rY != 0 || rZ != 0)
            {
                Camera camera = this.camera;
                // save/restore keep the shared camera's own state unchanged between calls.
                camera.save();
                camera.rotateX(rX);
                camera.rotateY(rY);
                camera.rotateZ(-rZ);
                camera.getMatrix(t);
                camera.restore();
                // The camera rotates about the origin. Shifting by the pivot before and back after
                // makes the pivot the centre of rotation.
                t.preTranslate(-px, -py);
                t.postTranslate(px, py);
            }

            final float sX = scaleX;
            final float sY = scaleY;
            if (sX != 1f || sY != 1f)
            {
                t.postScale(sX, sY);
                // postScale scales about the origin, and this shift moves the pivot back. E.g.
                // width 100, pivot 50, scale 2: the pivot maps to 100, and sPx = -(50/100) × (200
                // - 100) = -50 returns it to 50.
                final float sPx = -(px / viewWidth) * ((sX * viewWidth) - viewWidth);
                final float sPy = -(py / viewHeight) * ((sY * viewHeight) - viewHeight);
                t.postTranslate(sPx, sPy);
            }

            // Translation is applied last, so it is neither scaled nor rotated.
            t.postTranslate(translationX, translationY);
        }

        public float getAlpha()
        {
            return alpha;
        }

        /**
         * Equal values are skipped. Outside a batch the new alpha is written straight to the view
         * if it still exists. During a batch the property is flagged and the view queued; a
         * collected view is not queued, but the cached value still changes.
         */
        public void setAlpha(float alpha)
        {
            if (this.alpha != alpha)
            {
                this.alpha = alpha;

                if(isBatching())
                {
                    dirtyFlags |= ALPHA;
                    final View view = viewRef.get();
                    if(view != null)
                    {
                        if (!pendingViews.containsKey(view))
                        {
                            pendingViews.put(view, this);
                        }
                    }
                }
                else
                {
                    final View view = viewRef.get();
                    if (view != null)
                    {
                        ViewHelper.setAlpha(view, this.alpha);
                    }
                }
            }
        }

        /**
         * When the proxy runs as an Animation on the view, this applies the cached alpha and the
         * combined matrix. If the view has been collected, t is left untouched.
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t)
        {
            final View view = viewRef.get();
            if (view != null)
            {
                t.setAlpha(alpha);
                applyMatrix(t.getMatrix(), view);
            }
        }

        /**
         * Returns the cached value only, never reading the view.
         */
        public float getScaleX()
        {
            return scaleX;
        }

        public float getTranslationX()
        {
            return translationX;
        }

        public float getTranslationY()
        {
            return translationY;
        }

        /**
         * Same skip, queue or write pattern as setAlpha, for scale X.
         */
        public void setScaleX(float scaleX)
        {
            if (this.scaleX != scaleX)
            {
                this.scaleX = scaleX;

                if(isBatching())
                {
                    dirtyFlags |= SCALE_X;
                    final View view = viewRef.get();
                    if(view != null)
                    {
                        if (!pendingViews.containsKey(view))
                        {
                            pendingViews.put(view, this);
                        }
                    }
                }
                else
                {
                    View view = viewRef.get();
                    if (view != null)
                    {
                        ViewHelper.setScaleX(view, scaleX);
                    }
                }
            }
        }

        /**
         * Same pattern as setAlpha, for scale Y.
         */
        public void setScaleY(float scaleY)
        {
            if (this.scaleY != scaleY)
            {
                this.scaleY = scaleY;

                if(isBatching())
                {
                    dirtyFlags |= SCALE_Y;
                    final View view = viewRef.get();
                    if(view != null)
                    {
                        if (!pendingViews.containsKey(view))
                        {
                            pendingViews.put(view, this);
                        }
                    }
                }
                else
                {
                    View view = viewRef.get();
                    if (view != null)
                    {
                        ViewHelper.setScaleY(view, scaleY);
                    }
                }
            }
        }

        /**
         * Same pattern as setAlpha, for translation X; setX also ends here.
         */
        public void setTranslationX(float translationX)
        {
            if (this.translationX != translationX)
            {
                this.translationX = translationX;

                if(isBatching())
                {
                    dirtyFlags |= TRANSLATION_X;
                    final View view = viewRef.get();
                    if(view != null)
                    {
                        if (!pendingViews.containsKey(view))
                        {
                            pendingViews.put(view, this);
                        }
                    }
                }
                else
                {
                    View view = viewRef.get();
                    if (view != null)
                    {
                        ViewHelper.setTranslationX(view, translationX);
                    }
                }
            }
        }

        /**
         * Same pattern as setAlpha, for translation Y; setY also ends here.
         */
        public void setTranslationY(float translationY)
        {
            if (this.translationY != translationY)
            {
                this.translationY = translationY;

                if(isBatching())
                {
                    dirtyFlags |= TRANSLATION_Y;
                    final View view = viewRef.get();
                    if(view != null)
                    {
                        if (!pendingViews.containsKey(view))
                        {
                            pendingViews.put(view, this);
                        }
                    }
                }
                else
                {
                    View view = viewRef.get();
                    if (view != null)
                    {
                        ViewHelper.setTranslationY(view, translationY);
                    }
                }
            }
        }

        /**
         * E.g. left 40 and x 100 give translation 60. The left edge is read now, so a later layout
         * change moves the resulting position. A collected view makes this a no-op.
         */
        public void setX(float x) {
            final View view = viewRef.get();
            if (view != null) {
                setTranslationX(x - view.getLeft());
            }
        }

        /**
         * Same as setX, using the top edge.
         */
        public void setY(float y) {
            final View view = viewRef.get();
            if (view != null) {
                setTranslationY(y - view.getTop());
            }
        }
        /**
         * Same pattern as setAlpha, for rotation in degrees.
         */
        public void setRotation(float rotation)
        {
            if (this.rotation != rotation)
            {
                this.rotation = rotation;

                if(isBatching())
                {
                    dirtyFlags |= ROTATION;
                    final View view = viewRef.get();
                    if(view != null)
                    {
                        if (!pendingViews.containsKey(view))
                        {
                            pendingViews.put(view, this);
                        }
                    }
                }
                else
                {
                    View view = viewRef.get();
                    if (view != null)
                    {
                        ViewHelper.setRotation(view, rotation);
                    }
                }
            }
        }

        /**
         * Writes only the flagged properties through the view's own setters. If the view has been
         * collected, nothing is written and the flags stay set.
         */
        void applyPending()
        {
            final View view = viewRef.get();
            if(view != null)
            {
                if((dirtyFlags & ALPHA) != 0)
                {
                    view.setAlpha(alpha);
                }
                if((dirtyFlags & PIVOT_X) != 0)
                {
                    view.setPivotX(pivotX);
                }
                if((dirtyFlags & PIVOT_Y) != 0)
                {
                    view.setPivotY(pivotY);
                }
                if((dirtyFlags & SCALE_X) != 0)
                {
                    view.setScaleX(scaleX);
                }
                if((dirtyFlags & SCALE_Y) != 0)
                {
                    view.setScaleY(scaleY);
                }
                if((dirtyFlags & TRANSLATION_X) != 0)
                {
                    view.setTranslationX(translationX);
                }
                if((dirtyFlags & TRANSLATION_Y) != 0)
                {
                    view.setTranslationY(translationY);
                }
                if((dirtyFlags & ROTATION) != 0)
                {
                    view.setRotation(rotation);
                }
                if((dirtyFlags & ROTATION_X) != 0)
                {
                    view.setRotationX(rotationX);
                }
                if((dirtyFlags & ROTATION_Y) != 0)
                {
                    view.setRotationY(rotationY);
                }
                // Clearing the flags makes the next batch write only what it changes.
                dirtyFlags = 0;
            }
        }
    }
}
