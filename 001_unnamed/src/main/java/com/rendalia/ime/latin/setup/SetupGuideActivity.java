/*
 * Walks the user through two setup steps for this keyboard: enabling it in the system input
 * settings, then choosing it as the default from the input method picker. The enable button opens
 * settings and starts a handler poll. The poll re-launches this activity once the keyboard is
 * enabled, bringing the guide back to the front. Each time the window regains focus,
 * updateButtonStates re-reads both states, restyles the buttons, pulses the button for the pending
 * step and logs newly completed steps. Once both steps are done it opens the main screen and
 * finishes. Losing focus stops the pulses, and resuming or destroying the activity cancels the
 * poll.
 */
package com.rendalia.ime.latin.setup;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.activity.MainActivity;
import com.rendalia.ui.activity.BaseActivity;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import org.slf4j.LoggerFactory;

import unnamed.AnimationUtil;
import unnamed.BroadcastUtils;
import unnamed.StatsTracker;
import unnamed.InputMethodUtils;
import unnamed.ServerUrls;
import unnamed.StringUtils;

public final class SetupGuideActivity extends BaseActivity {
    static final org.slf4j.Logger logger = LoggerFactory.getLogger("SetupGuideActivity");

    /**
     * Last observed states, kept so the enabled and activated events are logged only on a
     * false-to-true change; onCreate seeds them so a step already done at creation is not logged.
     */
    private boolean wasEnabled = false;
    private boolean wasActivated = false;

    private ImageView backgroundImage;
    private Button enableButton;
    private Button activateButton;
    private TextView agreementText;
    private InputMethodManager inputMethodManager;

    /**
     * Created without a looper argument, so it is bound to the thread that builds the activity,
     * and the poll runs on the UI thread.
     */
    final Handler handler = new Handler();

    // Polls until the input method is enabled, then restarts this activity
    final Runnable enableCheckTask = new Runnable() {
        @Override
        public void run() {
            if (InputMethodUtils.isInputMethodEnabled(SetupGuideActivity.this, inputMethodManager)) {
                // The task does not repost itself on this branch, which ends the poll loop.
                restartSelf();
            } else {
                logger.debug("EnableCheckTask posted");
                // Rechecks every 200 ms for as long as the keyboard stays disabled and the guide
                // is not resumed or destroyed.
                handler.postDelayed(enableCheckTask, 200);
            }
        }
    };

    private void scheduleEnableCheck() {
        // Removing any pending copy first keeps at most one poll queued, so repeated taps do not
        // start parallel loops.
        handler.removeCallbacks(enableCheckTask);
        handler.postDelayed(enableCheckTask, 0);
    }

    private void cancelEnableCheck() {
        handler.removeCallbacks(enableCheckTask);
    }

    private void onEnableClicked() {
        // Does nothing once the keyboard is already enabled.
        if (!InputMethodUtils.isInputMethodEnabled(this, inputMethodManager)) {
            try {
                Intent i = new Intent();
                i.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                startActivity(i);
            } catch (ActivityNotFoundException e) {
            }
            // Runs even when the settings screen could not be opened, so the hint and the poll
            // still start.
            scheduleEnableCheck();
            BroadcastUtils.showMessage(this, R.string.lbl_guide_hint_select);
            StatsTracker.featureEvents.logClickImeEnable();
        }
    }

    private void onActivateClicked() {
        // Only acts in the middle state, enabled but not yet default; before enabling, tapping
        // this button does nothing.
        if (InputMethodUtils.isInputMethodEnabled(this, inputMethodManager)
                && !InputMethodUtils.isDefaultInputMethod(this, inputMethodManager)) {
            inputMethodManager.showInputMethodPicker();
            BroadcastUtils.showMessage(this, R.string.lbl_guide_hint_select);
            StatsTracker.featureEvents.logClickImeActivate();
        }
    }

    private void onAgreementClicked() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ServerUrls.USER_AGREEMENT_URL)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logged whether or not the viewer could be started, because any exception from
        // startActivity is caught above.
        StatsTracker.featureEvents.logClickUserAgreement();
    }

    private void updateButtonStates() {
        boolean enabled = InputMethodUtils.isInputMethodEnabled(this, inputMethodManager);
        enableButton.setBackgroundResource(enabled ? R.drawable.btn_guide_1_enabled : R.drawable.btn_guide_1);
        enableButton.setTextColor(getResources().getColor(enabled ? R.color.guide_btn_enabled : R.color.white));
        boolean activated = InputMethodUtils.isDefaultInputMethod(this, inputMethodManager);
        // The second step is shown grey until the first is done, whatever the default state
        // reports.
        if (!enabled) {
            activateButton.setBackgroundResource(R.drawable.btn_guide_2_gray);
            activateButton.setTextColor(getResources().getColor(R.color.guide_btn_gray));
        } else {
            activateButton.setBackgroundResource(activated ? R.drawable.btn_guide_2_enabled : R.drawable.btn_guide_2);
            activateButton.setTextColor(getResources().getColor(activated ? R.color.guide_btn_enabled : R.color.white));
        }
        // With the seeded values, a step that becomes true between two focus gains is logged
        // exactly once.
        if (!wasEnabled && enabled) {
            StatsTracker.featureEvents.logImeEnabled();
        }
        if (!wasActivated && activated) {
            StatsTracker.featureEvents.logImeActivated();
        }
        wasEnabled = enabled;
        wasActivated = activated;

        // When both steps are done, the main screen opens and the guide finishes; the animation
        // code below still runs on the finishing instance.
        if (enabled && activated) {
            MainActivity.start(this);
            finish();
        }

        // Pulses only the button for the pending step. The null check stops a second animator
        // starting on each focus gain. A finished step has its pulse cancelled and is eased back
        // to normal size over 400 ms.
        if (!enabled) {
            if (enableAnimator == null) {
                enableAnimator = createPulseAnimator(enableButton);
            }
        } else {
            AnimationUtil.cancelAnimator(enableAnimator);
            enableAnimator = null;
            AnimationUtil.animateScaleTo(400, 1f, enableButton).start();
        }

        if (enabled && !activated) {
            if (activateAnimator == null) {
                activateAnimator = createPulseAnimator(activateButton);
            }
        } else {
            AnimationUtil.cancelAnimator(activateAnimator);
            activateAnimator = null;
            AnimationUtil.animateScaleTo(400, 1f, activateButton).start();
        }
    }

    /**
     * A null value means that button is not pulsing; stopPulsing and updateButtonStates null these
     * fields after cancelling.
     */
    Animator enableAnimator = null;
    Animator activateAnimator = null;

    /**
     * Scales the view 1 to 1.04 and back over 1800 ms. With 1000 repeats it plays 1001 times,
     * about 1001 × 1.8 s ≈ 30 minutes, unless it is cancelled first.
     */
    Animator createPulseAnimator(View view) {
        ValueAnimator animator = AnimationUtil.animateScaleValues(1800, new float[] {1f, 1.04f, 1f}, view);
        animator.setRepeatCount(1000);
        animator.start();
        return animator;
    }

    /**
     * Called by the poll so the guide returns to the foreground after the user enables the
     * keyboard in settings. CLEAR_TOP with SINGLE_TOP lets an instance already at the top of its
     * task be reused instead of stacking a new one.
     */
    void restartSelf() {
        logger.info("restartSelf");
        Intent intent = new Intent(this, SetupGuideActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(intent);
    }

    /**
     * Clears both animator fields, so the next focus gain builds fresh pulses for whichever step
     * is then pending.
     */
    void stopPulsing() {
        AnimationUtil.cancelAnimator(enableAnimator);
        enableAnimator = null;
        AnimationUtil.cancelAnimator(activateAnimator);
        activateAnimator = null;
        AnimationUtil.animateScaleTo(400, 1f, enableButton, activateButton).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFeatureEnabled(false);
        setContentView(R.layout.activity_setup_guide);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        backgroundImage = (ImageView) findViewById(R.id.img_bg);
        enableButton = (Button) findViewById(R.id.btn_enable);
        activateButton = (Button) findViewById(R.id.btn_activate);
        agreementText = (TextView) findViewById(R.id.txt_user_agreement);
        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEnableClicked();
            }
        });
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActivateClicked();
            }
        });

        // Strips the link markup from the agreement string and underlines and bolds its link text.
        // For "Read the <a href=x>Terms</a>", before is "Read the " and highlight is "Terms",
        // which gives a span from 9 to 14.
        String rawStr = getString(R.string.lbl_guide_txt_user_agreement);
        String before = StringUtils.valueOf((Object) StringUtils.substringBefore(rawStr, "<a"));
        String highlight = StringUtils.valueOf((Object) StringUtils.substringBetween(rawStr, ">", "</"));
        SpannableStringBuilder sb = new SpannableStringBuilder(before + highlight);
        int start = before.length();
        int end = start + highlight.length();
        sb.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(sb);
        // The whole text view is clickable, not just the highlighted span.
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAgreementClicked();
            }
        });
        // Zooms the background from 1 to 1.2 over 4000 ms, slowing toward the end, once per
        // creation.
        Animator anim = AnimationUtil.animateScale((long) 4 * 1000, 1f, 1.2f, backgroundImage);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
        StatsTracker.featureEvents.logSetupGuideActivityCreate();
        wasEnabled = InputMethodUtils.isInputMethodEnabled(this, inputMethodManager);
        wasActivated = InputMethodUtils.isDefaultInputMethod(this, inputMethodManager);
        // Styles the buttons at once; if both steps are already done, this opens the main screen
        // and finishes during onCreate.
        updateButtonStates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the poll so no task is left posted against a destroyed activity.
        cancelEnableCheck();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return from the settings screen the poll is no longer needed; the state refresh comes
        // from the focus callback.
        cancelEnableCheck();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The input method picker takes window focus without pausing the activity, so refreshing
        // on focus gain picks up a default chosen in the picker.
        if (hasFocus) {
            updateButtonStates();
        } else {
            stopPulsing();
        }
    }

}
