/*
 * Acts as a pass-through launcher with no layout of its own. At creation it checks whether this
 * input method is both enabled and the default; if so it opens the main screen, otherwise it logs
 * the event and launches the setup guide. It finishes itself on its first resume, so it does not
 * stay behind in the back stack.
 */
package com.rendalia.ime.latin.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.rendalia.ime.latin.activity.MainActivity;
import com.rendalia.ui.activity.BaseActivity;

import unnamed.StatsTracker;
import unnamed.InputMethodUtils;

public final class SetupActivity extends BaseActivity {

    private void startSetupGuide() {
        Intent intent = new Intent();
        intent.setClass(SetupActivity.this, SetupGuideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void openMainActivity() {
        MainActivity.start(SetupActivity.this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFeatureEnabled(false);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean enabled = InputMethodUtils.isInputMethodEnabled(this, imm);
        boolean activated = InputMethodUtils.isDefaultInputMethod(this, imm);
        StatsTracker.featureEvents.logSetupActivityCreate();
        // Both checks must pass, so an input method that is enabled but not the default still goes
        // to the guide.
        if (enabled && activated) {
            openMainActivity();
        } else {
            StatsTracker.featureEvents.logBeforeSetupGuideActivity();
            startSetupGuide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        finish();
    }

}
