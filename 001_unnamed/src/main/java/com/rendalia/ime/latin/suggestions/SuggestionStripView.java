/*
 * A keyboard suggestion strip: a horizontally scrolling row of word views with a pull button that
 * either closes prediction mode or opens an expanded panel listing the rest of the suggestions.
 * setSuggestions is the main entry point. It stores the word list, records show and hide
 * transitions with StatsTracker, refills the row through SuggestionLayout and decides which of the
 * pull, expand and close icons appear. A tapped row word goes through moreSuggestionsListener, the
 * same listener handed to the expanded panel, and on to the SuggestionPickListener given to
 * setListener. A static bitmap cache, shared with the nested MoreSuggestionsNav, holds the
 * pull-icon bitmap and its recolored copy, and skin-change broadcasts are reapplied through
 * setSkin.
 */
package com.rendalia.ime.latin.suggestions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.keyboard.MainKeyboardView;
import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.view.IMImageView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.AppUtils;
import unnamed.BitmapCache;
import unnamed.BitmapUtil;
import unnamed.DisplayUtils;
import unnamed.EventDispatcher;
import unnamed.ImageResources;
import unnamed.Keyboard;
import unnamed.KeyboardContainer;
import unnamed.KeyboardSwitchState;
import unnamed.KeyboardSwitcher;
import unnamed.ListenerOptions;
import unnamed.MoreSuggestions;
import unnamed.MoreSuggestionsPanel;
import unnamed.ShareCallback;
import unnamed.SkinManager;
import unnamed.SkinPackage;
import unnamed.StatsTracker;
import unnamed.StringUtils;
import unnamed.SuggestionLayout;
import unnamed.SuggestedWords;

/**
 * Serves as click and long-click listener for the pull button and for every word view. onClick
 * tells them apart by view id, and reads a word's position from an Integer tag on the view.
 */
public final class SuggestionStripView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {
	final static Logger log = LoggerFactory.getLogger("SuggestionStripView");

	/**
	 * Extends ShareCallback so that the same listener object can also be handed to the expanded
	 * panel's delete-button touch handler in showMoreSuggestions.
	 */
	public static interface SuggestionPickListener extends ShareCallback {
		void onSuggestionPicked(final SuggestedWords.Suggestion word);
	}

	// 本地设定的候选框最小宽度
	public static int minSuggestionWidth = DisplayUtils.dpToPx(MainApp.getInstance(), 25.0f);

	/**
	 * Page name for the trackPage and endPage calls that bracket the expanded panel in the
	 * statistics.
	 */
	static final String CLASS_MoreSuggestionsView = StringUtils.getClassName(SuggestionStripView.class) + ".MoreSuggestionsView";
	private final ViewGroup stripRoot;// 容器
	private final HorizontalScrollView scrollContainer;// 子容器支持拖拽
	private ImageView moreSuggestionImage;// more_suggest变化图标
	private ImageView closeImage;// 关闭图标
	/**
	 * Shows or hides this view and stripRoot together, so the strip and its word container never
	 * disagree.
	 */
	private final VisibilityPair visibilityGroup;
	private final View pullButton;
	private MainKeyboardView keyboardView;

	// 每次更换皮肤之前保存当前皮肤，用于获取bitmap后删除cache里的图片
	private SkinPackage currentSkin;
	private SuggestionPickListener suggestionPickListener;
	private KeyboardContainer suggestionsCallback;

	private KeyboardSwitchState keyboardSwitchState;

	/**
	 * Static, so every instance shares it. Source bitmaps are keyed by their resource id as a
	 * decimal string, and recolored copies by the source bitmap's hashCode as a string.
	 * onDetachedFromWindow empties it for all instances.
	 */
	private static BitmapCache bitmapCache = new BitmapCache();
	/**
	 * Value returned by layoutSuggestions. A value of -1 hides the pull button and keeps the panel
	 * closed, and showMoreSuggestions refuses any negative value.
	 */
	private int visibleCount;// 显示的候选框数目
	/**
	 * True while the panel is closed. toggleMoreSuggestions flips it, and onClick and
	 * setSuggestions force it back to true.
	 */
	private boolean moreSuggestionsCollapsed = true;// 是否展叠

	private MoreSuggestionsNav moreSuggestionsNav;

	private final ArrayList<TextView> suggestionViews = new ArrayList<TextView>();// view容器
	private final ArrayList<View> dividerViews = new ArrayList<View>();
	private final SuggestionLayout suggestionLayout;// 控制候选框显示布局
	private MoreSuggestionsMainView moreSuggestionsMainView;
	private MoreSuggestionsView moreSuggestionsView;// more_suggest视图

	private MoreSuggestions.Builder moreSuggestionsBuilder;

	private SuggestedWords suggestedWords = SuggestedWords.EMPTY;// 候选词集合

	private boolean hasFullscreenMode = false;// 是否全屏模式
	private boolean isPrediction = false;// 是预测状态

	/**
	 * Forwards a pick to suggestionPickListener without a null check, so setListener must have run
	 * before any word can be picked; it then closes the panel view and logs the choice.
	 */
	private final MoreSuggestionsView.Listener moreSuggestionsListener = new MoreSuggestionsView.Listener() {
		@Override
		public void onSuggestionPicked(final SuggestedWords.Suggestion word) {
			suggestionPickListener.onSuggestionPicked(word);
			dismissMoreSuggestions();
			StatsTracker.featureEvents.logKeyboardChooseSuggestion();
		}

		@Override
		public void onDismiss() {
			dismissMoreSuggestions();
		}
	};

	// 展开时查看更多候选时监听
	private final MoreSuggestionsPanel.Listener moreSuggestionsDismissListener = new MoreSuggestionsPanel.Listener() {
		// The panel is remembered in onShow so that onDismiss can close it, and it is cleared
		// afterwards so that a second onDismiss does nothing.
		private MoreSuggestionsPanel panel;

		@Override
		public void onShow(MoreSuggestionsPanel panel) {
			this.panel = panel;
			// suggestionsCallback is set by setSuggestions, which must therefore have run before a
			// panel is shown.
			suggestionsCallback.setMoreSuggestionsPanel(panel);
		}

		@Override
		public void onDismiss() {
			if (panel != null) {
				if (panel.isShowing()) {
					log.debug("hide MoreSuggestionsView");
					StatsTracker.endPage(CLASS_MoreSuggestionsView);
				}
				// Restores the current keyboard state on the container before the panel itself is
				// dismissed.
				suggestionsCallback.setKeyboardState(KeyboardSwitcher.getInstance().getKeyboardState(), true);
				panel.dismiss();
				panel = null;
			}
		}
	};

	private boolean frozen = false;

	/**
	 * Uses the suggestionStripViewStyle theme attribute as the default style.
	 */
	public SuggestionStripView(final Context context, final AttributeSet attrs) {
		this(context, attrs, R.attr.suggestionStripViewStyle);
	}

	public SuggestionStripView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		final LayoutInflater inflater = LayoutInflater.from(context);
		// Inflates into this view; the findViewById calls below depend on the ids in that layout.
		inflater.inflate(R.layout.suggestions_strip_n, this);

		stripRoot = (ViewGroup) findViewById(R.id.suggestions_strip_root);
		scrollContainer = (HorizontalScrollView) findViewById(R.id.suggestions_strip_contanier);
		pullButton = findViewById(R.id.more_suggestion_pull);
		moreSuggestionImage = (ImageView) findViewById(R.id.more_suggestion_img);
		closeImage = (ImageView) findViewById(R.id.suggestion_close_img);
		pullButton.setOnClickListener(this);
		// The third and fourth arguments are ignored by VisibilityPair, and the constructor makes
		// both views visible.
		visibilityGroup = new VisibilityPair(this, stripRoot, null, null);

		// 加载当前皮肤
		SkinPackage skin = SkinManager.getInstance().getCurrentSkin();
		Typeface textType = ImageResources.getInstance().getTypeface();
		// Builds a fixed pool of 36 word views, each with a divider, once; SuggestionLayout reuses
		// them on every layout. Each word gets this view as its click and long-click listener, the
		// skin text color, the shared typeface and the minimum width.
		for (int i = 0; i < 36; i++) {
			final TextView word = new TextView(context, null, R.attr.suggestionWordStyle);
			word.setTextColor(skin.keyboardKeyTextColor);
			word.setOnClickListener(this);
			word.setOnLongClickListener(this);
			word.setMinimumWidth(minSuggestionWidth);
			suggestionViews.add(word);
			word.setTypeface(textType);
			final View divider = inflater.inflate(R.layout.suggestion_divider, null);
			dividerViews.add(divider);
		}

		suggestionLayout = new SuggestionLayout(context, attrs, defStyle, suggestionViews, dividerViews, null);

		moreSuggestionsMainView = (MoreSuggestionsMainView) inflater.inflate(R.layout.more_suggestions_view, null);

		moreSuggestionsView = (MoreSuggestionsView) moreSuggestionsMainView.findViewById(R.id.more_suggestions_view);
		// This builder is reused to rebuild the panel keyboard each time the panel opens.
		moreSuggestionsBuilder = new MoreSuggestions.Builder(context, moreSuggestionsView);
		setBackgroundColor(SkinManager.getInstance().getCurrentSkin().menuBarBkColor);
		applySkinToPullIcon(skin);
		closeImage.setBackgroundDrawable(ImageResources.getInstance().getBitmapDrawable(R.drawable.suggest_strip_close, skin.keyboardKeyTextColor));
	}

	/**
	 * Returns null for a resource id that is not positive. A decoded bitmap is cached under its id
	 * string, while a failed decode is not cached and is retried on the next call.
	 */
	public static Bitmap loadCachedBitmap(Context context, int resourceId) {
		Bitmap bitmap = null;
		if (resourceId > 0) {
			bitmap = bitmapCache.get(String.valueOf(resourceId));
			if (bitmap == null) {
				bitmap = BitmapUtil.loadRotatedBitmap(context.getResources(), resourceId);
				if (bitmap != null) {
					bitmapCache.put(String.valueOf(resourceId), bitmap);
				}
			}
		}
		return bitmap;
	}

	/**
	 * Returns a copy of available in which white pixels are replaced by the skin's key text color,
	 * cached under the source's hashCode. On the first call currentSkin takes this skin, so the
	 * colors match and a copy is made only on a cache miss. A skin whose color differs from
	 * currentSkin forces a new copy, which recycles and replaces the old one. This method never
	 * updates currentSkin; setSkin does. Exceptions are swallowed, and if no bitmap was obtained
	 * the unrecolored source is returned.
	 */
	private Bitmap applySkinToBitmap(SkinPackage skin, Bitmap available) {
		if (available == null || skin == null) {
			return null;
		}
		if (currentSkin == null) {
			currentSkin = skin;
		}
		Bitmap bitmap = null;
		try {
			// The source comes from loadCachedBitmap, so the same cached object yields the same
			// key on each call.
			String bitmapKey = available.hashCode() + "";
			if (currentSkin.keyboardKeyTextColor != skin.keyboardKeyTextColor || bitmapCache.get(bitmapKey) == null) {
				bitmap = available.copy(Bitmap.Config.ARGB_8888, true);
				ImageResources.replaceColor(bitmap, Color.WHITE, skin.keyboardKeyTextColor);
				if (bitmapCache.get(bitmapKey) != null) {
					bitmapCache.get(bitmapKey).recycle();
					bitmapCache.remove(bitmapKey);
				}
				bitmapCache.put(bitmapKey, bitmap);
			}
			bitmap = bitmapCache.get(bitmapKey);
		} catch (Exception e) {
		}

		if (bitmap != null) {
			return bitmap;
		} else {
			return available;
		}
	}

	/**
	 * Does nothing until setSuggestions has supplied a callback that exposes a switch state.
	 */
	private void updateKeyboardVisibility(boolean hide) {
		if (suggestionsCallback == null || suggestionsCallback.getKeyboardSwitchState() == null) {
			return;
		}
		suggestionsCallback.getKeyboardSwitchState().updateState(hide, hasFullscreenMode);
	}

	/**
	 * Falls back to the raw drawable resource when decoding fails. In both cases the icon is drawn
	 * at half opacity in this collapsed look.
	 */
	private void applySkinToPullIcon(SkinPackage skin) {
		if (moreSuggestionImage != null) {
			Bitmap bitmap = loadCachedBitmap(getContext(), R.drawable.more_suggestions_up_2);
			if (bitmap == null) {
				moreSuggestionImage.setBackgroundResource(R.drawable.more_suggestions_up_2);
			} else {
				moreSuggestionImage.setBackgroundDrawable(new BitmapDrawable(applySkinToBitmap(skin, bitmap)));
			}
			moreSuggestionImage.setAlpha(0.5f);
		}
	}

	/**
	 * Returns false without showing anything when the keyboard view has no keyboard, or when the
	 * row already holds every word. For example, with 10 suggestions and visibleCount 4 the check
	 * passes and the builder receives 4 next to the full list, while with 4 suggestions the method
	 * returns false.
	 */
	private boolean showMoreSuggestions() {
		log.debug("showMoreSuggestions");
		StatsTracker.trackPage(CLASS_MoreSuggestionsView);
		// keyboardView is assigned in setListener, so calling this earlier throws.
		final Keyboard parentKeyboard = keyboardView.getKeyboard();
		if (parentKeyboard == null) {
			return false;
		}
		final SuggestionLayout layout = suggestionLayout;
		if (visibleCount < 0 || suggestedWords.size() <= visibleCount) {
			return false;
		}

		// Stops the key preview, touch tracking and key repeat on the main keyboard so that a
		// press in progress does not carry on beneath the panel.
		keyboardView.dismissKeyPreview();
		keyboardView.cancelTouchTracking();
		keyboardView.cancelKeyRepeat();

		final int stripWidth = getWidth();
		final View container = moreSuggestionsMainView;
		// Usable width inside the panel's padding; for example, a 1080-pixel strip with 24 pixels
		// of padding on each side gives 1032.
		final int maxWidth = stripWidth - container.getPaddingLeft() - container.getPaddingRight();
		final MoreSuggestions.Builder builder = moreSuggestionsBuilder;
		// The second width is maxWidth times widthRatio, minus 0.5 and truncated; if widthRatio
		// were 0.5, 1032 gives (int) 515.5 = 515.
		builder.layout(suggestedWords, visibleCount, maxWidth, (int) (maxWidth * layout.widthRatio - 0.5f), layout.getSuggestionArea(), parentKeyboard, getResources().getConfiguration());
		moreSuggestionsView.setKeyboard(builder.build());
		moreSuggestionsView.setIsKeyMore(false);
		// Both panel views get this view as click listener plus the same dismiss and pick
		// listeners.
		moreSuggestionsView.setCallbacks(this, moreSuggestionsDismissListener, moreSuggestionsListener);
		moreSuggestionsMainView.setCallbacks(this, moreSuggestionsDismissListener, moreSuggestionsListener);
		// Clear pressed state of the visible suggestions.
		for (int i = 0; i < visibleCount; i++) {
			suggestionViews.get(i).setPressed(false);
		}

		// The nav is created on the first opening and reused after that, so its height is set from
		// the keyboard of that first opening only.
		if (moreSuggestionsNav == null) {
			moreSuggestionsNav = new MoreSuggestionsNav(moreSuggestionsMainView);
			if (parentKeyboard != null) {
				moreSuggestionsNav.setNavHeight(parentKeyboard.state.suggestionCount, parentKeyboard.state.navHeight);
			}
		}
		// Listeners are handed over again on every opening because setSuggestions may have
		// replaced the callback.
		moreSuggestionsNav.setListeners(suggestionsCallback, suggestionPickListener, this);
		// Resets paging to the top and recomputes the page size for the newly built panel
		// keyboard.
		moreSuggestionsNav.setKeyboardMetrics(moreSuggestionsView.getKeyboard());
		keyboardSwitchState = moreSuggestionsView.getKeyboard().state;
		if (moreSuggestionsMainView != null)// this may be unnecessary
			moreSuggestionsMainView.setBackgroundColor(SkinManager.getInstance().getCurrentSkin().keyboardKeySpaceBkColor);
		moreSuggestionsView.setBackgroundColor(SkinManager.getInstance().getCurrentSkin().keyboardKeySpaceBkColor);
		return true;
	}

	/**
	 * Empties the row so that layoutSuggestions refills an empty root, and makes the strip
	 * visible; setSuggestions sets the final visibility afterwards.
	 */
	private void clearSuggestions() {
		if (stripRoot == null || visibilityGroup == null) {
			return;
		}
		stripRoot.removeAllViews();
		visibilityGroup.setVisibility(View.VISIBLE);
		dismissMoreSuggestions();
	}

	/**
	 * Expanding switches the pull icon to a recolored bitmap, and the caller then opens the panel.
	 * Collapsing restores the half-opaque icon and closes the panel through the dismiss listener,
	 * which also restores the keyboard state.
	 */
	private void toggleMoreSuggestions() {
		moreSuggestionsCollapsed = !moreSuggestionsCollapsed;
		if (!moreSuggestionsCollapsed) {
			Bitmap rotateBitmap = ImageResources.getInstance().loadBitmapRecolored(R.drawable.more_suggestions_up_2, Color.WHITE, SkinManager.getInstance().getCurrentSkin().keyboardKeyTextColor);
			moreSuggestionImage.setBackgroundDrawable(new BitmapDrawable(rotateBitmap));
		} else {
			applySkinToPullIcon(SkinManager.getInstance().getCurrentSkin());
			moreSuggestionsDismissListener.onDismiss();
		}
	}

	/**
	 * Only closes the panel view; moreSuggestionsCollapsed is left unchanged.
	 */
	public void dismissMoreSuggestions() {
		moreSuggestionsView.dismiss();
	}

	/**
	 * A null skin is ignored. When the text color changes, the cached recolored pull icon is
	 * dropped before currentSkin is replaced. applySkinToBitmap then sees equal colors but a cache
	 * miss, so it rebuilds the icon in the new color.
	 */
	public void setSkin(SkinPackage skin) {
		if (skin != null) {
			if (currentSkin != null && currentSkin.keyboardKeyTextColor != skin.keyboardKeyTextColor) {
				// The recolored pull icon in the old text color is dropped so it is rebuilt.
				Bitmap source = bitmapCache.get(String.valueOf(R.drawable.more_suggestions_up_2));
				if (source != null) {
					bitmapCache.remove(source.hashCode() + "");
				}
			}
			currentSkin = skin;
			// While the panel is expanded, the pull icon keeps its expanded drawable.
			if (moreSuggestionsCollapsed) {
				applySkinToPullIcon(skin);
			}
			setBackgroundColor(skin.menuBarBkColor);
			if (suggestionViews != null && suggestionViews.size() > 0) {
				for (int i = 0; i < suggestionViews.size(); i++) {
					suggestionViews.get(i).setTextColor(skin.keyboardKeyTextColor);
				}
			}

			if (moreSuggestionsNav != null) {
				// -1 leaves the height of the nav's bottom divider unchanged.
				moreSuggestionsNav.applySkin(skin, -1);
			}
			if (moreSuggestionsMainView != null) {
				moreSuggestionsMainView.setBackgroundColor(skin.keyboardKeySpaceBkColor);
			}

			closeImage.setBackgroundDrawable(ImageResources.getInstance().getBitmapDrawable(R.drawable.suggest_strip_close, skin.keyboardKeyTextColor));
		}
	}

	/**
	 * When visible is false, hide selects GONE, which frees the space, and otherwise INVISIBLE,
	 * which keeps it.
	 */
	public void setVisibilityState(boolean visible, boolean hide) {
		int visibility = visible ? VISIBLE : (hide ? GONE : INVISIBLE);
		setVisibility(visibility);
	}

	public boolean isFrozen() {
		return frozen;
	}

	/**
	 * Empties the row, ends the view and panel statistics that are open, hides the strip and
	 * reports the keyboard area as hidden to the switch state when one exists.
	 */
	public void onFinishInputView() {
		log.debug("onFinishInputView");
		if (stripRoot != null && stripRoot.getChildCount() > 0)
			stripRoot.removeAllViews();

		if (this.isShown()) {
			log.debug("hide SuggestionStripView");
			StatsTracker.trackViewEnd(this);
		}
		if (!moreSuggestionsCollapsed) {
			log.debug("hide MoreSuggestionsView");
			StatsTracker.endPage(CLASS_MoreSuggestionsView);
		}
		this.setVisibility(View.GONE);
		if (suggestionsCallback == null || suggestionsCallback.getKeyboardSwitchState() == null) {
			return;
		}
		suggestionsCallback.getKeyboardSwitchState().updateState(true, hasFullscreenMode);
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		log.debug("onAttachedToWindow");
		if (!isFrozen()) {
			AppUtils.registerReceiver(getContext(), configReceiver, SkinManager.addSkinChangedAction((IntentFilter) null));
		}
	}

	// 皮肤变化时重新应用当前皮肤
	private final BroadcastReceiver configReceiver = new BroadcastReceiver() {
		// Reapplies whatever skin is current when the skin-changed broadcast arrives.
		@Override
		public void onReceive(Context context, Intent intent) {
			setSkin(SkinManager.getInstance().getCurrentSkin());
		}
	};

	@Override
	public void onClick(View view) {
		EventDispatcher.getInstance().dispatch(-15, this);
		if (R.id.more_suggestion_pull == view.getId()) {
			if (isPrediction) {// 预测单词
				clearSuggestions();
				setVisibility(View.GONE);
				updateKeyboardVisibility(true);
			} else {// 候选文字
				toggleMoreSuggestions();
				if (!moreSuggestionsCollapsed) showMoreSuggestions();
			}
		} else {
			final Object tag = view.getTag();
			// The index must be below the current list size, so a tag left over from an earlier,
			// longer list is ignored.
			if (tag != null && tag instanceof Integer) {
				int index = (Integer) tag;
				if (index < (suggestedWords.size())) {
					final SuggestedWords.Suggestion word = suggestedWords.getWord(index);
					moreSuggestionsListener.onSuggestionPicked(word);
					// moreSuggestionsListener has already dismissed the panel, so the flag is
					// brought back in line.
					moreSuggestionsCollapsed = true;
				}
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		log.debug("onDetachedFromWindow");
		if (bitmapCache != null) {
			bitmapCache.clear();
		}
		dismissMoreSuggestions();
		if (!isFrozen()) {
			AppUtils.unregisterReceiver(getContext(), configReceiver);
		}
	}

	@Override
	public boolean onLongClick(final View view) {
		EventDispatcher.getInstance().dispatch(-1, this);
		if (moreSuggestionsCollapsed) {
			toggleMoreSuggestions();
			if (!moreSuggestionsCollapsed) showMoreSuggestions();
		}
		return true;
	}

	/**
	 * Takes effect at the next attach or detach, where it decides whether the skin receiver is
	 * registered or unregistered.
	 */
	public void setFrozen(boolean frozen) {
		this.frozen = frozen;
	}

	/**
	 * Finds the keyboard view inside inputView for later use by showMoreSuggestions. If
	 * setSuggestions has already supplied a callback, it also syncs the switch state with this
	 * view's visibility.
	 */
	public void setListener(final SuggestionPickListener listener, final View inputView) {
		suggestionPickListener = listener;

		keyboardView = (MainKeyboardView) inputView.findViewById(R.id.keyboard_view);

		if (suggestionsCallback != null && suggestionsCallback.getKeyboardSwitchState() != null) {
			suggestionsCallback.getKeyboardSwitchState().updateState(this.getVisibility() == GONE, hasFullscreenMode);
		}
	}

	/**
	 * Statistics compare the old and new lists before the row is rebuilt. For example, 5 normal
	 * words with visibleCount 3 show the pull button with the expand icon and hide the close icon.
	 * In prediction mode the pull button shows the close icon instead, and an open panel is
	 * collapsed.
	 */
	public void setSuggestions(final KeyboardContainer callback, final SuggestedWords suggestedWords, final boolean isRtlLanguage, final boolean hasFullscreenMode, final boolean isPrediction) {
		log.debug("setSuggestions:" + suggestedWords.toString());
		final SuggestedWords lastSuggestedWords = this.suggestedWords;
		this.suggestedWords = suggestedWords;

		// Only transitions between an empty and a non-empty list are logged, so replacing one
		// non-empty list with another logs nothing.
		if (!lastSuggestedWords.isEmpty() && this.suggestedWords.isEmpty()) {
			log.debug("hide SuggestionStripView");
			StatsTracker.trackViewEnd(this);
		}
		if (lastSuggestedWords.isEmpty() && !this.suggestedWords.isEmpty()) {
			log.debug("show SuggestionStripView");
			StatsTracker.trackViewStart(this);
		}

		clearSuggestions();
		this.hasFullscreenMode = hasFullscreenMode;
		this.isPrediction = isPrediction;
		suggestionsCallback = callback;
		visibilityGroup.onSuggestionsChanged(isRtlLanguage);
		// Each new list starts with the row scrolled back to its left edge.
		scrollContainer.smoothScrollTo(0, 0);
		visibleCount = suggestionLayout.layoutSuggestions(this.suggestedWords, stripRoot, this);

		visibilityGroup.setVisibility(this.suggestedWords.isEmpty() ? View.GONE : View.VISIBLE);

		// The pull button appears in prediction mode, or when there are at least 2 words and the
		// layout returned a usable count.
		boolean showPull = isPrediction || (suggestedWords.size() > 1 && visibleCount != -1);
		pullButton.setVisibility(showPull ? View.VISIBLE : View.GONE);
		moreSuggestionImage.setVisibility(isPrediction ? View.INVISIBLE : View.VISIBLE);
		closeImage.setVisibility(isPrediction ? View.VISIBLE : View.INVISIBLE);
		updateKeyboardVisibility(this.suggestedWords.isEmpty());

		// An open panel stays open across updates and is rebuilt with the new words, unless the
		// new list cannot fill one, in which case it is marked collapsed.
		if (!moreSuggestionsCollapsed) {
			if (isPrediction || suggestedWords.size() <= 1 || visibleCount == -1) {
				moreSuggestionsCollapsed = true;
				applySkinToPullIcon(SkinManager.getInstance().getCurrentSkin());
			} else if (visibleCount != -1) {
				showMoreSuggestions();
			}
		} else {
			applySkinToPullIcon(SkinManager.getInstance().getCurrentSkin());
		}
	}

	/**
	 * Keeps two views in step. Only the first two constructor arguments are stored.
	 */
	static class VisibilityPair {
		private final View first;
		private final View second;

		public VisibilityPair(View first, ViewGroup second, ViewGroup third, View fifth) {
			this.first = first;
			this.second = second;
			setVisibility(View.VISIBLE);
		}

		/**
		 * Applies the same visibility to the inner view first and then to the outer one.
		 */
		public void setVisibility(final int visibility) {
			second.setVisibility(visibility);
			first.setVisibility(visibility);
		}

		public void onSuggestionsChanged(final boolean isRtlLanguage) {
		}
	}

	/**
	 * Drives the side column of the expanded panel. Prev and next scroll its ScrollView by
	 * keyboardPageSize pixels and dim the buttons at either end; back closes the panel through the
	 * strip's pull-button path; delete touches go to a ListenerOptions handler.
	 */
	public static class MoreSuggestionsNav implements OnClickListener {
		// 整个的布局
		private MoreSuggestionsMainView moreSuggestionsMainView;
		// 所有的按钮父容器
		private ViewGroup navContainer;
		// 上一页按钮
		private View prevButton;
		// 上一页按钮
		private IMImageView prevImage;
		// 下一页按钮
		private IMImageView nextImage;
		// 下一页按钮
		private View nextButton;
		// 删除图标
		private IMImageView deleteImage;

		// 删除按钮
		private View deleteButton;

		// 返回按钮
		private View backButton;

		// 返回按钮
		private IMImageView backImage;

		// 传给点击监听的收起按钮视图
		private View pullTouchTarget;

		/**
		 * Handles touches on the delete button and is given the ShareCallback in setListeners.
		 */
		private ListenerOptions touchListener;

		// 滚动容器
		private ScrollView suggestionsScroll;

		private KeyboardContainer suggestionsCallbackRef;

		private View.OnClickListener externalClickListener;

		private List<View> dividerLines;
		private GestureDetector gestureDetector;
		private Context navContext;

		/**
		 * Scroll position read at the start of the last page step.
		 */
		public int scrollOffset = 0;
		/**
		 * Pixel height of one page step, computed in setKeyboardMetrics.
		 */
		private int keyboardPageSize;

		/**
		 * Compared with keyboardPageSize to decide whether paging is possible.
		 */
		public int totalSuggestionCount = 0;

		private View bottomDivider;

		/**
		 * Background colors for which applySkin uses the tinted back icon; each one is parsed into
		 * colorCounts by the constructor.
		 */
		private String[] pickerColors = { "#2fbdd1", "#264774", "#46abf3", "#b6e3fa", "#2e83d3", "#34c2e8", "#736bd2", "#63369b" };

		/**
		 * Maps each preset background color to 1; get returns 0 for any other color, which selects
		 * the plain back icon.
		 */
		private SparseIntArray colorCounts = new SparseIntArray();

		/**
		 * Looks up the nav views, makes the prev, next and delete images swallow touches and
		 * applies the current skin with a 1.5 dp bottom divider before binding listeners.
		 */
		public MoreSuggestionsNav(MoreSuggestionsMainView container) {
			this.moreSuggestionsMainView = container;
			navContainer = (ViewGroup) container.findViewById(R.id.more_suggestion_nav);

			prevButton = container.findViewById(R.id.more_nav_prev);
			prevImage = (IMImageView) container.findViewById(R.id.more_nav_prev_img);
			prevImage.setSwallowTouchEnvent(true);
			nextButton = container.findViewById(R.id.more_nav_next);
			nextImage = (IMImageView) container.findViewById(R.id.more_nav_next_img);
			nextImage.setSwallowTouchEnvent(true);
			deleteButton = container.findViewById(R.id.more_nav_delete);
			deleteImage = (IMImageView) container.findViewById(R.id.more_nav_del_img);
			deleteImage.setSwallowTouchEnvent(true);
			backButton = container.findViewById(R.id.more_nav_back);
			backImage = (IMImageView) container.findViewById(R.id.more_nav_back_img);
			suggestionsScroll = (ScrollView) container.findViewById(R.id.more_suggestions_container);
			navContext = container.getContext();

			// A detached view carrying the pull button's id, so that dismissPanel's click is
			// handled by the strip like a press on its own pull button.
			pullTouchTarget = new View(navContext);
			pullTouchTarget.setId(R.id.more_suggestion_pull);

			SkinPackage skin = SkinManager.getInstance().getCurrentSkin();

			dividerLines = new ArrayList<View>();
			dividerLines.add(container.findViewById(R.id.line1));
			dividerLines.add(container.findViewById(R.id.line2));
			dividerLines.add(container.findViewById(R.id.line3));
			bottomDivider = container.findViewById(R.id.line5);

			for (int i = 0; i < pickerColors.length; i++) {
				colorCounts.put(SkinPackage.parseColor(pickerColors[i]), 1);
			}

			if (skin != null) applySkin(skin, DisplayUtils.dpToPx(navContext, 1.5f));

			touchListener = new ListenerOptions(navContext);
			bindListeners();
		}

		/**
		 * Runs only when paging is possible. For example, with 20 suggestions and a page of 12,
		 * maxOffset is 8: offset 0 dims prev, offset 8 dims next, and anything between shows both
		 * at full opacity.
		 */
		private void updateNavButtons(int currentOffset) {
			int maxOffset = totalSuggestionCount - keyboardPageSize;
			if (maxOffset > 0) {
				if (currentOffset <= 0) {
					prevImage.setAlpha(0.5f);
				} else {
					prevImage.setAlpha(1.0f);
					prevImage.setClickable(true);
				}
				if (currentOffset >= maxOffset) {
					nextImage.setAlpha(0.5f);
				} else {
					nextImage.setAlpha(1.0f);
					nextImage.setClickable(true);
				}
			}
		}

		/**
		 * Scroll touches are fed to the gesture detector, but the handler returns false so that
		 * the ScrollView still scrolls itself.
		 */
		private void bindListeners() {
			prevButton.setOnClickListener(this);
			nextButton.setOnClickListener(this);
			backButton.setOnClickListener(this);
			deleteButton.setOnTouchListener(touchListener);
			if (gestureDetector == null) gestureDetector = new GestureDetector(scrollListener);
			suggestionsScroll.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					gestureDetector.onTouchEvent(event);
					return false;
				}
			});
		}

		/**
		 * Does nothing until setListeners has supplied a callback. The fake pull click toggles the
		 * strip back to collapsed, and then the keyboard state is restored.
		 */
		public void dismissPanel() {
			if (suggestionsCallbackRef != null) {
				if (externalClickListener != null) {
					externalClickListener.onClick(pullTouchTarget);
				}
				suggestionsCallbackRef.setKeyboardState(KeyboardSwitcher.getInstance().getKeyboardState(), true);
			}
		}

		/**
		 * Height is suggestionCount times 0.229, truncated; for example, 100 gives (int) 22.9 = 22
		 * pixels.
		 */
		public void setNavHeight(int suggestionCount, int navHeight) {
			ViewGroup.LayoutParams params = navContainer.getLayoutParams();
			params.height = (int) (suggestionCount * 0.229f);
			navContainer.setLayoutParams(params);
		}

		/**
		 * The page size is rowCount * 3 + rowPadding; for example, 40 rows with a padding of 6
		 * give 126. Scrolling restarts at the top. When everything fits on one page, both buttons
		 * are dimmed and made unclickable. Otherwise next is lit, prev is dimmed and the skin is
		 * reapplied with navHeight as the bottom divider height.
		 */
		public void setKeyboardMetrics(Keyboard suggestKeyboard) {
			this.totalSuggestionCount = suggestKeyboard.state.suggestionCount;
			this.keyboardPageSize = suggestKeyboard.state.rowCount * 3 + suggestKeyboard.state.rowPadding;
			this.scrollOffset = 0;
			this.suggestionsScroll.smoothScrollTo(scrollOffset, scrollOffset);

			int maxOffset = totalSuggestionCount - keyboardPageSize;
			if (maxOffset <= 0) {
				// dim and disable nav buttons if the suggestion size is inadequate
				prevImage.setAlpha(0.5f);
				nextImage.setAlpha(0.5f);
				nextButton.setClickable(false);
				prevButton.setClickable(false);
			} else {
				nextImage.setAlpha(1.0f);
				prevImage.setAlpha(0.5f);
				nextButton.setClickable(true);
				prevButton.setClickable(true);
				SkinPackage skin = SkinManager.getInstance().getCurrentSkin();
				if (skin != null) {
					applySkin(skin, suggestKeyboard.state.navHeight);
				}
			}
		}

		/**
		 * callback and listener are used by dismissPanel; external goes to the delete-button touch
		 * handler.
		 */
		public void setListeners(KeyboardContainer callback, ShareCallback external, OnClickListener listener) {
			suggestionsCallbackRef = callback;
			externalClickListener = listener;
			touchListener.setListener(external);
		}

		/**
		 * The next icon is a recolored copy of the cached source, and the prev icon comes from
		 * ImageResources in the same color. If the source cannot be loaded, the exception thrown
		 * by copy is caught and logged, and the remaining steps are skipped.
		 */
		public void applySkin(SkinPackage skin, final int navHeight) {
			if (skin != null) {
				try {
					Resources res = navContext.getResources();
					Bitmap bmp = loadCachedBitmap(navContext, R.drawable.more_suggestions_up_2);
					Bitmap nextBmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
					ImageResources.replaceColor(nextBmp, Color.WHITE, skin.keyboardKeyTextColor);
					nextImage.setBackgroundDrawable(new BitmapDrawable(res, nextBmp));
					prevImage.setBackgroundDrawable(ImageResources.getInstance().getBitmapDrawable(R.drawable.more_suggestions_up_2, skin.keyboardKeyTextColor));
					deleteImage.setBackgroundDrawable(ImageResources.getInstance().getBitmapDrawable(R.drawable.more_suggestions_del, skin.keyboardKeyTextColor));
					navContainer.setBackgroundColor(skin.keyboardKeySpaceBkColor);
					suggestionsScroll.setBackgroundColor(skin.keyboardKeySpaceBkColor);

					// A background color outside the preset list gets the plain back icon
					// resource.
					if (colorCounts == null || colorCounts.get(skin.keyboardKeySpaceBkColor) == 0) {
						backImage.setBackgroundResource(R.drawable.more_suggestion_back);
					} else {// 预设背景色时使用着色的返回图标
						backImage.setBackgroundDrawable(ImageResources.getInstance().getBitmapDrawable(R.drawable.more_suggestion_back, 0x00FFFFFF));
					}
					for (int i = 0; i < dividerLines.size(); i++) {
						View divider = dividerLines.get(i);
						divider.setBackgroundColor(skin.keyboardGapColor);
					}
					// A navHeight of zero or less keeps the divider's current height, which is how
					// setSkin's -1 is handled.
					if (navHeight > 0) {
						ViewGroup.LayoutParams params = bottomDivider.getLayoutParams();
						params.height = navHeight;
						bottomDivider.setLayoutParams(params);
					}
					bottomDivider.setBackgroundColor(skin.keyboardGapColor);
				} catch (Exception exception) {
					log.debug("===update skin=====" + exception.toString());
				}
			}
		}

		/**
		 * Scrolls forward to the next page boundary. With a page of 126 and scrollY 200, the
		 * remainder 74 gives a step of 52, which lands on 252. setKeyboardMetrics must already
		 * have set a non-zero page size, or the modulo throws.
		 */
		public void scrollToNextPage() {
			scrollOffset = suggestionsScroll.getScrollY();
			int offset = scrollOffset % keyboardPageSize;
			int dis = keyboardPageSize - offset;
			suggestionsScroll.scrollBy(0, dis);
			// scrollBy does not pass through the gesture detector, so onScroll is called directly
			// to refresh the buttons.
			scrollListener.onScroll(null, null, 0, dis);
		}

		/**
		 * A position already on a boundary moves back one full page; otherwise it moves back to
		 * the start of the current page. For example, 252 goes to 126, and 200 goes back 74 to
		 * 126.
		 */
		public void scrollToPrevPage() {
			scrollOffset = suggestionsScroll.getScrollY();
			int offset = scrollOffset % keyboardPageSize;
			int dis = offset == 0 ? keyboardPageSize : offset;
			suggestionsScroll.scrollBy(0, -dis);
			scrollListener.onScroll(null, null, 0, -dis);
		}

		@Override
		public void onClick(View v) {
			// Delete is not handled here; its touches go to touchListener.
			switch (v.getId()) {
			case R.id.more_nav_prev:
				scrollToPrevPage();
				break;
			case R.id.more_nav_next:
				scrollToNextPage();
				break;
			case R.id.more_nav_back:
				dismissPanel();
				break;
			}

		}

		/**
		 * Each scroll reported by the detector refreshes the button states. Neither callback
		 * consumes the event.
		 */
		private final GestureDetector.OnGestureListener scrollListener = new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				int currentOffset = suggestionsScroll.getScrollY();
				updateNavButtons(currentOffset);
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return false;
			}
		};
	}

}
