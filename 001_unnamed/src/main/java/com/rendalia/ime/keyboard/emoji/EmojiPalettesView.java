/*
 * Shows the expression palette that takes the keyboard's place: a top strip of category tabs with
 * a shop tab first, a ViewPager of item pages fed by an ExpressionPageCache, a page indicator and
 * a bottom bar of packages. showEmojiView inflates and binds the layout once, then waits for
 * ExpressionManager to initialize, loads collection or emoji data and posts MSG_UPDATE_UI, whose
 * handler rebuilds the pager and reapplies theme colors. Tab changes, page swipes and bottom-bar
 * taps stay in step through selectCategory and the shared expressionPager, expressionData and
 * currentTabType fields. Item taps commit text or share files through LatinIME, sendGifPreview
 * routes a GIF preview through the handler to a popup, and setEmojiVisible(false) tears the views
 * down so the next show inflates them again.
 */
package com.rendalia.ime.keyboard.emoji;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.rendalia.entity.ExpressionItem;
import com.rendalia.entity.ExpressionPkgInfo;
import com.rendalia.ime.MainApp;
import com.rendalia.ime.keyboard.KeyboardView;
import com.rendalia.ime.keyboard.MainKeyboardView;
import com.rendalia.ime.keyboard.emoji.view.ExpBottomNavView;
import com.rendalia.ime.keyboard.emoji.view.GifImageView;
import com.rendalia.ime.latin.LatinIME;
import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.activity.MainActivity;
import com.rendalia.ime.latin.activity.MyStickerActivity;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.nostra13.universalimageloader.core.ImageLoader;
import unnamed.ExpressionDatabase;
import unnamed.KeyboardKey;
import unnamed.Keyboard;
import unnamed.ShareCallback;
import unnamed.KeyboardContainer;
import unnamed.ListenerOptions;
import unnamed.ExpressionPkgResult;
import unnamed.ExpressionPkgLoader;
import unnamed.ExpressionPageCache;
import unnamed.ExpressionManager;
import unnamed.EmojiPaletteFileLoader;
import unnamed.ExpressionItemListener;
import unnamed.InitCallback;
import unnamed.ExpressionPagerAdapter;
import unnamed.ExpressionData;
import unnamed.EventDispatcher;
import unnamed.GifSettings;
import unnamed.ImageResources;
import unnamed.SkinManager;
import unnamed.KeyboardSwitcher;
import unnamed.PositionUtils;
import unnamed.InputUtils;
import unnamed.WeakHandler;
import unnamed.ScreenUtils;
import unnamed.SkinPackage;
import unnamed.StatsTracker;
import unnamed.EventLogger;
import unnamed.AppUtils;
import unnamed.BackgroundTask;
import unnamed.BackgroundExecutor;
import unnamed.StringUtils;
import unnamed.DisplayUtils;

public final class EmojiPalettesView extends LinearLayout implements
		ViewPager.OnPageChangeListener, View.OnClickListener, TabHost.OnTabChangeListener,
		ExpBottomNavView.ToolBarItemClickListener, ExpressionManager.PkgChangeListener,
		ExpressionItemListener {
	private static final Logger LOG = LoggerFactory
			.getLogger("EmojiPalettesView");
	private static final String TAG = "LatinIME";
	/**
	 * Handler message codes: MSG_UPDATE_UI rebuilds pages and colors, and MSG_SHOW_PREV_EMOJI
	 * carries an ExpressionData in msg.obj for the GIF popup.
	 */
	private static final int MSG_UPDATE_UI = 1;
	private static final int MSG_SHOW_PREV_EMOJI = 2;
	/**
	 * The GIF tab is added in bindViews only when GifSettings reports support or this flag is
	 * true; nothing shown here sets it.
	 */
	private static boolean gifEnabled = false;

	/**
	 * Prefix for the page names passed to StatsTracker in showTypeView and hideTypeView, so start
	 * and end calls use matching names.
	 */
	static final String PKG_NAME = StringUtils.packageOf(EmojiPalettesView.class);
	private View emojiView;
	private HorizontalScrollView topNavScrollView;
	private View navBottomView;
	private View splitView;
	private TabHost categoryTabHost;
	private ViewPager viewPager;
	private ExpBottomNavView bottomNavView;
	private KeyboardContainer keyboardListener;
	/**
	 * Starts as ShareCallback.NONE so onActionClick has a non-null target before
	 * setKeyboardActionListener supplies the real one.
	 */
	private ShareCallback inputListener = ShareCallback.NONE;

	/**
	 * Global ViewPager position, kept by onPageSelected and used to refresh the symbol page when
	 * colors change.
	 */
	private int currentPage = 0;
	/**
	 * Index into categoryTabHost, not a category id; tabIndexMap converts ids to this index.
	 */
	private int selectedTabIndex = 0;
	/**
	 * Resource for the bottom bar's action icon, replaced by getSendIconRes with the current
	 * keyboard's enter key icon when one is found.
	 */
	private int sendIconRes = R.drawable.ime_send;
	private SkinPackage theme = null;
	private ColorStateList tabTextColor;
	private int tabColor;
	private int tabBgColor;
	private int dividerColor;
	private int bottomColor;
	private int deleteIconRes;
	private BitmapDrawable backgroundDrawable;
	private BitmapDrawable moreDrawable;
	private Bitmap deleteIcon;
	private Context context;
	private LatinIME latinIme;
	private KeyboardView keyboardView;
	private View top_root_ly;
	private SparseIntArray tabIndexMap;
	private ExpCategoryPageIndicatorView pageIndicator;
	/**
	 * Set by applyTheme; when true the selected tab is not drawn in fake bold.
	 */
	private boolean darkTheme = true;
	private ImageButton nextButton;
	private ImageButton backButton;
	/**
	 * Reused buffer for a clicked view's window coordinates in onItemClick.
	 */
	private final int[] windowLocation = PositionUtils.newPosition();
	/**
	 * Tab indicator views in the same order as the tabs, so index i here is tab index i in
	 * categoryTabHost.
	 */
	private List<TextView> tabViews;
	private View backView;
	private View backView1;

	/**
	 * -100 means no category has been chosen yet; onDataChanged skips reloading while it holds
	 * this value.
	 */
	private int currentTabType = -100;
	private ImageView deleteImage;
	private List<ExpressionPkgInfo> packages;
	private View emptyTipsView;
	private View centerRootView;
	private ExpressionPageCache expressionPager;
	private ExpressionPkgResult expressionData;
	private GifImageView popupGifView;
	private ExpressionPagerAdapter pagerAdapter;
	private LayoutInflater inflater;
	private BackgroundExecutor asyncExecutor;
	private ListenerOptions touchListener;
	/**
	 * Holds the view weakly, so pending messages do not keep a detached palette alive.
	 */
	private PaletteHandler handler = new PaletteHandler(this);
	private PopupWindow gifPopup;

	public EmojiPalettesView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EmojiPalettesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.touchListener = new ListenerOptions(context);
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Runs data loading and item file loading off the calling thread; results return through
		// the handler.
		this.asyncExecutor = new BackgroundExecutor();

	}

	/**
	 * Handles the two message codes for the owning view, dropping any message once the view has
	 * been collected or is GONE.
	 */
	public static final class PaletteHandler extends
			WeakHandler<EmojiPalettesView> {

		public PaletteHandler(EmojiPalettesView view) {
			super(view);
		}

		@Override
		public void handleMessage(Message msg) {
			EmojiPalettesView paletteView = getOwner();
			if (paletteView == null) {
				return;
			}
			// A hidden palette has no pager to fill, so updates are dropped; the next
			// showEmojiView posts a fresh update.
			if (paletteView.getVisibility() == View.GONE) {
				return;
			}
			switch (msg.what) {
			case MSG_UPDATE_UI:
				paletteView.refreshPages();
				paletteView.applyThemeColors();
				break;
			case MSG_SHOW_PREV_EMOJI:
				ExpressionData data = (ExpressionData) msg.obj;
				paletteView.showGifPreview(data);
				break;
			}
		}

	}

	/**
	 * Maps a category id to its tab index. SparseIntArray.get returns 0 for an id that was never
	 * added, so unknown ids, and every id before bindViews builds the map, resolve to the shop tab
	 * at index 0.
	 */
	private int getTabPosition(final int id) {
		if (tabIndexMap != null) {
			return tabIndexMap.get(id);
		} else {
			return 0;
		}
	}

	/**
	 * Computes how far to scroll the top strip so the current tab shows in full, from its locally
	 * visible rect. A tab 80 px wide with its left 30 px hidden has left 30, right 80, so the
	 * second branch gives 80 - 80 - 30 = -30 and scrolls left by 30; with its right 30 px hidden
	 * it has left 0, right 50, giving 30; fully visible gives 0. The first branch covers rects
	 * clipped on both sides.
	 */
	private int computeScrollOffset(Rect curRect, int entireWidth) {
		if (curRect.left != 0 && curRect.right != entireWidth
				&& curRect.left != entireWidth) {
			return curRect.right + entireWidth - curRect.left;
		} else {
			return entireWidth - curRect.right - curRect.left;
		}
	}

	/**
	 * Looks for the enter key by code 10, then by code -12, and takes its icon resource only if
	 * that icon exists and the key's code is -12, -1 or 10; otherwise the current sendIconRes is
	 * kept.
	 */
	private int getSendIconRes(final KeyboardView kv) {
		int res = sendIconRes;
		if (kv != null) {
			Keyboard keyboard = kv.getKeyboard();
			if (keyboard != null) {
				KeyboardKey key = keyboard.getKey(10);
				if (key == null) {
					key = keyboard.getKey(-12);
				}
				if (key != null && key.getIcon(keyboard.iconsSet, 255) != null) {
					switch (key.getCode()) {
					case -12:
					case -1:
					case 10:
						res = key.getIconId(keyboard.iconsSet, 255);
						break;
					default:
						break;
					}
				}
			}
		}
		return res;
	}

	private void showTypeView(int type) {
		switch (type) {
		case ExpressionPkgInfo.TYPE_EXP_EMOJI:
			LOG.debug("show TYPE_EXP_EMOJI");
			StatsTracker.trackPage(PKG_NAME + ".EmojiView");
			break;
		case ExpressionPkgInfo.TYPE_EXP_GIF:
			LOG.debug("show TYPE_EXP_GIF");
			StatsTracker.trackPage(PKG_NAME + ".GifView");
			break;
		case ExpressionPkgInfo.TYPE_EXP_SYMOBLE:
			LOG.debug("show TYPE_EXP_SYMOBLE");
			StatsTracker.trackPage(PKG_NAME + ".SymbolView");
			break;
		case ExpressionPkgInfo.TYPE_EXP_PNG:
			LOG.debug("show TYPE_EXP_PNG");
			StatsTracker.trackPage(PKG_NAME + ".ImgView");
			break;
		case ExpressionPkgInfo.TYPE_S_COLLECT:
			LOG.debug("show TYPE_S_COLLECT");
			StatsTracker.trackPage(PKG_NAME + ".CollectionView");
			break;
		}
	}

	/**
	 * Adds one category tab whose tag is the category id as a string; onTabChanged parses the tag
	 * back to an int, so the tag must stay numeric.
	 */
	private void addCategoryTab(final TabHost host, final int categoryId) {
		final TabHost.TabSpec tabSpec = host.newTabSpec(String
				.valueOf(categoryId));
		tabSpec.setContent(R.id.emoji_keyboard_dummy);
		TextView v = (TextView) LayoutInflater.from(getContext()).inflate(
				R.layout.emoji_keyboard_tab_icon, null);
		// The category id must have an entry in ExpressionPkgInfo.mID2ResID, since its value is
		// passed to setText as a string resource.
		int resId = ExpressionPkgInfo.mID2ResID.get(categoryId);
		v.setText(resId);
		v.setTextColor(tabTextColor);
		tabSpec.setIndicator(v);
		host.addTab(tabSpec);

		host.setBackgroundColor(Color.TRANSPARENT);
		this.tabViews.add(v);
	}

	/**
	 * Redraws the bottom bar's action icon for the current keyboard: tinted with the key text
	 * color on a black panel, otherwise with a fixed gray.
	 */
	private void updateNavColors(KeyboardView kv) {
		if (emojiView != null) {

			sendIconRes = getSendIconRes(kv);
			if (bottomNavView != null) {
				// Requires theme to be set already; applyTheme runs before every call path reaches
				// here.
				if (theme.keyboardPanelBkColor == SkinPackage
						.parseColor("#000000")) {
					bottomNavView.setActionIconDrawable(ImageResources
							.getInstance().getBitmapDrawable(sendIconRes,
									theme.keyboardKeyTextColor));
				} else {
					bottomNavView.setActionIconDrawable(ImageResources
							.getInstance().getBitmapDrawable(sendIconRes,
									Color.parseColor("#989898")));
				}
			}
		}
	}

	/**
	 * Makes pkgId the selected package and, unless it already is (or isForced is true), jumps the
	 * pager without animation to that package's first page and moves the bottom bar to its tab.
	 * Each view update is skipped when that view already shows the package, which avoids
	 * re-entering onPageSelected for the page the user just swiped to.
	 */
	private void selectCategory(String tabId, boolean isForced) {
		if (!expressionPager.getSelectedPkgId().equals(tabId) || isForced) {
			expressionPager.setSelectedPkgId(tabId);
			int tabIndex = expressionPager.indexOfPkg(tabId);
			int offset = expressionPager.pageOffsetOfPkg(tabId);

			if (isForced
					|| expressionPager.findPkgAtPage(viewPager
							.getCurrentItem()).first != tabId) {
				viewPager.setCurrentItem(offset, false);
			}

			if (isForced || bottomNavView.getCurrentTab() != tabIndex) {
				bottomNavView.setCurrentTab(tabIndex);
			}
		}
	}

	/**
	 * Side effect: this always overwrites expressionData with the collection data, and onSuccess
	 * relies on that. It returns true only when the first collection package has more than one
	 * item.
	 */
	private boolean hasExpressionData(Context context) {
		boolean isDownladedPic = false;
		expressionData = ExpressionPkgLoader.load(context,
				ExpressionPkgInfo.TYPE_S_COLLECT);
		if (expressionData.data.getItems() != null
				&& expressionData.data.getItems().size() > 0) {
			List<ExpressionItem> firstPage = expressionData.data.getItems()
					.get(0).getDatas();
			isDownladedPic = firstPage != null && firstPage.size() > 1;

		}

		return isDownladedPic;

	}

	/**
	 * Ends the view-level tracking started in showEmojiView, then ends the page named after the
	 * given category type; other types end only the view tracking.
	 */
	private void hideTypeView(int type) {
		StatsTracker.trackViewEnd(this);
		switch (type) {
		case ExpressionPkgInfo.TYPE_EXP_EMOJI:
			LOG.debug("hide view TYPE_EXP_EMOJI");
			StatsTracker.endPage(PKG_NAME + ".EmojiView");
			break;
		case ExpressionPkgInfo.TYPE_EXP_GIF:
			LOG.debug("hide view TYPE_EXP_GIF");
			StatsTracker.endPage(PKG_NAME + ".GifView");
			break;
		case ExpressionPkgInfo.TYPE_EXP_SYMOBLE:
			LOG.debug("hide view TYPE_EXP_SYMOBLE");
			StatsTracker.endPage(PKG_NAME + ".SymbolView");
			break;
		case ExpressionPkgInfo.TYPE_EXP_PNG:
			LOG.debug("hide view TYPE_EXP_PNG");
			StatsTracker.endPage(PKG_NAME + ".ImgView");
			break;
		case ExpressionPkgInfo.TYPE_S_COLLECT:
			LOG.debug("hide view TYPE_S_COLLECT");
			StatsTracker.endPage(PKG_NAME + ".CollectionView");
			break;
		}
	}

	/**
	 * The shop tab is a plain text tab; onTabChanged treats its id 100 as an action rather than a
	 * category to load.
	 */
	private void addShopTab(final TabHost host, final int categoryId) {
		final TabHost.TabSpec tabSpec = host.newTabSpec(String
				.valueOf(categoryId));
		tabSpec.setContent(R.id.emoji_keyboard_dummy);
		TextView v = (TextView) LayoutInflater.from(getContext()).inflate(
				R.layout.emoji_keyboard_tab_icon, null);
		v.setText(R.string.shop);
		v.setTextColor(this.tabTextColor);
		tabSpec.setIndicator(v);
		host.addTab(tabSpec);
		host.setBackgroundColor(Color.TRANSPARENT);
		this.tabViews.add(v);
	}

	/**
	 * Shows the GIF bytes of the given data in a 100 dp square popup centered over the keyboard
	 * view, creating the popup on first use and reusing it afterwards. The GIF view is started
	 * here and released when the popup is dismissed, so each dismissal frees the decoder.
	 */
	private void showGifPreview(ExpressionData mEF) {
		if (mEF != null && emojiView != null) {
			if (gifPopup == null) {
				int w = DisplayUtils.dpToPx(context, 100.0F);
				int h = w;
				gifPopup = new PopupWindow(keyboardView.getContext());
				gifPopup.setWidth(w);
				gifPopup.setHeight(h);
			}

			if (true) {
				// A showing popup keeps its content, so the previous preview is dismissed first.
				if (gifPopup.isShowing()) {
					gifPopup.dismiss();
				}
				View popupView = View.inflate(keyboardView.getContext(),
						R.layout.emoji_gif_item, null);
				gifPopup.setContentView(popupView);
				gifPopup.setOutsideTouchable(true);
				ImageView imgView = (ImageView) popupView
						.findViewById(R.id.item_iv_face);

				// Kept in a field so the dismiss listener and the hide paths can release or drop
				// the running GIF.
				popupGifView = (GifImageView) imgView;

				popupGifView.setBytes(mEF.bytes);
				popupGifView.start();

				gifPopup.showAtLocation(keyboardView, Gravity.CENTER, 0, 100);
				gifPopup.setOutsideTouchable(true);

				gifPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						if (popupGifView != null) {
							popupGifView.release();
							popupGifView = null;
						}
					}
				});

			}

		}
	}

	/**
	 * Rebuilds colors and drawables only when the skin differs from the last one applied. A space
	 * key colored exactly #282c30 selects the fixed dark palette with blue selected and pressed
	 * tab text; any other skin takes its colors from the skin's key text and menu bar colors.
	 */
	private void applyTheme(SkinPackage theme) {
		if (this.theme == null || !this.theme.equals(theme)) {
			this.theme = theme;
			Resources res = MainApp.getInstance().getResources();
			// State order matters: ColorStateList uses the first matching entry, so selected and
			// pressed come before the empty catch-all set.
			int states[][] = new int[][] { new int[] { android.R.attr.state_selected },
					new int[] { android.R.attr.state_pressed },
					new int[] { android.R.attr.color }, new int[] {} };
			if (theme.keyboardKeySpaceBkColor == Color.parseColor("#282c30")) {
				darkTheme = true;
				int colors[] = new int[] { Color.parseColor("#6DA7E7"),
						Color.parseColor("#6DA7E7"),
						Color.parseColor("#ffffff"),
						Color.parseColor("#ffffff") };
				tabTextColor = new ColorStateList(states, colors);
				tabColor = SkinPackage.parseColor("#1C1E22");
				backgroundDrawable = new BitmapDrawable(res,
						BitmapFactory.decodeResource(res,
								R.drawable.ime_back));
				moreDrawable = new BitmapDrawable(res,
						BitmapFactory.decodeResource(res,
								R.drawable.right_more));
				dividerColor = SkinPackage.parseColor("#3b4041");
			} else {
				darkTheme = false;
				int colors[] = new int[] { theme.keyboardKeyTextColor,
						theme.keyboardKeyTextColor,
						theme.keyboardKeyTextColor,
						theme.keyboardKeyTextColor };
				tabTextColor = new ColorStateList(states, colors);
				// With a background bitmap the tab strip keeps the menu bar RGB at alpha 0,
				// letting the bitmap show through.
				if (theme.keyboardBkBitmap == null) {
					tabColor = theme.menuBarBkColor;
				} else {
					tabColor = Color.argb(0, Color.red(theme.menuBarBkColor),
							Color.green(theme.menuBarBkColor),
							Color.blue(theme.menuBarBkColor));
				}
				backgroundDrawable = ImageResources.getInstance()
						.getBitmapDrawable(R.drawable.ime_back,
								theme.keyboardKeyTextColor);
				moreDrawable = new BitmapDrawable(res, ImageResources
						.getInstance().loadBitmap(R.drawable.right_more,
								theme.keyboardKeyTextColor));
				dividerColor = theme.menuBarSeparatorColor;
			}
			// A black keyboard panel picks the dark tab, bottom and delete icon set; every other
			// panel color gets the white set.
			if (theme.keyboardPanelBkColor == SkinPackage.parseColor("#000000")) {
				tabBgColor = SkinPackage.parseColor("#1E2024");
				deleteIconRes = R.drawable.ime_emoji_delete;
				deleteIcon = BitmapFactory.decodeResource(res, (sendIconRes));
				bottomColor = SkinPackage.parseColor("#171A1D");
			} else {
				tabBgColor = SkinPackage.parseColor("#ffffff");
				deleteIconRes = R.drawable.ime_emoji_delete2;
				deleteIcon = BitmapFactory.decodeResource(res, sendIconRes);
				bottomColor = SkinPackage.parseColor("#FFFFFF");
			}
		}

	}

	/**
	 * True shows the empty-tips layout and hides the pager, delete button and bottom bar; false
	 * does the reverse. The indicator is reset to zero pages in both cases.
	 */
	private void setEmptyTipsVisible(boolean invisible) {
		emptyTipsView.setVisibility(invisible ? View.VISIBLE : View.GONE);
		viewPager.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
		pageIndicator.setCategoryPageId(0, 0);
		deleteImage.setVisibility(invisible ? View.GONE : View.VISIBLE);
		bottomNavView.setVisibility(invisible ? View.GONE : View.VISIBLE);
	}

	/**
	 * Replaces the pager adapter with a new one over the current expressionPager, so each call
	 * starts from the first page of the data. It then syncs the tab strip, the bottom bar and the
	 * indicator and reapplies the current skin through setTheme.
	 */
	private void refreshPages() {
		if (getVisibility() == View.GONE || expressionPager == null)
			return;

		setEmptyTipsVisible(false);

		Configuration config = getResources().getConfiguration();

		pagerAdapter = new ExpressionPagerAdapter(expressionPager, context);
		pagerAdapter.setConfiguration(config);
		pagerAdapter.addListenerWithOptions(this, touchListener);
		// Page height given to the adapter is the screen height less 50 dp.
		pagerAdapter.setScreenHeight(ScreenUtils.getScreenHeight(MainApp
				.getInstance().getResources())
				- DisplayUtils.dpToPx(50.0F));
		viewPager.setAdapter(pagerAdapter);
		// Keeps only one page on each side alive to limit how many item pages are built.
		viewPager.setOffscreenPageLimit(1);

		categoryTabHost.setCurrentTab(selectedTabIndex);
		bottomNavView.setBuilder(expressionData);
		// The bottom bar decides which package is shown, and the page cache is told to match it.
		expressionPager.setSelectedPkgId(bottomNavView
				.getCurrentShowCategoryID());
		Pair<String, Integer> pagePair = expressionPager.findPkgAtPage(0);
		if (pagePair != null) {
			int count = expressionPager.getPkgPageCount(pagePair.first);
			pageIndicator.setCategoryPageId(count, pagePair.second);
		}

		setTheme(SkinManager.getInstance().getCurrentSkin());
	}

	private void openAddPackage() {
		MainActivity.start(context, 1);
	}

	@Override
	public void onActionClick() {

		EventDispatcher.getInstance()
				.dispatch(-15, this);

		// latinIme comes from setKeyboardActionListener, which must have run before this is
		// tapped.
		int action = InputUtils.getImeAction(latinIme.getCurrentInputEditorInfo());
		this.inputListener.onCodeInput(10, -1, -1, false);
		if (action == EditorInfo.IME_ACTION_DONE) {
			this.viewPager.setAdapter(null);
			if (this.isShown()) {
				keyboardListener.switchKeyboard(KeyboardSwitcher.getInstance()
						.getCurrentKeyboard(), true);
			}
			this.handler.removeMessages(MSG_SHOW_PREV_EMOJI);
			if (this.gifPopup != null && this.gifPopup.isShowing()) {
				try {
					this.gifPopup.dismiss();
				} catch (Exception e) {
				}
			}
			this.popupGifView = null;
		}
	}

	/**
	 * Looks up and wires every child view, then rebuilds the tabs: shop at index 0 under id 100,
	 * then each id from mShowSortID at indexes 1, 2 and so on, skipping GIF when it is not
	 * enabled. Skipping GIF moves every later category down one index, which is why tab positions
	 * always go through tabIndexMap.
	 */
	public void bindViews(View boundView) {
		if (boundView != null) {

			top_root_ly = boundView.findViewById(R.id.top_root_ly);
			backView = boundView.findViewById(R.id.emoji_keyboard_back);
			backView1 = boundView.findViewById(R.id.emoji_keyboard_back1);

			backButton = (ImageButton) boundView
					.findViewById(R.id.emoji_nav_back_btn);
			backButton.setOnClickListener(this);
			splitView = findViewById(R.id.view_spit);

			centerRootView = findViewById(R.id.emoji_center_root);

			viewPager = (ViewPager) boundView.findViewById(R.id.view_epv);
			emptyTipsView = boundView.findViewById(R.id.emoji_empty_tips_ly);

			View tipsAddImage = boundView
					.findViewById(R.id.emoji_empty_tips_add_img);
			tipsAddImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openAddPackage();
				}
			});

			deleteImage = (ImageView) findViewById(R.id.delete_img);
			nextButton = (ImageButton) findViewById(R.id.emoji_next_img);
			nextButton.setOnClickListener(this);

			navBottomView = boundView.findViewById(R.id.nav_bottom_ly);
			bottomNavView = (ExpBottomNavView) boundView
					.findViewById(R.id.view_etv);
			bottomNavView.setActionIconResource(sendIconRes);
			pageIndicator = (ExpCategoryPageIndicatorView) findViewById(R.id.nav_indicator_view);

			categoryTabHost = (TabHost) findViewById(R.id.emoji_category_tabhost);
			topNavScrollView = (HorizontalScrollView) findViewById(R.id.top_nav_root_sv);
			tabIndexMap = new SparseIntArray();

			categoryTabHost.setup();

			final TabWidget tabWidget = categoryTabHost.getTabWidget();
			// The tab list is cleared rather than replaced when views are bound again, so it
			// matches the freshly built tabs.
			if (tabViews != null) {
				this.tabViews.clear();
			} else {
				this.tabViews = new ArrayList<TextView>();
			}
			tabWidget.setStripEnabled(false);
			addShopTab(categoryTabHost, 100);
			tabIndexMap.put(100, 0);
			int idx = 0;
			Integer[] tabList = ExpressionPkgInfo.mShowSortID;
			boolean isEnableGif = (GifSettings.instance.isGifSupported() || gifEnabled);
			Log.d(TAG, "isEnableGif=" + isEnableGif);
			for (Integer sort : tabList) {
				if (isEnableGif || !sort.equals(ExpressionPkgInfo.TYPE_EXP_GIF)) {
					tabIndexMap.put(sort, ++idx);
					addCategoryTab(categoryTabHost, sort);
				}
			}

			backView.setOnClickListener(this);

			// The delete button uses the shared touch listener, which forwards to the input
			// listener set in setKeyboardActionListener.
			deleteImage.setOnTouchListener(touchListener);
			backView1.setOnClickListener(this);
			selectedTabIndex = getTabPosition(0);
			categoryTabHost.setCurrentTab(selectedTabIndex);
			// The tab listener is attached after the initial setCurrentTab, so that selection does
			// not trigger onTabChanged.
			categoryTabHost.setOnTabChangedListener(this);

			viewPager.addOnPageChangeListener(this);
			bottomNavView.setOnToolBarItemClickListener(this);
		}

	}

	/**
	 * Taps are ignored while a GIF preview is open. Types 1 and 2 are committed as text, 0 and 3
	 * shared as files through sendItemCopy, and 6 opens My Stickers.
	 */
	@Override
	public void onItemSelected(ExpressionItem ei) {
		EventDispatcher.getInstance().dispatch(-1, this);

		if (gifPopup != null && gifPopup.isShowing()) {
			return;
		}

		ExpressionManager mgr = ExpressionManager.getInstance();

		switch (ei.getType()) {
		case 1:
		case 2:
			mgr.sendItem(latinIme, latinIme, ei);
			break;
		case 0:
		case 3:
			mgr.sendItemCopy(latinIme,latinIme, ei);
			break;
		case 6:
			StatsTracker.logEmojiFav();
			openMyStickers();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the sticker screen in a new task, which is needed when starting an activity from a
	 * non-activity context.
	 */
	private void openMyStickers() {
		Intent intent = new Intent();
		intent.setClass(context, MyStickerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@Override
	public void onItemClick(ExpressionItem ei, View v) {

		if (ei != null && !ei.getType().equals(0)) {
			if (ei != null && ei.getType().equals(3)) {
				v.getLocationInWindow(windowLocation);
				asyncExecutor.execute(new EmojiPaletteFileLoader(this,
						new ExpressionData(windowLocation, ei)));

			}

		}

	}

	/**
	 * Pushes the colors and drawables built by applyTheme onto the bound views; it does nothing
	 * until both a theme and bound views exist. The symbol category's current page is also
	 * refreshed, since its items are drawn in the theme's colors.
	 */
	private void applyThemeColors() {
		if (theme == null || emojiView == null) {
			return;
		}
		backButton.setBackgroundDrawable(backgroundDrawable);
		nextButton.setBackgroundDrawable(moreDrawable);
		deleteImage.setBackgroundResource(deleteIconRes);
		updateNavColors(keyboardView);
		navBottomView.setBackgroundColor(bottomColor);
		bottomNavView.setTheme(theme);
		pageIndicator.setBackgroundColor(tabBgColor);

		centerRootView.setBackgroundColor(tabBgColor);
		top_root_ly.setBackgroundColor(tabColor);
		categoryTabHost.setBackgroundColor(tabColor);
		backView1.setBackgroundColor(tabColor);
		backView.setBackgroundColor(tabColor);
		categoryTabHost.getTabWidget().setBackgroundColor(tabColor);
		for (int i = 0; i < tabViews.size(); i++) {
			TextView tab = tabViews.get(i);
			// Fake bold marks the selected tab only in the non-dark palette.
			tab.getPaint().setFakeBoldText(
					selectedTabIndex == i && !darkTheme ? true : false);
			tab.setTextColor(tabTextColor);
		}

		splitView.setBackgroundColor(dividerColor);
		if (currentTabType == ExpressionPkgInfo.TYPE_EXP_SYMOBLE
				&& pagerAdapter != null && this.isShown()) {
			Log.d(TAG, "current symbole update view");
			pagerAdapter.refreshPage(currentPage);
		}
	}

	@Override
	public void onDataChanged() {
		if (getVisibility() != View.VISIBLE)
			return;
		asyncExecutor.execute(new BackgroundTask<Void>() {
			@Override
			public Void doInBackground() {
				if (currentTabType != -100) {
					expressionData = ExpressionPkgLoader.load(context,
							currentTabType);
					if (expressionData != null) {
						expressionPager = new ExpressionPageCache(
								expressionData.data,
								PreferenceManager
										.getDefaultSharedPreferences(context));
						if (!handler.hasMessages(MSG_UPDATE_UI))
							handler.sendEmptyMessage(MSG_UPDATE_UI);
					}
				}

				return null;
			}

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(Void result) {

			}
		});
	}

	@Override
	public void onItemLongClick(ExpressionItem ei) {
		if (ei != null && !ei.getType().equals(0)
				&& ei != null && ei.getType().equals(3)) {
			if (gifPopup != null && gifPopup.isShowing()) {
				try {
					gifPopup.dismiss();
				} catch (Exception e) {
				}
			}

		}

	}

	@Override
	protected void onAttachedToWindow() {
		ExpressionManager.getInstance().addChangeListener(this);
		AppUtils.registerReceiver(getContext(), settingsReceiver,
				SkinManager.addSkinChangedAction((IntentFilter) null));
		super.onAttachedToWindow();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.emoji_keyboard_back:
		case R.id.emoji_next_img: {
			if (categoryTabHost == null) {
				break;
			} else {
				do {

					int tabCount = categoryTabHost.getTabWidget().getTabCount();
					// With 6 tabs and tab 5 current, (5 + 1) % 6 gives 0, which becomes 1, the
					// first category.
					int nextIndex = (categoryTabHost.getCurrentTab() + 1)
							% tabCount;

					// wrapping around skips the shop tab at index 0
					if (nextIndex == 0) {
						nextIndex++;
					}

					categoryTabHost.setCurrentTab(nextIndex);

				} while (false);

				break;
			}
		}
		case R.id.emoji_keyboard_back1:
		case R.id.emoji_nav_back_btn: {
			EventLogger.logClick("-20");

			keyboardListener.switchKeyboard(KeyboardSwitcher.getInstance()
					.getCurrentKeyboard(), true);

			EventDispatcher.getInstance().dispatch(-1,
					v);

			break;
		}

		}
	}

	@Override
	protected void onDetachedFromWindow() {
		ExpressionManager.getInstance().removeChangeListener(this);
		AppUtils.unregisterReceiver(getContext(), settingsReceiver);
		ImageLoader.getInstance().resume();
		emojiView = null;
		super.onDetachedFromWindow();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// States 1 and 2 are ViewPager's dragging and settling states; image loading pauses while
		// pages move and resumes when they settle.
		if (state == 1 || state == 2) {
			ImageLoader.getInstance().pause();
		} else
			ImageLoader.getInstance().resume();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		Log.d(TAG, "onPageSelected ");
		ImageLoader.getInstance().resume();
		Pair<String, Integer> pagePair = expressionPager.findPkgAtPage(position);
		selectCategory(pagePair.first, false);
		currentPage = position;

		int count = expressionPager.getPkgPageCount(pagePair.first);
		pageIndicator.setCategoryPageId(count, pagePair.second);
	}

	@Override
	public void onTabChanged(String tabId) {
		if (getVisibility() == View.GONE)
			return;
		if (expressionPager == null) {
			return;
		}
		final int oldTabType = currentTabType;
		// The tab id is the category id written by addCategoryTab or addShopTab.
		currentTabType = Integer.parseInt(tabId);
		Rect curRect = new Rect();
		View curTab = categoryTabHost.getCurrentTabView();
		EventDispatcher.getInstance().dispatch(-1, this);
		curTab.getVisibility();
		curTab.getLocalVisibleRect(curRect);
		int entireTabWidth = curTab.getWidth();
		int offset = computeScrollOffset(curRect, entireTabWidth);
		topNavScrollView.smoothScrollBy(offset, 0);
		if (oldTabType != currentTabType) {
			hideTypeView(oldTabType);
		}
		selectedTabIndex = getTabPosition(currentTabType);

		switch (currentTabType) {
		case ExpressionPkgInfo.TYPE_EXP_EMOJI:
			StatsTracker.logKbEmoji("Emoji");
			break;
		case ExpressionPkgInfo.TYPE_EXP_GIF:
			StatsTracker.logKbEmoji("gif");
			break;
		case ExpressionPkgInfo.TYPE_EXP_SYMOBLE:
			StatsTracker.logKbEmoji("normal");
			break;
		case ExpressionPkgInfo.TYPE_EXP_PNG:
			StatsTracker.logKbEmoji("image");
			break;
		case ExpressionPkgInfo.TYPE_S_COLLECT:
			StatsTracker.logKbEmoji("collection");
			break;
		// The shop tab opens the add-package screen and goes back to the previous tab, which
		// loads its pages again.
		case 100:
			selectedTabIndex = getTabPosition(oldTabType);
			// Reselecting the old tab calls onTabChanged again with the old id, which reloads that
			// category.
			categoryTabHost.setCurrentTab(selectedTabIndex);
			openAddPackage();
			StatsTracker.logKbEmoji("shop");
			return;
		}
		// The shop case has already returned, so this branch covers the category tabs.
		if (selectedTabIndex != getTabPosition(100)) {
			expressionData = ExpressionPkgLoader.load(context, currentTabType);

			List<ExpressionPkgInfo> pkgList = expressionData.data.getItems();
			if (pkgList != null && pkgList.size() > 0) {
				expressionPager = new ExpressionPageCache(expressionData.data,
						PreferenceManager.getDefaultSharedPreferences(context));
				refreshPages();
				showTypeView(currentTabType);

			} else {
				setEmptyTipsVisible(true);
				categoryTabHost.setCurrentTab(selectedTabIndex);
				applyThemeColors();
				showTypeView(currentTabType);
			}
		}
	}

	public void setFrozen(boolean frozen) {

	}

	public void setHardwareAcceleratedDrawingEnabled(boolean enabled) {
		if (enabled) {
			setLayerType(LAYER_TYPE_HARDWARE, null);
		}
	}

	/**
	 * Supplies the input target, the IME, the keyboard switcher and the keyboard view; it must run
	 * before actions, item taps and previews, which use these fields. The action icon is redrawn
	 * only when the keyboard's enter icon differs from the one in use.
	 */
	public void setKeyboardActionListener(
			ShareCallback inputListener,
			LatinIME callListener, KeyboardContainer listener,
			KeyboardView keyboardView) {
		this.inputListener = inputListener;
		this.keyboardListener = listener;
		this.latinIme = callListener;
		this.touchListener.setListener(this.inputListener);
		this.keyboardView = keyboardView;
		if (sendIconRes != getSendIconRes(keyboardView)) {
			updateNavColors(keyboardView);
		}
	}

	/**
	 * Drops any preview still waiting in the queue so only the newest request is shown.
	 */
	public void sendGifPreview(final ExpressionData mEF) {
		final Message msg = handler.obtainMessage();
		msg.obj = mEF;
		msg.what = MSG_SHOW_PREV_EMOJI;
		this.handler.removeMessages(MSG_SHOW_PREV_EMOJI);
		this.handler.sendMessage(msg);
	}

	/**
	 * If the skin changes while the palette is on screen in one of this app's own editors whose
	 * input type and IME options are both null, the palette first returns to the keyboard; the new
	 * skin is then applied in every case.
	 */
	public void setTheme(SkinPackage newSkin) {
		if (latinIme != null && isShown() && theme != null
				&& !theme.equals(newSkin)) {
			final EditorInfo ic = latinIme
					.getCurrentInputEditorInfo();
			if (ic.packageName != null
					&& ic.packageName.equals(latinIme.getPackageName())) {
				if (ic.inputType == EditorInfo.TYPE_NULL
						&& ic.imeOptions == EditorInfo.IME_NULL) {
					EventLogger.logClick("-20");
					keyboardListener.switchKeyboard(KeyboardSwitcher
							.getInstance().getCurrentKeyboard(), true);
				}
			}
		}
		this.applyTheme(newSkin);
		this.applyThemeColors();
	}

	/**
	 * Only hiding does work here: it ends tracking, detaches the pager, closes the preview and
	 * removes all child views, and clears emojiView so showEmojiView inflates and binds again.
	 * Both paths resume the image loader.
	 */
	public void setEmojiVisible(boolean value) {
		if (emojiView != null) {
			if (!value) {
				LOG.debug("hide emoji view");
				hideTypeView(currentTabType);
				viewPager.setAdapter(null);
				this.setVisibility(View.GONE);
				handler.removeMessages(MSG_SHOW_PREV_EMOJI);
				if (gifPopup != null && gifPopup.isShowing()) {
					try {
						gifPopup.dismiss();
					} catch (Exception e) {

					}
				}
				popupGifView = null;

				removeAllViews();
				emojiView = null;
			}

			ImageLoader.getInstance().resume();
		}
	}

	/**
	 * Reapplies the current skin whenever a skin-change broadcast arrives while the view is
	 * attached.
	 */
	final BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			EmojiPalettesView.this.setTheme(SkinManager.getInstance()
					.getCurrentSkin());
		}
	};

	/**
	 * Applies the current skin, inflates and binds the layout the first time, sizes the palette to
	 * the keyboard and registers an init callback that loads the first category's data. The view
	 * becomes VISIBLE here, so the MSG_UPDATE_UI posted from the callback is not dropped by the
	 * handler.
	 */
	public void showEmojiView(MainKeyboardView keyboardView) {
		LOG.debug("show emoji view");

		StatsTracker.trackViewStart(this);

		applyTheme(SkinManager.getInstance().getCurrentSkin());

		if (emojiView == null) {
			emojiView = inflater
					.inflate(R.layout.emoji_keyboard_view, this);
			bindViews(emojiView);
			applyThemeColors();
		}

		Resources res = context.getResources();
		// Despite its name this holds the top plus bottom padding, which is added to the height.
		int padLR = getPaddingTop() + getPaddingBottom();
		// Height is both paddings plus the keyboard height plus the suggestion strip; with no
		// padding, a 600 px keyboard and a 120 px strip it is 720 px, and a null keyboard view
		// gives 0.
		final int keyboardHeight = (null != keyboardView) ? padLR
				+ keyboardView.getKeyboard().height
				+ (res.getDimensionPixelSize(R.dimen.config_suggestions_strip_height))
				: 0;
		final int height = keyboardHeight;
		emojiView.setLayoutParams(new FrameLayout.LayoutParams(ScreenUtils
				.getScreenWidth(res), height));

		ExpressionManager.getInstance().addInitCallback(
				new InitCallback() {

					@Override
					public void onSuccess() {
						if (packages == null) {
							packages = ExpressionDatabase.getInstance(context)
									.queryAllPkgs();
						}

						// This call also leaves the collection data in expressionData, which the
						// collection branch below relies on.
						boolean hasPic = EmojiPalettesView.this
								.hasExpressionData(context);

						// An empty collection falls back to the emoji category.
						if (!hasPic) {
							currentTabType = ExpressionPkgInfo.TYPE_EXP_EMOJI;
							expressionData = ExpressionPkgLoader.load(context,
									currentTabType);
						} else {

							currentTabType = ExpressionPkgInfo.TYPE_S_COLLECT;
						}
						selectedTabIndex = getTabPosition(currentTabType);

						expressionPager = new ExpressionPageCache(
								expressionData.data, PreferenceManager
										.getDefaultSharedPreferences(context));
						if (!handler.hasMessages(MSG_UPDATE_UI)) {
							handler.sendEmptyMessage(MSG_UPDATE_UI);
						}
					}

					@Override
					public void onError() {

					}
				});

		setVisibility(View.VISIBLE);

	}

	@Override
	public void onCategoryClick(String pkgId) {
		EventDispatcher.getInstance().dispatch(-15, this);
		selectCategory(pkgId, false);
	}
}
