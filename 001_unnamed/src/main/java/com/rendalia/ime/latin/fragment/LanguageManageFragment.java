/*
 * Lists the language packages the keyboard can use and lets the user enable or disable each one,
 * open a layout chooser, and, in an edit mode, pick and delete packages that are neither enabled
 * nor the default locale. The fragment owns the views and the edit-panel state, while the inner
 * adapter holds three lists per load: all available records, the enabled ones, and the current
 * delete selection. Every adapter change goes through onAdapterChanged, which redraws rows and
 * updates the delete button. A broadcast receiver, registered in onCreate and removed in
 * onDestroy, rebuilds the list when packages are removed, downloaded or updated. bindViews must
 * run before any reload, cancel or panel callback touches the views.
 */
package com.rendalia.ime.latin.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rendalia.ime.latin.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.StatsTracker;
import unnamed.MessageDialog;
import unnamed.ListUtils;
import unnamed.DisplayUtils;
import unnamed.LanguagePackageRecord;
import unnamed.LanguageConstants;
import unnamed.DownloadableItem;
import unnamed.LanguageManager;
import unnamed.LanguageUtils;
import unnamed.AppUtils;
import unnamed.StringUtils;

public class LanguageManageFragment extends Fragment implements SlidingUpPanelLayout.PanelSlideListener {
    static final Logger logger = LoggerFactory.getLogger("LanguageManageFragment");

    /**
     * Replaced by each reloadLanguages call, so any delete selection is discarded on every reload.
     */
    private LanguageAdapter adapter;
    private ListView languageList;
    /**
     * rootView is kept across view recreation: onCreateView inflates it once, and onDestroyView
     * detaches it from its parent so the same tree can be returned again.
     */
    private ViewGroup rootView, editPanel, deletePanel;
    private TextView selectText;
    private CheckBox selectAllBox;
    private ImageView deleteButton;

    /**
     * The actions are tested independently, so an intent is handled by every branch whose action
     * it equals; removal and update both rebuild the list and then ask the manager to refresh.
     */
    final BroadcastReceiver languageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();

            if (LanguageManager.ACTION_LANGUAGE_REMOVED.equals(action)) {
                onLanguageRemoved();
            }
            if (LanguageManager.ACTION_LANGUAGE_DOWNLOAD_SUCCESS.equals(action)) {
                onDownloadSuccess(DownloadableItem.getIdExtra(intent));
            }
            if (LanguageManager.ACTION_LANGUAGE_UPDATE.equals(action)) {
                reloadLanguages();
                LanguageManager.getInstance().refreshLanguages();
            }
        }
    };

    /**
     * Rebuilds the list so the new package shows, then asks the manager to select it by id
     * asynchronously.
     */
    private void onDownloadSuccess(String itemId) {
        reloadLanguages();
        LanguageManager.getInstance().selectLanguageAsync(itemId);
    }

    /**
     * Shared with the adapter: getView reads it to switch every row between the normal and edit
     * layouts, and only LanguageAdapter.setEditing changes it.
     */
    boolean editMode = false;

    public static LanguageManageFragment newInstance(Bundle bundle) {
        LanguageManageFragment fragment = new LanguageManageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onPanelHidden(View panel) {
    }

    @Override
    public void onPanelAnchored(View panel) {
    }

    @Override
    public void onPanelCollapsed(View panel) {
        // Collapsing the panel leaves edit mode and drops the selection; the adapter check skips
        // this before the first reload.
        if (adapter != null) cancelEdit();
    }

    @Override
    public void onPanelExpanded(View panel) {
        // Expanding rebuilds the list from the manager, so rows reflect packages changed while the
        // panel was closed.
        reloadLanguages();
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    /**
     * Builds one row per available package. A package is deletable only if it is not in
     * installedLanguages and its language does not match the default locale, and only deletable
     * packages can enter selectedLanguages.
     */
    class LanguageAdapter extends BaseAdapter {
        final Context context;
        final List<LanguagePackageRecord> allLanguages = new ArrayList<>();
        /**
         * Filled from DownloadableItem.getDownloadedAndChecked over allLanguages, then kept in
         * step with the use checkboxes; these are the enabled packages, which cannot be deleted.
         */
        final List<LanguagePackageRecord> installedLanguages = new ArrayList<>();
        final List<LanguagePackageRecord> selectedLanguages = new ArrayList<>();

        /**
         * The first record whose language equals the default locale ignoring case, or null if
         * none; the selection rules compare with StringUtils.isSameLanguage instead.
         */
        LanguagePackageRecord defaultLanguage;


        public LanguageAdapter(Context context, List<LanguagePackageRecord> packages) {
            this.context = context;
            if (packages != null) {
                allLanguages.addAll(packages);
            }
            installedLanguages.addAll(DownloadableItem.getDownloadedAndChecked(allLanguages));
            for (LanguagePackageRecord pkg : allLanguages) {
                if (pkg.getLang().equalsIgnoreCase(LanguageConstants.Defaults.LOCALE)) {
                    defaultLanguage = pkg;
                    break;
                }
            }
        }

        /**
         * Adds every deletable package not yet selected and notifies once at the end; for example,
         * with five records, two of them enabled and one the default locale, at most two are
         * added.
         */
        public void selectAll() {
            for (LanguagePackageRecord pkg : allLanguages) {
                if (installedLanguages.contains(pkg)) continue;
                if (selectedLanguages.contains(pkg)) continue;
                if (StringUtils.isSameLanguage(pkg.getLang(), LanguageConstants.Defaults.LOCALE)) {
                    continue;
                }
                selectedLanguages.add(pkg);
            }
            onAdapterChanged(this);
        }

        /**
         * Applies the same eligibility rules as selectAll to one item; null items, items not in
         * allLanguages and repeats are ignored without a refresh.
         */
        public void selectItem(LanguagePackageRecord item) {
            if (item != null && allLanguages.contains(item)) {
                if (installedLanguages.contains(item)) return;
                if (selectedLanguages.contains(item)) return;
                if (StringUtils.isSameLanguage(item.getLang(), LanguageConstants.Defaults.LOCALE)) {
                    return;
                }
                selectedLanguages.add(item);
                onAdapterChanged(this);
            }
        }

        public void setEditing(boolean editing) {
            editMode = editing;
            onAdapterChanged(this);
        }

        public boolean hasSelection() {
            return selectedLanguages.size() > 0;
        }

        public void clearSelection() {
            selectedLanguages.clear();
            onAdapterChanged(this);
        }

        /**
         * Refreshes only when the item was actually selected, so unchecking an unselected row
         * causes no redraw.
         */
        public void deselectItem(LanguagePackageRecord langItem) {
            if (langItem != null && allLanguages.contains(langItem)) {
                if (selectedLanguages.contains(langItem)) {
                    selectedLanguages.remove(langItem);
                    onAdapterChanged(this);
                }
            }
        }

        /**
         * Removes each selected, non-enabled package through the manager and logs it. No adapter
         * notification or reload happens here.
         */
        public void deleteSelected() {
            for (LanguagePackageRecord pkg : allLanguages) {
                if (installedLanguages.contains(pkg)) continue;
                if (selectedLanguages.contains(pkg)) {
                    // Removing from selectedLanguages while looping over allLanguages works
                    // because the two are separate lists.
                    selectedLanguages.remove(pkg);
                    LanguageManager.getInstance().removePackage(pkg.getId());
                    StatsTracker.logLangDel(pkg.getName());
                    StatsTracker.featureEvents.logLangDeleteConfirm(pkg.getId());
                }
            }
        }

        @Override
        public int getCount() {
            return ListUtils.size(allLanguages);
        }

        @Override
        public Object getItem(int position) {
            return allLanguages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are told apart by position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final LanguagePackageRecord item = allLanguages.get(position);
            final boolean selected = selectedLanguages.contains(item);
            // Matches the eligibility used by selectAll and selectItem, so a row's checkbox is
            // enabled exactly for the items those methods accept.
            final boolean deleteable = !installedLanguages.contains(item) && !StringUtils.isSameLanguage(item.getLang(), LanguageConstants.Defaults.LOCALE);

            ViewHolder holder;
            // Inflates and caches child views only for new rows; recycled rows reuse the holder
            // from their tag, and every field is reset below.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.listitem_available_languages_manage, parent, false);
                holder = new ViewHolder();
                holder.languageCheckBox = (CheckBox) convertView.findViewById(R.id.cb_language_select);
                holder.languageIcon = (ImageView) convertView.findViewById(R.id.img_language);
                holder.languageName = (TextView) convertView.findViewById(R.id.tv_language);
                holder.inUseText = (TextView) convertView.findViewById(R.id.tv_in_use);
                holder.editCheckLayout = (ViewGroup) convertView.findViewById(R.id.layout_edit_check);
                holder.editLayout = (ViewGroup) convertView.findViewById(R.id.layout_edit);
                holder.editIcon = (ImageView) convertView.findViewById(R.id.img_edit);
                holder.useCheckBox = (CheckBox) convertView.findViewById(R.id.cb_language_check);
                holder.deleteLayout = (ViewGroup) convertView.findViewById(R.id.layout_delete);
                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.img_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.inUseText.setText("(" + getString(R.string.lbl_skin_using) + ")");
            // In edit mode the use checkbox area is hidden, and non-deletable rows show the in-use
            // label instead; the delete button appears only on selected deletable rows.
            holder.editCheckLayout.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
            holder.inUseText.setVisibility(editMode && !deleteable ? View.VISIBLE : View.INVISIBLE);
            holder.deleteLayout.setVisibility(editMode && deleteable && selected ? View.VISIBLE : View.INVISIBLE);

            // GONE outside edit mode removes the checkbox from the layout, while INVISIBLE for
            // non-deletable rows in edit mode keeps its space so rows stay aligned.
            holder.languageCheckBox.setVisibility(editMode ? (deleteable ? View.VISIBLE : View.INVISIBLE) : View.GONE);

            // The listener is cleared before setChecked so that restoring state on a recycled row
            // does not fire the previous item's listener and change its selection.
            holder.languageCheckBox.setOnCheckedChangeListener(null);
            holder.languageCheckBox.setChecked(selected);
            holder.languageCheckBox.setEnabled(deleteable);
            holder.languageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) selectItem(item);
                    else deselectItem(item);
                }
            });


            // Detached for the same reason, so restoring the stored checked state does not toggle
            // the enabled flag of any package.
            holder.useCheckBox.setOnCheckedChangeListener(null);
            holder.useCheckBox.setChecked(item.isChecked());
            holder.useCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        StatsTracker.logLangEnable(item.getName());
                    } else {
                        StatsTracker.logLangDisable(item.getName());
                    }
                    // Any enable change discards the delete selection; rows are redrawn by
                    // onAdapterChanged at the end or, on the early return below, by the re-check.
                    selectedLanguages.clear();
                    // At least one language has to stay enabled
                    if (installedLanguages.size() == 1 && !isChecked) {
                        Toast.makeText(getActivity(), getString(R.string.lbl_at_least), Toast.LENGTH_SHORT).show();
                        // Re-checking fires this listener again with isChecked true, which logs an
                        // enable and runs the enable path; for example, with one enabled package,
                        // unchecking it shows the toast and the box ends checked.
                        buttonView.setChecked(true);
                        return;
                    }
                    if (isChecked) {
                        if (!installedLanguages.contains(item)) {
                            installedLanguages.add(item);
                        }
                    } else {
                        installedLanguages.remove(item);
                    }
                    // The record, the manager's flag and installedLanguages are updated together
                    // so that the row, the deletable rule and the manager agree.
                    item.setChecked(isChecked);
                    LanguageManager.getInstance().setPackageChecked(item.getId(), isChecked);
                    onAdapterChanged(LanguageAdapter.this);
                }
            });


            holder.languageName.setText(item.getName());
            // The code is lowercased with Locale.US so the flag lookup does not depend on the
            // device locale.
            holder.languageIcon.setImageResource(LanguageUtils.getFlagResource(item.getLang().toLowerCase(Locale.US)));

            boolean hasKeyboard = false;

            // Layouts are looked up under "EN_US" for any code StringUtils.needsEnglishFallback accepts.
            final String lang = StringUtils.needsEnglishFallback(item.getLang()) ? "EN_US" : item.getLang();

            // The layout switch is only offered when the language has more than one layout
            if (ListUtils.size(LanguageManager.getInstance().getLayouts(lang)) > 1) {
                hasKeyboard = true;
            }
            // INVISIBLE rather than GONE keeps the row layout stable for languages without a
            // layout choice.
            holder.editLayout.setVisibility(hasKeyboard ? View.VISIBLE : View.INVISIBLE);
            // Both row actions open dialogs from LanguageFragment for this row's item.
            holder.editLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LanguageFragment.showKeyboardSettingDialog(getActivity(), item);
                }
            });
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is the single-item delete, separate from the batch confirmation in
                    // showDeleteConfirm.
                    LanguageFragment.showDeleteDialog(getActivity(), item);
                }
            });
            return convertView;
        }
    }

    /**
     * Caches a row's child views in its tag so getView avoids repeated findViewById on recycled
     * rows.
     */
    static class ViewHolder {
        CheckBox languageCheckBox;
        ImageView languageIcon;
        TextView languageName;
        CheckBox useCheckBox;
        TextView inUseText;

        ViewGroup editCheckLayout, editLayout, deleteLayout;
        ImageView editIcon, deleteIcon;
    }

    private void onLanguageRemoved() {
        reloadLanguages();
        LanguageManager.getInstance().refreshLanguages();
    }

    /**
     * Fetches the available packages, and when exactly one exists, forces it enabled and stores
     * that flag in the manager. It needs languageList bound, so it must follow bindViews.
     */
    private void reloadLanguages() {
        List<LanguagePackageRecord> languages = DownloadableItem.getAvailable(LanguageManager.getInstance().getPackages());
        if (languages.size() == 1) {
            languages.get(0).setChecked(true);
            LanguageManager.getInstance().setPackageChecked(languages.get(0).getId(), true);
        }
        adapter = new LanguageAdapter(getActivity(), languages);
        languageList.setAdapter(adapter);
        updateDeleteButton();
    }

    /**
     * Central refresh after every adapter change: redraws the rows and re-evaluates whether the
     * delete button is enabled.
     */
    void onAdapterChanged(LanguageAdapter adapter) {
        if (adapter != null) adapter.notifyDataSetChanged();
        updateDeleteButton();
    }

    /**
     * The panels switch back first, then editing and selection are cleared. Setting selectAllBox
     * afterwards yields false because the selection is now empty, which, if the box was checked,
     * fires its listener and clears again.
     */
    void cancelEdit() {
        setEditMode(false);
        if (adapter != null) {
            adapter.setEditing(false);
            adapter.clearSelection();
        }
        selectAllBox.setChecked(adapter != null && adapter.hasSelection());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound here rather than in onCreateView; since rootView is reused, listeners
        // are attached again on each activity creation.
        bindViews(rootView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life rather than only while resumed, so broadcasts
        // during a pause still rebuild the list.
        AppUtils.registerReceiver(this.getActivity(), languageReceiver, AppUtils.createIntentFilter(
                null, LanguageManager.ACTION_LANGUAGE_REMOVED, LanguageManager.ACTION_LANGUAGE_DOWNLOAD_SUCCESS, LanguageManager.ACTION_LANGUAGE_UPDATE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates once; later calls return the same tree, which onDestroyView has detached from
        // its old parent.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_language_manage, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.unregisterReceiver(getActivity(), languageReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DisplayUtils.removeFromParent(rootView);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void bindViews(View root) {
        languageList = (ListView) root.findViewById(R.id.lv_language);
        editPanel = (ViewGroup) root.findViewById(R.id.layout_panel_edit);
        deletePanel = (ViewGroup) root.findViewById(R.id.layout_panel_delete);
        deleteButton = (ImageView) root.findViewById(R.id.btn_delete);
        selectAllBox = (CheckBox) root.findViewById(R.id.cb_select_all);
        selectText = (TextView) root.findViewById(R.id.tv_select);
        // Starts in normal mode, with the edit panel shown and the delete panel hidden.
        setEditMode(false);
        editPanel.findViewById(R.id.btn_edit).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setEditMode(true);
                        // setEditMode swaps the panels and adapter.setEditing flips the shared
                        // flag and redraws the rows; both are needed because neither does the
                        // other's job.
                        if (adapter != null)
                            adapter.setEditing(true);
                    }
                }
        );
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The text color tracks the box; checking selects every deletable package, and
                // unchecking clears all selection.
                selectText.setTextColor(getResources().getColor(isChecked ? R.color.blue_title : R.color.title_tv_1));
                if (adapter != null) {
                    if (isChecked) adapter.selectAll();
                    else adapter.clearSelection();
                }
            }
        });
        deletePanel.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelEdit();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation opens only when something is selected, matching the enabled
                // state set by updateDeleteButton.
                if (adapter != null && adapter.hasSelection()) {
                    showDeleteConfirm(getActivity());
                }
            }
        });
    }

    void updateDeleteButton() {
        if (adapter != null) {
            // Without an adapter, the button keeps its previous enabled state.
            deleteButton.setEnabled(adapter.hasSelection());
        }
    }

    public void showDeleteConfirm(Context context) {
        StatsTracker.featureEvents.logLangDeleteBatchClick();
        final MessageDialog dialog = new MessageDialog(context);
        dialog.setTitle(R.string.lbl_tips);
        dialog.setMessage(R.string.lbl_confirm_del);
        // The adapter field is read at click time, so a reload while the dialog is open deletes
        // from the new adapter, whose selection is empty.
        dialog.setPositiveButton(R.string.lbl_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (adapter != null) {
                    adapter.deleteSelected();
                }
            }
        });
        dialog.setNegativeButton(R.string.lbl_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * INVISIBLE keeps the hidden panel's layout space, so switching modes does not shift the
     * surrounding layout.
     */
    private void setEditMode(boolean mode) {
        editPanel.setVisibility(mode ? View.INVISIBLE : View.VISIBLE);
        deletePanel.setVisibility(mode ? View.VISIBLE : View.INVISIBLE);
    }
}
