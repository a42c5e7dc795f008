/*
 * Gives the app's plain activities helpers to show or hide the soft keyboard and the action bar.
 * It also holds two protected switches, both on by default, that are changed through their
 * setters.
 */
package com.rendalia.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.view.WindowManager;

/**
 * Base of the app's plain screens: switches for the soft keyboard, the title bar and the action bar.
 */
public class BaseActivity extends Activity {

    protected boolean featureEnabled = true;
    protected boolean defaultStyleEnabled = true;

    public void setFeatureEnabled(boolean enabled) {
        featureEnabled = enabled;
    }

    public void setDefaultStyleEnabled(boolean enabled) {
        defaultStyleEnabled = enabled;
    }

    public void setKeyboardEnabled(boolean enabled) {
        // Unspecified leaves the keyboard to the system's default choice; always-hidden keeps it
        // closed when the window takes focus.
        getWindow().setSoftInputMode(enabled ? WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
                : WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void setTitleBarVisible(boolean visible) {
        // getActionBar is null when the theme has no action bar, and in that case both action bar
        // helpers do nothing.
        ActionBar bar = getActionBar();
        if (bar != null) {
            if (visible) {
                bar.show();
            } else {
                bar.hide();
            }
        }
    }

    public void setupActionBar(boolean showHome) {
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(showHome);
        }
    }
}
