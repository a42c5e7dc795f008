/*
 * Hosts the sticker image screens in base_container. It opens on the image selection page, with a
 * back arrow and edit and cancel buttons in the header. Edit mode is tracked only by which of
 * those two buttons is visible: toggleEdit reads that state, and setEditMode flips the buttons and
 * notifies editListener.
 */
package com.rendalia.ime.latin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.fragment.AddImgFragment;
import com.rendalia.ime.latin.fragment.SeleteImgFragment;
import com.rendalia.ui.activity.BaseFragmentActivity;

import unnamed.ExpressionFileInfo;

public class MyStickerActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView editButton;
    private TextView cancelButton;
    private View editRoot;
    private View backArrow;
    /**
     * Notified on entering and leaving edit mode. Calls to it are skipped while it is null.
     */
    private EditModeListener editListener;

    @Override
    protected int getLayoutId() {
        return R.layout.emoji_collect_manager_view;
    }

    public void showSelectImage() {
        setEditVisible(true);
        replaceFragment(new SeleteImgFragment());
    }

    /**
     * Unlike showSelectImage, this leaves the visibility of the edit controls unchanged.
     */
    public void addImage(ExpressionFileInfo dir) {
        AddImgFragment fragment = new AddImgFragment();
        fragment.setImageDir(dir);
        replaceFragment(fragment);
    }

    /**
     * Always makes the edit controls visible. In edit mode only cancel shows; otherwise only edit
     * shows.
     */
    public void setEditMode(boolean isEdit) {
        if (editRoot != null) {
            editRoot.setVisibility(View.VISIBLE);
            if (editButton != null) editButton.setVisibility(isEdit ? View.GONE : View.VISIBLE);
            if (cancelButton != null) cancelButton.setVisibility(isEdit ? View.VISIBLE : View.GONE);
            if (isEdit) {
                if (editListener != null) editListener.enterEditMode();
            } else {
                if (editListener != null) editListener.exitEditMode();
            }
        }
    }

    // true while the edit button is shown, i.e. the next toggle enters edit mode
    private boolean isEditing() {
        return (editRoot == null || editRoot.getVisibility() != View.GONE)
                && editButton != null && editButton.getVisibility() == View.VISIBLE;
    }

    private void initViews() {
        editButton = (TextView) findViewById(R.id.edit_btn);
        cancelButton = (TextView) findViewById(R.id.cancel_btn);
        editRoot = findViewById(R.id.right_edit_root);
        backArrow = findViewById(R.id.back_arrow);

        editButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        backArrow.setOnClickListener(this);
        // The screen starts with the edit controls hidden.
        setEditVisible(true);
    }

    /**
     * Passing true sets editRoot to GONE, and passing false sets it to VISIBLE.
     */
    public void setEditVisible(boolean visible) {
        if (editRoot != null) {
            editRoot.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Example: with edit shown, isEditing returns true, so edit mode starts and cancel appears.
     * The next tap finds edit hidden, gets false, and leaves edit mode.
     */
    private void toggleEdit() {
        setEditMode(isEditing());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // initViews must run first so the buttons and their listeners exist before the first
        // fragment is placed.
        showSelectImage();
    }

    @Override
    public int getContainerId() {
        return R.id.base_container;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_arrow:
                onBackPressed();
                break;
            case R.id.edit_btn:
            case R.id.cancel_btn:
                toggleEdit();
                break;
        }
    }

    public static interface EditModeListener {
        public void enterEditMode();

        public void exitEditMode();
    }
}
