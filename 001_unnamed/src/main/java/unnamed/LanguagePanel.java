/*
 * Builds the keyboard-hosted language panel: a list of language packages the user can check,
 * download, edit the layout of or delete, with the work delegated to LanguageManager.
 * attachToKeyboard is the entry point; it sizes the host container, inflates the list, and ties
 * broadcast registration to the panel's window attachment. The adapter calls back into the
 * LanguageActionListener methods here. Download, removal and theme broadcasts come back through
 * the two receivers to refresh single rows or the whole list. The list UI is only updated while
 * languageView is non-null and shown.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.keyboard.MainKeyboardView;
import com.rendalia.ime.latin.LatinIME;
import com.rendalia.ime.latin.R;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LanguagePanel implements LanguageListAdapter.LanguageActionListener {

  private static String logTag = "LanguageDisplay";
  private static Logger logger = LoggerFactory.getLogger(logTag);
  private Context context;
  private ListView languageList;
  private LanguageListAdapter adapter;
  private MessageDialog tipsDialog;
  private View languageView;
  private InputMethodSubtype currentSubtype;
  private LanguageListAdapter.LanguageListData adapterBuilder;
  private KeyboardSettings subtypeManager;
  private MainKeyboardView keyboardView;
  private SkinPackage theme;
  private LatinIME latinIME;
  private KeyboardContainer keyboardContainer;
  private View container;

  /**
   * Looks only at rows currently laid out in the list, mapping each back to its adapter item and
   * matching the item's data id; a row scrolled off screen is not found and null comes back.
   */
  public static View findLanguageView(ListView list, String languageId) {
    if (list == null) {
      return null;
    }

    int childCount = list.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = list.getChildAt(i);
      // Any exception for a row, such as an item whose data is not a DownloadableItem, just skips
      // that row.
      try {
        int pos = list.getPositionForView(child);
        Object itemAtPosition = list.getItemAtPosition(pos);
        if (itemAtPosition instanceof LanguageListAdapter.ListItem) {
          String languageId1 =
              ((DownloadableItem) ((LanguageListAdapter.ListItem) itemAtPosition).data).getId();
          if (languageId.equals(languageId1)) {
            return child;
          }
        }
      } catch (Exception ignore) {
      }
    }
    return null;
  }

  /**
   * Must be called before the list or dialog methods, since the keyboard view set here provides
   * the context, the panel height and the anchor for both dialogs.
   */
  public void attachToKeyboard(LatinIME latinIME, KeyboardContainer keyboardContainer,
                               ViewGroup container) {
    this.keyboardView = keyboardContainer.getKeyboardView();

    logger.debug("MainKeyboard Height=" + keyboardView.getMeasuredHeight());

    this.context = this.keyboardView.getContext();
    this.container = container;

    ViewGroup.LayoutParams lp = container.getLayoutParams();

    // The host container takes the current keyboard's height and the full screen width, changing
    // its existing layout params in place.
    lp.height = this.keyboardView.getKeyboard().height;
    lp.width = ScreenUtils.getScreenWidth(MainApp.getInstance().getResources());

    this.theme = SkinManager.getInstance().getCurrentSkin();
    this.latinIME = latinIME;
    this.keyboardContainer = keyboardContainer;
    this.subtypeManager = KeyboardSettings.getInstance();
    // 保存当前子类型的副本
    InputMethodSubtype subtype = subtypeManager.getSubtype();
    // The copy is built from each field of the active subtype, including its hash code.
    this.currentSubtype = SubtypeFactory.create(subtype.getNameResId(),
        subtype.getIconResId(),
        subtype.getLocale(),
        subtype.getMode(),
        subtype.getExtraValue(),
        subtype.isAuxiliary(),
        subtype.overridesImplicitlyEnabledSubtype(),
        subtype.hashCode());

    this.languageView = View.inflate(context, R.layout.setting_language_change_view, null);

    this.languageView.setLayoutParams(new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    // Receivers live only while the panel is in a window: attaching registers them, detaching
    // unregisters them.
    this.languageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

      @Override
      public void onViewAttachedToWindow(View v) {
        registerReceivers();
      }

      @Override
      public void onViewDetachedFromWindow(View v) {
        unregisterReceivers();
      }
    });

    // The list must be found before refreshLanguages, which sets its adapter.
    this.languageList = (ListView) languageView.findViewById(R.id.lv_available_language);

    refreshLanguages(null);

    container.addView(this.languageView);

    // Runs after refreshLanguages has created the adapter, so the adapter also receives the theme.
    applyTheme(this.theme);
    languageList.smoothScrollToPosition(0);
  }

  private void unregisterReceivers() {
    logger.debug("onDetachedFromWindow");
    // Clearing languageView makes every later shown-check fail, so broadcasts and check changes
    // stop refreshing the list after detach.
    languageView = null;
    AppUtils.unregisterReceiver(context, languageReceiver);

    if (!isThemeFixed()) {
      AppUtils.unregisterReceiver(context, themeReceiver);
    }
  }

  private void registerReceivers() {
    logger.debug("onAttachedToWindow");
    AppUtils.registerReceiver(context, languageReceiver,
        AppUtils.createIntentFilter(null,
            LanguageManager.ACTION_LANGUAGE_REMOVED,
            LanguageManager.ACTION_LANGUAGE_DOWNLOAD_FAILED,
            LanguageManager.ACTION_LANGUAGE_DOWNLOAD_PROGRESS,
            LanguageManager.ACTION_LANGUAGE_DOWNLOAD_SUCCESS,
            LanguageManager.ACTION_LANGUAGE_UPDATE));

    if (!isThemeFixed()) {
      AppUtils.registerReceiver(context, themeReceiver,
          SkinManager.addSkinChangedAction((IntentFilter) null));
    }
  }

  /**
   * Always false here, so the theme receiver is registered and applyTheme takes effect; a subclass
   * can override it to keep one theme.
   */
  public boolean isThemeFixed() {
    return false;
  }

  /**
   * Reuses one adapter but rebuilds its config from a fresh LanguageListData each time, then asks
   * LanguageManager either to select the given id asynchronously or, when selectId is null or
   * empty, to refresh its languages.
   */
  private void refreshLanguages(String selectId) {
    if (adapter == null) {
      adapter = new LanguageListAdapter();
    }

    adapterBuilder = new LanguageListAdapter.LanguageListData();
    adapter.setConfig(adapterBuilder.reset().load(context, keyboardView));
    adapter.setListener(this);

    // Setting the adapter again makes the list redraw from the new config.
    languageList.setAdapter(adapter);

    if (!TextUtils.isEmpty(selectId)) {
      LanguageManager.getInstance().selectLanguageAsync(selectId);
    } else {
      LanguageManager.getInstance().refreshLanguages();
    }
  }

  @Override
  public void onDownload(LanguagePackageRecord aPackage) {
    // A null package is ignored; otherwise the download is started by id and logged for stats.
    if (aPackage != null) {
      logger.debug("add download:" + aPackage.toString());
      StatsTracker.logKbLangDownload(aPackage.getName());

      LanguageManager.getInstance().startDownload(aPackage.getId());
      StatsTracker.featureEvents.logLangDownloadClick(aPackage.getId());
    }
  }

  @Override
  public void onLanguageChecked(final LanguagePackageRecord item, boolean checked,
                                List<LanguagePackageRecord> selectedPackages,
                                LanguagePackageRecord defaultPackage) {
    if (item != null) {
      logger.debug("onChangeLanguage:" + item.getName() + " is " + checked);

      if (checked) {
        // selectedPackages is the caller's list and is changed in place.
        selectedPackages.add(item);
      } else {
        selectedPackages.remove(item);
      }

      item.setChecked(checked);
      LanguageManager.getInstance().setPackageChecked(item.getId(), checked);

      // At least one package must stay selected: if this change empties the list, the default
      // package is checked and added back. For example, unchecking the only selected package
      // leaves size 0, so the default returns as the one selection.
      if (selectedPackages.size() == 0) {
        defaultPackage.setChecked(true);
        selectedPackages.add(defaultPackage);
        LanguageManager.getInstance().setPackageChecked(defaultPackage.getId(), true);
      }

      // 更新列表显示
      if (languageView != null && languageView.isShown()) {
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }

  @Override
  public void onDelete(final LanguagePackageRecord item) {
    if (item != null) {
      showDeleteConfirm(item);
    }
  }

  @Override
  public void onEdit(final LanguagePackageRecord item) {
    if (item != null) {
      // Captures the subtype before any layout change so the click handler can tell whether
      // picking a layout switched it.
      final InputMethodSubtype preSubType1 = subtypeManager.getSubtype();

      View layout = LayoutInflater
          .from(context)
          .inflate(R.layout.layout_lan_keyboard_setting, null);

      final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
      alertDialog.setCanceledOnTouchOutside(true);

      // The dialog is attached to the keyboard view before being shown, and the custom layout is
      // set only after show.
      MessageDialog.attachDialogToView(alertDialog, keyboardView);
      alertDialog.show();
      alertDialog.setContentView(layout);

      TextView lan = (TextView) layout.findViewById(R.id.tv_lan);
      lan.setText(item.getName() + " " + context.getString(R.string.lbl_keyboard_setting));

      // A package with no language code falls back to EN_US for both the layout list and the saved
      // choice.
      final String language = StringUtils.isEmpty(item.getLang()) ? "EN_US" :
          item.getLang();
      List<String> layouts = LanguageManager.getInstance().getLayouts(language);
      RadioGroup radioGroup = (RadioGroup) layout.findViewById(R.id.radioGroup);

      for (final String s : layouts) {
        RadioButton radioButton = new RadioButton(context);
        radioButton.setText(s);
        radioButton.setTextColor(MainApp.getInstance().getResources().getColor(R.color
            .keyboardlayout_color));
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
            .WRAP_CONTENT, DisplayUtils.dpToPx(context, 50.0F));
        radioButton.setGravity(Gravity.CENTER_VERTICAL);
        radioButton.setBackgroundColor(MainApp.getInstance().getResources().getColor(R.color
            .white));
        radioButton.setButtonDrawable(R.drawable.selector_radiobutton_language);
        radioButton.setLayoutParams(layoutParams);
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            context.getResources().getDimension(R.dimen.dialog_item_tv_size));
        // Left padding is in raw pixels, not dp.
        radioButton.setPadding(35, 0, 0, 0);
        // The saved layout for this language, defaulting to QWERTY, decides which button starts
        // checked; the match ignores case.
        String layout1 = PreferenceUtils.getLayout(language, "QWERTY");
        if (layout1.equalsIgnoreCase(s)) {
          radioButton.setChecked(true);
        }
        radioButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            // The choice is written both to LanguageManager and to preferences before the dialog
            // closes.
            LanguageManager.getInstance().setLayout(language, s);
            PreferenceUtils.saveLayout(language, s);
            alertDialog.dismiss();
            InputMethodSubtype currentSubType = LanguageManager.getInstance().getCurrentSubtype();
            // Caches are reset only when the new layout changed the active subtype, compared with
            // the one captured when the dialog opened.
            if (!currentSubType.equals(preSubType1)) {
              logger.debug("keyboard layout is change to reset caches");
              latinIME.resetCaches();
              currentSubtype = currentSubType;
            }

            StatsTracker.featureEvents.logLangChooseLayout(language, s);
          }
        });
        radioGroup.addView(radioButton);
      }

      LinearLayout footer = (LinearLayout) layout.findViewById(R.id.layout_foot);
      View divider = layout.findViewById(R.id.divider);

      // The delete footer is hidden for the default locale, so that package cannot be deleted from
      // this dialog.
      if (LanguageConstants.Defaults.LOCALE.equalsIgnoreCase(item.getLang())) {
        divider.setVisibility(View.INVISIBLE);
        footer.setVisibility(View.GONE);
      } else {
        divider.setVisibility(View.VISIBLE);
        footer.setVisibility(View.VISIBLE);

        footer.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            alertDialog.dismiss();

            showDeleteConfirm(item);
          }
        });
      }
    }
  }

  private void showDeleteConfirm(final LanguagePackageRecord item) {
    // The delete click is logged before the user confirms or cancels.
    StatsTracker.featureEvents.logLangDeleteClick(item.getId());
    // One confirmation dialog is created lazily and reused; title and message are set once, while
    // both buttons are rebound on each call so they act on the current item.
    if (tipsDialog == null) {
      tipsDialog = new MessageDialog(context);
      tipsDialog.setTitle(R.string.lbl_tips);
      tipsDialog.setMessage(R.string.lbl_confirm_del);
    }
    tipsDialog.setPositiveButton(R.string.lbl_confirm, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        tipsDialog.dismiss();
        // Removal is only requested here; the list refreshes when the removal broadcast arrives.
        LanguageManager.getInstance().removePackage(item.getId());

        StatsTracker.featureEvents.logLangDeleteConfirm(item.getId());
      }
    });

    tipsDialog.setNegativeButton(R.string.lbl_cancel, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        tipsDialog.dismiss();
      }
    });

    tipsDialog.showWithView(keyboardView);
  }

  public void applyTheme(SkinPackage theme) {
    if (!isThemeFixed()) {
      this.theme = theme;
      // The panel view is recoloured only while shown; the container and adapter get the theme
      // regardless.
      if (languageView != null && languageView.isShown()) {
        languageView.setBackgroundColor(this.theme.keyboardPanelBkColor);
      }

      if (container != null) {
        container.setBackgroundColor(this.theme.keyboardPanelBkColor);
      }

      if (adapter != null) {
        adapter.setTheme(this.theme);
      }
    }
  }

  final BroadcastReceiver themeReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Ignores the intent's content and reads the current skin from SkinManager.
      applyTheme(SkinManager.getInstance().getCurrentSkin());
    }
  };

  final BroadcastReceiver languageReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent == null) {
        return;
      }

      String action = intent.getAction();
      // Removal reloads the whole list config since the package set changed.
      if (LanguageManager.ACTION_LANGUAGE_REMOVED.equals(action)) {
        if (languageView != null && languageView.isShown()) {
          if (adapter != null) {
            refreshLanguages(null);
            adapter.notifyDataSetChanged();
          }
        }
      }

      if (LanguageManager.ACTION_LANGUAGE_DOWNLOAD_PROGRESS.equals(action)) {
        if (languageView != null && languageView.isShown()) {
          if (adapter != null) {

            // Progress updates touch only the matching visible row through its view holder,
            // without rebuilding the adapter; if the row is off screen the update is dropped.
            String id = DownloadableItem.getIdExtra(intent);
            long length = DownloadableItem.getLengthExtra(intent);
            long progress = DownloadableItem.getProgressExtra(intent);
            View view = findLanguageView(languageList, id);
            if (view != null) {
              LanguageListAdapter.LanguageViewHolder holder =
                  (LanguageListAdapter.LanguageViewHolder) view.getTag();
              holder.progressText.setVisibility(View.VISIBLE);
              holder.actionLayout.setVisibility(View.INVISIBLE);
              holder.actionLayout.setTag("4");
              holder.actionImage.setTag("4");
              holder.progressText.setText(StringUtils.formatProgress(progress, length));
            }
          }
        }
      }

      if (LanguageManager.ACTION_LANGUAGE_DOWNLOAD_FAILED.equals(action)) {
        final boolean cancelled = DownloadableItem.getCancelledExtra(intent);
        final String name = DownloadableItem.getMsgExtra(intent);

        // A cancelled download fails silently; any other failure shows the intent's message as a
        // toast, even while the panel is hidden.
        if (!cancelled) {
          Toast.makeText(MainApp.getInstance(), name, Toast.LENGTH_SHORT).show();
        }

        if (languageView != null && languageView.isShown()) {
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
      }

      if (LanguageManager.ACTION_LANGUAGE_DOWNLOAD_SUCCESS.equals(action)) {
        if (languageView != null && languageView.isShown()) {
          if (adapter != null) {
            // Passing the downloaded id makes refreshLanguages ask LanguageManager to select that
            // language asynchronously.
            refreshLanguages(DownloadableItem.getIdExtra(intent));
            adapter.notifyDataSetChanged();
          }
        }
      }
    }
  };
}
