/*
 * Base for AppCompat activities, holding a swipe-back switch that starts on and is changed through
 * its setter.
 */
package com.rendalia.ui.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's AppCompat screens.
 */
public class BaseAppCompatActivity extends AppCompatActivity {

    protected boolean swipeBackEnabled = true;

    public void setSwipeBackEnabled(boolean enabled) {
        swipeBackEnabled = enabled;
    }
}
