/*
 * Shows the downloaded dictionaries in a list and lets the user delete one. loadDictionaries fills
 * the list when the sliding panel expands and again on every removed, downloaded or updated
 * broadcast. The receiver lives from onCreate to onDestroy, longer than the view, so any call
 * before onCreateView has found the list does nothing. The first load creates the adapter and
 * later loads hand it the new list. A row's delete button opens a confirmation dialog, and only
 * its positive button asks DictionaryManager to delete; the removal broadcast that follows
 * refreshes the list.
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
import android.widget.ListView;
import android.widget.TextView;

import com.rendalia.ime.latin.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.List;

import unnamed.AppUtils;
import unnamed.BaseHolderAdapter;
import unnamed.DictionaryManager;
import unnamed.DictionaryPackageRecord;
import unnamed.DownloadableItem;
import unnamed.FileSizeFormatter;
import unnamed.MessageDialog;

/**
 * Lists the downloaded dictionaries in the thesaurus tab's panel; each row deletes its dictionary
 * after a confirmation. The list loads when the panel expands and follows DictionaryManager's
 * broadcasts.
 */
public class ThesaurusMgrFragment extends Fragment implements SlidingUpPanelLayout.PanelSlideListener {
    private ListView listView;
    private DictionaryAdapter adapter;

    public static ThesaurusMgrFragment newInstance(Bundle bundle) {
        ThesaurusMgrFragment fragment = new ThesaurusMgrFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Each of the three subscribed actions triggers the same full reload; the intent's extras are
     * never looked at.
     */
    private final BroadcastReceiver dictionaryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadDictionaries();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscription spans the fragment's
        // whole life rather than its view's.
        AppUtils.registerReceiver(getActivity(), dictionaryReceiver, AppUtils.createIntentFilter(null,
                DictionaryManager.ACTION_DICTIONARY_REMOVED, DictionaryManager.ACTION_DICTIONARY_DOWNLOAD_SUCCESS,
                DictionaryManager.ACTION_DICTIONARY_UPDATE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_thesaurus_mgr, container, false);
        listView = (ListView) view.findViewById(R.id.lv_dictionary);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.unregisterReceiver(getActivity(), dictionaryReceiver);
    }

    private void loadDictionaries() {
        // Before onCreateView has run there is no list to fill, so an early broadcast or panel
        // expansion is dropped.
        if (listView == null) {
            return;
        }
        // The whole list is rebuilt from the manager on each call rather than applying the single
        // change a broadcast reports.
        List<DictionaryPackageRecord> downloaded = DownloadableItem.getAvailable(DictionaryManager.getInstance().getDictionaries());
        // The adapter is created once, on the first load that has a view; later loads reuse it
        // through setData so the ListView keeps the same adapter.
        if (adapter == null) {
            adapter = new DictionaryAdapter(getActivity(), downloaded);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(downloaded);
        }
    }

    private void confirmDelete(final DictionaryPackageRecord item) {
        // The dialog is final so both button listeners below can dismiss it.
        final MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setTitle(R.string.lbl_tips);
        dialog.setMessage(R.string.lbl_confirm_del);
        dialog.setPositiveButton(R.string.lbl_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the delete call, so the dialog closes whatever deleteDictionary
                // does.
                dialog.dismiss();
                // the removal broadcast reloads this list and the thesaurus tab
                DictionaryManager.getInstance().deleteDictionary(item.getId());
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
     * createHolder looks up a row's name, size and delete views once, and bindHolder fills them
     * for the item that row currently shows.
     */
    class DictionaryAdapter extends BaseHolderAdapter<DictionaryPackageRecord, DictionaryAdapter.Holder> {
        DictionaryAdapter(Context context, List<DictionaryPackageRecord> data) {
            super(context, data, R.layout.adapter_downloaded_dictionary);
        }

        class Holder {
            TextView nameText, sizeText;
            View deleteButton;
        }

        @Override
        public Holder createHolder(View root) {
            Holder holder = new Holder();
            holder.nameText = (TextView) root.findViewById(R.id.dictionary_name);
            holder.sizeText = (TextView) root.findViewById(R.id.dictionary_size);
            holder.deleteButton = root.findViewById(R.id.btn_delete);
            return holder;
        }

        @Override
        public void bindHolder(Holder holder, final DictionaryPackageRecord item) {
            holder.nameText.setText(item.getName());
            // The size shown is the package info length, formatted as a file size.
            holder.sizeText.setText(FileSizeFormatter.formatFileSize(item.getPackageInfoLength()));
            // A new listener is set on every bind and captures this item, so a reused row deletes
            // the dictionary it now displays, not the one it showed before.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(item);
                }
            });
        }
    }

    /**
     * Expansion is the only panel event acted on; every expansion reloads the list from the
     * manager.
     */
    @Override
    public void onPanelExpanded(View panel) {
        loadDictionaries();
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    @Override
    public void onPanelCollapsed(View panel) {
    }

    @Override
    public void onPanelAnchored(View panel) {
    }

    @Override
    public void onPanelHidden(View panel) {
    }
}
