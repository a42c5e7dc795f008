package unnamed;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * A key of a keyboard layout: what it types (code, more keys on long press), how it is labelled and
 * where it sits. x/width are its touch area; drawX/drawWidth leave the horizontal gap out.
 */
public class KeyboardKey {
    /** Names of the layout's flags="a|b" values; bit i is FLAG_NAMES[i]. */
    static final String[] FLAG_NAMES = {"alignLabelLeft", "alignCenter", "scaleTextSize", "hintLeft", "hintTop",
            "hintBottom", "iconBottom", "stretchBackground", "keepBackgroundAspectRatio", "alignHintToLabelBaseline",
            "hideText", "fitLabel"};
    private static final int[] PRESSED = {android.R.attr.state_pressed}, NORMAL = {};

    private final int code;
    private final String label, subLabel;
    private final String[] moreKeys;
    private final int iconId, flags;
    private final KeyVisualAttribute visualAttributes;
    /** Shrinks the label's text size until it fits the key (fitLabel). */
    public final boolean fitLabelToWidth;
    // a sticky key that is on (shift of a shifted keyboard)
    final boolean on;
    private int x, y, width, height, drawX, drawWidth;
    private boolean pressed;
    private Object effect;

    KeyboardKey(int code, String label, String subLabel, String[] moreKeys, int iconId, int flags,
                KeyVisualAttribute visualAttributes, boolean on) {
        this.code = code;
        this.label = label;
        this.subLabel = subLabel;
        this.moreKeys = moreKeys;
        this.iconId = iconId;
        this.flags = flags;
        this.visualAttributes = visualAttributes;
        this.fitLabelToWidth = has(11);
        this.on = on;
    }

    void place(int x, int y, int width, int height, int horizontalGap) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        drawX = x + horizontalGap / 2;
        drawWidth = width - horizontalGap;
    }

    private boolean has(int flag) {
        return (flags & (1 << flag)) != 0;
    }

    public int getCode() {
        return code;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getDrawX() {
        return drawX;
    }

    public int getDrawWidth() {
        return drawWidth;
    }

    public String getLabel() {
        return label;
    }

    public String getSubLabel() {
        return subLabel;
    }

    public String[] getMoreKeys() {
        return moreKeys;
    }

    public KeyVisualAttribute getVisualAttributes() {
        return visualAttributes;
    }

    /** The first more key, shown in the corner. */
    public String getHintLabel() {
        return moreKeys == null ? null : moreKeys[0];
    }

    public Drawable getIcon(Resources iconsSet, int alpha) {
        if (iconId == 0) {
            return null;
        }
        Drawable icon = iconsSet.getDrawable(iconId).mutate();
        icon.setAlpha(alpha);
        return icon;
    }

    public int getIconId(Resources iconsSet, int alpha) {
        return iconId;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    /** Set by the keyboard view while it highlights the key; drawn by its drawKeyExtra. */
    public void setEffect(Object effect) {
        this.effect = effect;
    }

    public Object getEffect() {
        return effect;
    }

    public boolean hasEffect() {
        return effect != null;
    }

    /** The pressed or sticky background when the key is so, the normal one otherwise. */
    public Drawable selectBackgroundDrawable(Drawable normal, Drawable pressedBackground, Drawable sticky) {
        Drawable d = pressed ? pressedBackground : on ? sticky : normal;
        d.setState(pressed ? PRESSED : NORMAL);
        return d;
    }

    public int selectTextColor(DrawParams p) {
        return on ? p.activatedTextColor : p.textColor;
    }

    public Typeface selectTypeface(DrawParams p) {
        return p.typeface;
    }

    public int selectTextSize(DrawParams p) {
        return label != null && label.codePointCount(0, label.length()) == 1 ? p.textSize : p.labelSize;
    }

    public int selectHintTextSize(DrawParams p) {
        return p.hintLabelSize;
    }

    public int selectSubLabelTextSize(DrawParams p) {
        return p.hintLabelSize;
    }

    public int selectHintTextColor(DrawParams p) {
        String hint = getHintLabel();
        return hint != null && Character.isLetter(hint.codePointAt(0)) ? p.hintLetterColor : p.hintLabelColor;
    }

    /** A key that types nothing and only fills room. */
    public boolean isSpacer() {
        return code == 0 && label == null && iconId == 0;
    }

    public boolean isTextVisible() {
        return !has(10);
    }

    public boolean isAlignLabelLeft() {
        return has(0);
    }

    public boolean isAlignCenter() {
        return has(1);
    }

    public boolean needsLabelScaling() {
        return label != null && label.length() > 1;
    }

    public boolean scalesLabelTextSize() {
        return has(2);
    }

    public boolean isHintAlignedLeft() {
        return has(3);
    }

    public boolean isHintAtTop() {
        return has(4);
    }

    public boolean isHintAtBottom() {
        return has(5);
    }

    public boolean isIconAtBottom() {
        return has(6);
    }

    public boolean stretchesBackground() {
        return has(7);
    }

    /** viewFlags: the view's Keyboard_Key keyFlags (0x1 keep aspect ratio, 0x2 hint on baseline). */
    public boolean keepsBackgroundAspect(int viewFlags) {
        return (viewFlags & 0x1) != 0 || has(8);
    }

    public boolean alignsHintToLabelBaseline(int viewFlags) {
        return (viewFlags & 0x2) != 0 || has(9);
    }

    /** Distance in x from the key's touch area (0 inside it). */
    int distanceX(int px) {
        return px < x ? x - px : px >= x + width ? px - (x + width - 1) : 0;
    }
}
