/*
 * Shows one-time coachmark guides for the sticker screens. Each schedule method checks a boolean
 * in the "guide" preferences and, if the guide was never completed, posts a guide runnable on the
 * main thread after 500 ms. That runnable inflates a panel and calls addGuidePanel,
 * bindDismissOnTouch and bindClickAction, while its layout runnable uses the static positioning
 * helpers and the start*Animation methods. A guide is marked shown only when its panel or hint is
 * tapped, which also removes the panel and unregisters its layout listener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.rendalia.ime.MainApp;
import com.nineoldandroids.animation.ValueAnimator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuideManager implements AnalyticsTracker2 {

    static final String KEY_SHOW_GUIDE_STICKER_MAKE = "show_guide_sticker_make";
    static final String KEY_SHOW_GUIDE_STICKER_PUT_FACE = "show_guide_sticker_put_face";
    static final String KEY_SHOW_GUIDE_STICKER_GET_MORE = "show_guide_sticker_get_more";

    /**
     * Delay in milliseconds applied to every scheduled guide runnable.
     */
    static final long GUIDE_DELAY = 500;
    /**
     * Name of the private preferences file that holds the per-guide shown flags.
     */
    static final String PREF = "guide";

    Context context;

    static final Logger LOG = LoggerFactory.getLogger("GuideMgr");
    /**
     * Bound to the main looper so posted guide runnables run on the UI thread and can touch views.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /** The make-sticker guide waiting to show. */
    Runnable makeStickerGuide;

    /**
     * Only isFinishing is checked; a null activity would throw, and the guide runnables catch and
     * log that.
     */
    static boolean isActivityAlive(Activity activity) {
        return !activity.isFinishing();
    }

    /**
     * Coordinates come from getLocationInWindow, so all positioning helpers compare views in the
     * same window space.
     */
    static Point getViewPosition(View view) {
        int[] position = new int[2];
        view.getLocationInWindow(position);
        return new Point(position[0], position[1]);
    }

    public static GuideManager getInstance() {
        MainApp app = MainApp.getInstance();
        return app.getComponent(GuideManager.class);
    }

    /**
     * Detaches the panel and unregisters its layout listener; without the second step the listener
     * would keep firing on every layout of parent. The listener must be removed from the same
     * parent it was added to in addGuidePanel.
     */
    void removeGuidePanel(ViewGroup parent, ViewGroup panel, View anchor,
            ViewTreeObserver.OnGlobalLayoutListener listener) {
        try {
            DisplayUtils.removeFromParent(panel);
            // removeOnGlobalLayoutListener exists from API 16; older releases only have the
            // deprecated removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                parent.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
            } else {
                parent.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
            }
        } catch (Throwable ignored) {
            LOG.warn("removePanelFromParent: ", ignored);
        }
    }

    /**
     * Missing keys read as false, so every guide is pending on a fresh install.
     */
    boolean isGuideShown(String key) {
        return getGuidePrefs().getBoolean(key, false);
    }

    void markGuideShown(String key) {
        SharedPreferences.Editor edit = getGuidePrefs().edit();
        edit.putBoolean(key, true);
        // commit writes synchronously, so the flag is stored before the panel is removed; its
        // boolean result is ignored.
        edit.commit();
    }

    /**
     * Moves the hint image onto the anchor. X is the anchor's window X; Y is the anchor's window Y
     * minus the panel's, which puts it in the panel's vertical coordinates. Example: an anchor at
     * y=1200 in a panel at y=75 gives image Y 1125. A null image or anchor leaves everything
     * unchanged.
     */
    static void alignToAnchor(View guideLayout, View guideImage,
            View anchorView) {
        if (guideImage == null)
            return;
        if (anchorView == null)
            return;
        Point layoutPos = getViewPosition(guideLayout);
        Point buttonPos = getViewPosition(anchorView);
        AnimationUtil.setX(guideImage, buttonPos.x);
        AnimationUtil.setY(guideImage, buttonPos.y - layoutPos.y);
    }

    /**
     * Places the text so its right edge ends spacing px left of the anchor and its centre lines up
     * with the anchor's centre. Example: anchor at (900, 1200) in a panel at y=75, anchor height
     * 120, text 300x60, spacing 24 gives X 576 and Y 30+1125=1155. Odd height differences are
     * rounded toward zero by integer division.
     */
    static void alignLeftOfAnchor(View guideLayout, View guideText,
            View anchorView, int spacing) {
        if (guideText == null)
            return;
        if (anchorView == null)
            return;
        Point layoutPos = getViewPosition(guideLayout);
        Point buttonPos = getViewPosition(anchorView);

        int textLeft = buttonPos.x - guideText.getWidth() - spacing;
        AnimationUtil.setX(guideText, textLeft);

        int textTop = (anchorView.getHeight() - guideText.getHeight()) / 2
                + buttonPos.y - layoutPos.y;
        AnimationUtil.setY(guideText, textTop);
    }

    /**
     * Puts the text's left edge movex px right of the anchor's and its bottom moveY px above the
     * anchor's top, in panel coordinates. Example: anchor at (500, 1200), panel at y=75, text
     * height 60, movex 60, moveY 12 gives X 560 and Y 1125-60-12=1053.
     */
    static void placeAboveAnchorOffset(View guideLayout, View guideText,
            View anchor, int movex, int moveY) {
        if (guideText == null)
            return;
        if (anchor == null)
            return;

        Point layoutPos = getViewPosition(guideLayout);
        Point anchorPos = getViewPosition(anchor);

        int textLeft = anchorPos.x + movex;
        AnimationUtil.setX(guideText, textLeft);

        int textTop = anchorPos.y - layoutPos.y - guideText.getHeight() - moveY;
        AnimationUtil.setY(guideText, textTop);
    }

    /**
     * Centres guide horizontally over the anchor, with spacing px between the guide's bottom and
     * the anchor's top. Example: an anchor at x=400 that is 200 wide and a guide 120 wide give X
     * 440.
     */
    static void placeAboveAnchorCentered(View guideLayout, View guide,
            View anchor, int spacing) {
        if (guide == null)
            return;
        if (anchor == null)
            return;

        Point layoutXY = getViewPosition(guideLayout);
        Point anchorXY = getViewPosition(anchor);

        int textLeft = anchorXY.x + (anchor.getWidth() - guide.getWidth()) / 2;
        AnimationUtil.setX(guide, textLeft);
        int textTop = anchorXY.y - layoutXY.y - guide.getHeight() - spacing;
        AnimationUtil.setY(guide, textTop);
    }

    /**
     * context must be set through init before any guide is scheduled.
     */
    SharedPreferences getGuidePrefs() {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    /**
     * Makes the views visible and fades their alpha to 1 over 400 ms; the guide runnables set them
     * to alpha 0 first, so this is their entrance.
     */
    void showViews(View... views) {
        AnimationUtil.setVisibility(View.VISIBLE, views);
        AnimationUtil.animateAlphaTo(400, 1f, views)
                .start();
    }

    /**
     * Oscillates translationX from its value at call time to 4dp right and back over 1500 ms,
     * repeated 10 more times (11 cycles, about 16.5 s), eased in and out. Because the start value
     * is read at call time, the motion centres on wherever the view was just placed. Returns the
     * started animator so the caller can cancel it, or null for a null view.
     */
    ValueAnimator startPulseAnimation(View view) {
        if (view == null)
            return null;

        float pulseDpToPx = DisplayUtils.dpToPx(context, 4f);
        float currentTransX = AnimationUtil.getTranslationX(view);

        ValueAnimator animator = AnimationUtil.animateTranslationXValues(1500,
                new float[] {
                        currentTransX,
                        currentTransX + pulseDpToPx,
                        currentTransX
                }, view);
        animator.setRepeatCount(10);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
        return animator;
    }

    /**
     * Same timing as startPulseAnimation but on translationY: the view dips 4dp down and returns.
     */
    ValueAnimator startBounceAnimation(final View view) {
        if (view == null)
            return null;

        float bounceDpToPx = DisplayUtils.dpToPx(context, 4f);
        float currentTransY = AnimationUtil.getTranslationY(view);

        ValueAnimator animator = AnimationUtil.animateTranslationYValues(1500,
                new float[] {
                        currentTransY,
                        currentTransY + bounceDpToPx,
                        currentTransY
                }, view);
        animator.setRepeatCount(10);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
        return animator;
    }

    /**
     * Runs the same translationY motion as startBounceAnimation; no scale property is animated.
     */
    ValueAnimator startScaleAnimation(View view) {
        if (view == null)
            return null;

        float bounceDpToPx = DisplayUtils.dpToPx(context, 4f);
        float currentTransY = AnimationUtil.getTranslationY(view);

        ValueAnimator animator = AnimationUtil.animateTranslationYValues(1500,
                new float[] {
                        currentTransY,
                        currentTransY + bounceDpToPx,
                        currentTransY
                }, view);
        animator.setRepeatCount(10);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
        return animator;
    }

    /**
     * Returns at once after the put-face guide has been completed. Unlike
     * scheduleMakeStickerGuide, a pending runnable is not cancelled, so each call within
     * GUIDE_DELAY posts its own runnable.
     */
    public void schedulePutFaceGuide(final Activity activity) {
        if (isGuideShown(KEY_SHOW_GUIDE_STICKER_PUT_FACE))
            return;
        handler.postDelayed(
                new PutFaceGuideRunnable(this, activity),
                GUIDE_DELAY);
    }

    /**
     * Same flow for the get-more guide; clickListener runs when the user taps the guide icon.
     */
    public void scheduleGetMoreGuide(final Activity activity,
            final View.OnClickListener clickListener) {
        if (isGuideShown(KEY_SHOW_GUIDE_STICKER_GET_MORE))
            return;
        handler.postDelayed(
                new GetMoreGuideRunnable(this, activity, clickListener),
                GUIDE_DELAY);
    }

    public void scheduleMakeStickerGuide(final Activity activity,
            final View.OnClickListener clickListener) {
        if (isGuideShown(KEY_SHOW_GUIDE_STICKER_MAKE))
            return;
        // a guide still waiting is replaced, so one shows
        handler.removeCallbacks(makeStickerGuide);
        // Keeping this reference is what lets the next call's removeCallbacks find and cancel this
        // runnable.
        makeStickerGuide = new MakeStickerGuideRunnable(this, activity, clickListener);
        handler.postDelayed(
                makeStickerGuide,
                GUIDE_DELAY);

    }

	@Override
	public void init(Context context) {
		this.context = context;
	}

    /**
     * A tap anywhere on the panel dismisses it. The flag is marked first so the guide never
     * returns, then the panel and its layout listener are removed and a dismiss event is logged
     * for the matching key.
     */
    void bindDismissOnTouch(final ViewGroup parent, final ViewGroup panel,
            final View anchor, final String key,
            final ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                markGuideShown(key);
                removeGuidePanel(parent, panel, anchor, layoutListener);
                if (KEY_SHOW_GUIDE_STICKER_MAKE.equals(key))
                    StatsTracker.featureEvents.logGuideStickerMakeDismiss();
                if (KEY_SHOW_GUIDE_STICKER_PUT_FACE.equals(key))
                    StatsTracker.featureEvents.logGuideStickerPutFaceDismiss();
                if (KEY_SHOW_GUIDE_STICKER_GET_MORE.equals(key))
                    StatsTracker.featureEvents.logGuideStickerGetMoreDismiss();
            }
        });
    }

    /**
     * Wires the hint view so a tap completes the guide and then runs the caller's action. With a
     * null clickListener nothing is bound, and only the panel tap dismisses. Setting a click
     * listener makes the hint consume its own taps, so the panel's dismiss handler does not also
     * run for them.
     */
    void bindClickAction(final ViewGroup parent, final ViewGroup panel,
            final View anchor, final String key,
            View clickedView,
            final View.OnClickListener clickListener,
            final ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
        if (clickListener == null)
            return;
        clickedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marking and removal happen before clickListener.onClick, so the guide is gone
                // even if the caller's action throws or opens another screen.
                markGuideShown(key);
                removeGuidePanel(parent, panel, anchor, layoutListener);
                clickListener.onClick(view);
                if (KEY_SHOW_GUIDE_STICKER_MAKE.equals(key))
                    StatsTracker.featureEvents.logGuideStickerMakeClick();
                if (KEY_SHOW_GUIDE_STICKER_PUT_FACE.equals(key))
                    StatsTracker.featureEvents.logGuideStickerPutFaceClick();
                if (KEY_SHOW_GUIDE_STICKER_GET_MORE.equals(key))
                    StatsTracker.featureEvents.logGuideStickerGetMoreClick();
            }
        });
    }

    /**
     * Attaches the panel to parent, registers the layout listener that positions its hints, then
     * logs a show event. Failures are caught and logged, so the caller goes on to bind handlers
     * even if the panel was not added.
     */
    void addGuidePanel(ViewGroup parent, ViewGroup panel, View anchor,
            String key,
            ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
        try {
            parent.addView(panel);
            parent.getViewTreeObserver().addOnGlobalLayoutListener(
                    layoutListener);
            if (KEY_SHOW_GUIDE_STICKER_MAKE.equals(key))
                StatsTracker.featureEvents.logGuideStickerMakeShow();
            if (KEY_SHOW_GUIDE_STICKER_PUT_FACE.equals(key))
                StatsTracker.featureEvents.logGuideStickerPutFaceShow();
            if (KEY_SHOW_GUIDE_STICKER_GET_MORE.equals(key))
                StatsTracker.featureEvents.logGuideStickerGetMoreShow();
        } catch (Throwable ignored) {
            LOG.warn("addPanelToParent: ", ignored);
        }
    }
}
