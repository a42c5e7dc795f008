/*
 * Lists downloadable dictionaries grouped under category headers in a RecyclerView and mirrors
 * download progress on the matching rows. buildItems flattens DictionaryManager's categories and
 * per-category packages into one ItemList of header and item entries, and refreshList hands that
 * list to CellAdapter. The adapter picks each row's holder type from the entry's type. A receiver
 * registered in onCreate and removed in onDestroy sends update and delete actions to refreshList,
 * and download actions to handlers that find the visible row through findHolderByTag. The
 * RecyclerView outlives its view: onCreateView returns the cached instance, and onDestroyView
 * detaches it from its old parent.
 */
package com.rendalia.ime.latin.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rendalia.ime.latin.R;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.AppUtils;
import unnamed.ConfirmedClickListener;
import unnamed.DictionaryCategoryRecord;
import unnamed.DictionaryManager;
import unnamed.DictionaryPackageRecord;
import unnamed.DownloadableItem;
import unnamed.DisplayUtils;
import unnamed.FileSizeFormatter;
import unnamed.StringUtils;
import unnamed.StatsTracker;

public class ThesaurusFragment extends Fragment {
    private static final Logger logger = LoggerFactory.getLogger("ThesaurusFragment");
    /**
     * The action DictionaryManager.deleteDictionary sends once a dictionary is removed.
     */
    public static final String ACTION_DICTIONARY_DEL = DictionaryManager.ACTION_DICTIONARY_REMOVED;
    private RecyclerView recyclerView;
    private CellAdapter cellAdapter;
    /**
     * Registered in onCreate, before any view exists. The download handlers cope with that because
     * findHolderByTag returns null while the RecyclerView or adapter is missing. Update and delete
     * both rebuild the whole list, since they change which rows exist.
     */
    private BroadcastReceiver dictionaryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(DictionaryManager.ACTION_DICTIONARY_UPDATE)) {
                refreshList();
            }
            if (DictionaryManager.ACTION_DICTIONARY_DOWNLOAD_START.equals(action)) {
                String id = DownloadableItem.getIdExtra(intent);
                onDownloadStart(id);
            }
            if (DictionaryManager.ACTION_DICTIONARY_DOWNLOAD_PROGRESS.equals(action)) {
                String id = DownloadableItem.getIdExtra(intent);
                long totalSize = DownloadableItem.getLengthExtra(intent);
                long processSize = DownloadableItem.getProgressExtra(intent);
                onDownloadProgress(id, totalSize, processSize);
            }
            if (DictionaryManager.ACTION_DICTIONARY_DOWNLOAD_FAILED.equals(action)) {
                boolean isCanceled = DownloadableItem.getCancelledExtra(intent);
                String errMessage = DownloadableItem.getMsgExtra(intent);
                String id = DownloadableItem.getIdExtra(intent);
                onDownloadFailed(id, isCanceled, errMessage);
            }
            if (DictionaryManager.ACTION_DICTIONARY_DOWNLOAD_SUCCESS.equals(action)) {
                String id = DownloadableItem.getIdExtra(intent);
                onDownloadSuccess(id);
            }
            if (ACTION_DICTIONARY_DEL.equals(action)) {
                refreshList();
            }
        }
    };

    /**
     * Searches only children currently attached to the RecyclerView, so an off-screen row is not
     * found and takes its state from its next bind. Each child is mapped to its adapter position
     * and entry, headers are skipped, and item entries are compared by DownloadableItem id. Any
     * exception while resolving a child skips that child only. For example, a child with no
     * adapter position (NO_POSITION, -1) makes getItem throw IndexOutOfBoundsException. Returns
     * null when nothing matches.
     */
    public static RecyclerView.ViewHolder findHolderByTag(RecyclerView recyclerView, CellAdapter cellAdapter, String id) {
        if (recyclerView == null || cellAdapter == null) {
            return null;
        }

        int count = recyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = recyclerView.getChildAt(i);
            try {
                int position = recyclerView.getChildAdapterPosition(v);
                Object item = cellAdapter.getItem(position);
                if (item instanceof ListItem) {
                    ListItem listItem = (ListItem) item;
                    if (listItem.type == ListItem.TYPE_ITEM) {
                        // A TYPE_ITEM entry whose data is not a DownloadableItem throws
                        // ClassCastException here, which the catch turns into a skip.
                        DownloadableItem downloadable = (DownloadableItem) listItem.data;
                        String itemId = downloadable.getId();
                        if (id.equals(itemId)) {
                            // Only TYPE_ITEM rows can match, and onCreateViewHolder builds a
                            // SubCellHolder for that type, so the download handlers cast the
                            // result to SubCellHolder.
                            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                            return holder;
                        }
                    }
                }
            } catch (Exception e) {
                // skip children whose item cannot be resolved
            }
        }
        return null;
    }

    public static ThesaurusFragment newInstance(Bundle args) {
        ThesaurusFragment f = new ThesaurusFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Nothing happens until onCreateView has set the RecyclerView. If buildItems returns null,
     * setItems stores null and the adapter reports zero rows. The adapter is attached only while
     * the RecyclerView has none; because the RecyclerView is reused across views, later calls
     * reach notifyDataSetChanged.
     */
    private void refreshList() {
        if (recyclerView != null) {
            ItemList itemList = buildItems();
            if (cellAdapter == null) {
                cellAdapter = new CellAdapter(getActivity());
            }
            cellAdapter.setItems(itemList);
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(cellAdapter);
            } else {
                cellAdapter.notifyDataSetChanged();
            }

        }
    }


    /**
     * Listens for six dictionary actions, including ACTION_DICTIONARY_DEL. The activity context
     * given here is passed again to unregisterReceiver from onDestroy.
     */
    private void registerReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DictionaryManager.ACTION_DICTIONARY_UPDATE);
        intentFilter.addAction(DictionaryManager.ACTION_DICTIONARY_DOWNLOAD_START);
        intentFilter.addAction(DictionaryManager.ACTION_DICTIONARY_DOWNLOAD_PROGRESS);
        intentFilter.addAction(DictionaryManager.ACTION_DICTIONARY_DOWNLOAD_FAILED);
        intentFilter.addAction(DictionaryManager.ACTION_DICTIONARY_DOWNLOAD_SUCCESS);
        intentFilter.addAction(ACTION_DICTIONARY_DEL);
        AppUtils.registerReceiver(context, dictionaryReceiver, intentFilter);
    }

    private void bindCategory(CategoryHolder categoryHolder, DictionaryCategoryRecord category) {
        categoryHolder.titleView.setText(category.getName());
    }

    /**
     * Switches the visible row to the progress/cancel layout at 0%. INVISIBLE, unlike GONE, keeps
     * the hidden controls' space in the layout.
     */
    private void onDownloadStart(String id) {
        SubCellHolder cellHolder = (SubCellHolder) findHolderByTag(recyclerView, cellAdapter, id);
        if (cellHolder != null) {
            cellHolder.downloadLayout.setVisibility(View.INVISIBLE);
            cellHolder.progressCancelLayout.setVisibility(View.VISIBLE);
            cellHolder.updateLayout.setVisibility(View.INVISIBLE);
            cellHolder.downloadedLayout.setVisibility(View.INVISIBLE);
            cellHolder.progressBar.setProgress(0);
            cellHolder.progressText.setText("0%");
        }
    }

    private void onDownloadProgress(String id, long totalSize, long processSize) {
        SubCellHolder cellHolder = (SubCellHolder) findHolderByTag(recyclerView, cellAdapter, id);
        if (cellHolder != null) {
            // setProgress takes the processed size first and the total second, the reverse of this
            // method's parameters.
            cellHolder.setProgress(processSize, totalSize);
        }
    }

    /**
     * Restores the download button. The error toast appears only when the failure is not a
     * cancellation, so a cancelled download resets the row quietly.
     */
    private void onDownloadFailed(String id, boolean isCanceled, String errMessage) {
        SubCellHolder cellHolder = (SubCellHolder) findHolderByTag(recyclerView, cellAdapter, id);
        if (cellHolder != null) {
            cellHolder.downloadedLayout.setVisibility(View.INVISIBLE);
            cellHolder.progressCancelLayout.setVisibility(View.INVISIBLE);
            cellHolder.downloadLayout.setVisibility(View.VISIBLE);
            cellHolder.updateLayout.setVisibility(View.INVISIBLE);
            if (!isCanceled) {
                Toast.makeText(getActivity(), errMessage, Toast.LENGTH_SHORT).show();
            }
        }

    }

    private void unregisterReceiver(Context context) {
        AppUtils.unregisterReceiver(context, dictionaryReceiver);
    }

    /**
     * Marks the visible row as downloaded; off-screen rows take their state from bindSubCell when
     * next bound.
     */
    private void onDownloadSuccess(String id) {
        SubCellHolder cellHolder = (SubCellHolder) findHolderByTag(recyclerView, cellAdapter, id);
        if (cellHolder != null) {
            cellHolder.downloadedLayout.setVisibility(View.VISIBLE);
            cellHolder.progressCancelLayout.setVisibility(View.INVISIBLE);
            cellHolder.downloadLayout.setVisibility(View.INVISIBLE);
            cellHolder.updateLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Produces one flat list: each category's header followed by its packages, in getCategories
     * order. A category with no entry in getCategoryDictionaries is dropped entirely, header
     * included; one mapped to an empty list keeps a header with no rows. For example, categories
     * "3" and "5", where only 3 maps to [p1, p2], give [header 3, p1, p2]. Returns null when
     * getCategories returns null. A non-numeric category id makes Integer.parseInt throw
     * NumberFormatException.
     */
    public ItemList buildItems() {
        List<DictionaryCategoryRecord> categories = DictionaryManager.getInstance().getCategories();
        ItemList itemList = null;
        if (categories != null) {
            itemList = new ItemList();
            itemList.kind = 2;
            ListItem entry;
            for (DictionaryCategoryRecord category : categories) {
                int categoryId = Integer.parseInt(category.getId());
                List<DictionaryPackageRecord> subs = DictionaryManager.getInstance().getCategoryDictionaries().get(categoryId);
                if (subs != null) {
                    entry = new ListItem();
                    entry.type = ListItem.TYPE_CATEGORY;
                    entry.data = category;
                    itemList.listItems.add(entry);
                    for (DictionaryPackageRecord packageRecord : subs) {
                        entry = new ListItem();
                        entry.type = ListItem.TYPE_ITEM;
                        entry.data = packageRecord;
                        itemList.listItems.add(entry);
                    }
                }
            }
        }
        return itemList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view is recreated, the cached RecyclerView is returned with its adapter still
        // attached. onDestroyView has already detached it from its old parent.
        if (recyclerView != null) {
            return recyclerView;
        }
        // With attachToRoot false, the container only supplies layout params, and the fragment
        // manager does the attaching.
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_thesaurus_new, container, false);
        return recyclerView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching is required because the RecyclerView outlives this view. Adding a view that
        // still has a parent to a new container throws IllegalStateException.
        DisplayUtils.removeFromParent(recyclerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs on every view creation, so the reused RecyclerView gets a fresh LinearLayoutManager
        // each time.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

    }

    /**
     * Adapter over the flat entry list given to setItems. View types are the ListItem type codes:
     * TYPE_ITEM rows get a SubCellHolder, and TYPE_CATEGORY rows a CategoryHolder.
     */
    class CellAdapter extends RecyclerView.Adapter<CellHolder> {
        private ItemList items;
        private Context context;
        private List<ListItem> entries;

        public CellAdapter(Context context) {
            this.context = context;
        }

        /**
         * Row state precedence: first hasDictionary, which shows the progress/cancel layout and
         * sets its progress. Next comes isDownloaded, where a failed MD5 check swaps the
         * downloaded mark for the update layout. Otherwise the download button shows. Each branch
         * sets all four layouts because holders are reused across rows.
         */
        private void bindSubCell(final SubCellHolder subCellHolder, final DictionaryPackageRecord item, int positon) {
            if (item != null) {
                subCellHolder.nameView.setText(item.getName());
                subCellHolder.sizeView.setText(FileSizeFormatter.formatFileSize(item.getPackageInfoLength()));
                if (DictionaryManager.hasDictionary(item.getId())) {
                    subCellHolder.downloadLayout.setVisibility(View.INVISIBLE);
                    subCellHolder.downloadedLayout.setVisibility(View.INVISIBLE);
                    subCellHolder.updateLayout.setVisibility(View.INVISIBLE);
                    subCellHolder.progressCancelLayout.setVisibility(View.VISIBLE);
                    subCellHolder.setProgress(DictionaryManager.getDictionaryVersion(item.getId()), item.getPackageInfoLength());
                } else if (item.isDownloaded()) {
                    subCellHolder.downloadLayout.setVisibility(View.INVISIBLE);
                    subCellHolder.progressCancelLayout.setVisibility(View.INVISIBLE);
                    if (!item.isMd5Valid()) {
                        subCellHolder.downloadedLayout.setVisibility(View.INVISIBLE);
                        subCellHolder.updateLayout.setVisibility(View.VISIBLE);
                    } else {
                        subCellHolder.downloadedLayout.setVisibility(View.VISIBLE);
                        subCellHolder.updateLayout.setVisibility(View.INVISIBLE);
                    }
                } else {
                    subCellHolder.downloadLayout.setVisibility(View.VISIBLE);
                    subCellHolder.downloadedLayout.setVisibility(View.INVISIBLE);
                    subCellHolder.updateLayout.setVisibility(View.INVISIBLE);
                    subCellHolder.progressCancelLayout.setVisibility(View.INVISIBLE);
                }
            }
            // The divider is hidden on the last row and on any row followed by a category header,
            // so lines only separate items within one category. For [header A, p1, p2, header B,
            // p3], only p1 shows its divider.
            if (positon + 1 == entries.size()) {
                subCellHolder.divider.setVisibility(View.INVISIBLE);
            } else {
                ListItem item1 = entries.get(positon + 1);
                subCellHolder.divider.setVisibility(item1.type == ListItem.TYPE_CATEGORY ? View.INVISIBLE : View.VISIBLE);

            }


            // Listeners are set on every bind so the captured item matches the row's current
            // entry. The download and update layouts make the same downloadDictionary call, with
            // the stats event logged in onBeforeClick.
            subCellHolder.downloadLayout.setOnClickListener(new ConfirmedClickListener(context) {
                @Override
                public void onBeforeClick(View v) {
                    StatsTracker.featureEvents.logDictDownloadClick(item.getId());
                }

                @Override
                public void onConfirmed(View v) {
                    DictionaryManager.getInstance().downloadDictionary(item.getId());
                }
            });

            subCellHolder.progressCancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DictionaryManager.getInstance().cancelDownload(item.getId());
                    StatsTracker.featureEvents.logDictDownloadCancelClick(item.getId());
                }
            });

            subCellHolder.updateLayout.setOnClickListener(new ConfirmedClickListener(context) {
                @Override
                public void onBeforeClick(View v) {
                    StatsTracker.featureEvents.logDictDownloadClick(item.getId());
                }

                @Override
                public void onConfirmed(View v) {
                    DictionaryManager.getInstance().downloadDictionary(item.getId());
                }
            });

        }

        @Override
        public int getItemCount() {
            // With no list set, whether setItems was never called or was given null, the adapter
            // reports zero rows.
            return entries == null ? 0 : entries.size();
        }

        @Override
        public int getItemViewType(int position) {
            return entries.get(position).type;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are inflated without a parent. Each branch looks up its views once and stores them
         * on the holder for the bind methods and the download handlers.
         */
        @Override
        public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            logger.debug("creat viewHolder " + viewType);
            CellHolder cellHolder = null;
            if (viewType == ListItem.TYPE_ITEM) {
                cellHolder = new SubCellHolder(LayoutInflater.from(context).inflate(R.layout.adapter_cell_sub_new, null));
                SubCellHolder subHolder = ((SubCellHolder) cellHolder);
                ViewGroup itemView = (ViewGroup) cellHolder.itemView;
                subHolder.nameView = (TextView) itemView.findViewById(R.id.cell_sub_name);
                subHolder.updateLayout = itemView.findViewById(R.id.cell_update_ly);
                subHolder.downloadedLayout = itemView.findViewById(R.id.cell_downloaded_ly);
                subHolder.progressCancelLayout = itemView.findViewById(R.id.cell_layout_progress_cancel);
                subHolder.progressBar = (ProgressBar) itemView.findViewById(R.id.cell_down_progress);
                subHolder.progressText = (TextView) itemView.findViewById(R.id.cell_tv_progress);
                subHolder.downloadLayout = itemView.findViewById(R.id.cell_layout_download);
                subHolder.downloadIcon = (ImageView) itemView.findViewById(R.id.cell_btn_download);
                subHolder.sizeView = (TextView) itemView.findViewById(R.id.cell_sub_size);
                subHolder.divider = itemView.findViewById(R.id.cell_item_line);
            } else if (viewType == ListItem.TYPE_CATEGORY) {
                cellHolder = new CategoryHolder(LayoutInflater.from(context).inflate(R.layout.adapter_cell_sub_title, null));
                CategoryHolder subHolder = ((ThesaurusFragment.CategoryHolder) cellHolder);
                ViewGroup itemView = (ViewGroup) cellHolder.itemView;
                subHolder.iconView = (ImageView) itemView.findViewById(R.id.category_img);
                subHolder.titleView = (TextView) itemView.findViewById(R.id.cell_sub_size);
            }

            return cellHolder;
        }

        /**
         * Returns null when no list is set. An index outside the list throws
         * IndexOutOfBoundsException, which findHolderByTag's catch absorbs.
         */
        public ListItem getItem(int position) {
            return entries == null ? null : entries.get(position);
        }

        @Override
        public void onBindViewHolder(CellHolder holder, int position) {
            logger.debug("bind view " + position);
            CellHolder cellHolder = holder;
            ListItem listItem = getItem(position);
            // The holder's class was chosen from this same entry type in onCreateViewHolder, so
            // each cast matches its branch.
            if (listItem.type == ListItem.TYPE_ITEM) {
                DictionaryPackageRecord item = (DictionaryPackageRecord) listItem.data;
                bindSubCell((SubCellHolder) cellHolder, item, position);
            } else if (listItem.type == ListItem.TYPE_CATEGORY) {
                DictionaryCategoryRecord item = (DictionaryCategoryRecord) listItem.data;
                CategoryHolder categoryHolder = (CategoryHolder) cellHolder;
                bindCategory(categoryHolder, item);
            }
        }


        /**
         * Keeps the ItemList and points entries at its listItems, so the adapter reads the built
         * list directly. Callers must attach the adapter or call notifyDataSetChanged afterwards,
         * as refreshList does.
         */
        public void setItems(ItemList items) {
            this.items = items;
            this.entries = this.items == null ? null : this.items.listItems;
        }
    }

    class SubCellHolder extends CellHolder {
        public TextView nameView;
        public TextView sizeView;
        public TextView progressText;
        public View downloadLayout;
        public View progressCancelLayout;
        public ProgressBar progressBar;
        public View updateLayout;
        public View downloadedLayout;
        public ImageView downloadIcon;
        public View divider;

        public SubCellHolder(View itemView) {
            super(itemView);
            itemView.setBackgroundResource(R.drawable.item_cell_bg_style);
        }

        /**
         * Text comes from StringUtils.formatProgress, and the bar gets an integer percent. For
         * example, 450 of 1000 gives 450*100/1000 = 45, computed in long before the int cast.
         * total must be non-zero, because long division by zero throws ArithmeticException. A
         * missing view is skipped.
         */
        public void setProgress(long progress, long total) {
            if (progressText != null)
                progressText.setText(StringUtils.formatProgress(progress, total));
            if (progressBar != null)
                progressBar.setProgress((int) (progress * 100 / total));
        }
    }

    class CategoryHolder extends CellHolder {
        public TextView titleView;
        public ImageView iconView;

        public CategoryHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Base for both row holders; its itemView field holds the same view passed to the
     * RecyclerView.ViewHolder constructor.
     */
    public class CellHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public CellHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    /**
     * One entry of the flat list, as buildItems fills it: TYPE_CATEGORY with a
     * DictionaryCategoryRecord in data, or TYPE_ITEM with a DictionaryPackageRecord. The type
     * values double as the adapter's view types.
     */
    public static class ListItem<T> {

        public static final int TYPE_CATEGORY = 0;
        public static final int TYPE_ITEM = 1;

        public int type;
        public T data;
    }

    public static class ItemList {

        public int kind = 0;

        /**
         * Filled by buildItems in display order, with headers and items interleaved.
         */
        public List<ListItem> listItems = new ArrayList<>();
    }
}
