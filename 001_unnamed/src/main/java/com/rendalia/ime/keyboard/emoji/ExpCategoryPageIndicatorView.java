/*
 * Draws a row of small dots, one per page, centred in the view, with the dot for the current page
 * in the active colour and all others in the inactive colour. setCategoryPageId stores the page
 * count and current page, precomputes the row's total width and requests a redraw. onDraw then
 * uses that width to find where the first dot starts.
 */
package com.rendalia.ime.keyboard.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import unnamed.DisplayUtils;

public final class ExpCategoryPageIndicatorView extends View {
	private final Paint inactivePaint = new Paint();
	private final Paint activePaint = new Paint();
	private int pageCount = 0;
	private int currentPage = 0;
	private int totalWidth = 0;
	private int activeColor = Color.argb(255, 109, 167, 231);
	private int inactiveColor = Color.argb(255, 130, 131, 133);
	private int dotRadius = 0;
	private int dotSpacing = 0;

	public ExpCategoryPageIndicatorView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ExpCategoryPageIndicatorView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Radius and gap are fixed at 2dp and 4dp. At density 1 this gives a 2px radius and a 4px
		// gap.
		dotRadius = DisplayUtils.dpToPx(getContext(), 2);
		dotSpacing = DisplayUtils.dpToPx(getContext(), 4);

		inactivePaint.setAntiAlias(true);
		inactivePaint.setStyle(Paint.Style.FILL);
		inactivePaint.setColor(inactiveColor);

		activePaint.setAntiAlias(true);
		activePaint.setStyle(Paint.Style.FILL);
		activePaint.setColor(activeColor);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Zero or one page shows no dots at all, only a transparent fill.
		if (pageCount <= 1) {
			canvas.drawColor(Color.TRANSPARENT);
		} else {
			// Holds the full view height. It is halved at each draw call to put dots on the
			// vertical middle.
			float center = (float) getHeight();
			// dots are centered horizontally
			int strtX = (getWidth() - totalWidth) >> 1;
			for (int i = 0; i < pageCount; ++i) {
				if (i != currentPage) {
					canvas.drawCircle((float) dotRadius + (float) strtX,
							center / (float) 2, (float) dotRadius, inactivePaint);
				} else {
					canvas.drawCircle((float) dotRadius + (float) strtX,
							center / (float) 2, (float) dotRadius, activePaint);
				}
				// Steps one dot diameter plus one gap. With radius 2 and gap 4, centres fall 8px
				// apart.
				strtX += (dotRadius << 1) + dotSpacing;
			}
		}
	}

	public void setCategoryPageId(final int pageCount, final int currentTabId) {
		this.pageCount = pageCount;
		this.currentPage = currentTabId;
		// Width is every dot's diameter plus the gaps between them. For 3 pages, 3*4 + 2*4 = 20px,
		// so in a 100px-wide view the first dot starts at x=40 and centres land at 42, 50 and 58.
		this.totalWidth = (this.pageCount * (this.dotRadius << 1))
				+ ((this.pageCount - 1) * this.dotSpacing);
		invalidate();
	}
}
