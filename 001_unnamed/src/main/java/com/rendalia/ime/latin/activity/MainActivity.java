/*
 * Hosts the keyboard's main management screen: a ViewPager of four content pages with matching
 * tabs, plus a sliding-up panel that shows a management fragment for the selected page. initViews
 * wires everything once from onCreate. After that, each page selection goes through
 * onPageSelected, which closes stats for the old page, opens them for the new one, restyles the
 * tab labels and calls switchTab to swap the panel fragment and animate its title. Several
 * parallel lists and tabBackgrounds are indexed by the same TAB_ values. The back key is consumed
 * first by the rating prompt, then by the menu, then by an expanded panel.
 */
package com.rendalia.ime.latin.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.fragment.LanguageFragment;
import com.rendalia.ime.latin.fragment.LanguageManageFragment;
import com.rendalia.ime.latin.fragment.SkinFragment;
import com.rendalia.ime.latin.fragment.SkinMgrFragment;
import com.rendalia.ime.latin.fragment.StickerFragment;
import com.rendalia.ime.latin.fragment.StickerMgrFragment;
import com.rendalia.ime.latin.fragment.ThesaurusFragment;
import com.rendalia.ime.latin.fragment.ThesaurusMgrFragment;
import com.rendalia.ui.activity.BaseAppCompatActivity;
import com.nineoldandroids.animation.Animator;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.GuideManager;
import unnamed.RatingManager;
import unnamed.UpdateManager;
import unnamed.ColorPickerTracker;
import unnamed.MessageDialog;
import unnamed.UpdateType;
import unnamed.UpdateCheckResult;
import unnamed.ImeApiUtils;
import unnamed.StatsTracker;
import unnamed.AppUtils;
import unnamed.AnimationUtil;
import unnamed.ListUtils;
import unnamed.BroadcastUtils;
import unnamed.LanguageUtils;
import unnamed.DisplayUtils;
import unnamed.NetworkUtil;

public class MainActivity extends BaseAppCompatActivity {

  /**
   * Full-screen overflow menu built in initMenu. It is null until then, which is why handleBack
   * and dismissMenu check it first.
   */
  private PopupWindow menuPopup;

  static final Logger log = LoggerFactory.getLogger("MainActivity");

  /**
   * Page indices shared by the pager, the panel's manage fragments, tabIcons, tabTitles and
   * tabBackgrounds. They are also the values carried in the TAB intent extra.
   */
  public static final int TAB_SKIN = 0;
  public static final int TAB_STICKER = 1;
  public static final int TAB_LANGUAGE = 2;
  public static final int TAB_THESAURUS = 3;
  public static final String TAB = "tab";
  /**
   * Index of the page whose stats are currently open. It is -1 until initViews sets it, and the
   * stat methods act only when ListUtils.isValidIndex accepts the index.
   */
  private int currentTab = -1;

  private TabLayout tabLayout;
  private ViewPager viewPager;
  /**
   * Content pages returned by the pager adapter, in TAB_ order.
   */
  private List<Fragment> fragments;
  /**
   * Panel fragments placed by switchTab, one per page and in the same order as fragments.
   */
  private List<Fragment> manageFragments;
  private SlidingUpPanelLayout slidingPanel;
  private List<String> tabTitles;
  private ImageView titleIcon;
  private TextView titleText;
  /**
   * Layer under titleImage that holds the previous tab's background while the new one cross-fades
   * in.
   */
  private View titleBackground;
  private View titleImage;
  private ImageView titleArrow;
  private List<Integer> tabIcons;

  private ImageView panelMask;

  /**
   * Panel title backgrounds, indexed by TAB_ value. switchTab reads this array without a bounds
   * check, so it needs an entry for every manage fragment.
   */
  static final int[] tabBackgrounds = new int[]{R.drawable.bg_skin, R.drawable.bg_sticker,
      R.drawable.bg_language, R.drawable.bg_thesaurus};


  /**
   * 切换标签
   * @param index
   */
  private void switchTab(final int index, boolean animate) {

    // Only manageFragments is bounds-checked here. tabIcons, tabTitles and tabBackgrounds are read
    // with the same index, so all of them must have the same length.
    if (ListUtils.isValidIndex(manageFragments, index)) {

      final Fragment fragment = manageFragments.get(index);

      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

      // commit() schedules the replacement, so the fragment appears in the container only once the
      // transaction runs. The panel listeners look it up there.
      transaction.replace(R.id.layout_manage_container, fragment);
      transaction.commit();

      // Only the sticker page schedules the make-sticker guide. Its click starts sticker creation
      // from that page's manage fragment.
      if(index==TAB_STICKER){
        GuideManager.getInstance().scheduleMakeStickerGuide(this, new OnClickListener() {
          @Override public void onClick(View v) {
            StickerFragment.startMakeSticker(fragment);
          }
        });
      }

      // Without animation, the icon, text and background are set directly and the cross-fade layer
      // is hidden. initViews uses this path for the first page.
      if(!animate) {
        titleIcon.setImageResource(tabIcons.get(index));
        titleText.setText(tabTitles.get(index));
        titleImage.setBackgroundResource(tabBackgrounds[index]);

        AnimationUtil.setAlpha(titleImage, 1);
        AnimationUtil.setAlphaAndVisibility(titleBackground, 0);
      } else {

        // A running switch is cancelled first so two animators don't compete for the alpha and
        // translation of the same views.
        if(tabAnimator != null) {
          AnimationUtil.cancelAnimator(tabAnimator);
          tabAnimator = null;
        }

        // The outgoing background is copied to titleBackground, which is shown opaque. titleImage
        // then takes the new background at alpha 0, which sets up the cross-fade below.
        Drawable bk = titleImage.getBackground();
        titleBackground.setBackgroundDrawable(bk);

        titleImage.setBackgroundResource(tabBackgrounds[index]);

        AnimationUtil.setAlpha(titleImage, 0);
        AnimationUtil.setAlphaAndVisibility(titleBackground, 1);

        // Two tracks run together. The background track fades the new image in over 400 ms and
        // fades the old layer out over 400 ms, then hides it. The title track slides the icon and
        // text 10 dp left while fading them out over 300 ms, swaps in the new icon and title, then
        // slides back in 100 ms and fades in over 100 ms, about 500 ms in all.
        tabAnimator = AnimationUtil.playTogether(
          AnimationUtil.animateAlphaTo(400, 1, titleImage),
          // fade out titleBackground
          AnimationUtil.playSequentially(
            AnimationUtil.animateAlphaTo(400, 0, titleBackground),
            AnimationUtil.runAfter(new Runnable() {
              @Override
              public void run() {
                AnimationUtil.setAlphaAndVisibility(titleBackground, 0);
              }
            })
          ),
          // fade title to left and update title content
          AnimationUtil.playSequentially(
            AnimationUtil.playTogether(
              AnimationUtil.animateTranslationXTo(300, -DisplayUtils.dpToPx(this, 10), titleIcon, titleText),
              AnimationUtil.animateAlphaTo(300, 0, titleIcon, titleText)
            ),
            AnimationUtil.runAfter(new Runnable() {
              @Override
              public void run() {
                // The icon and text change only after they have faded out, so the swap itself is
                // never visible.
                titleIcon.setImageResource(tabIcons.get(index));
                titleText.setText(tabTitles.get(index));
              }
            }),
            // fade in title content
            AnimationUtil.animateTranslationXTo(100, 0, titleIcon, titleText),
            AnimationUtil.animateAlphaTo(100, 1, titleIcon, titleText)
          )
        );

        tabAnimator.start();
      }
    }
  }

  /**
   * Opens on the skin page.
   */
  public static void start(Context context) {
    start(context, TAB_SKIN);
  }

  /**
   * FLAG_ACTIVITY_NEW_TASK lets a non-Activity Context start this activity.
   * FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance in its task. onCreate
   * reads the tab extra.
   */
  public static void start(Context context, int tabType) {
    Intent intent = new Intent(context, MainActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra(TAB, tabType);
    context.startActivity(intent);
  }

  @SuppressLint("InflateParams")
  private void initMenu() {
    // The view is inflated with a null parent because it becomes the popup's root, which is why
    // the lint warning is suppressed.
    final View menuView = getLayoutInflater().inflate(R.layout.layout_menu, null);
    menuView.findViewById(R.id.layout_share).setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        share();
        dismissMenu();
      }
    });
    menuView.findViewById(R.id.layout_setting).setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        openSettings();
        dismissMenu();
      }
    });
    menuView.findViewById(R.id.layout_update).setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        checkUpdate();
        dismissMenu();
      }
    });
    menuView.findViewById(R.id.layout_like).setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        openFacebook();
        dismissMenu();
      }
    });
    // The popup covers the whole screen, so a tap on the root anywhere outside the items closes
    // the menu.
    menuView.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        dismissMenu();
      }
    });

    // Sized to the full screen so its root receives every tap that misses the items.
    menuPopup =
        new PopupWindow(menuView, DisplayUtils.getScreenWidth(this),
            DisplayUtils.getScreenHeight(this));
    menuPopup.setFocusable(true);
    menuPopup.setOutsideTouchable(true);
    // PopupWindow needs a background drawable for outside touches and the back key to dismiss it
    // on older platforms, so a transparent one is set.
    ColorDrawable dw = new ColorDrawable(0);
    menuPopup.setBackgroundDrawable(dw);

    findViewById(R.id.img_menu).setOnClickListener(new OnClickListener() {
      @Override public void onClick(final View v) {
        // The menu button toggles the popup. It is shown at the button's screen coordinates with
        // no gravity, and any exception while showing it is logged instead of propagating.
        if (menuPopup.isShowing()) {
          menuPopup.dismiss();
        } else {
          try {
          int[] location = new int[2];
          v.getLocationOnScreen(location);
          menuPopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1]);
          } catch (Exception ex) {
            log.warn("popup:", ex);
          }
        }
      }
    });

    menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override public void onDismiss() {
      }
    });
  }

  /**
   * Returns true only when it actually collapsed an expanded panel, which tells onKeyDown whether
   * the back press was consumed.
   */
  private boolean collapsePanel() {
    boolean dealed = false;
    if (slidingPanel.getPanelState()== SlidingUpPanelLayout.PanelState.EXPANDED) {
      slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
      dealed = true;
    }
    return dealed;
  }


  @SuppressLint("InflateParams")
  private void initTabs() {
    // Tab labels, later reused as the adapter's page titles through pageTitles.
    List<String> titles = new ArrayList<String>();
    titles.add(getString(R.string.lbl_skin));
    titles.add(getString(R.string.lbl_sticker));
    titles.add(getString(R.string.lbl_language));
    titles.add(getString(R.string.lbl_thesaurus));
    tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
    tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));
    tabLayout.addTab(tabLayout.newTab().setText(titles.get(2)));
    tabLayout.addTab(tabLayout.newTab().setText(titles.get(3)));

    fragments = new ArrayList<Fragment>();
    fragments.add(SkinFragment.newInstance(new Bundle()));
    fragments.add(StickerFragment.newInstance(new Bundle()));
    fragments.add(LanguageFragment.newInstance(new Bundle()));
    fragments.add(ThesaurusFragment.newInstance(new Bundle()));

    manageFragments = new ArrayList<Fragment>();
    manageFragments.add(SkinMgrFragment.newInstance(new Bundle()));
    manageFragments.add(StickerMgrFragment.newInstance(new Bundle()));
    manageFragments.add(LanguageManageFragment.newInstance(new Bundle()));
    manageFragments.add(ThesaurusMgrFragment.newInstance(new Bundle()));

    tabIcons = new ArrayList<Integer>();
    tabIcons.add(R.drawable.title_icon_skin);
    tabIcons.add(R.drawable.title_icon_sticker);
    tabIcons.add(R.drawable.title_icon_language);
    tabIcons.add(R.drawable.title_icon_thesaurus);

    tabTitles = new ArrayList<String>();
    tabTitles.add(getString(R.string.lbl_manage_skin));
    tabTitles.add(getString(R.string.lbl_manage_sticker));
    tabTitles.add(getString(R.string.lbl_manage_language));
    tabTitles.add(getString(R.string.lbl_manage_thesaurus));

    final List<String> pageTitles = titles;

    // getItem returns the prebuilt instance for each position rather than creating a new fragment.
    final FragmentStatePagerAdapter pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {

      @Override
      public int getCount() {
        return fragments.size();
      }

      @Override public Fragment getItem(int position) {
        return fragments.get(position);
      }

      @Override
      public CharSequence getPageTitle(int position) {
        return pageTitles.get(position);
      }
    };

    viewPager.setAdapter(pagerAdapter);

    tabLayout.setupWithViewPager(viewPager);

    tabLayout.setTabsFromPagerAdapter(pagerAdapter);
  }

  private void initViews(int pageIndex) {
    titleImage = findViewById(R.id.img_title);
    titleBackground = findViewById(R.id.img_title_bk);

    tabLayout = (TabLayout) findViewById(R.id.tabs);
    viewPager = (ViewPager) findViewById(R.id.viewPager);
    slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

    titleIcon = (ImageView) findViewById(R.id.title_icon);
    titleText = (TextView) findViewById(R.id.title_content);
    titleArrow = (ImageView) findViewById(R.id.title_arrow);
    panelMask = (ImageView) findViewById(R.id.img_panel_manage_mask);

    // initTabs must run before setCurrentItem, because it is what sets the pager's adapter.
    initMenu();

    initTabs();

    // select the requested page
    viewPager.setCurrentItem(pageIndex);

    // The listener is added after setCurrentItem, so the initial page fires no onPageSelected. The
    // end of initViews performs that page's setup instead.
    viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override public void onPageSelected(int pageIndex) {
        updateTabStyles(pageIndex);
        ColorPickerTracker.logPageSelected();

        // Stats for the page being left are closed before the new page's are opened. currentTab
        // then moves to the new page so onPause and onResume close and reopen the right one.
        statPageEnd(currentTab);
        statPageBegin(pageIndex);

        currentTab = pageIndex;

        switchTab(pageIndex, true);
      }
    });

    panelMask.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        collapsePanel();
      }
    });

    slidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener() {

      @Override
      public void onPanelSlide(View panel, float slideOffset) {
        // slideOffset runs from 0 (collapsed) to 1 (expanded). At 0.5, the arrow turns 90 degrees
        // and the mask alpha is 0.5.
        float rotation = slideOffset * 180;
        AnimationUtil.setRotation(titleArrow, rotation);
        AnimationUtil.setAlphaAndVisibility(panelMask, slideOffset);
      }

      @Override
      public void onPanelExpanded(View panel) {

        log.info("onPanelExpanded");

        // Opens stats for the manage fragment now in the container. If that fragment implements
        // PanelSlideListener, the expanded callback is forwarded to it.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_manage_container);
        StatsTracker.trackFragmentStart(fragment);
        if(fragment instanceof SlidingUpPanelLayout.PanelSlideListener) {
          ((SlidingUpPanelLayout.PanelSlideListener) fragment).onPanelExpanded(panel);
        }
      }

      @Override
      public void onPanelCollapsed(View panel) {

        log.info("onPanelCollapsed");

        // Mirrors onPanelExpanded: closes the fragment's stats and forwards the collapsed
        // callback.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_manage_container);
        StatsTracker.trackFragmentEnd(fragment);
        if(fragment instanceof SlidingUpPanelLayout.PanelSlideListener) {
          ((SlidingUpPanelLayout.PanelSlideListener) fragment).onPanelCollapsed(panel);
        }
      }
    });

    // Called directly because the listener does not fire for the initial page. Setting currentTab
    // here lets the first onResume open stats for this page.
    switchTab(pageIndex, false);
    currentTab = pageIndex;
    updateTabStyles(pageIndex);
  }

  /**
   * The title animation started by switchTab, kept so that a later switch or onDestroy can cancel
   * it.
   */
  Animator tabAnimator;

  /**
   * Returns true when it closed the rating prompt or the open menu, checked in that order. One
   * back press closes at most one of them.
   */
  private boolean handleBack() {
    boolean dealed = false;
    if (RatingManager.isRatingShowing()) {
      RatingManager.dismissRating(this);
      dealed = true;
    } else if (menuPopup != null && menuPopup.isShowing()) {
      dismissMenu();
      dealed = true;
    }

    return dealed;
  }

  private void dismissMenu() {
    if (menuPopup != null && menuPopup.isShowing()) {
      menuPopup.dismiss();
    }
  }

  /**
   * tab样式
   * @param pageIndex
   */
  private void updateTabStyles(int pageIndex) {
    // Walks the TabLayout's internal hierarchy: a strip ViewGroup whose children are tab
    // ViewGroups that hold a TextView. It makes the selected tab's label bold and the others
    // normal, so it depends on the support-library layout of that widget.
    ViewGroup slidingTabStrip = (ViewGroup) tabLayout.getChildAt(0);

    int tabCount = slidingTabStrip.getChildCount();
    for (int i = 0; i < tabCount; i++) {
      ViewGroup tab = (ViewGroup) slidingTabStrip.getChildAt(i);
      int childCount = tab.getChildCount();
      for (int j = 0; j < childCount; j++) {
        View subChild = tab.getChildAt(j);
        if (subChild instanceof TextView) {
          TextView tabText = (TextView) subChild;
          tabText.setTypeface(i == pageIndex ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT,
              i == pageIndex ? Typeface.BOLD : Typeface.NORMAL);
        }
      }
    }
  }

  private void share() {
    // The share text is the share hint followed by the store link, offered through a system
    // chooser.
    String message = getString(R.string.lbl_share_hint) + " " + AppUtils.getStoreLink(this);
    Intent share = new Intent(Intent.ACTION_SEND);
    share.setType("text/plain");
    share.putExtra(Intent.EXTRA_SUBJECT, "subject");
    share.putExtra(Intent.EXTRA_TEXT, message);
    share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(Intent.createChooser(share, getString(R.string.lbl_share)));
  }

  private void openSettings() {
    StatsTracker.logSettingEntryMain();
    Intent setting = new Intent(this, SettingActivity.class);
    startActivity(setting);
  }

  /**
   * Set while an update request is in flight, so repeated menu taps only show the checking
   * message. Each callback clears it.
   */
  boolean checkingUpdate = false;

  private void checkUpdate() {
    if (!NetworkUtil.isNetworkAvailable(this)) {
      BroadcastUtils.showMessage(this, getString(R.string.tips_network_error));
    } else {
      if (checkingUpdate) {
        BroadcastUtils.showMessage(this, R.string.lbl_checking_new_version);
      } else {
        BroadcastUtils.showMessage(this, getString(R.string.lbl_checking_new_version));
        checkingUpdate = true;

        StatsTracker.logUpdateCheckStart();
        // Results are handled in this order. A null result means no new version, and so does a
        // version code not above the installed one. A forced update starts downloading without a
        // prompt. If the activity is finishing, the failure is only logged. Otherwise, a dialog
        // asks the user. For example, installed 120 and a non-forced result 121 on a live activity
        // shows the dialog.
        UpdateManager.getInstance().checkUpdate(new UpdateManager.UpdateCallback() {
          @Override public void onFail() {
            StatsTracker.logUpdateCheckFailed();
            BroadcastUtils.showMessage(MainActivity.this, R.string.tips_network_error);
            checkingUpdate = false;
          }

          @Override public void onCheckComplete(final UpdateCheckResult result) {
            // Cleared before anything else, so a new check is allowed even if the code below
            // throws. Any exception is logged and reported as no new version.
            checkingUpdate = false;
            try {
              if (result == null) {
                StatsTracker.logUpdateCheckFailed();
                BroadcastUtils.showMessage(MainActivity.this, getString(R.string.lbl_no_new_version));
              } else {
                StatsTracker.logUpdateCheckSuccess();
                int versionCode = AppUtils.getVersionCode(MainActivity.this);
                if (result.getVersionCode() <= versionCode) {
                  // no update
                  BroadcastUtils.showMessage(MainActivity.this, getString(R.string.lbl_no_new_version));
                } else if (ImeApiUtils.isMatch(result.getUpdateType(), UpdateType.FORCE_UPDATE)) {
                  StatsTracker.logUpdateStart();
                  UpdateManager.checkAndDownload(MainActivity.this, result);
                } else if (isFinishing()) {
                  StatsTracker.logUpdateFailed();
                } else {
                  final MessageDialog dialog = new MessageDialog(MainActivity.this);
                  dialog.setCanceledOnTouchOutside(false);
                  // The title and message are localized strings looked up by the keys in the
                  // result.
                  dialog.setTitle(LanguageUtils.getLocalizedString(result.getTitleKey()));
                  dialog.setMessage(LanguageUtils.getLocalizedString(result.getMessageKey()));
                  dialog.setPositiveButton(R.string.lbl_update_msgbox_ok, new OnClickListener() {
                    @Override public void onClick(View v) {
                      StatsTracker.logUpdateStart();
                      dialog.dismiss();
                      UpdateManager.checkAndDownload(MainActivity.this, result);
                    }
                  });
                  dialog.setNegativeButton(R.string.lbl_update_msgbox_cancel, new OnClickListener() {
                    @Override public void onClick(View v) {
                      dialog.dismiss();
                    }
                  });
                  dialog.show();
                }
              }
            } catch (Exception ex) {
              log.warn("onCheckComplete:", ex);
              BroadcastUtils.showMessage(MainActivity.this, getString(R.string.lbl_no_new_version));
            }
          }
        });
      }
    }
  }

  private void openFacebook(){
    DisplayUtils.openLink(this, "fb://page/1000000000000000?ref=hl",
        "https://www.facebook.com/pages/Example-Page/1000000000000000");
  }

  /**
   * 进入tab页面
   * @param pageIndex tab
   */
  void statPageBegin(int pageIndex) {
    log.debug("statOnPageBegin:" + pageIndex);
    // Nothing is tracked for an index outside fragments. Each of the four pages logs fragment
    // stats, and each also logs its selection together with that feature's sync flag.
    if (ListUtils.isValidIndex(fragments, pageIndex)) {
      StatsTracker.trackFragmentStart(fragments.get(pageIndex));
      if (pageIndex == TAB_SKIN) {
        StatsTracker.featureEvents.logSkinFragSelect(StatsTracker.syncFlags.isSkinSynced());
      }
      if (pageIndex == TAB_STICKER) {
        StatsTracker.featureEvents.logEmojiFragSelect(StatsTracker.syncFlags.isEmojiSynced());
      }
      if (pageIndex == TAB_THESAURUS) {
        StatsTracker.featureEvents.logDictFragSelect(StatsTracker.syncFlags.isDictSynced());
      }
      if (pageIndex == TAB_LANGUAGE) {
        StatsTracker.featureEvents.logLangFragSelect(StatsTracker.syncFlags.isLangSynced());
      }
    }
  }

  /**
   * 离开tab页面
   * @param pageIndex tab
   */
  void statPageEnd(int pageIndex) {
    log.debug("statOnPageEnd:" + pageIndex);
    // Pairs with statPageBegin for the same index.
    if (ListUtils.isValidIndex(fragments, pageIndex)) {
      StatsTracker.trackFragmentEnd(fragments.get(pageIndex));
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Inflate the layout
    setContentView(R.layout.activity_main);

    // add the status bar height to the manage panel's top margin
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      LinearLayout layoutTitle = (LinearLayout) findViewById(R.id.layout_panel_manage);
      if (layoutTitle != null) {
        if (layoutTitle.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
          ViewGroup.MarginLayoutParams params =
              (ViewGroup.MarginLayoutParams) layoutTitle.getLayoutParams();
          params.topMargin += DisplayUtils.getStatusBarHeight(this);
          layoutTitle.setLayoutParams(params);
        }
      }
    }

    setSwipeBackEnabled(false);

    Intent intent = getIntent();
    // When there is no intent or no extra, the page falls back to TAB_SKIN.
    int pageIndex = TAB_SKIN;
    if (intent != null) {
      pageIndex = intent.getIntExtra(TAB, TAB_SKIN);
    }

    // Runs before onResume, so currentTab is already set when the first page's stats are opened.
    initViews(pageIndex);
    RatingManager.countAppOpen(this);

    getWindow().getAttributes();

    StatsTracker.featureEvents.logMainActivityCreate();
  }

  /**
   * Closes the popup before the window goes away and cancels the title animation, so its pending
   * callbacks don't touch views after destroy.
   */
  @Override protected void onDestroy() {
    dismissMenu();
    if (tabAnimator != null) {
      AnimationUtil.cancelAnimator(tabAnimator);
      tabAnimator = null;
    }
    super.onDestroy();
  }

  /**
   * For the back key, handleBack is tried first, then collapsePanel. When either consumes the
   * press, the method returns false without calling super, so the activity's default back handling
   * does not run. All other keys go straight to super.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean dealed = false;
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        if (!dealed && handleBack()) {
          dealed = true;
        }
        if (!dealed && collapsePanel()) {
          dealed = true;
        }
        break;
    }

    if (dealed) {
      return false;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  /**
   * Closes the current page's stats when the activity leaves the foreground. onResume reopens
   * them.
   */
  @Override protected void onPause() {
    super.onPause();
    statPageEnd(currentTab);
  }

  @Override protected void onResume() {
    super.onResume();
    statPageBegin(currentTab);
  }
}
