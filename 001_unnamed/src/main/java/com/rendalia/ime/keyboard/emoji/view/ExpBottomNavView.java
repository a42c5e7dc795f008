/*
 * Builds the bottom toolbar of the expression panel: a horizontally scrolling row of category tabs
 * plus a separate action area. setBuilder rebuilds one TextView tab per package and tags each with
 * its position. onClick uses that tag to look up the package and pass its ID to every registered
 * listener. Colours depend on whether the skin's panel background is exactly black, and setTheme
 * reapplies them to existing tabs. setToolBtnSelect and setCurrentTab mark one tab as selected,
 * and make it bold on light skins only.
 */
package com.rendalia.ime.keyboard.emoji.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendalia.entity.ExpressionPkgInfo;
import com.rendalia.ime.latin.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.EmotionPackageRecord;
import unnamed.ExpressionManager;
import unnamed.ExpressionPkgResult;
import unnamed.SkinManager;
import unnamed.SkinPackage;
import unnamed.DisplayUtils;

public class ExpBottomNavView extends RelativeLayout implements
		View.OnClickListener {

	/**
	 * onCategoryClick receives the package ID of the tapped tab. onActionClick fires for taps on
	 * the action area.
	 */
	public interface ToolBarItemClickListener {
		public void onCategoryClick(String id);

		public void onActionClick();
	}

	private SkinPackage theme;
	private Context context;
	private HorizontalScrollView toolbarScroll;
	private LinearLayout toolLayout;
	private ImageView actionImage;
	private int toolbarBgColor;
	private View actionLayout;
	private ColorStateList tabTextColors;
	/**
	 * Selected tab index, changed only by setCurrentTab and setToolBtnSelect. Tapping a tab does
	 * not change it.
	 */
	private int currentTab = 0;
	private ArrayList<TextView> tabViews = new ArrayList<TextView>();
	private int bottomBgColor;
	/**
	 * Compared with the skin background so that bold tab text is used only on non-black skins.
	 */
	private int darkColor = SkinPackage.parseColor("#000000");
	private List<ToolBarItemClickListener> listeners;
	private LayoutInflater inflater;

	/**
	 * Index into pkgInfos of the last tapped tab, reset to 0 on each rebuild. It is what
	 * getCurrentShowCategoryID reports.
	 */
	private int currentIndex;
	private List<ExpressionPkgInfo> pkgInfos;
	private int dividerColor;
	private View divider;

	public ExpBottomNavView(Context context) {
		this(context, null);
	}

	public ExpBottomNavView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Children are inflated into this layout first, because bindViews looks them up by ID.
		inflater.inflate(R.layout.emoji_emoticons_toolbar, this);
		this.context = context;
		bindViews();
		// The skin must be set before applyTheme, which reads its panel colour.
		theme = SkinManager.getInstance().getCurrentSkin();
		applyTheme();
		setBackgroundColor(toolbarBgColor);
		actionLayout.setBackgroundColor(bottomBgColor);
		divider.setBackgroundColor(bottomBgColor);
	}

	private void applyTheme() {
		// Only an exact black panel colour selects the dark palette. Any other colour gets the
		// light palette.
		if (theme.keyboardPanelBkColor == SkinPackage.parseColor("#000000")) {
			int selectColor = SkinPackage.parseColor("#6DA7E7");
			int normalColor = SkinPackage.parseColor("#ffffff");
			// A ColorStateList uses the first state set that matches, so selected or pressed tabs
			// get selectColor. The empty last set catches every other state and gives normalColor.
			int[][] states = new int[][] { new int[] { android.R.attr.state_selected },
					new int[] { android.R.attr.state_pressed },
					new int[] { android.R.attr.color },
					new int[] {}, };

			int[] colors = new int[] { selectColor, selectColor, normalColor,
					normalColor };
			tabTextColors = new ColorStateList(states, colors); 

			toolbarBgColor = SkinPackage.parseColor("#171A1D");
			bottomBgColor = SkinPackage.parseColor("#1E2024");
			dividerColor = bottomBgColor;
		} else {
			int selectColor = SkinPackage.parseColor("#999999");
			int normalColor = SkinPackage.parseColor("#e0e0e0");
			int[][] states = new int[][] { new int[] { android.R.attr.state_selected },
					new int[] { android.R.attr.state_pressed },
					new int[] { android.R.attr.color },
					new int[] {}, };

			int[] colors = new int[] { selectColor, selectColor, normalColor,
					normalColor };
			tabTextColors = new ColorStateList(states, colors);

			toolbarBgColor = SkinPackage.parseColor("#ffffff");
			bottomBgColor = SkinPackage.parseColor("#f1f1f1");
			dividerColor = bottomBgColor;
		}

	}

	private void bindViews() {
		toolbarScroll = (HorizontalScrollView) findViewById(R.id.hsv_toolbar);
		toolLayout = (LinearLayout) findViewById(R.id.ly_tool);
		actionLayout = findViewById(R.id.exp_bottom_r_action_ly);
		actionImage = (ImageView) findViewById(R.id.exp_bottom_action_img);
		divider = findViewById(R.id.line1);
		actionLayout.setOnClickListener(this);
	}

	public void setActionIconResource(int resId) {
		// A resource ID of 0 or less is ignored, and the current icon stays.
		if (resId > 0 && actionImage != null) {
			actionImage.setBackgroundResource(resId);
		}
	}

	public void setActionIconDrawable(Drawable action) {
		if (action != null && actionImage != null) {
			actionImage.setBackgroundDrawable(action);
		}
	}

	/**
	 * The list is created on first use. Duplicates are kept, so a listener added twice is called
	 * twice per tap.
	 */
	public void addToolBarItemClickListener(ToolBarItemClickListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<ToolBarItemClickListener>();
		}
		listeners.add(listener);
	}

	public void setTheme(SkinPackage theme) {
		this.theme = theme;
		applyTheme();
		for (int i = 0, len = tabViews.size(); i < len; i++) {
			TextView text = tabViews.get(i);
			text.setTextColor(tabTextColors);
		}
		this.setBackgroundColor(toolbarBgColor);
		actionLayout.setBackgroundColor(bottomBgColor);
		divider.setBackgroundColor(dividerColor);
	}

	public String getCurrentShowCategoryID() {
		// Returns null when no packages are loaded.
		if (pkgInfos != null && pkgInfos.size() > 0)
			return pkgInfos.get(currentIndex).getPkgID();
		return null;
	}

	public int getCurrentTab() {
		return currentTab;
	}

	@Override
	public void onClick(View v) {
		// Only the action area and the tab TextViews use this view as their click listener, so any
		// ID other than the action area is a tab.
		switch (v.getId()) {
		case R.id.exp_bottom_r_action_ly:
			if (listeners != null && !listeners.isEmpty()) {
				for (ToolBarItemClickListener listener : listeners) {
					listener.onActionClick();
				}
			}
			break;

		default:
			if (listeners != null && !listeners.isEmpty()) {
				for (ToolBarItemClickListener listener : listeners) {
					// The tag is the tab's position from setBuilder, which matches its index in
					// pkgInfos.
					currentIndex = ((Integer) v.getTag()).intValue();
					listener.onCategoryClick(pkgInfos.get(currentIndex)
							.getPkgID());
				}
			}
			break;
		}
	}

	public void setBuilder(ExpressionPkgResult builderResult) {
		// A null data block clears the package list, which hides the whole toolbar below.
		pkgInfos = builderResult.data == null ? null
				: builderResult.data.getItems();
		toolLayout.removeAllViews();
		if (pkgInfos != null && pkgInfos.size() > 0) {
			this.setVisibility(View.VISIBLE);
			tabViews.clear();
			int position = 0;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;
			params.leftMargin = DisplayUtils.dpToPx(context, 10);
			// Each package gets one inflated item view. Its TextView is kept in tabViews at the
			// same index as the package.
			for (final ExpressionPkgInfo builder : pkgInfos) {
				View view = inflater.inflate(R.layout.emoji_left_nav_item, null);
				TextView pkgTxt = (TextView) view
						.findViewById(R.id.nav_item_txt);
				// Types 2, 0 and 5 take their label from mEmojiCIDToResID, looked up by package
				// ID.
				if (builder.getExpType() == 2 || builder.getExpType() == 0
						|| builder.getExpType() == 5) {
					pkgTxt.setText(ExpressionPkgInfo.mEmojiCIDToResID
							.get(builder.getPkgID()));
				} else {
					String categoryName = builder.getName();
					String key = builder.getKey();
					// A key such as "emotion_abc" gives package ID "abc". The label becomes that
					// package's name when one is found and not empty, and otherwise stays the
					// category name.
					if (!TextUtils.isEmpty(key)
							&& key.startsWith("emotion_")) {
						String pkgId = key.substring(
								"emotion_".length(),
								key.length());
						EmotionPackageRecord expPkg = ExpressionManager
								.getInstance().findExpressionPkg(pkgId);
						if (expPkg != null
								&& !TextUtils.isEmpty(expPkg.getName()))
							categoryName = expPkg.getName();
					}
					pkgTxt.setText(categoryName);
				}

				pkgTxt.setTag(position);
				position++;
				pkgTxt.setOnClickListener(this);
				pkgTxt.setTextColor(tabTextColors);
				toolLayout.addView(view, params);
				tabViews.add(pkgTxt);
			}
			// A rebuild always selects the first tab.
			currentIndex = 0;
			setToolBtnSelect(0);
		} else {
			currentIndex = 0;
			this.setVisibility(View.GONE);
		}
	}

	public void setCurrentTab(int currentTab) {
		this.currentTab = currentTab;
		// Unlike setToolBtnSelect, this records the index even when there are no tabs.
		for (int i = 0; i < tabViews.size(); i++) {
			TextView view = tabViews.get(i);
			if (view != null) {
				view.setSelected(currentTab == i);
				view.getPaint().setFakeBoldText(
						this.currentTab == i
								&& theme.keyboardPanelBkColor != darkColor);
			}
		}
	}

	/**
	 * Has no effect.
	 */
	public void setFrozen(boolean frozen) {
	}

	/**
	 * Adds to the listeners rather than replacing them.
	 */
	public void setOnToolBarItemClickListener(ToolBarItemClickListener listener) {
		this.addToolBarItemClickListener(listener);
	}

	public void setToolBtnSelect(final int currentTab) {
		// With no tabs the call does nothing, so currentTab keeps its old value.
		if (tabViews != null && tabViews.size() != 0) {
			this.currentTab = currentTab;
			for (int i = 0; i < tabViews.size(); i++) {
				TextView view = tabViews.get(i);
				if (view != null) {
					view.setSelected(currentTab == i);
					view.getPaint().setFakeBoldText(
							currentTab == i
									&& theme.keyboardPanelBkColor != darkColor);
				}
			}
		}
	}
}
