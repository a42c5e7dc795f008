/*
 * Lets the user pick a custom skin color by dragging on a ColorPlateView or by pressing a button
 * that picks one of the 29 colors at random. Each pick is previewed at once: the arrow is rotated
 * to the color's sector, the preview circle is tinted, and the pick is made the current skin in
 * SkinManager. Confirming saves the pick with addSelectedCustomSkin and clears notConfirmed;
 * otherwise onPause restores the skin that was current when the screen opened. initState must run
 * before initViews, because initViews already changes the current skin and the original must be
 * captured first.
 */
package com.rendalia.ime.latin.activity;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.view.ColorPlateView;
import com.rendalia.ui.activity.BaseActivity;

import java.util.List;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.ColorPickerTracker;
import unnamed.SkinManager;
import unnamed.SkinPackage;
import unnamed.StatsTracker;

public class CustomSkinActivity extends BaseActivity implements View.OnClickListener, ColorPlateView.DragCallback {
    private static final Logger log = LoggerFactory.getLogger("CustomSkinActivity");

    /**
     * true while no color is confirmed; the original skin is restored on pause
     */
    private boolean notConfirmed = false;

    /**
     * the selected color
     */
    private int selectedColor;

    /**
     * The skin entry corresponding to the selected color
     */
    private SkinPackage selectedColorEntry;

    /**
     * Skin that was current before any preview; restored on pause unless a color was confirmed.
     */
    private SkinPackage originalColorEntry;
    /**
     * rotated to point at the selected color
     */
    private View arrowContainer;
    /**
     * which is set the selected color
     */
    private ImageView selectedPreview;
    private ColorPlateView colorPlate;
    private Button batchButton;
    private Button confirmButton;
    private View backArrow;

    private List<Integer> colorList;
    private Random random;

    /**
     * The plate is split into 29 equal sectors of about 12.41 degrees each. Indexes 0–28 go into
     * getCustomSkins.
     */
    private static final int COLOR_NUM = 29;
    /**
     * Full turn of the plate, used to convert between an index and its sector angle.
     */
    private static final float TOTAL_ANGLE = 360.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_skin);
        initState();
        initViews();
    }

    private void initViews() {
        backArrow = findViewById(R.id.back_arrow);
        backArrow.setOnClickListener(this);
        colorPlate = (ColorPlateView) findViewById(R.id.color_plate);
        colorPlate.setDragCallback(this);
        arrowContainer = findViewById(R.id.color_plate_arrow_container);

        selectedPreview = (ImageView) findViewById(R.id.color_selected);

        batchButton = (Button) findViewById(R.id.change_batch_btn);
        batchButton.setOnClickListener(this);

        confirmButton = (Button) findViewById(R.id.change_confirm_btn);
        confirmButton.setOnClickListener(this);

        SkinPackage curr = SkinManager.getInstance().getCurrentSkin();
        int skinPosition = 0;
        // The stored custom-skin position is used only when the current skin has type 1; otherwise
        // the first color is preselected.
        if (curr != null && curr.type == 1) {
            skinPosition = SkinManager.getInstance().getSkinPosition(1);
        }
        selectColor(skinPosition);
    }

    private void selectColor(int index) {

        // Start angle of the sector; e.g. index 3 gives 3 × 360 / 29 ≈ 37.24 degrees.
        float angle = index * TOTAL_ANGLE / COLOR_NUM;
        arrowContainer.setRotation(angle);
        // Index must be in 0–28 to match the list of custom skins.
        selectedColorEntry = SkinManager.getCustomSkins().get(index);
        selectedColor = selectedColorEntry.menuBarBkColor;
        ((GradientDrawable) selectedPreview.getBackground()).setColor(selectedColor);
        // Previewing changes the live skin right away, which is why onPause may have to undo it.
        SkinManager.getInstance().setCurrentSkin(selectedColorEntry);
        StatsTracker.featureEvents.logSkinPreview(selectedColorEntry != null ? selectedColorEntry.type : -1, selectedColorEntry != null ? selectedColorEntry.id : "");
    }

    private void initState() {
        random = new Random();

        colorList = SkinManager.getInstance().getSkinIndexes();
        selectedColorEntry = null;
        originalColorEntry = SkinManager.getInstance().getCurrentSkin();
        notConfirmed = true;
    }

    private void selectColorByAngle(double angle) {

        arrowContainer.setRotation((float) angle);
        // Truncation picks the sector holding the angle; e.g. 100 degrees gives 100 / 360 × 29 ≈
        // 8.06, so index 8, and an angle in [0, 360) maps to 0–28.
        selectedColorEntry = SkinManager.getCustomSkins().get((int) (angle / TOTAL_ANGLE * COLOR_NUM));
        selectedColor = selectedColorEntry.menuBarBkColor;
        ((GradientDrawable) selectedPreview.getBackground()).setColor(selectedColor);
        SkinManager.getInstance().setCurrentSkin(selectedColorEntry);
        StatsTracker.featureEvents.logSkinPreview(selectedColorEntry != null ? selectedColorEntry.type : -1, selectedColorEntry != null ? selectedColorEntry.id : "");
    }

    @Override
    public void onAngleChanged(double angle) {
        // The tracker is told of every drag change before the preview is updated.
        ColorPickerTracker.onColorChanged();
        selectColorByAngle(angle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_arrow:
                // Keeps the restore path, so leaving by the back arrow reverts the previewed skin
                // in onPause.
                notConfirmed = true;
                ColorPickerTracker.onCancel();
                finish();
                break;
            case R.id.change_batch_btn:
                StatsTracker.logChangeBatch();
                // nextInt(COLOR_NUM) yields 0–28, a valid index for selectColor.
                selectColor(random.nextInt(COLOR_NUM));
                ColorPickerTracker.onColorChanged();
                break;
            case R.id.change_confirm_btn:
                // Cleared before finish, so the following onPause logs the applied skin instead of
                // restoring the original.
                notConfirmed = false;
                StatsTracker.logCustomSkinSelected(selectedColorEntry.name);
                StatsTracker.logCustomSkinUsed(selectedColorEntry.name);
                log.debug("mSelectColor : " + selectedColor);
                SkinManager.getInstance().addSelectedCustomSkin(selectedColorEntry);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, not only on finish, so leaving the screen without confirming also
        // reverts the preview.
        if (notConfirmed) {
            SkinManager.getInstance().setCurrentSkin(originalColorEntry);
        } else {
            StatsTracker.featureEvents.logSkinApply(selectedColorEntry != null ? selectedColorEntry.type : -1, selectedColorEntry != null ? selectedColorEntry.id : "");
        }
    }
}
