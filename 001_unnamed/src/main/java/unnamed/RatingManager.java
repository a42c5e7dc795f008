/*
 * Prompts the user to rate the app. countAppOpen counts opens until the user has rated, and on the
 * 3rd and 8th open calls showRatingIfNeeded, which either opens the market directly or adds a
 * full-screen rating panel to the WindowManager. The static panelView tracks the panel in the
 * window and each removal path clears it. While the panel is up, a close-system-dialogs receiver
 * dismisses it on the Home or Recents key. Rate sets the rated flag and opens the market; cancel
 * slides the panel off screen with a shake and then removes it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.rendalia.ime.latin.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RatingManager {

    static final Logger LOG = LoggerFactory.getLogger("RatingMgr");



    /**
     * Opens are counted only before the "common._has_rating" flag is set. Example: when the stored
     * count goes from 2 to 3, the prompt is attempted; from 4 to 7 nothing happens; at 8 it is
     * attempted again; after that the count keeps growing without prompting. Only the rate button
     * sets the flag, so cancelling leaves counting on.
     */
    public static void countAppOpen(Context context) {
        if(!PreferenceUtils.getBoolean("common._has_rating", false)){
            int count = PreferenceUtils.getInt("common.open_times",0);
            count ++;
            PreferenceUtils.putInt("common.open_times", count);
            if(count == 3 || count == 8) {
                showRatingIfNeeded(context);
            }
        }
    }
    /**
     * Set once showRatingPanel's panel is added and cleared by each removal path; while it is set,
     * showRatingIfNeeded adds no second panel.
     */
    private static View panelView = null;

    /**
     * Null views are ignored. The receiver is unregistered only when the view still has a parent,
     * so a repeated call for an already removed view does nothing. Errors from the window manager
     * are logged.
     */
    static void removeFromWindow(Context context, View view) {
        if (view != null) {
            try {

                view.clearAnimation();
                if (view.getParent() != null) {
                    // The application context's WindowManager is used, the same one the panel was
                    // added through.
                    WindowManager windowManager = (WindowManager) context.getApplicationContext()
                            .getSystemService(Context.WINDOW_SERVICE);
                    windowManager.removeView(view);
                    AppUtils.unregisterReceiver(context, closeDialogReceiver);
                }

            } catch (Exception e) {
                LOG.warn("removeFromWM:", e);
            }
        }
    }

    /**
     * Dismisses the rating panel when the system closes dialogs because Home or Recents was
     * pressed; other reasons are ignored.
     */
    private static BroadcastReceiver closeDialogReceiver=new BroadcastReceiver() {

        String SYSTEM_REASON = "reason";

        String SYSTEM_HOME_KEY = "homekey";

        String SYSTEM_RECENT_APPS = "recentapps";


        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {

                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY) ||TextUtils.equals(reason, SYSTEM_RECENT_APPS)) {
                    dismissRating(context);
                }
            }
        }

    };

    /**
     * True from the moment the panel is added until a removal path clears it.
     */
    public static boolean isRatingShowing() {
        return panelView != null;
    }

    /**
     * Builds rotation keyframes: each shake adds 0, +3, 0, -3, and a final 0 makes the view end
     * upright. Example: 2 shakes give the 9 values 0,3,0,-3,0,3,0,-3,0; 5 shakes give 21. Zero
     * shakes yield the single value 0.
     */
    static float[] createShakeKeyframes(int shakes) {
        float[] keyframes = new float[4 * shakes + 1];
        for (int i = 0; i < shakes; ++i) {
            int base = 4 * i;
            keyframes[base + 0] = 0.0f;
            keyframes[base + 1] = +3.0f;
            keyframes[base + 2] = 0.0f;
            keyframes[base + 3] = -3.0f;
        }
        keyframes[keyframes.length - 1] = 0.0f;
        return keyframes;
   }

    /**
     * Does nothing while a panel is showing. Depending on MarketUtils.isMarketInstalled, it either
     * goes straight to the market or shows the in-app panel; exceptions are logged.
     */
    public static void showRatingIfNeeded(Context context) {
        try {
            if (panelView == null) {
                boolean marketInstalled = MarketUtils.isMarketInstalled(context.getApplicationContext());
                if (!marketInstalled) {
                    openRatingMarket(context);
                } else {
                    showRatingPanel(context);
                }
            }
        } catch (Exception e) {
           LOG.warn("checkShowRating", e);
        }
    }

    /**
     * Only the "V6" market version opens the market without the package name; "V5" and any other
     * value, including null, pass the package name.
     */
    public static void openRatingMarket(Context context) {
        String marketVersion = MarketUtils.getMarketVersion();
        String pkgName = context.getPackageName();
        if ("V5".equals(marketVersion)) {
            MarketUtils.openMarket(context, pkgName);
        }  else if ("V6".equals(marketVersion)) {
            MarketUtils.openMarket(context);
        } else {
            MarketUtils.openMarket(context, pkgName);
        }
    }

    @SuppressLint("InflateParams")
    static void showRatingPanel(final Context context) {
        View panel = null;
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            panel = inflater.inflate(R.layout.layout_rating, null);
        } catch (Exception ignored) {
            // Inflation errors, including running out of memory, abandon the prompt silently.
            return;
        } catch (OutOfMemoryError oom) {
            return;
        }

        final View wnd = panel;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // FLAG_NOT_FOCUSABLE leaves key input with the window underneath, and the layout flags let
        // the panel extend over the screen decorations.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        params.x = 0;
        params.y = 0;

        try {
            WindowManager windowManager = (WindowManager) context.getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(panel, params);
            // panelView and the receiver are set only after addView succeeds, so a failed add
            // leaves no state behind.
            panelView = panel;
            AppUtils.registerReceiver(context, closeDialogReceiver, new IntentFilter(
                    Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } catch (Exception ignored) {
            return;
        }

        View rootView = wnd.findViewById(R.id.panel_root);
        // The full screen height is used as the hidden offset, so the panel sits entirely above
        // the screen before and after animating.
        int height = DisplayUtils.getScreenHeight(context);

        // Moves the panel from rest to one screen height above; it runs only when the cancel
        // button starts slideInAnimator.
        ValueAnimator slideOutAnimator = AnimationUtil.animateTranslationY(
                1500L,
                0.0f, -height,
                rootView);

        // The panel is removed once it has slid out of the screen.
        slideOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeFromWindow(context, wnd);
                // Clears panelView only if it still refers to this panel, so a newer panel shown
                // in the meantime stays tracked.
                if (panelView == wnd) {
                    panelView = null;
                }
            }
        });

        final AnimatorSet slideInAnimator = AnimationUtil.playTogether(slideOutAnimator,
                AnimationUtil.animateRotationValues(
                        1500L,
                        createShakeKeyframes(5),
                        rootView));
        // DecelerateInterpolator(2) applies to the whole set, so both the slide and the shake slow
        // down sharply toward the end.
        slideInAnimator.setInterpolator(new DecelerateInterpolator(2));

        View cancelButton = wnd.findViewById(R.id.negativeButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Ignoring taps while the exit runs keeps repeated taps from restarting it
                    // midway.
                    if (!AnimationUtil.isAnimatorRunning(slideInAnimator)) {
                        slideInAnimator.start();
                    }
                } catch (Exception ignored) {
                    LOG.warn("negativeButton", ignored);
                }
            }
        });
        View favoriteButton = wnd.findViewById(R.id.positiveButton);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The flag is saved first, so countAppOpen stops counting even if opening the
                    // market fails.
                    PreferenceUtils.putBoolean("common._has_rating", true);
                    removeFromWindow(context, wnd);
                    if (panelView == wnd) {
                        panelView = null;
                    }

                    openRatingMarket(context);
                } catch (Exception ignored) {
                    LOG.warn("positiveButton", ignored);
                }
            }
        });

        // The panel starts one screen height up, so the entrance slides it into view.
        AnimationUtil.setTranslationY(rootView, -height);

        final View star1 = rootView.findViewById(R.id.imgStar1);
        final View star2 = rootView.findViewById(R.id.imgStar2);
        final View star3 = rootView.findViewById(R.id.imgStar3);
        final View star4 = rootView.findViewById(R.id.imgStar4);
        final View star5 = rootView.findViewById(R.id.imgStar5);

        final int starId1 = R.drawable.star1;
        final int starId2 = R.drawable.star2;
        final int starId3 = R.drawable.star3;
        final int starId4 = R.drawable.star4;
        final int starId5 = R.drawable.star5;

        final View[] stars = new View[] { star1, star2, star3, star4, star5, };
        final int[] starIds = new int[] { starId1, starId2, starId3, starId4, starId5 };

        // The entrance reads the current translation, just set to -height, and slides it to 0
        // while shaking for 1500 ms.
        AnimatorSet panelAnimator = AnimationUtil.playTogether(
                AnimationUtil.animateTranslationY(
                        1500L,
                        AnimationUtil.getTranslationY(rootView), 0.0f,
                        rootView),
                AnimationUtil.animateRotationValues(
                        1500L,
                        createShakeKeyframes(5),
                        rootView));
        panelAnimator.setInterpolator(new DecelerateInterpolator(2));

        final AnimatorSet[] starAnimators = new AnimatorSet[stars.length];
        // Star i waits i*200 ms, swaps in its lit drawable when the wait ends, then scales from 1
        // to 1.5 and back to 1 over 400 ms. Example: the fifth star (i=4) changes at 800 ms and
        // finishes at 1200 ms after the stars start.
        for (int i = 0; i < stars.length; ++i) {
            final View star = stars[i];
            final int starRes = starIds[i];
            ValueAnimator delayAnimator = AnimationUtil.createAnimator(i * 200);
            ValueAnimator scaleAnimator = AnimationUtil.animateScaleValues(
                    400L,
                    new float[] {
                            1.0f,
                            1.5f,
                            1.0f
                    },
                    star);
            delayAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The cast requires each star view in the layout to be an ImageView.
                    ImageView starImage = (ImageView) star;
                    starImage.setImageResource(starRes);
                }
            });
            starAnimators[i] = AnimationUtil.playSequentially(delayAnimator, scaleAnimator);
        }

        AnimatorSet starsPartAnimator = AnimationUtil.playTogether(starAnimators);
        // The stars begin only after the 1500 ms entrance finishes, so the whole sequence lasts
        // 2700 ms.
        AnimatorSet wholeAnimator = AnimationUtil.playSequentially(panelAnimator, starsPartAnimator);
        wholeAnimator.start();

    }

	/**
	 * Used by the receiver and by outside callers. With no panel showing, removeFromWindow ignores
	 * the null view and this call only resets panelView.
	 */
	public static void dismissRating(Context context) {
		try {
			removeFromWindow(context, panelView);
			panelView = null;
		} catch (Exception ignored) {
            LOG.warn("close", ignored);
		}
	}
}
