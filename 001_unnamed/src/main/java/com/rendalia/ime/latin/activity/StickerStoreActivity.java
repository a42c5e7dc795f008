/*
 * Hosts the sticker store, with only one of two fragments in fragment_container at a time: a
 * browsing fragment and an editing fragment. Edit switches to the editing fragment and Cancel
 * switches back, and their visibilities are swapped so only one of the two buttons shows. onCreate
 * must bind views first, because showStoreMode uses editButton and fragmentManager.
 */
package com.rendalia.ime.latin.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.fragment.StickerStoreEditFragment;
import com.rendalia.ime.latin.fragment.StickerStoreFragment;
import com.rendalia.ui.activity.BaseActivity;

public class StickerStoreActivity extends BaseActivity implements View.OnClickListener {

    private View backButton;
    private View cancelButton;
    private View editButton;
    private FragmentManager fragmentManager;

    private void bindViews() {
        backButton = findViewById(R.id.back);
        editButton = findViewById(R.id.edit);
        cancelButton = findViewById(R.id.cancel);
        fragmentManager = getFragmentManager();
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void showEditMode() {
        editButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace keeps a single fragment in the container, and each switch builds a new fragment
        // from an empty Bundle; no back-stack entry is added.
        fragmentTransaction.replace(R.id.fragment_container, StickerStoreEditFragment.newInstance(new Bundle()));
        fragmentTransaction.commit();
    }

    private void showStoreMode() {
        editButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, StickerStoreFragment.newInstance(new Bundle()));
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.edit:
                showEditMode();
                break;
            case R.id.cancel:
                showStoreMode();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_store);
        bindViews();
        showStoreMode();
    }
}
