/*
 * Hosts SpellCheckerSettingsFragment in the layout given by getLayoutId, with a back arrow that
 * routes to onBackPressed.
 */
package com.rendalia.ime.latin.activity;

import android.os.Bundle;
import android.view.View;

import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.fragment.SpellCheckerSettingsFragment;
import com.rendalia.ui.activity.BaseFragmentActivity;

public class SpellCheckSettingActivity extends BaseFragmentActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_spellcheck_setting;
    }

    public void showSettingsFragment() {
        replaceFragment(new SpellCheckerSettingsFragment());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The on-screen back arrow behaves exactly like the system back key.
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A new fragment is placed on every onCreate, including recreation after a configuration
        // change.
        showSettingsFragment();
    }
}
