/*
 * Shows a static about screen whose title, app name and version text (read through AppUtils) are
 * filled in once at creation, and whose back layout closes the activity.
 */
package com.rendalia.ime.latin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendalia.ime.latin.R;
import com.rendalia.ui.activity.BaseActivity;

import unnamed.AppUtils;

public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Must follow setContentView, because every findViewById call in initViews needs the
        // inflated layout.
        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.txt_title)).setText(getString(R.string.lbl_about_us));
        ((LinearLayout) findViewById(R.id.layout_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_app_name)).setText(getString(R.string.lbl_app_name));
        ((TextView) findViewById(R.id.tv_app_version)).setText(AppUtils.getVersionName(this));
    }
}
