/*
 * Draws a keyboard layout onto an Android View: row backgrounds, the gap strips between rows, and
 * each key's background, label, hint, sub-label and icon, with colors taken from the current skin.
 * Callers pass a Keyboard to setKeyboard, which seeds the shared DrawParams, applies the skin and
 * schedules a full redraw. After that, invalidateKey and invalidateAllKeys record stale state in
 * invalidatedKeys and needsFullRedraw. onDraw reads that state: with hardware acceleration it
 * draws everything straight to the canvas, otherwise it redraws only stale keys into an offscreen
 * ARGB bitmap and copies that bitmap to the screen. While the view is attached and not frozen, a
 * broadcast receiver reapplies the skin whenever a skin-change action arrives.
 */
package com.rendalia.ime.keyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.rendalia.ime.latin.InputView;
import com.rendalia.ime.latin.R;

import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.KeyboardKey;
import unnamed.Keyboard;
import unnamed.DrawParams;
import unnamed.KeyboardRow;
import unnamed.KeyVisualAttribute;
import unnamed.LanguageManager;
import unnamed.ImageResources;
import unnamed.SkinManager;
import unnamed.LanguagePackageRecord;
import unnamed.SkinPackage;
import unnamed.AppUtils;
import unnamed.TextFitter;
import unnamed.TextMeasure;
import unnamed.DimenUtil;

/**
 * Subclasses can override drawKeyExtra, drawKeyContent and drawLanguageSwitchKey, and setTheme
 * gives a MoreKeysKeyboardView a pressed-only background when that view asks for it.
 */
public class KeyboardView extends View {

    private final static Logger logger = LoggerFactory.getLogger("KeyboardView");
    /**
     * Default for shadowRadius when the style gives none; any radius not above zero makes the text
     * paths call clearShadowLayer instead of setShadowLayer.
     */
    private final static float KET_TEXT_SHADOW_RADIUS_DISABLED = -1.0f;
    /**
     * Share of the key's drawing width a label may fill when the key asks for label scaling; at
     * width 100 a label may span 90 pixels before it is shrunk.
     */
    private final static float MAX_LABEL_RATIO = 0.90f;

    /** エリプシス(...) */
    private final String ellipsis = "...";
    /**
     * Style flags read from the key attributes and passed to keepsBackgroundAspect and
     * alignsHintToLabelBaseline, so they steer background sizing and hint placement for every key.
     */
    private final int keyIconFlags;

    /**
     * Base drawing parameters, seeded by setKeyboard and recolored by setTheme; drawKey derives
     * the per-key parameters from them using the current row height and each key's visual
     * attributes.
     */
    protected final DrawParams drawParams = new DrawParams();
    /**
     * Read from the style (0 if unset) and only exposed through getVerticalCorrection; the drawing
     * code here does not read it.
     */
    private final float verticalCorrection;
    /**
     * Overwritten by every drawKey call as defaultRowHeight minus verticalGap, for example 64 - 4
     * = 60, so it holds the value for the keyboard drawn last.
     */
    protected int rowHeight;
    /**
     * Key attributes resolved from the view's style; setKeyboard applies them to drawParams before
     * the keyboard's own attributes.
     */
    private final KeyVisualAttribute keyVisualAttribute;

    /**
     * Set by invalidateAllKeys and cleared at the end of drawKeyboard. While it is true,
     * invalidateKey ignores single keys because the whole view will be redrawn anyway.
     */
    private boolean needsFullRedraw;
    /**
     * Keys waiting for a partial redraw. Because this is a set, a key invalidated twice before a
     * frame is drawn once. It is emptied after each drawKeyboard.
     */
    private final HashSet<KeyboardKey> invalidatedKeys = new HashSet<>();
    /** キーボードレイアウト */
    private Keyboard keyboard;

    /**
     * Reused to build each stale key's rectangle before it is merged into clipRegion, so no
     * allocation happens per frame.
     */
    private final Rect dirtyRect = new Rect();
    /**
     * Area the software path clips to: the whole view on a full redraw, otherwise the union of the
     * stale key rectangles.
     */
    private final Region clipRegion = new Region();
    /**
     * All read once in the constructor from the view style: the space icon width factor, hint and
     * sub-label paddings, bottom padding for bottom hints, icon paddings and the text shadow
     * radius.
     */
    private final float shadowRadius, spaceWidthScale, hintPaddingX, subLabelPadding, bottomPadding, iconPadding, iconRightPadding;
    /**
     * Draws into the offscreen bitmap on the software path. onDraw binds it to buffer only after
     * updateBuffer creates a new bitmap, and releaseBuffer unbinds it.
     */
    private final Canvas bufferCanvas = new Canvas();
    /**
     * One paint shared by every key draw. drawKeyContent changes its size, color, alignment and
     * shadow per key, so each step sets what it needs before drawing.
     */
    private final Paint keyPaint = new Paint();
    /**
     * Filled by getFontMetrics when a hint is placed at the top of the key.
     */
    private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    private final Rect rowRect = new Rect();
    // キーボード の 罫線DrawParamsパラメータ
    private final Rect dividerRect = new Rect();
    /**
     * Paint for row backgrounds and the gap strips between rows; its color is reset before each
     * rectangle.
     */
    private final Paint dividerPaint = new Paint();
    private final String styleName;

    /**
     * When true, attach and detach skip registering and unregistering the skin receiver, and
     * setKeyboard skips reapplying the current skin.
     */
    public boolean frozen = false;

    /** 背景用Bitmap */
    private Bitmap buffer;

    /** キー背景用Drawable */
    private Drawable keyBackground;
    /** キー押下中の背景用Drawable */
    private Drawable pressedKeyBackground;
    /**
     * Falls back to keyBackground in the constructor when the style gives none; setTheme replaces
     * it with a skin color.
     */
    private Drawable stickyKeyBackground;
    /**
     * Null until setTheme runs. While it is null, keys with code 10 use keyBackground like every
     * other key.
     */
    private Drawable enterKeyBackground;
    /**
     * Starts as the skin that is current at construction, so drawKeyboard has colors even before
     * setTheme is called.
     */
    private SkinPackage theme = SkinManager.getInstance().getCurrentSkin();

    /**
     * Icon tint colors, all zero until setTheme copies them from the skin; drawKeyContent passes
     * them to ImageResources when recoloring icons.
     */
    private int keyIconColor = 0;
    private int deleteIconColor = 0;
    private int actionIconColor = 0;
    private int enterIconColor = 0;

    /** キーボードキーの背景用余白 */
    private final Rect padding = new Rect();

    /**
     * Uses the keyboardViewStyle theme attribute as the default style.
     */
    public KeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.keyboardViewStyle);
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);

        // テーマ用Attributeを適用
        final TypedArray themeAttr = context.obtainStyledAttributes(attrs, R.styleable.KeyboardView, defStyleRes, R.style.KeyboardView);
        // Styleable entries are read by index. The first must resolve to a drawable because its
        // padding is copied into the padding field on the next step; drawKeyBackground later grows
        // stretched backgrounds by that padding.
        keyBackground = themeAttr.getDrawable(0);
        // キー背景用のパディングを設定
        keyBackground.getPadding(padding);

        // キー押下中の背景用Drawableを設定
        Drawable pressedKeyBackground = themeAttr.getDrawable(1);
        // A missing pressed background falls back to the normal one, so selectBackgroundDrawable
        // gets a non-null candidate.
        if (pressedKeyBackground == null) {
            pressedKeyBackground = keyBackground;
        }
        this.pressedKeyBackground = pressedKeyBackground;

        Drawable stickyKeyBackground = themeAttr.getDrawable(2);
        if (stickyKeyBackground == null) {
            stickyKeyBackground = keyBackground;
        }
        this.stickyKeyBackground = stickyKeyBackground;

        // Defaults to 1.0, so a style without this value stretches the space icon to the full key
        // width.
        spaceWidthScale = themeAttr.getFloat(3, 1.0f);
        hintPaddingX = themeAttr.getDimension(4, 0);

        subLabelPadding = themeAttr.getDimension(9, 0);
        bottomPadding = themeAttr.getDimension(10, 0);
        styleName = themeAttr.getString(5);

        // キーボードアイコンの余白
        iconPadding = themeAttr.getDimension(6, 0);
        iconRightPadding = themeAttr.getDimension(7, 0);
        // ShadowEffect適用時の半径。負の値の場合、ShadowEffectは無効。
        shadowRadius = themeAttr.getFloat(8, KET_TEXT_SHADOW_RADIUS_DISABLED);
        verticalCorrection = themeAttr.getDimension(14, 0);
        // Released before the second TypedArray is obtained; every value needed from it has
        // already been copied into fields.
        themeAttr.recycle();

        // キーテーマ用Attributeを適用
        final TypedArray keyAttr = context.obtainStyledAttributes(attrs, R.styleable.Keyboard_Key, defStyleRes, R.style.KeyboardView);
        // The second lookup uses the key styleable against the same style, so keyIconFlags and
        // keyVisualAttribute come from key-level attributes.
        keyIconFlags = keyAttr.getInt(11, 0);
        keyVisualAttribute = KeyVisualAttribute.fromTypedArray(keyAttr);
        keyAttr.recycle();

        // キー描画用Paintのアンチエイリアスを有効にする
        keyPaint.setAntiAlias(true);
    }

    /**
     * キーボードを描画する
     *
     * @param canvas 描画に使用するCanvas
     */
    private void drawKeyboard(Canvas canvas) {
        // Nothing is drawn until setKeyboard has been called. Pending invalidations stay queued
        // because the clearing at the end is skipped.
        if (keyboard == null) {
            return;
        }

        // ビューの幅と高さを取得する
        final int width = getWidth(),
                height = getHeight();
        final Paint paint = keyPaint;
        final SkinPackage theme = this.theme;
        // Row colors are read from the skin on each frame, so a new skin takes effect on the next
        // draw without further setup.
        final int cacheBackgroundColor = theme.keyboardBkColor;
        final int cacheOddLineBkColor = theme.keyboardBkColor;
        final int cacheEvenLineBkColor = theme.keyboardBkColor;
        final int cacheLineColor = theme.keyboardGapColor;
        // Height of the gap strip drawn between consecutive rows.
        final int lineHeight = keyboard.verticalGap;
        // キーボードビュー全体の再描画時
        boolean isFullDraw = (needsFullRedraw || invalidatedKeys.isEmpty());
        // An empty stale set also means a full draw, which covers frames not requested through
        // invalidateKey. Hardware canvases always get the full region because the partial clip is
        // applied only on the software path.
        final boolean isHardwareAccelerated = canvas.isHardwareAccelerated();

        if (isFullDraw || isHardwareAccelerated) {
            // ビュー全体の描画範囲をセットする
            clipRegion.set(0, 0, width, height);
        } else {
            // 再描画が必要なボタンのみ限定リージョンをセットする
            clipRegion.setEmpty();
            final Region clipRegion = this.clipRegion;
            final Rect dirtyRect = this.dirtyRect;

            // 再描画するキーをを再描画範囲の限定リージョンとして追加する
            for (KeyboardKey keyboardKey : invalidatedKeys) {
                // キーボードにキーが含まれる場合のみ再描画する
                if (keyboard.hasKey(keyboardKey)) {
                    // Key coordinates are relative to the keyboard, so view padding is added; a
                    // key at x 100 with left padding 8 starts at 108. Keys the current keyboard
                    // does not contain are skipped.
                    int x = keyboardKey.getX() + getPaddingLeft();
                    int y = keyboardKey.getY() + getPaddingTop();
                    dirtyRect.set(x, y, x + keyboardKey.getWidth(), y + keyboardKey.getHeight());
                    clipRegion.union(dirtyRect);
                }
            }
        }
        if (!isHardwareAccelerated) {
            // 設定済みのリージョンで透過処理を行う
            canvas.clipRegion(clipRegion, Region.Op.REPLACE);
            // REPLACE discards any earlier clip. CLEAR then wipes only the clipped area to
            // transparent, so unchanged keys already in the bitmap survive.
            canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);

            // 背景Drawableが存在すれば描画する
            Drawable background = getBackground();
            if (background != null) {
                background.draw(canvas);
            }
        }
        canvas.drawColor(cacheBackgroundColor);

        // キーボード の 罫線DrawParamsパラメータをセット
        int lineY = 0;
        // Rows are stacked from y 0. Each row rectangle loses the gap height at its bottom, except
        // the last row, and the gap strip is drawn there in cacheLineColor. With rows of 60 and a
        // gap of 4, row 0 fills 0 to 56, the gap fills 56 to 60, and row 1 starts at 60.
        if (keyboard.rowLayout != null && keyboard.rowLayout.rows != null) {
            List<KeyboardRow> KRList = keyboard.rowLayout.rows;
            for (int i = 0; i < KRList.size(); i++) {
                KeyboardRow row = KRList.get(i);
                rowRect.set(0, lineY, width, row.getRowHeight() + lineY);
                lineY += row.getRowHeight();
                if (i == KRList.size() - 1) {
                    rowRect.bottom -= 0;
                } else {
                    rowRect.bottom -= lineHeight;
                }
                // 0,2,4行目
                if (i % 2 == 0) {
                    dividerPaint.setColor(cacheEvenLineBkColor);
                } else {
                    dividerPaint.setColor(cacheOddLineBkColor);
                }
                canvas.drawRect(rowRect, dividerPaint);

                // The last row has no gap strip below it.
                if (i == KRList.size() - 1) {
                    continue;
                }
                // 罫線を設定
                dividerRect.set(rowRect);
                dividerRect.top = dividerRect.bottom;
                dividerRect.bottom += lineHeight;
                dividerPaint.setColor(cacheLineColor);
                canvas.drawRect(dividerRect, dividerPaint);
            }
        }
        // Must mirror the clip choice above: a full clip draws every key, and a partial clip draws
        // only queued keys that still belong to the keyboard.
        if (isFullDraw || isHardwareAccelerated) {
            // キーボードの全キーを再描画する
            for (KeyboardKey keyboardKey : keyboard.getKeys()) {
                drawKey(keyboardKey, canvas, paint);
            }
        } else {
            // キーボードの限定キーのみ再描画する
            for (KeyboardKey keyboardKey : invalidatedKeys) {
                // キーボードにキーが含まれる場合のみ描画する
                if (keyboard.hasKey(keyboardKey)) {
                    drawKey(keyboardKey, canvas, paint);
                }
            }
        }
        // Clearing here, after drawing, marks the frame as current. The software path of onDraw
        // then reuses the bitmap until the next invalidation.
        invalidatedKeys.clear();
        needsFullRedraw = false;
    }

    /**
     * Draws at the given size with the top-left corner at (x, y) by moving the canvas rather than
     * offsetting bounds, then moves it back so the caller's translation is unchanged.
     */
    protected static void drawDrawableAt(Canvas canvas, Drawable d, int x, int y, int w, int h) {
        final int translateX = x;
        final int translateY = y;
        canvas.translate(translateX, translateY);
        d.setBounds(0, 0, w, h);
        d.draw(canvas);
        canvas.translate(-translateX, -translateY);
    }

    /**
     * Scales the paint's existing alpha by alpha/255 and keeps its RGB. Paint alpha 200 with alpha
     * 128 gives 200 * 128 / 255 = 100 after integer division; with the 255 that drawKey sets, the
     * color's own alpha is kept.
     */
    private static void applyAlpha(Paint paint, int alpha) {
        final int cacheColor = paint.getColor();
        paint.setARGB(paint.getAlpha() * alpha / 255, Color.red(cacheColor), Color.green(cacheColor), Color.blue(cacheColor));
    }

    /**
     * ボタンを描画する
     */
    private void drawKey(KeyboardKey keyboardKey, Canvas canvas, Paint paint) {
        // Moves the canvas to the key's drawing origin, so background and content code work in
        // key-local coordinates; the matching translate at the end restores the canvas.
        final int translateX = keyboardKey.getDrawX() + getPaddingLeft();
        final int translateY = keyboardKey.getY() + getPaddingTop();
        canvas.translate(translateX, translateY);
        // ボタンレイアウトから一行当たりの高さを取得する
        rowHeight = keyboard.defaultRowHeight - keyboard.verticalGap;
        final KeyVisualAttribute keyVisualAttribute = keyboardKey.getVisualAttributes();
        // The row height comes from the keyboard default, not the key's own row, so every key
        // derives from the same height. The alpha forced to 255 next is what applyAlpha and
        // getIcon receive below.
        final DrawParams drawParams = this.drawParams.derive(rowHeight, keyVisualAttribute);

        drawParams.alpha = 255;

        if (!keyboardKey.isSpacer()) {
            // A key with code 10 takes enterKeyBackground once setTheme has set one; other keys
            // take keyBackground. The three candidates are handed to selectBackgroundDrawable,
            // whose result is drawn.
            Drawable background = keyboardKey.selectBackgroundDrawable(
                    keyboardKey.getCode() != 10 || enterKeyBackground == null ? keyBackground : enterKeyBackground,
                    pressedKeyBackground,
                    stickyKeyBackground);
            // ボタンの背景を描画
            drawKeyBackground(keyboardKey, canvas, background);
        } else {
            // Spacer keys are filled with the skin's gap color instead of a key background; a new
            // ColorDrawable is made on each draw.
            drawKeyBackground(keyboardKey, canvas, new ColorDrawable(theme.keyboardGapColor));
        }
        drawKeyContent(keyboardKey, canvas, paint, drawParams);
        canvas.translate(-translateX, -translateY);
    }

    @SuppressWarnings({"NumericCastThatLosesPrecision", "SuspiciousNameCombination"})
    private boolean updateBuffer() {
        // Returns true only when a new bitmap was created, which tells onDraw to rebind
        // bufferCanvas and redraw every key. A zero width or height leaves the existing buffer as
        // it is.
        boolean needsFullRedraw = false;
        final int bufferWidth = getWidth();
        final int bufferHeight = getHeight();
        if (bufferWidth != 0 && bufferHeight != 0) {
            // バッファが生成されていない場合は新しくバッファを作成する
            // 古いバッファのサイズと新しい背景のサイズが違う場合も同様です
            if (buffer == null
                    || buffer.getWidth() != bufferWidth
                    || buffer.getHeight() != bufferHeight) {
                // The old bitmap is released before the new one is allocated, so both are not held
                // at once.
                releaseBuffer();
                buffer = Bitmap.createBitmap(bufferWidth, bufferHeight, Bitmap.Config.ARGB_8888);
                needsFullRedraw = true;
            }
        }
        return needsFullRedraw;
    }

    private void releaseBuffer() {
        // Detaches the bitmap from bufferCanvas before recycling it, so the canvas is not left
        // pointing at a recycled bitmap. A second call only resets the canvas because buffer is
        // already null.
        bufferCanvas.setBitmap(null);
        bufferCanvas.setMatrix(null);
        if (buffer != null) {
            buffer.recycle();
            buffer = null;
        }
    }

    /**
     * ボタン文字列用Paintインスタンスを生成して返します
     * キーが指定されている場合は、キーのPaintパラメータを指定します。
     *
     * @param keyboardKey KeyboardのKeyインスタンスまたはnull
     * @return 生成したPaintオブジェクト
     */
    public Paint createPaint(KeyboardKey keyboardKey) {
        // Returns a fresh Paint, separate from keyPaint. With no key it takes the base drawParams
        // typeface and size; with a key it takes that key's selected color, typeface and size from
        // the same base parameters.
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        if (keyboardKey == null) {
            paint.setTypeface(drawParams.typeface);
            paint.setTextSize(drawParams.textSize);
        } else {
            paint.setColor(keyboardKey.selectTextColor(drawParams));
            paint.setTypeface(keyboardKey.selectTypeface(drawParams));
            paint.setTextSize((float) keyboardKey.selectTextSize(drawParams));
        }
        return paint;
    }

    /**
     * 全キーを無効化し、全キー再描画します
     * その後 onDraw() が要求されます
     */
    public void invalidateAllKeys() {
        // Clearing the stale set and setting the flag make drawKeyboard take the full path;
        // invalidate schedules onDraw.
        invalidatedKeys.clear();
        needsFullRedraw = true;
        invalidate();
    }

    public void invalidateKey(KeyboardKey keyboardKey) {
        // Tracking a key is pointless while a full redraw is pending, and null keys are ignored.
        if (needsFullRedraw || keyboardKey == null) {
            return;
        }
        invalidatedKeys.add(keyboardKey);
        final int x = keyboardKey.getX() + getPaddingLeft();
        final int y = keyboardKey.getY() + getPaddingTop();
        // Only the key's rectangle, shifted by the view padding, is invalidated, which matches the
        // area drawKeyboard clips to.
        invalidate(x, y, x + keyboardKey.getWidth(), y + keyboardKey.getHeight());
    }

    /**
     * KeyboardのKeyインスタンスに従い、ボタンテキストとアイコンを描画します
     *
     * @param keyboardKey Keyインスタンス
     * @param canvas    描画に使うCanvasインスタンス
     * @param paint     描画に使うPaintインスタンス
     * @param params    描画に使うDrawParamsインスタンス
     */
    protected void drawKeyContent(KeyboardKey keyboardKey, Canvas canvas, Paint paint, DrawParams params) {
        // Keys with code -10 are drawn entirely by drawLanguageSwitchKey, which subclasses may
        // override.
        if (keyboardKey != null && keyboardKey.getCode() == -10) {
            drawLanguageSwitchKey(keyboardKey, canvas, paint, params);
            return;
        }

        // キーの位置情報、ラベル、アイコン、ヒントを取得する
        final int areaWidth = keyboardKey.getDrawWidth(),
                areaHeight = keyboardKey.getHeight();
        // Positions are key-local because drawKey has already translated the canvas. centerX moves
        // right for left-aligned labels, and the left-aligned hint reuses that moved value.
        float centerX = areaWidth * 0.5f;
        final float centerY = areaHeight * 0.5f;
        // Fetched with the per-key alpha, but drawn only when the key has no label.
        Drawable icon = keyboardKey.getIcon(keyboard.iconsSet, params.alpha);
        final String label = keyboardKey.getLabel();
        float baseline;

        if (label != null) {
            // ラベルを描画する
            paint.setTypeface(keyboardKey.selectTypeface(params));
            if (keyboardKey.fitLabelToWidth) {
                // For keys flagged fitLabelToWidth, TextFitter computes the size from the label,
                // the key width and the selected size, using the paint for measuring.
                paint.setTextSize(TextFitter.fitTextSize(label, keyboardKey.getWidth(), keyboardKey.selectTextSize(params), 9.0f, paint));
            } else {
                paint.setTextSize((float) keyboardKey.selectTextSize(params));
            }
            final float labelHeight = TextMeasure.getCharHeight(paint),
                    labelCharWidth = TextMeasure.getCharWidth(paint);
            // A baseline half a character height below the center puts the glyph's middle near the
            // key center. Center-aligned keys replace it with centerY itself.
            baseline = centerY + labelHeight / 2;
            if (keyboardKey.isAlignLabelLeft()) {
                // Left alignment starts the label labelOffset character widths from the center; an
                // offset of 0.5 with a character width of 20 starts it 10 pixels right of center.
                centerX += labelCharWidth * params.labelOffset;
                paint.setTextAlign(Paint.Align.LEFT);
            } else if (keyboardKey.isAlignCenter()) {
                // パディングやバランスを考慮して描画基準を変更する
                baseline = centerY;
                paint.setTextAlign(Paint.Align.CENTER);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
            }
            // ラベルの幅をキーの幅で制限する
            if (keyboardKey.needsLabelScaling()) {
                // The label shrinks only when it is wider than 90% of the key: width 100 and a
                // 120-pixel label give scaleX 90/120 = 0.75, while a narrower label keeps 1.0. The
                // factor either scales the text size or only compresses glyphs horizontally.
                final float maxTextWidth = areaWidth * MAX_LABEL_RATIO;
                final float labelTextWidth = TextMeasure.measureTextWidth(label, paint);
                final float scaleX = Math.min(1.0f, (maxTextWidth / labelTextWidth));
                if (keyboardKey.scalesLabelTextSize()) {
                    paint.setTextSize(paint.getTextSize() * scaleX);
                } else {
                    paint.setTextScaleX(scaleX);
                }
            }

            // ShadowEffect付のテキストを描画する
            if (keyboardKey.isTextVisible()) {
                // Invisible text is still drawn, but with a transparent color and no shadow.
                paint.setColor(keyboardKey.selectTextColor(params));
                if (shadowRadius > 0f) {
                    paint.setShadowLayer(shadowRadius, 0f, 0f, params.shadowColor);
                } else {
                    paint.clearShadowLayer();
                }
            } else {
                paint.setColor(Color.TRANSPARENT);
                paint.clearShadowLayer();
            }
            applyAlpha(paint, params.alpha);

            canvas.drawText(label, 0, label.length(), centerX, baseline, paint);
            // Shadow and horizontal scale are reset because keyPaint goes on to the hint, the
            // sub-label and later keys.
            paint.clearShadowLayer();
            paint.setTextScaleX(1.0f);
        } else {
            // With no label, a hint aligned to the label baseline falls back to the key center.
            baseline = centerY;
        }

        // ヒントを描画する
        final String hint = keyboardKey.getHintLabel();
        final float hintHeight;
        float x;
        float y = 0;
        if (hint != null) {
            paint.setTextSize((float) keyboardKey.selectHintTextSize(params));
            paint.setColor(keyboardKey.selectHintTextColor(params));
            applyAlpha(paint, params.alpha);
            hintHeight = TextMeasure.getCharHeight(paint);
            float hintCharWidth = TextMeasure.getCharWidth(paint);
            // There are three hint placements: left-aligned near the label, top-right using the
            // font's top metric, or on the right side centered on the wider of the hint and a
            // digit.
            if (keyboardKey.isHintAlignedLeft()) {
                x = centerX + hintCharWidth * params.hintLabelOffset;
                if (!keyboardKey.alignsHintToLabelBaseline(keyIconFlags)) {
                    y = centerY + hintHeight / 2;
                } else {
                    y = baseline;
                }
                paint.setTextAlign(Paint.Align.LEFT);
            } else if (keyboardKey.isHintAtTop()) {
                // Top hints sit iconRightPadding in from the right edge, centered half a character
                // width further in. -fontMetrics.top puts the tallest glyph's top at the key's top
                // edge.
                x = areaWidth - iconRightPadding - hintCharWidth / 2;
                paint.getFontMetrics(fontMetrics);
                y = -fontMetrics.top;
                paint.setTextAlign(Paint.Align.CENTER);
            } else {
                float digitCharWidth = TextMeasure.getDigitWidth(paint);
                final float hintWidth = TextMeasure.measureTextWidth(hint, paint);
                // Centering on at least a digit's width gives a narrow hint the same x as a digit.
                // Width 100, hintPaddingX 8, digit 10 and hint 14 give x = 100 - 8 - 7 = 85.
                x = areaWidth - hintPaddingX - Math.max(digitCharWidth, hintWidth) / 2;
                if (keyboardKey.isHintAtBottom()) {
                    y = areaHeight - bottomPadding;
                } else {
                    // Otherwise the ascent puts the hint's top at the key's top edge.
                    y = -paint.ascent();
                }
                paint.setTextAlign(Paint.Align.CENTER);
            }
            // hintVerticalAdjustment shifts the hint by a multiple of its character height; 0.5
            // with height 20 moves it 10 pixels down.
            canvas.drawText(hint, 0, hint.length(), x, y + hintHeight * params.hintVerticalAdjustment, paint);
        }

        // サブラベルを描画する
        final String subLabel = keyboardKey.getSubLabel();
        // Sub-labels sit at the right like hints. subLabelPadding both insets them from the right
        // edge and pushes them down below the ascent, by that padding plus half a character
        // height.
        if (subLabel != null) {
            paint.setTypeface(keyboardKey.selectTypeface(params));
            paint.setTextSize((float) keyboardKey.selectSubLabelTextSize(params));
            final float subLabelHeight = TextMeasure.getCharHeight(paint);
            paint.setColor(keyboardKey.selectHintTextColor(params));
            final float subLabelPaddingX = subLabelPadding;
            final float subLabelWidth = TextMeasure.measureTextWidth(subLabel, paint),
                    x2 = areaWidth - subLabelPaddingX - Math.max(TextMeasure.getDigitWidth(paint), subLabelWidth) / 2,
                    y2 = -paint.ascent() + subLabelPadding + subLabelHeight / 2;
            paint.setTextAlign(Paint.Align.CENTER);

            if (keyboardKey.isTextVisible()) {
                paint.setColor(keyboardKey.selectTextColor(params));
                if (shadowRadius > 0f) {
                    paint.setShadowLayer(shadowRadius, 0f, 0f, params.shadowColor);
                } else {
                    paint.clearShadowLayer();
                }
            } else {
                paint.setColor(Color.TRANSPARENT);
                paint.clearShadowLayer();
            }
            applyAlpha(paint, params.alpha);
            canvas.drawText(
                    subLabel, 0, subLabel.length(),
                    x2, y2 + subLabelHeight * params.hintVerticalAdjustment, paint);
            // Logs the final sub-label position at debug level on every draw of such a key.
            logger.debug("x=" + x2 + ";y=" + (y2 + subLabelHeight * params.hintVerticalAdjustment));
            paint.clearShadowLayer();
        }

        // ラベルが未定義の場合、キーのアイコンを描画する
        if (label == null && icon != null) {
            // Icons are drawn only for keys without a label.
            final int paddingX;
            final int width;
            // A nine-patch icon on a key with code 32 is stretched to spaceWidthScale of the key
            // width, for example 300 * 0.8 = 240. Other icons keep their intrinsic width, capped
            // at the key width.
            if (keyboardKey.getCode() == 32 && icon instanceof NinePatchDrawable) {
                // スペースキーのアイコンはキー幅に合わせて拡大する
                width = (int) (areaWidth * spaceWidthScale);
            } else {
                width = Math.min(icon.getIntrinsicWidth(), areaWidth);
            }
            // Icons on keys with code -5 are right-aligned unless the key is centered, and others
            // are centered. With area 100 and width 40, padding is 30, or 60 when right-aligned.
            paddingX = (keyboardKey.getCode() == -5 && !keyboardKey.isAlignCenter()) ? areaWidth - width : (areaWidth - width) / 2;
            final int height = icon.getIntrinsicHeight();
            // Icon height is not capped, so a centered icon taller than the key gets a negative
            // paddingY and reaches past the key.
            final int paddingY = (keyboardKey.isIconAtBottom()) ? areaHeight - height : (areaHeight - height) / 2;

            // 特定のキーはテーマの色でアイコンを着色する
            switch (keyboardKey.getCode()) {
                // The box computed above comes from the original icon. For these codes the
                // recolored drawable from ImageResources is drawn into that same box instead,
                // tinted with the skin color setTheme stored.
                case -12: {
                    icon = ImageResources.getInstance().getBitmapDrawable(keyboardKey.getIconId(keyboard.iconsSet, params.alpha),
                            enterIconColor);
                    break;
                }
                case -5: {
                    icon = ImageResources.getInstance().getBitmapDrawable(keyboardKey.getIconId(keyboard.iconsSet, params.alpha),
                            keyIconColor);
                    break;
                }
                case -1: {
                    icon = ImageResources.getInstance().getBitmapDrawable(keyboardKey.getIconId(keyboard.iconsSet, params.alpha),
                            actionIconColor);
                    break;
                }
                case 10: {
                    icon = ImageResources.getInstance().getBitmapDrawable(keyboardKey.getIconId(keyboard.iconsSet, params.alpha),
                            enterIconColor);
                    break;
                }
                default:
                    break;
            }
            drawDrawableAt(canvas, icon, paddingX, paddingY, width, height);

            // For code -5 a second drawable, tinted deleteIconColor, is layered into the same box
            // unless the keyboard state hides it.
            if (keyboardKey.getCode() == -5
                    && !keyboard.state.hidesDeleteOverlay()) {
                drawDrawableAt(canvas,
                        ImageResources.getInstance().getBitmapDrawable(R.drawable.ime_delete2,
                                deleteIconColor), paddingX, paddingY, width, height);
            }
        }

        // キーに追加エフェクトがある場合は描画する
        if (keyboardKey.hasEffect() && keyboardKey.getEffect() != null) {
            // drawKeyExtra is an empty hook here; subclasses can draw effects on top of the
            // content.
            drawKeyExtra(keyboardKey, canvas, paint, params);
        }
    }

    /**
     * ボタンの背景を描画する
     * 形が歪まない用にリサイズ処理を行う
     *
     * @param keyboardKey キー
     * @param canvas  キャンバス
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    protected void drawKeyBackground(KeyboardKey keyboardKey, Canvas canvas, Drawable keyBackground) {
        // Two sizing modes: keep the drawable's aspect ratio and center it, or stretch it over the
        // key plus the background padding so its content area lines up with the key.
        final int drawableX,
                drawableY,
                drawableWidth,
                drawableHeight;

        int areaWidth = keyboardKey.getDrawWidth(),
                areaHeight = keyboardKey.getHeight();
        if (keyboardKey.keepsBackgroundAspect(keyIconFlags) && !keyboardKey.stretchesBackground()) {
            final int unscaledWidth = keyBackground.getIntrinsicWidth(),
                    unscaledHeight = keyBackground.getIntrinsicHeight();
            // A uniform scale fits the intrinsic size inside the key: 40x20 into 100x60 gives
            // ratio min(2.5, 3.0) = 2.5, so the drawable is 100x50 at x 0, y 5.
            float ratio = Math.min((float) areaWidth / (float) unscaledWidth,
                    (float) areaHeight / (float) unscaledHeight);
            drawableWidth = (int) (unscaledWidth * ratio);
            drawableHeight = (int) (unscaledHeight * ratio);
            drawableX = (areaWidth - drawableWidth) / 2;
            drawableY = (areaHeight - drawableHeight) / 2;
        } else {
            final Rect padding = this.padding;
            // Padding of 4 on every side with a 100x60 key gives a 108x68 drawable drawn from (-4,
            // -4).
            drawableX = -padding.left;
            drawableY = -padding.top;
            drawableWidth = areaWidth + padding.left + padding.right;
            drawableHeight = areaHeight + padding.top + padding.bottom;
        }
        final Rect bounds = keyBackground.getBounds();
        // Bounds are reset only when the size changed. The same drawable serves many keys, so this
        // runs whenever consecutive keys differ in size.
        if (drawableWidth != bounds.right || drawableHeight != bounds.bottom) {
            // Drawable size has changed. Need to update bounds.
            keyBackground.setBounds(0, 0, drawableWidth, drawableHeight);
        }
        canvas.translate(drawableX, drawableY);
        keyBackground.draw(canvas);
        canvas.translate(-drawableX, -drawableY);
    }

    /**
     * テーマの色情報を適用します。
     */
    public void setTheme(SkinPackage theme) {
        // A null skin is ignored and leaves every color as it was.
        if (theme != null) {
            this.theme = theme;
            if (theme != null) {
                DrawParams drawParams = this.drawParams;
                drawParams.textColor = theme.keyboardKeyTextColor;
                final int neutralKeyLabelColor = ImageResources.stripAlpha(theme.keyboardKeyTextColor);
                // The hint color is the key text color's RGB at alpha 102, about 40% opacity,
                // whatever alpha the skin color had.
                int backgroundColor = Color.argb(102, Color.red(neutralKeyLabelColor), Color.green(neutralKeyLabelColor), Color.blue(neutralKeyLabelColor));

                drawParams.hintLetterColor = backgroundColor;
                drawParams.hintLabelColor = drawParams.hintLetterColor;
                drawParams.activatedTextColor = theme.keyboardKeyTextColor;
                // In a MoreKeysKeyboardView that asks for it, the normal background paints only in
                // the pressed state, in the enter background color; everywhere else it is a flat
                // space-key color.
                if (this instanceof MoreKeysKeyboardView && ((MoreKeysKeyboardView) this).usesPressedOnlyBackground()) {
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    Drawable drawable = new ColorDrawable(theme.keyboardKeyEnterBkColor);
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, drawable);
                    keyBackground = stateListDrawable;
                } else {
                    keyBackground = new ColorDrawable(theme.keyboardKeySpaceBkColor);
                }
                if (keyBackground == null) {
                    keyBackground = new ColorDrawable(theme.keyboardKeySpaceBkColor);
                }
                // Pressed and sticky backgrounds get the same space-key color as the flat idle
                // background, and keys with code 10 get the enter color.
                pressedKeyBackground = new ColorDrawable(theme.keyboardKeySpaceBkColor);
                stickyKeyBackground = new ColorDrawable(theme.keyboardKeySpaceBkColor);
                enterKeyBackground = new ColorDrawable(theme.keyboardKeyEnterBkColor);

                // Color drawables have no padding, so the stretch mode in drawKeyBackground now
                // covers exactly the key.
                padding.set(0, 0, 0, 0);

                keyIconColor = theme.keyboardKeyDeleteIconBkColor;
                deleteIconColor = theme.keyboardKeyDeleteIconColor;
                actionIconColor = theme.keyboardKeyShiftIconColor;
                enterIconColor = theme.keyboardKeyEnterIconColor;

                // The skin's background image, or a transparent color when there is none, goes
                // into the bk_img ImageView of the enclosing InputView. Outside an InputView this
                // step is skipped.
                if (theme.keyboardBkBitmap != null) {
                    InputView inputView = DimenUtil.findParentView(this, InputView.class);
                    if (inputView != null) {
                        ImageView imageView = (ImageView) inputView.findViewById(R.id.bk_img);
                        imageView.setImageBitmap(theme.keyboardBkBitmap);
                    }
                } else {
                    InputView inputView = DimenUtil.findParentView(this, InputView.class);
                    if (inputView != null) {
                        ImageView imageView = (ImageView) inputView.findViewById(R.id.bk_img);
                        imageView.setImageDrawable(new ColorDrawable(0));
                    }
                }
            }
        }
    }

    /**
     * ビューのアタッチ完了通知メソッド
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers themeReceiver for the skin-changed action from SkinManager unless frozen;
        // onDetachedFromWindow unregisters under the same check.
        if (!isFrozen()) {
            AppUtils.registerReceiver(getContext(), themeReceiver,
                    SkinManager.addSkinChangedAction((IntentFilter) null));
        }
    }

    /**
     * ビューのデタッチ完了通知メソッド
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!isFrozen()) {
            AppUtils.unregisterReceiver(getContext(), themeReceiver);
        }
        // The offscreen bitmap is always released on detach, and the next software onDraw
        // recreates it through updateBuffer.
        releaseBuffer();
    }

    /**
     * ビューの描画メソッド
     */
    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Hardware canvases are drawn directly on every frame; the bitmap cache is used only in
        // software rendering.
        if (canvas.isHardwareAccelerated()) {
            drawKeyboard(canvas);
        } else {
            // useBuzzer is true when single keys are waiting. With nothing pending and a bitmap
            // present, the previous frame is copied as it is.
            boolean useBuzzer = !invalidatedKeys.isEmpty();
            if (!(needsFullRedraw || useBuzzer) && (buffer != null)) {
                // 再描画の必要がない、かつBitmapがすでに生成されている場合はBitmapをそのまま毎回使い回す
                canvas.drawBitmap(buffer, 0,0, null);
            } else {
                // Bufferのサイズが適切でない場合は関連情報を変更する
                if (updateBuffer()) {
                    // A new or resized bitmap is blank, so a full redraw is forced, and
                    // bufferCanvas is pointed at the bitmap before drawing.
                    needsFullRedraw = true;
                    bufferCanvas.setBitmap(buffer);
                }
                drawKeyboard(bufferCanvas);
                canvas.drawBitmap(buffer, 0, 0, null);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a keyboard, normal measuring applies. With one, the parent's specs are ignored
        // and the size is the keyboard's occupied area plus padding, for example 1080 + 0 + 0
        // wide.
        if (keyboard == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // widthMeasureSpec/heightMeasureSpecを無視し、キーボードサイズに合わせる
            setMeasuredDimension(keyboard.occupiedWidth + getPaddingLeft() + getPaddingRight(), keyboard.occupiedHeight + getPaddingTop() + getPaddingBottom());
        }
    }

    public boolean isFrozen() {
        return frozen;
    }

    /**
     * Takes effect at the next attach, detach or setKeyboard; it does not register or unregister
     * the receiver itself.
     */
    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    /**
     * ハードウェアアクセラレータの有効化設定メソッド
     *
     * @param enabled 有効化有無
     */
    public void setHardwareAcceleratedDrawingEnabled(boolean enabled) {
        // Passing false returns without touching the layer type, so a hardware layer set earlier
        // stays.
        if (!enabled) {
            return;
        }
        // ハードウェアアクセラレータ有効の場合はハードウェアレイヤーを使用する
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * キーボードレイアウト設定メソッド
     *
     * @param keyboard キーボードレイアウト
     */
    public void setKeyboard(Keyboard keyboard) {
        // The keyboard must be non-null because its row height is read immediately.
        this.keyboard = keyboard;
        final int rowHeight = keyboard.defaultRowHeight - keyboard.verticalGap;
        // View-level attributes are applied first and the keyboard's second, both with the
        // gap-free row height that drawKey also uses.
        drawParams.update(rowHeight, keyVisualAttribute);
        drawParams.update(rowHeight, keyboard.keyVisualAttributes);
        if (!isFrozen()) {
            // Reapplies the current skin unless frozen, so a frozen view keeps whatever theme was
            // last set on it.
            setTheme(SkinManager.getInstance().getCurrentSkin());
        }
        // Forces a full redraw, and requestLayout follows because onMeasure sizes the view from
        // the new keyboard.
        invalidateAllKeys();
        // レイアウトを再要求する
        requestLayout();
    }

    /**
     * ボタンの追加エフェクトを描画する
     */
    protected void drawKeyExtra(KeyboardKey keyboardKey, Canvas canvas, Paint paint, DrawParams params) {
    }

    /**
     * キーの外観特性反映
     *
     * @return キーの外観特性
     */
    public KeyVisualAttribute getKeyVisualAttribute() {
        return keyVisualAttribute;
    }

    public Keyboard getKeyboard() {
        return keyboard;
    }

    /**
     * Returns the style's vertical correction dimension, 0 if unset, for subclasses.
     */
    protected float getVerticalCorrection() {
        return verticalCorrection;
    }

    /**
     * リソースの開放を行います
     */
    public void releaseResources() {
        // Drops the offscreen bitmap; the software path of onDraw creates a new one when it next
        // needs one.
        releaseBuffer();
    }

    /**
     * Returns early unless given a key with code -10, and also when LanguageManager returns no
     * package list.
     */
    protected void drawLanguageSwitchKey(KeyboardKey keyboardKey, Canvas canvas, Paint paint, DrawParams params) {
        if (keyboardKey == null || keyboardKey.getCode() != -10) {
            return;
        }

        // キーの位置情報、ラベルを取得する
        final int areaWidth = keyboardKey.getDrawWidth(),
                areaHeight = keyboardKey.getHeight();
        final float centerX = areaWidth * 0.5f,
                centerY = areaHeight * 0.5f;
        final String label = keyboardKey.getLabel();
        float baseline;
        float labelX;

        List<LanguagePackageRecord> langs = LanguageManager.getInstance().getPackagesOrLoad();

        if (langs == null) {
            return;
        }

        // With exactly two languages, both codes are drawn at a fixed size of 28, the first
        // upper-left and the second lower-right, split by a diagonal line. The one matching the
        // current subtype locale gets the full text color and the other a faded one.
        if (langs.size() == 2) {
            paint.setTypeface(keyboardKey.selectTypeface(params));
            paint.setTextSize(28.0f);
            final float labelHeight = TextMeasure.getCharHeight(paint),
                    labelCharWidth = TextMeasure.getCharWidth(paint);
            baseline = centerY + labelHeight / 2;
            if (keyboardKey.isAlignLabelLeft()) {
                labelX = params.labelOffset * labelCharWidth + centerX;
                paint.setTextAlign(Paint.Align.LEFT);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
                labelX = centerX;
            }
            // ラベルの幅をキーの幅で制限する
            if (keyboardKey.needsLabelScaling()) {
                final float maxTextWidth = areaWidth * MAX_LABEL_RATIO;
                final float labelTextWidth = TextMeasure.measureTextWidth(label, paint);
                final float scaleX = Math.min(1.0f, (maxTextWidth / labelTextWidth));
                if (keyboardKey.scalesLabelTextSize()) {
                    paint.setTextSize(paint.getTextSize() * scaleX);
                } else {
                    paint.setTextScaleX(scaleX);
                }
            }

            // ShadowEffect付のテキストを描画する
            if (keyboardKey.isTextVisible()) {
                paint.setColor(keyboardKey.selectTextColor(params));
                if (shadowRadius > 0f) {
                    paint.setShadowLayer(shadowRadius, 0f, 0f, params.shadowColor);
                } else {
                    paint.clearShadowLayer();
                }
            } else {
                paint.setColor(Color.TRANSPARENT);
                paint.clearShadowLayer();
            }
            applyAlpha(paint, params.alpha);

            String label1 = LanguageManager.getInstance().getLanguageCode(langs.get(0).getLang());
            String label2 = LanguageManager.getInstance().getLanguageCode(langs.get(1).getLang());

            // The faded color keeps RGB and takes three tenths of the alpha with integer division:
            // 255 / 10 * 3 = 25 * 3 = 75.
            final int normalColor = paint.getColor();
            // 添字の色よりも薄くする
            // アルファ = アルファ / 10 * 3
            int color1 = Color.argb(Color.alpha(normalColor) / 10 * 3, Color.red(normalColor), Color.green(normalColor), Color.blue(normalColor));

            if (langs.get(0).getLang().equalsIgnoreCase(LanguageManager.getInstance().getCurrentSubtype().getLocale())) {
                paint.setColor(normalColor);
                // For a 120x100 key, centerX is 60 and centerY 50, so the first code is drawn 15
                // pixels left of labelX and 25 pixels above the baseline; the second mirrors this
                // to the right and below.
                canvas.drawText(label1, 0, label1.length(), labelX - centerX / 4.0f, baseline - 3.0f * centerY / 6.0f, paint);
            } else {
                paint.setColor(color1);
                canvas.drawText(label1, 0, label1.length(), labelX - centerX / 4.0f, baseline - 3.0f * centerY / 6.0f, paint);
            }

            // 線を引く
            paint.setColor(Color.argb(Color.alpha(normalColor) / 2, Color.red(normalColor), Color.green(normalColor), Color.blue(normalColor)));
            {
                // The divider keeps RGB at half the alpha, for example 127 from 255, and is drawn
                // with a 2-pixel stroke.
                paint.setAntiAlias(true);
                paint.setStrokeWidth(2);
                // For the same 120x100 key it runs from (labelX - 30, 58.3) up to (labelX + 30,
                // 41.7), a rising slash between the two codes.
                canvas.drawLine(labelX - centerX / 2.0f, centerY + centerY / 6.0f, labelX + centerX / 2.0f, centerY - centerY / 6.0f, paint);
            }

            if (langs.get(1).getLang().equalsIgnoreCase(LanguageManager.getInstance().getCurrentSubtype().getLocale())) {
                paint.setColor(normalColor);
                canvas.drawText(label2, 0, label2.length(), labelX + centerX / 4.0f, baseline + 3.0f * centerY / 6.0f, paint);
            } else {
                paint.setColor(color1);
                canvas.drawText(label2, 0, label2.length(), labelX + centerX / 4.0f, baseline + 3.0f * centerY / 6.0f, paint);
            }
            // Color, shadow and scale are restored because keyPaint is shared with later keys.
            paint.setColor(normalColor);
            paint.clearShadowLayer();
            paint.setTextScaleX(1.0f);
        } else {
            // Any count other than two, including one, shows only the current subtype's language
            // code with the key's normal size and alignment.
            String label1 = LanguageManager.getInstance().getLanguageCode(LanguageManager.getInstance().getCurrentSubtype().getLocale());
            paint.setTypeface(keyboardKey.selectTypeface(params));
            paint.setTextSize((float) keyboardKey.selectTextSize(params));
            final float labelHeight = TextMeasure.getCharHeight(paint),
                    labelCharWidth = TextMeasure.getCharWidth(paint);
            baseline = centerY + labelHeight / 2;
            if (keyboardKey.isAlignLabelLeft()) {
                labelX = centerX + params.labelOffset * labelCharWidth;
                paint.setTextAlign(Paint.Align.LEFT);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
                labelX = centerX;
            }
            // ラベルの幅をキーの幅で制限する
            if (keyboardKey.needsLabelScaling()) {
                final float maxTextWidth = areaWidth * MAX_LABEL_RATIO;
                final float labelTextWidth = TextMeasure.measureTextWidth(label1, paint);
                final float scaleX = Math.min(1.0f, (maxTextWidth / labelTextWidth));
                if (keyboardKey.scalesLabelTextSize()) {
                    paint.setTextSize(paint.getTextSize() * scaleX);
                } else {
                    paint.setTextScaleX(scaleX);
                }
            }

            // ShadowEffect付のテキストを描画する
            if (keyboardKey.isTextVisible()) {
                paint.setColor(keyboardKey.selectTextColor(params));
                if (shadowRadius > 0f) {
                    paint.setShadowLayer(shadowRadius, 0f, 0f, params.shadowColor);
                } else {
                    paint.clearShadowLayer();
                }
            } else {
                paint.setColor(Color.TRANSPARENT);
                paint.clearShadowLayer();
            }
            applyAlpha(paint, params.alpha);
            canvas.drawText(label1, 0, label1.length(), labelX, baseline, paint);
            paint.clearShadowLayer();
            paint.setTextScaleX(1.0f);

            // 言語が3つ以上の場合、「...」を描画
            if (langs.size() > 2) {
                label1 = ellipsis;
                paint.setTypeface(Typeface.DEFAULT);
                // The ellipsis is drawn 10 smaller in the default typeface, left-aligned a third
                // of a character right of center. Its baseline is 1.5 * centerY plus a quarter
                // character height, 75 plus that quarter for centerY 50.
                paint.setTextSize((float) keyboardKey.selectTextSize(params) - 10);
                baseline = 3.0f * centerY / 2.0f + labelHeight / 4.0f;
                labelX = centerX + labelCharWidth / 3.0f;
                paint.setTextAlign(Paint.Align.LEFT);

                if (keyboardKey.isTextVisible()) {
                    paint.setColor(keyboardKey.selectTextColor(params));
                    if (shadowRadius > 0f) {
                        paint.setShadowLayer(shadowRadius, 0f, 0f, params.shadowColor);
                    } else {
                        paint.clearShadowLayer();
                    }
                } else {
                    paint.setColor(Color.TRANSPARENT);
                    paint.clearShadowLayer();
                }
                applyAlpha(paint, params.alpha);
                canvas.drawText(label1, 0, label1.length(), labelX, baseline, paint);
                paint.clearShadowLayer();
                paint.setTextScaleX(1.0f);
            }
        }
    }

    /**
     * テーマ変更通知を受け取るBroadcastReceiver
     */
    final BroadcastReceiver themeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any skin-change broadcast reapplies the current skin and redraws every key, and
            // drawKeyboard reads the new row colors on that frame.
            setTheme(SkinManager.getInstance().getCurrentSkin());
            invalidateAllKeys();
        }
    };

}
