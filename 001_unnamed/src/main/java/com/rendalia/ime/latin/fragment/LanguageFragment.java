/*
 * Shows the keyboard's language packages in one RecyclerView and lets the user enable, download,
 * update, cancel and pick layouts for them. refreshList splits LanguageManager's packages into a
 * downloaded list and a not-downloaded list, puts a one-row heading in front, and joins the three
 * through CombinedAdapter. Download news reaches the screen in two ways. Broadcasts caught by
 * downloadReceiver either rebuild the list or patch the visible row found by findItemHolder.
 * Updates started from showUpdateDialog also report through their own listener callbacks. The
 * receiver lives from onCreate to onDestroy, while the RecyclerView is built once and reattached
 * whenever the view is recreated.
 */
package com.rendalia.ime.latin.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.AppUtils;
import unnamed.ConfirmedClickListener;
import unnamed.DisplayUtils;
import unnamed.DownloadableItem;
import unnamed.PackageDownloadManager;
import unnamed.FileSizeFormatter;
import unnamed.LanguageConstants;
import unnamed.LanguageManager;
import unnamed.LanguagePackageRecord;
import unnamed.LanguageUtils;
import unnamed.ListUtils;
import unnamed.MessageDialog;
import unnamed.PreferenceUtils;
import unnamed.StatsTracker;
import unnamed.StringUtils;

public class LanguageFragment extends Fragment {
    /**
     * Built on the first onCreateView and kept for the fragment's life, so later onCreateView
     * calls hand back the same view and its adapter.
     */
    private RecyclerView recyclerView;

    /**
     * Used by showKeyboardSettingDialog to report exceptions it catches.
     */
    static final Logger logger = LoggerFactory.getLogger("LanguageFragment");

    /**
     * Handles the LanguageManager actions registered in onCreate. Each action is checked by its
     * own if rather than an else chain.
     */
    final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent carries no action, so it is ignored.
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // A removed package leaves the downloaded list, so the whole adapter stack is rebuilt
            // and LanguageManager is asked to reload.
            if (LanguageManager.ACTION_LANGUAGE_REMOVED.equals(action)) {
                reloadLanguages();
            }
            // Progress only patches the row that is on screen. onDownloadProgress also swaps the
            // download button for the progress text; both calls look the row up by id and set
            // current of total.
            if (LanguageManager.ACTION_LANGUAGE_DOWNLOAD_PROGRESS.equals(action)) {
                String id = DownloadableItem.getIdExtra(intent);
                long total = DownloadableItem.getLengthExtra(intent);
                long current = DownloadableItem.getProgressExtra(intent);
                onDownloadProgress(id,total,current);
                updateDownloadProgress(id, total, current);
            }

            // One handler puts a not-downloaded row back to its download button. The other puts an
            // installed row back to its update button and toasts msg unless the download was
            // cancelled.
            if (LanguageManager.ACTION_LANGUAGE_DOWNLOAD_FAILED.equals(action)) {
                boolean cancel = DownloadableItem.getCancelledExtra(intent);
                String msg = DownloadableItem.getMsgExtra(intent);
                onDownloadFailed(DownloadableItem.getIdExtra(intent), cancel, msg);
                showDownloadFailed(DownloadableItem.getIdExtra(intent), cancel, msg);
            }

            // A finished download moves the package into the downloaded list, so refreshLanguage
            // rebuilds the list before selecting it.
            if (LanguageManager.ACTION_LANGUAGE_DOWNLOAD_SUCCESS.equals(action)) {
                refreshLanguage(DownloadableItem.getIdExtra(intent));
            }

            // The list is rebuilt from the manager's current packages before LanguageManager
            // refreshes its languages.
            if (LanguageManager.ACTION_LANGUAGE_UPDATE.equals(action)) {
                refreshList();
                LanguageManager.getInstance().refreshLanguages();
            }
        }
    };

    /**
     * Arguments go through setArguments so they are kept when the system recreates the fragment.
     */
    public static LanguageFragment newInstance(Bundle args) {
        LanguageFragment f = new LanguageFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Builds a new adapter stack on each call from LanguageManager's current package list, so rows
     * show the manager's state, not old views. Row order is heading, downloaded packages, then
     * not-downloaded packages.
     */
    private void refreshList() {
        List<LanguagePackageRecord> packageList = LanguageManager.getInstance().getPackages();
        List<LanguagePackageRecord> availablePackages = DownloadableItem.getAvailable(packageList);
        // With exactly one downloaded package, it is forced on in the record and through
        // setPackageChecked. This runs before the adapter is built, so the adapter's selection
        // list sees that package as checked.
        if(availablePackages.size()==1){
            availablePackages.get(0).setChecked(true);
            LanguageManager.getInstance().setPackageChecked(availablePackages.get(0).getId(),true);
        }
        AvailableLanguageAdapter availableLanguageAdapter = new AvailableLanguageAdapter(this.getActivity(), availablePackages);

        List<LanguagePackageRecord> notDownloadedPackages = DownloadableItem.getNotDownloaded(packageList);
        UndownloadLanguageAdapter unDownloadedLanguageAdapter = new UndownloadLanguageAdapter(
                getActivity(), notDownloadedPackages);

        // The heading adapter comes first, so position 0 is always the title row.
        CombinedAdapter combinedAdapter = new CombinedAdapter(new TitleAdapter(getActivity(), R.layout.fragment_language_title), availableLanguageAdapter, unDownloadedLanguageAdapter);

        recyclerView.setAdapter(combinedAdapter);
    }

    /**
     * Flattens several BaseAdapters into one RecyclerView adapter. Positions run through the inner
     * adapters in order, and a row's view type is the index of the adapter that owns it, so
     * recycled holders go back only to rows of that same adapter.
     */
    public static class CombinedAdapter extends RecyclerView.Adapter<CombinedViewHolder> {
        final BaseAdapter[] adapters;

        public CombinedAdapter(BaseAdapter ...adapters) {
            // A null array or any null element is refused at once with NullPointerException,
            // before anything is registered.
            if(adapters==null){
                throw new NullPointerException();
            }
            for (BaseAdapter adapter : adapters) {
                if(adapter==null){
                    throw new NullPointerException();
                }
            }
            // The array is copied, so a caller changing its own array later cannot change the
            // sections or their order.
            this.adapters = Arrays.copyOf(adapters, adapters.length);
            // dataSetObserver is declared below but is already set here, because field
            // initializers run before the constructor body. Any exception during registration is
            // swallowed.
            for (BaseAdapter adapter : this.adapters) {
                try {
                    adapter.registerDataSetObserver(dataSetObserver);
                }catch (Exception ignored){}
            }

        }
        /**
         * Change and invalidation both trigger a full refresh. A count change in one section
         * shifts the flat positions of every later section, so a partial notify could not be
         * computed from the inner event.
         */
        final DataSetObserver dataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetChanged();
            }
        };

        @Override
        public CombinedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Position -1 tells the inner adapter only to inflate the row and attach its
            // ItemHolder. The inner adapters return early on a negative position, so real binding
            // waits for onBindViewHolder.
            BaseAdapter adapter = this.adapters[viewType];
            return new CombinedViewHolder(adapter.getView(-1, null, parent), adapter);
        }

        @Override
        public void onBindViewHolder(CombinedViewHolder holder, int position) {
            // Turns the flat position into the owning adapter's position by subtracting earlier
            // section counts. With counts 1, 2 and 3, position 4 goes 4-1=3, then 3-2=1, and 1<3
            // stops in the third section at inner position 1. The holder already knows its adapter
            // from its view type, so only the offset is worked out here.
            int innerPos = position;
            for (int i = 0; i<this.adapters.length; i++) {
                BaseAdapter adapter = this.adapters[i];
                int count = adapter.getCount();
                if (innerPos<count){
                    break;
                }
                innerPos -= count;
            }
            // Passing the holder's itemView as convertView makes the inner adapter reuse it and
            // read its tag instead of inflating, so the null parent is never used.
            holder.adapter.getView(innerPos, holder.itemView, null);
        }

        @Override
        public int getItemViewType(int item) {
            // The same subtraction as in onBindViewHolder, but it returns the section index. With
            // counts 1, 2, 3, position 0 is type 0, positions 1 and 2 are type 1, and 3 to 5 are
            // type 2. A position past the end falls back to type 0.
            for (int i = 0; i<this.adapters.length; i++) {
                BaseAdapter adapter = this.adapters[i];
                int count = adapter.getCount();
                if (item<count){
                    return i;
                }
                item -= count;
            }
            return 0;
        }

        @Override
        public int getItemCount() {
            // Counts are read from the inner adapters on every call, so a section that grows or
            // shrinks shows up after the next notify.
            int count = 0;
            for (BaseAdapter adapter : this.adapters) {
                count += adapter.getCount();
            }
            return count;
        }
    }

    /**
     * Pairs a row view with the inner adapter that inflated it, so binding can hand the view back
     * to that same adapter.
     */
    public static class CombinedViewHolder extends RecyclerView.ViewHolder {
        public final BaseAdapter adapter;

        public CombinedViewHolder(View itemView, BaseAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
        }
    }

    /**
     * One-row adapter for the list heading. It ignores position and binds no data.
     */
    public static class TitleAdapter extends BaseAdapter {
        final Context context;
        final int layoutId;

        public TitleAdapter(Context context,int layoutId) {
            this.context = context;
            this.layoutId = layoutId;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 如果缓存convertView为空，则需要创建View
            if(convertView == null) {
                // Inflated against the parent without attaching, so the parent's layout params
                // apply while RecyclerView adds the view itself.
                LayoutInflater inflater = LayoutInflater.from(context);
                View vv = inflater.inflate(layoutId, parent, false);
                convertView = vv;
            }
            return convertView;
        }
    }

    /**
     * View references shared by both package row types. Each adapter fills only the views its
     * layout has and leaves the rest null, which is why the setters check for null. language holds
     * the record last bound, which findItemHolder and isHolderFor use to tell whether a reused row
     * still shows a given package.
     */
    static class ItemHolder {
        TextView nameText;
        TextView sizeText;
        ImageView languageImage;
        ImageView editImage;
        ProgressBar progressBar;
        TextView progressText;
        ViewGroup progressLayout;
        ViewGroup downloadLayout;
        ViewGroup editLayout;
        ImageView updateFlagImage;
        TextView updateButton;
        CheckBox checkBox;
        LanguagePackageRecord language;
        public void setSize(long size) {
            if (sizeText!=null) {
                sizeText.setText(FileSizeFormatter.formatFileSize(size));
            }
        }
        /**
         * The percentage is worked out in long before the int cast, so large byte counts do not
         * overflow. For example, 512 of 2048 gives 51200/2048 = 25. total must not be zero, or the
         * long division throws ArithmeticException.
         */
        public void setProgress(long progress, long total) {
            if (progressText != null) {
                progressText.setText(StringUtils.formatProgress(progress, total));
            }
            if (progressBar!=null) {
                progressBar.setProgress((int) (progress * 100 / total));//转换成进度
            }
        }
    }

    /**
     * Rows for downloaded packages, with an enable checkbox, update button, cancel control and
     * edit action. It is an inner class because its listeners need the fragment's activity and
     * strings.
     */
    class AvailableLanguageAdapter extends BaseAdapter {
        final List<LanguagePackageRecord> languages = new ArrayList<>();
        /**
         * Tracks which downloaded packages are enabled, seeded from those both downloaded and
         * checked. Its size drives the rule that the last enabled language cannot be turned off.
         */
        final List<LanguagePackageRecord> selectedLanguages = new ArrayList<>();
        final Context context;
        LanguagePackageRecord defaultLanguage;

        public AvailableLanguageAdapter(Context context,List<LanguagePackageRecord> languages) {
            this.context = context;
            if (languages!=null){
                this.languages.addAll(languages);
            }
            this.selectedLanguages.addAll(DownloadableItem.getDownloadedAndChecked(this.languages));

            // Keeps the first package whose lang matches the default locale, ignoring case; it
            // stays null if none matches.
            for (LanguagePackageRecord language : this.languages) {
                if(language.getLang().equalsIgnoreCase(LanguageConstants.Defaults.LOCALE)){
                    this.defaultLanguage = language;
                    break;
                }
            }

        }

        @Override
        public int getCount() {
            return ListUtils.size((Collection) this.languages);
        }

        @Override
        public Object getItem(int position) {
            return this.languages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            // 如果缓存convertView为空，则需要创建View
            if(convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                View vv = inflater.inflate(R.layout.listitem_available_languages, parent, false);
                holder = new ItemHolder();
                holder.checkBox = (CheckBox) vv.findViewById(R.id.cb_available_language);
                holder.languageImage = (ImageView) vv.findViewById(R.id.img_available_language);
                holder.nameText = (TextView) vv.findViewById(R.id.tv_available_language);
                holder.editLayout = (ViewGroup) vv.findViewById(R.id.layout_edit);
                holder.editImage = (ImageView) vv.findViewById(R.id.img_edit);
                holder.progressLayout = (ViewGroup) vv.findViewById(R.id.layout_progress_cancel);
                holder.progressBar = (ProgressBar) vv.findViewById(R.id.pg_progress);
                holder.progressText = (TextView) vv.findViewById(R.id.tv_progress);
                holder.updateFlagImage = (ImageView) vv.findViewById(R.id.img_update_flag);
                holder.updateButton = (TextView) vv.findViewById(R.id.btn_update);
                vv.setTag(holder);
                convertView = vv;
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            // CombinedAdapter.onCreateViewHolder passes -1 only to build the row, so nothing is
            // bound and no listeners are set.
            if(position<0){
                return convertView;
            }
            final LanguagePackageRecord item = this.languages.get(position);
            holder.language = item;

            // Cancelling works on the package's language key, the same key used for getState and
            // getDownloadedSize below.
            holder.progressLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatsTracker.featureEvents.logLangDownloadCancelClick(item.getId());
                    PackageDownloadManager.getInstance().cancel(LanguageManager.getLanguageKey(item.getId()));
                }
            });
            final ItemHolder viewHolder = holder;
            holder.updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUpdateDialog(LanguageFragment.this.getActivity(), item, viewHolder);
                }
            });
            // isMd5Valid true hides the update flag. The update button shows only when it is false
            // and no download is tracked, and the progress row takes its place while a download
            // runs.
            boolean availableForUpdate = item.isMd5Valid();

            // getState returning STATE_NOT_EXIST is read as "no download tracked for this key". Any other state
            // shows the progress row.
            boolean downloading = PackageDownloadManager.getInstance().getState(LanguageManager.getLanguageKey(item.getId())) != PackageDownloadManager.STATE_NOT_EXIST;
            holder.updateFlagImage.setVisibility(availableForUpdate? View.GONE : View.VISIBLE);
            holder.updateButton.setVisibility((!downloading && !availableForUpdate) ? View.VISIBLE : View.GONE);
            holder.progressLayout.setVisibility(downloading ? View.VISIBLE : View.GONE);
            if (downloading) {
                long size = PackageDownloadManager.getInstance().getDownloadedSize(LanguageManager.getLanguageKey(item.getId()));
                if(size>=0){
                    holder.setProgress(size, item.getPackageInfoLength());
                }
            }
            // The old listener is cleared before setChecked, so rebinding a reused row does not
            // fire the previous package's listener and toggle or log the wrong package.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(item.isChecked());

            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked) {
                        StatsTracker.logLangEnable(item.getName());
                    }else{
                        StatsTracker.logLangDisable(item.getName());
                    }
                    // Unchecking the only enabled language is refused with a toast.
                    // setChecked(true) re-enters this listener with isChecked true, which logs an
                    // enable, finds the item already in selectedLanguages so it is not added
                    // twice, and stores it as checked again.
                    if(AvailableLanguageAdapter.this.selectedLanguages.size()==1 && !isChecked){
                        Toast.makeText(getActivity(),getString(R.string.lbl_at_least),Toast.LENGTH_SHORT).show();
                        buttonView.setChecked(true);
                        return;
                    }
                    if(isChecked) {
                        if (!AvailableLanguageAdapter.this.selectedLanguages.contains(item)) {
                            AvailableLanguageAdapter.this.selectedLanguages.add(item);
                        }
                    }else{
                        AvailableLanguageAdapter.this.selectedLanguages.remove(item);
                    }
                    item.setChecked(isChecked);
                    LanguageManager.getInstance().setPackageChecked(item.getId(),isChecked);
                    // The notify reaches CombinedAdapter's observer, which rebinds every row, so
                    // the edit icon, which depends on isChecked, is refreshed.
                    AvailableLanguageAdapter.this.notifyDataSetChanged();
                }
            });
            holder.nameText.setText(item.getName());
            holder.languageImage.setImageResource(LanguageUtils.getFlagResource(item.getLang().toLowerCase(Locale.US)));
            String lang = item.getLang();
            // Languages flagged by needsEnglishFallback take their layouts from EN_US, as in
            // showKeyboardSettingDialog, so the icon chosen here agrees with what that dialog
            // lists.
            if(StringUtils.needsEnglishFallback(lang)) {
                lang = "EN_US";
            }
            List<String> layoutNames = LanguageManager.getInstance().getLayouts(lang);
            // The edit action opens the layout picker only when the package is enabled or its id
            // is the default locale, and it has at least one layout. Otherwise the action offers
            // deletion.
            boolean hasKeyboardSetting = (item.isChecked() || item.getId().equalsIgnoreCase(LanguageConstants.Defaults.LOCALE)) && layoutNames != null && layoutNames.size() > 0;
            holder.editImage.setImageResource(hasKeyboardSetting ? R.drawable.ic_language_edit_click : R.drawable.ic_language_del_click);
            final boolean editableFinal = hasKeyboardSetting;
            holder.editLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editableFinal) {
                        LanguageFragment.showKeyboardSettingDialog(LanguageFragment.this.getActivity(),item);
                    } else {
                        LanguageFragment.showDeleteDialog(LanguageFragment.this.getActivity(), item);
                    }
                }
            });
            holder.editLayout.setVisibility(View.GONE);
            return convertView;
        }
    }

    /**
     * Rows for packages not yet downloaded, showing size, a download button and a cancel control.
     * It needs no fragment state, so it is static.
     */
    static class UndownloadLanguageAdapter extends BaseAdapter {
        final List<LanguagePackageRecord> items = new ArrayList<>();
        final Context context;

        public UndownloadLanguageAdapter(Context context,List<LanguagePackageRecord> items) {
            this.context = context;
            if (items!=null){
                this.items.addAll(items);
            }
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            // 如果缓存convertView为空，则需要创建View
            if(convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                View vv = inflater.inflate(R.layout.listitem_undownload_languages, parent, false);
                holder = new ItemHolder();
                holder.languageImage = (ImageView) vv.findViewById(R.id.img_undownload_language);
                holder.nameText = (TextView) vv.findViewById(R.id.tv_undownload_language);
                holder.progressLayout = (ViewGroup) vv.findViewById(R.id.layout_progress_cancel);
                holder.progressBar = (ProgressBar) vv.findViewById(R.id.pg_progress);
                holder.progressText = (TextView) vv.findViewById(R.id.tv_progress);
                holder.downloadLayout = (ViewGroup) vv.findViewById(R.id.layout_download);
                holder.sizeText = (TextView) vv.findViewById(R.id.tv_size);
                vv.setTag(holder);
                convertView = vv;
            }else {
                holder = (ItemHolder) convertView.getTag();
            }

            // Same -1 guard as the downloaded rows: the row is only built, not bound.
            if(position<0){
                return convertView;
            }
            final LanguagePackageRecord item = this.items.get(position);
            holder.language = item;

            // Uses the same rule as downloaded rows: any tracked state other than STATE_NOT_EXIST
            // shows the progress row instead of the download button.
            boolean downloading = PackageDownloadManager.getInstance()
                    .getState(LanguageManager.getLanguageKey(item.getId())) != PackageDownloadManager.STATE_NOT_EXIST;
            holder.downloadLayout.setVisibility(downloading ? View.GONE : View.VISIBLE);
            holder.progressLayout.setVisibility(downloading ? View.VISIBLE : View.GONE);
            if (downloading) {
                long size = PackageDownloadManager.getInstance().getDownloadedSize(
                        LanguageManager.getLanguageKey(item.getId()));
                if(size>=0){
                    holder.setProgress(size, item.getPackageInfoLength());
                }
            }
            final ItemHolder iholder = holder;
            // onBeforeClick only logs the tap. onConfirmed starts the download and switches the
            // row to progress at 0 right away, without waiting for the first progress broadcast.
            holder.downloadLayout.setOnClickListener(new ConfirmedClickListener(this.context) {
                @Override
                public void onBeforeClick(View v) {
                    StatsTracker.featureEvents.logLangDownloadClick(item.getId());
                }

                @Override
                public void onConfirmed(View v) {
                    StatsTracker.logLangDownStart(item.getName());
                    LanguageManager.getInstance().startDownload(item.getId());
                    iholder.downloadLayout.setVisibility(View.GONE);
                    iholder.progressLayout.setVisibility(View.VISIBLE);
                    iholder.setProgress(0, item.getPackageInfoLength());
                }
            });
            holder.progressLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatsTracker.featureEvents.logLangDownloadCancelClick(item.getId());
                    PackageDownloadManager.getInstance().cancel(LanguageManager.getLanguageKey(item.getId()));
                }
            });

            holder.nameText.setText(item.getName());
            holder.languageImage.setImageResource(LanguageUtils.getFlagResource(item.getLang().toLowerCase(Locale.US)));
            // Shows the same package length that is used as the progress total.
            holder.setSize(item.getPackageInfoLength());
            return convertView;
        }
    }

    /**
     * Opens a dialog of radio buttons, one per layout of the language, or of EN_US when
     * needsEnglishFallback says so. The button whose name equals the stored layout starts checked.
     * Choosing one sets it in LanguageManager, saves it in preferences under the same language
     * code, and closes the dialog. Any exception while building the dialog is logged, not thrown.
     */
    public static void showKeyboardSettingDialog(final Context context,final LanguagePackageRecord language) {
        try {
            String lang = language.getLang();
            if(StringUtils.needsEnglishFallback(lang)) {
                lang = "EN_US";
            }
            List<String> layoutNames = LanguageManager.getInstance().getLayouts(lang);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.layout_lan_keyboard_setting, null);
            final AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.setCanceledOnTouchOutside(true);
            // show() comes before setContentView, so the custom view replaces the content
            // AlertDialog sets up when it is first shown.
            dialog.show();
            dialog.setContentView(view);
            TextView lanTV = (TextView) view.findViewById(R.id.tv_lan);
            lanTV.setText(language.getName()+" "+context.getString(R.string.lbl_keyboard_setting));
            RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
            for (final String layoutName : layoutNames) {
                //create a radioButton
                RadioButton radioButton = new RadioButton(context);
                radioButton.setText(layoutName);
                // Captures lang after any EN_US replacement, so the choice is saved under the same
                // key its layouts were looked up with.
                final String langCode = lang;
                radioButton.setTextColor(MainApp.getInstance().getResources().getColor(R.color.keyboardlayout_color));
                ViewGroup.LayoutParams LayoutParams = new ViewGroup.LayoutParams(
                        RadioGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(context,50));
                radioButton.setGravity(Gravity.CENTER_VERTICAL);
                radioButton.setBackgroundColor(MainApp.getInstance().getResources().getColor(R.color.white));
                radioButton.setButtonDrawable(R.drawable.selector_radiobutton_language);
                radioButton.setLayoutParams(LayoutParams);
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.dialog_item_tv_size));
                radioButton.setPadding(35,0,0,0);
                if (PreferenceUtils.getLayout(lang, "QWERTY").equals(layoutName)) {
                    radioButton.setChecked(true);
                }
                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LanguageManager.getInstance().setLayout(langCode,layoutName);
                        PreferenceUtils.saveLayout(langCode,layoutName);
                        dialog.dismiss();
                        StatsTracker.featureEvents.logLangChooseLayout(langCode,layoutName);
                    }
                });

                radioGroup.addView(radioButton);
            }
            View dividerV = view.findViewById(R.id.divider);
            LinearLayout footerView = (LinearLayout) view.findViewById(R.id.layout_foot);
            dividerV.setVisibility(View.INVISIBLE);
            // The footer, with its delete action, and the divider are hidden in this dialog; the
            // footer's listener would close the dialog before opening the delete dialog.
            footerView.setVisibility(View.GONE);
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    LanguageFragment.showDeleteDialog(context,language);
                }
            });
        }catch (Exception e) {
            logger.warn("showDialogForLayout: ", e);
        }
    }

    /**
     * Holders are reused for other rows as the list scrolls, so callbacks first check that the
     * holder still shows the same package id. A null language means the holder was never bound.
     */
    private static boolean isHolderFor(ItemHolder holder, LanguagePackageRecord language) {
        return holder.language != null && StringUtils.isSameLanguage(holder.language.getId(), language.getId());
    }

    /**
     * Asks for confirmation, then downloads the package again through
     * LanguageManager.downloadPackage. onStart swaps the update button for progress at 0,
     * onProgress moves the bar, and onFinished puts the button back. onSuccess hides the flag,
     * button and progress row, and toasts success even when the row is no longer shown.
     */
    public static void showUpdateDialog(final Context context, final LanguagePackageRecord language, final ItemHolder holder) {
        StatsTracker.featureEvents.logLangDownloadClick(language.getId());
        final MessageDialog dialog = new MessageDialog(context);
        dialog.setTitle(R.string.lbl_language_update);
        dialog.setMessage(R.string.lbl_update_confirm);
        dialog.setPositiveButton(R.string.lbl_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                StatsTracker.logLangUpdate(language.getName());
                // The callbacks update the holder captured when the dialog opened, only while it
                // still shows this language.
                LanguageManager.getInstance().downloadPackage(language.getId(), new PackageDownloadManager.DownloadListener() {
                    @Override
                    public void onStart(PackageDownloadManager.DownloadItem item) {
                        if (!isHolderFor(holder, language)) {
                            return;
                        }
                        holder.updateButton.setVisibility(View.GONE);
                        holder.progressLayout.setVisibility(View.VISIBLE);
                        holder.setProgress(0, item.length);
                    }

                    @Override
                    public void onProgress(PackageDownloadManager.DownloadItem item, long progress) {
                        if (!isHolderFor(holder, language)) {
                            return;
                        }
                        holder.setProgress(progress, item.length);
                    }

                    // Runs when the download ends without success. The update button comes back;
                    // the message is toasted by the failure broadcast's handler.
                    @Override
                    public void onFinished(PackageDownloadManager.DownloadItem item, boolean cancelled, String msg) {
                        if (isHolderFor(holder, language)) {
                            holder.updateButton.setVisibility(View.VISIBLE);
                            holder.progressLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onSuccess(PackageDownloadManager.DownloadItem item) {
                        if (isHolderFor(holder, language)) {
                            holder.updateFlagImage.setVisibility(View.GONE);
                            holder.updateButton.setVisibility(View.GONE);
                            holder.progressLayout.setVisibility(View.GONE);
                        }
                        Toast.makeText(context, context.getString(R.string.lbl_update_success), Toast.LENGTH_SHORT).show();
                    }
                });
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
     * Looks only at rows attached to the RecyclerView right now, skipping views without an
     * ItemHolder tag, such as the title. It returns the first row whose package matches by
     * isSameLanguage. It returns null when rv is null or the row is off screen; such a row picks
     * up the state from getDownloadedSize when it is next bound.
     */
    public static ItemHolder findItemHolder(RecyclerView rv, String id) {
        if (rv == null) {
            return null;
        }
        int count = rv.getChildCount();
        for (int i = 0; i<count; i++) {
            View v = rv.getChildAt(i);
            if (!(v.getTag() instanceof ItemHolder)) {
                continue;
            }
            ItemHolder h = (ItemHolder) v.getTag();
            if (h.language!=null && StringUtils.isSameLanguage(h.language.getId(), id)) {
                return h;
            }
        }
        return null;
    }


    /**
     * Rebuilds the list so the package now shows as downloaded, then asks LanguageManager to
     * select it without blocking.
     */
    private void refreshLanguage(String id) {
        refreshList();
        LanguageManager.getInstance().selectLanguageAsync(id);
    }

    /**
     * Rebuilds the list first so the view is up to date, then asks LanguageManager to reload its
     * languages.
     */
    private void reloadLanguages() {
        refreshList();
        LanguageManager.getInstance().refreshLanguages();
    }

    /**
     * Asks for confirmation, then removes the package through LanguageManager. The list is not
     * touched here; it is rebuilt when the receiver gets ACTION_LANGUAGE_REMOVED.
     */
    public static void showDeleteDialog(final Context context, final LanguagePackageRecord language) {
        StatsTracker.featureEvents.logLangDeleteClick(language.getId());
        final MessageDialog dialog = new MessageDialog(context);
        dialog.setTitle(R.string.lbl_tips);
        dialog.setMessage(R.string.lbl_confirm_del);
        dialog.setPositiveButton(R.string.lbl_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                LanguageManager.getInstance().removePackage(language.getId());
                StatsTracker.logLangDel(language.getName());
                StatsTracker.featureEvents.logLangDeleteConfirm(language.getId());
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
     * Writes current of size to the visible row for id. If the row is off screen, nothing happens.
     */
    private void updateDownloadProgress(final String id, long size, long current) {
        ItemHolder iv = findItemHolder(LanguageFragment.this.recyclerView, id);
        if (iv != null) {
            iv.setProgress(current, size);
        }
    }

    /**
     * Also shows the progress text and hides the download button with INVISIBLE, which keeps its
     * space so the row does not shift.
     */
    private void onDownloadProgress(String id,long size,long current) {
        ItemHolder iv = findItemHolder(this.recyclerView, id);
        if (iv != null) {
            DisplayUtils.setViewsVisibility(View.VISIBLE, iv.progressText);

            DisplayUtils.setViewsVisibility(View.INVISIBLE, iv.downloadLayout);
            iv.setProgress(current, size);
        }
    }

    /**
     * Returns a downloaded row to its update button. The message is toasted only for failures that
     * were not cancellations.
     */
    private void showDownloadFailed(String id, boolean cancelled, String msg) {
        ItemHolder iv = findItemHolder(recyclerView, id);
        if (iv != null) {
            DisplayUtils.setViewsVisibility(View.VISIBLE, iv.updateButton);
            DisplayUtils.setViewsVisibility(View.GONE, iv.progressLayout);
            if (!cancelled) {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns a not-downloaded row from its progress row to its download button.
     */
    private void onDownloadFailed(final String id, boolean cancelled, final String msg) {
        final ItemHolder iv = findItemHolder(this.recyclerView, id);
        if (iv != null) {
            DisplayUtils.setViewsVisibility(View.GONE, iv.progressLayout);
            DisplayUtils.setViewsVisibility(View.VISIBLE, iv.downloadLayout);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshList();
        LanguageManager.getInstance().refreshLanguages();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered against the activity in onCreate and removed in onDestroy, so broadcasts keep
        // arriving while only the view is destroyed and rebuilt.
        super.onCreate(savedInstanceState);
        AppUtils.registerReceiver(this.getActivity(), this.downloadReceiver,
                AppUtils.createIntentFilter(null, LanguageManager.ACTION_LANGUAGE_REMOVED,
                        LanguageManager.ACTION_LANGUAGE_DOWNLOAD_FAILED, LanguageManager.ACTION_LANGUAGE_DOWNLOAD_PROGRESS,
                        LanguageManager.ACTION_LANGUAGE_DOWNLOAD_SUCCESS, LanguageManager.ACTION_LANGUAGE_UPDATE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the kept RecyclerView, with its adapter, when the view is recreated.
        if (this.recyclerView != null) {
            return this.recyclerView;
        }
        this.recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_language, container, false);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.recyclerView.getContext()));
        return this.recyclerView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        AppUtils.unregisterReceiver(this.getActivity(), this.downloadReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the kept RecyclerView from its old container, so onCreateView can return it
        // again without it still having a parent.
        DisplayUtils.removeFromParent(this.recyclerView);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
