package unnamed;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.design.animation.AnimationUtils;
import android.support.v4.math.MathUtils;
import android.support.v4.view.ViewCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Draws text that moves and resizes between expanded bounds (fraction 0) and collapsed bounds
 * (fraction 1). Nothing is computed until the view has been laid out.
 */
public final class TextCollapseHelper
{
	private static final boolean DEBUG_DRAW = false;
	private static final Paint debugPaint = DEBUG_DRAW ? new Paint() : null;
	/**
	 * Below API 18, in-between sizes are drawn from a cached bitmap scaled by the canvas instead
	 * of as scaled text.
	 */
	private static final boolean USE_SCALING_TEXTURE = Build.VERSION.SDK_INT < 18;

	private final View view;

	private boolean useTexture;
	private Bitmap expandedTexture;
	private Paint texturePaint;
	private float textWidth;

	private float expandedTextSize;
	private float collapsedTextSize;

	private int expandedTextColor;
	private int collapsedTextColor;

	private float expansionFraction;

	private final Rect collapsedBounds;
	private final Rect expandedBounds;
	private float collapsedDrawY;
	private float expandedDrawY;
	private float currentDrawX;
	private float currentDrawY;
	private float currentDrawXEnd;

	private float currentTextSize;
	private CharSequence text;
	private CharSequence displayedText;
	private final TextPaint textPaint;

	private Interpolator positionInterpolator;
	private Interpolator textSizeInterpolator;

	private float ascent;
	private float descent;

	private float scale;

	private int expandedGravity = Gravity.CENTER_VERTICAL;
	private int collapsedGravity = Gravity.CENTER_VERTICAL;

	static
	{
		if (debugPaint != null)
		{
			debugPaint.setAntiAlias(true);
			debugPaint.setColor(Color.MAGENTA);
		}
	}

	public TextCollapseHelper(View view)
	{
		this.view = view;

		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		collapsedBounds = new Rect();
		expandedBounds = new Rect();
	}

	/**
	 * With no interpolator the fraction is used linearly.
	 */
	private static float interpolateFloat(float a, float b, float percent, Interpolator interpolator)
	{
		return AnimationUtils.lerp(a, b, interpolator != null ? interpolator.getInterpolation(
				percent) : percent);
	}

	/**
	 * Per-channel linear blend, truncated to int; e.g. alpha 255 and 0 at ratio 0.25 give 191.25,
	 * stored as 191.
	 */
	private static int blendColors(int color1, int color2, float ratio)
	{
		final float inverseRatio = 1f - ratio;
		float a = (Color.alpha(color1) * inverseRatio) + (Color.alpha(color2) * ratio);
		float r = (Color.red(color1) * inverseRatio) + (Color.red(color2) * ratio);
		float g = (Color.green(color1) * inverseRatio) + (Color.green(color2) * ratio);
		float b = (Color.blue(color1) * inverseRatio) + (Color.blue(color2) * ratio);
		return Color.argb((int) a, (int) r, (int) g, (int) b);
	}

	/**
	 * Moves position, size and color to the current fraction. Base offsets must already be
	 * computed.
	 */
	private void calculateCurrentOffsets()
	{
		final float fraction = expansionFraction;

		currentDrawX = interpolateFloat(expandedBounds.left,
				collapsedBounds.left,
				fraction,
				positionInterpolator);

		currentDrawY = interpolateFloat(expandedDrawY,
				collapsedDrawY,
				fraction,
				positionInterpolator);

		currentDrawXEnd = interpolateFloat(expandedBounds.right,
				collapsedBounds.right,
				fraction,
				positionInterpolator);

		final float textSize = interpolateFloat(expandedTextSize, collapsedTextSize,
				fraction, textSizeInterpolator);
		calculateDisplayedText(textSize);

		if (expandedTextColor != collapsedTextColor)
		{
			// If the collapsed and expanded text colors are different, blend them based on
			// the fraction
			textPaint.setColor(blendColors(expandedTextColor, collapsedTextColor, fraction));
		} else
		{
			textPaint.setColor(expandedTextColor);
		}

		ViewCompat.postInvalidateOnAnimation(view);
	}

	private static boolean isNearlyEqual(float a, float b)
	{
		// The fraction threshold for deeming two fractions as 'nearly' equal
		final float FRACTION_THRESHOLD = 0.001f;

		// Sizes within 0.001 count as equal, so an interpolated size that stops just short of an
		// end still snaps to it.
		return Math.abs(a - b) < FRACTION_THRESHOLD;
	}

	/**
	 * Computes the baselines for both states. This must run before calculateCurrentOffsets, which
	 * interpolates between them.
	 */
	private void calculateBaseOffsets()
	{
		textPaint.setTextSize(collapsedTextSize);

		switch (collapsedGravity)
		{
			case Gravity.TOP:
				// TOP puts the ascent line on the top edge. BOTTOM puts the baseline on the bottom
				// edge, so descenders extend past it.
				collapsedDrawY = collapsedBounds.top - textPaint.ascent();
				break;
			case Gravity.BOTTOM:
				collapsedDrawY = collapsedBounds.bottom;
				break;
			default:
				// Centers the ascent-to-descent box. With ascent -20, descent 5 and centerY 50,
				// the baseline is 12.5 - 5 + 50 = 57.5, so the text spans 37.5 to 62.5.
				collapsedDrawY =
				        ((textPaint.descent() - textPaint.ascent()) / 2) -
								textPaint.descent() + collapsedBounds.centerY();
				break;
		}

		textPaint.setTextSize(expandedTextSize);

		switch (expandedGravity)
		{
			case Gravity.TOP:
				expandedDrawY = expandedBounds.top - textPaint.ascent();
				break;
			case Gravity.BOTTOM:
				expandedDrawY = expandedBounds.bottom;
				break;
			default:
				expandedDrawY =
				        ((textPaint.descent() - textPaint.ascent()) / 2) -
								textPaint.descent() + expandedBounds.centerY();
				break;
		}

		// Metrics are kept at the expanded size, the size the texture is drawn at; draw scales
		// them on the texture path.
		ascent = textPaint.ascent();
		descent = textPaint.descent();

		// Any texture was drawn with the old metrics, so it is dropped.
		clearTexture();
	}

	private void createTexture()
	{
		// An existing texture is reused, so clearTexture must run whenever the text or metrics
		// change.
		if (expandedTexture != null || expandedBounds.isEmpty() ||
				TextUtils.isEmpty(displayedText))
		{
			return;
		}

		textPaint.setTextSize(expandedTextSize);
		textPaint.setColor(collapsedTextColor);

		int w = Math.round(textPaint.measureText(displayedText, 0, displayedText.length()));
		int h = Math.round(textPaint.descent() - textPaint.ascent());

		this.textWidth = w;

		if (w <= 0 && h <= 0)
		{
			return;
		}

		// The baseline sits at h - descent so descenders fit inside the bitmap.
		expandedTexture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(expandedTexture);
		c.drawText(displayedText, 0, displayedText.length(), 0, h - textPaint.descent(),
				textPaint);

		if (texturePaint == null)
		{
			// Lazily create the paint used to draw the texture
			texturePaint = new Paint();
			texturePaint.setAntiAlias(true);
			texturePaint.setFilterBitmap(true);
		}
	}

	/**
	 * Text is laid out only at the collapsed or expanded size. Sizes in between reuse the expanded
	 * layout scaled by scale; e.g. expanded 40 and current 30 give scale 0.75.
	 */
	private void calculateDisplayedText(float textSize)
	{
		if (text == null)
		{
			return;
		}

		boolean updateDisplayedText;
		float availableWidth;
		float newTextSize;

		if (isNearlyEqual(textSize, collapsedTextSize))
		{
			availableWidth = collapsedBounds.width();
			newTextSize = collapsedTextSize;
			updateDisplayedText = false;
			scale = 1f;
		} else
		{
			availableWidth = expandedBounds.width();
			newTextSize = expandedTextSize;
			updateDisplayedText = false;
			if (isNearlyEqual(textSize, expandedTextSize))
			{
				scale = 1f;
			} else
			{
				scale = textSize / expandedTextSize;
			}
		}

		// Before layout the width is 0, so currentTextSize is left unchanged.
		if (availableWidth > 0)
		{
			updateDisplayedText = updateDisplayedText || currentTextSize != newTextSize;
			currentTextSize = newTextSize;
		}

		// Ellipsizes to the width of whichever state's size is in use.
		if (displayedText == null || updateDisplayedText)
		{
			textPaint.setTextSize(currentTextSize);

			CharSequence text = TextUtils.ellipsize(this.text, textPaint,
					availableWidth, TextUtils.TruncateAt.END);

			if (displayedText == null || !displayedText.equals(text))
			{
				displayedText = text;
			}

			textWidth = textPaint.measureText(displayedText, 0, displayedText.length());
		}

		// The texture path is used only below API 18, and only while the text is scaled.
		useTexture = USE_SCALING_TEXTURE && scale != 1f;

		if (useTexture)
		{
			// Make sure we have an expanded texture if needed
			createTexture();
		}

		ViewCompat.postInvalidateOnAnimation(view);
	}

	private void recalculate()
	{
		// Before the first layout this does nothing; onLayout calls it again.
		if (ViewCompat.isLaidOut(view))
		{
			// If we've already been laid out, calculate everything now otherwise we'll wait
			// until a layout
			calculateBaseOffsets();
			calculateCurrentOffsets();
		}
	}

	// Recycle the cached texture, if any
	private void clearTexture()
	{
		if (expandedTexture != null)
		{
			expandedTexture.recycle();
			expandedTexture = null;
		}
	}

	/**
	 * Returns the current expansion fraction, where 0 means fully expanded, and 1 means
	 * fully collapsed.
	 */
	public float getExpansionFraction()
	{
		return expansionFraction;
	}

	/**
	 * Returns the expanded text color.
	 */
	public int getExpandedTextColor()
	{
		return expandedTextColor;
	}

	/**
	 * Returns the text used
	 */
	public CharSequence getText()
	{
		return text;
	}

	/**
	 * Set the size of the expanded text.
	 */
	public void setExpandedTextSize(float textSize)
	{
		if (expandedTextSize != textSize)
		{
			expandedTextSize = textSize;
			recalculate();
		}
	}

	/**
	 * Set the color of the expanded text.
	 */
	public void setExpandedTextColor(int color)
	{
		if (expandedTextColor != color)
		{
			expandedTextColor = color;
			recalculate();
		}
	}

	/**
	 * Set the bounds of the expanded state of the text.
	 */
	public void setExpandedBounds(int left, int top, int right, int bottom)
	{
		// Bounds setters always recalculate, even when unchanged, while the other setters skip
		// equal values.
		expandedBounds.set(left, top, right, bottom);
		recalculate();
	}

	/**
	 * Draw the title within the given canvas.
	 */
	public void draw(Canvas canvas)
	{
		// Saved so that the canvas scale is undone at the end.
		final int saveCount = canvas.save();

		if (displayedText != null)
		{
			final boolean isRtl = ViewCompat.getLayoutDirection(view) ==
					ViewCompat.LAYOUT_DIRECTION_RTL;
			float x,y;

			x = isRtl ? currentDrawXEnd : currentDrawX;
			y = currentDrawY;

			final boolean drawTexture = useTexture && expandedTexture != null;

			textPaint.setTextSize(currentTextSize);

			float ascent = 0, descent = 0;
			if (drawTexture)
			{
				ascent = this.ascent * scale;
				descent = this.descent * scale;
			}
			else
			{
				ascent = textPaint.ascent() * scale;
				descent = textPaint.descent() * scale;
			}

			if (drawTexture)
			{
				// The bitmap is drawn from its top-left corner, so y moves up by the scaled,
				// negative ascent.
				y += ascent;
			}

			if (scale != 1f)
			{
				// Scales around the draw origin so the start edge stays in place.
				canvas.scale(scale, scale, x, y);
			}

			if (drawTexture)
			{
				// If we should use a texture, draw it instead of text
				if (isRtl)
				{
					// In RTL, x is the right edge, so the text starts textWidth to its left.
					x -= textWidth;
				}
				canvas.drawBitmap(expandedTexture, x, y, texturePaint);
			}
			else
			{
				if (isRtl)
				{
					x -= textWidth;
				}
				canvas.drawText(displayedText, 0, displayedText.length(), x, y, textPaint);
			}
		}

		canvas.restoreToCount(saveCount);
	}

	public void setTextSizeInterpolator(Interpolator interpolator)
	{
		textSizeInterpolator = interpolator;
		recalculate();
	}

	/**
	 * Set the title to display
	 */
	public void setText(CharSequence text)
	{
		// A null text always clears and recalculates, even when the previous text was null too.
		if (text == null || !text.equals(this.text))
		{
			this.text = text;
			displayedText = null;

			// Out with the old, in with the new...
			clearTexture();
			recalculate();
		}
	}

	public void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// The arguments are unused; bounds come only from the bounds setters.
		recalculate();
	}

	/**
	 * Set the position interpolator to use when animating the title between positions.
	 */
	public void setPositionInterpolator(Interpolator interpolator)
	{
		positionInterpolator = interpolator;
		recalculate();
	}

	/**
	 * Set the collapsed text gravity, as specified by {@link Gravity}. Currently only
	 * {@link Gravity#TOP}, {@link Gravity#BOTTOM} and {@link Gravity#CENTER_VERTICAL}
	 * (or any combination including these) are supported.
	 */
	public void setCollapsedTextGravity(int gravity)
	{
		gravity &= Gravity.VERTICAL_GRAVITY_MASK;

		if (collapsedGravity != gravity)
		{
			collapsedGravity = gravity;
			recalculate();
		}
	}

	/**
	 * Set the expanded text gravity, as specified by {@link Gravity}. Currently only
	 * {@link Gravity#TOP}, {@link Gravity#BOTTOM} and {@link Gravity#CENTER_VERTICAL}
	 * (or any combination including these) are supported.
	 */
	public void setExpandedTextGravity(int gravity)
	{
		gravity &= Gravity.VERTICAL_GRAVITY_MASK;

		if (expandedGravity != gravity)
		{
			expandedGravity = gravity;
			recalculate();
		}
	}

	/**
	 * Set the value indicating the expanded state of the text. If the value is
	 * different to the current expansion fraction, the text will be redrawn.
	 *
	 * <p>
	 * The fraction should be between 0.0 (fully expanded), and 1.0 (fully collapsed).
	 */
	public void setExpansionFraction(float fraction)
	{
		// Clamped to 0..1, e.g. 1.3 becomes 1. Only the current offsets are recomputed, without
		// the layout check that recalculate makes.
		fraction = MathUtils.clamp(fraction, 0f, 1f);

		if (fraction != expansionFraction)
		{
			expansionFraction = fraction;
			calculateCurrentOffsets();
		}
	}

	public void setCollapsedTextAppearance(int resId)
	{
		TypedArray a = view.getContext().obtainStyledAttributes(resId,
				android.support.design.R.styleable.TextAppearance);
		if (a.hasValue(android.support.design.R.styleable.TextAppearance_android_textColor))
		{
			collapsedTextColor = a.getColor(
					android.support.design.R.styleable.TextAppearance_android_textColor, 0);
		}
		if (a.hasValue(android.support.design.R.styleable.TextAppearance_android_textSize))
		{
			// getDimensionPixelSize rounds the size to whole pixels.
			collapsedTextSize = a.getDimensionPixelSize(
					android.support.design.R.styleable.TextAppearance_android_textSize, 0);
		}
		a.recycle();

		recalculate();
	}

	public void setExpandedTextAppearance(int resId)
	{
		TypedArray a = view.getContext().obtainStyledAttributes(resId,
				android.support.design.R.styleable.TextAppearance);
		if (a.hasValue(android.support.design.R.styleable.TextAppearance_android_textColor))
		{
			expandedTextColor = a.getColor(
					android.support.design.R.styleable.TextAppearance_android_textColor, 0);
		}
		if (a.hasValue(android.support.design.R.styleable.TextAppearance_android_textSize))
		{
			expandedTextSize = a.getDimensionPixelSize(
					android.support.design.R.styleable.TextAppearance_android_textSize, 0);
		}
		a.recycle();

		recalculate();
	}

	/**
	 * Returns the original text size of the expanded state.
	 *
	 * @see #setExpandedTextSize(float)
	 */
	public float getExpandedTextSize()
	{
		return expandedTextSize;
	}

	/**
	 * Set the color of the collapsed text.
	 */
	public void setCollapsedTextColor(int color)
	{
		if (collapsedTextColor != color)
		{
			collapsedTextColor = color;
			recalculate();
		}
	}

	/**
	 * Set the bounds of the collapsed state of the text.
	 */
	public void setCollapsedBounds(int left, int top, int right, int bottom)
	{
		collapsedBounds.set(left, top, right, bottom);
		recalculate();
	}
}
