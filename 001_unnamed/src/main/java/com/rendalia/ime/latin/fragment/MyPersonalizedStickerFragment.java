/*
 * Shows the user's self-made stickers in a grid and lets them delete several at once.
 * reloadStickers reads the composed files from ExpressionManager into stickerFiles. It builds
 * items with an add tile (type 6) at index 0, followed by one type-3 entry per file whose code is
 * that file's index in stickerFiles. The edit button switches to a selection mode where
 * StickerAdapter clicks toggle entries in selectedItems, and the select-all box fills or clears
 * that list. The confirm dialog then deletes the files those codes point to and rebuilds
 * everything. editMode, selectedItems and ignoreCheckChange are shared by the fragment's listeners
 * and the adapter.
 */
package com.rendalia.ime.latin.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendalia.entity.ExpressionItem;
import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.activity.StickerMakeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import unnamed.BaseExpressionAdapter;
import unnamed.ExpressionManager;
import unnamed.GifDialog;
import unnamed.GifLoader;
import unnamed.MessageDialog;
import unnamed.StatsTracker;
import unnamed.ViewHolder;

public class MyPersonalizedStickerFragment extends Fragment {
    /**
     * Argument keys that onCreate reads from the bundle passed to newInstance.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    View rootView;
    GridView gridView;
    ImageView editButton;
    ImageView deleteButton;
    CheckBox chooseAllBox;
    TextView selectText;
    Button cancelButton;
    private String param1;
    private String param2;

    private List<ExpressionItem> items;
    /**
     * Starts null and is created lazily in bindView or on the first selection click. Every path
     * that uses it either checks for null or runs only after a sticker tile has been bound.
     */
    private List<ExpressionItem> selectedItems = null;
    /**
     * Item codes are positions in this list, so it must stay the same between building items and
     * deleting; only reloadStickers replaces it.
     */
    private List<File> stickerFiles;

    StickerAdapter adapter;
    Boolean editMode = false;
    /**
     * While true, the select-all listener returns at once. This lets the box be unchecked from
     * code without wiping the current selection.
     */
    boolean ignoreCheckChange=false;

    public MyPersonalizedStickerFragment() {
    }

    public static MyPersonalizedStickerFragment newInstance(Bundle bundle) {
        MyPersonalizedStickerFragment fragment = new MyPersonalizedStickerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Needs rootView to be inflated already, so it is called from onCreateView. It ends by loading
     * the grid, which needs gridView and the other views found above it.
     */
    private void initViews(){
        editButton=(ImageView)rootView.findViewById(R.id.img_edit);
        deleteButton=(ImageView)rootView.findViewById(R.id.img_delete);
        chooseAllBox=(CheckBox)rootView.findViewById(R.id.cb_choose_all);
        selectText=(TextView)rootView.findViewById(R.id.tv_select);
        selectText.setTextColor(getResources().getColor(R.color.title_tv_1));
        selectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes label taps through the checkbox, so the same checked-change listener
                // handles both.
                chooseAllBox.performClick();
            }
        });
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //退出编辑模式
                editMode=false;
                updateEditMode(true);
                // This is not guarded by the flag. If the box was checked, the listener also
                // clears the selection and greys out the delete button. If it was not, no callback
                // fires, which is why the next lines reset those states directly.
                chooseAllBox.setChecked(false);
                //清空选中项
                if(deleteButton!=null){
                    deleteButton.setImageResource(R.drawable.ic_delete_unable);
                    deleteButton.setClickable(false);
                }
                if(selectedItems!=null){
                    selectedItems.clear();
                }
                // The rebuild also restores the add tile that was removed when edit mode was
                // entered.
                reloadStickers();
            }
        });
        cancelButton.setVisibility(View.GONE);
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入编辑模式
                updateEditMode(false);
                editMode=true;
                if(items!=null){
                    // Index 0 is always the add tile put there by reloadStickers. With 3 sticker
                    // files, items goes from 4 entries to 3, so select-all and the count check in
                    // the adapter work on stickers only.
                    items.remove(0);
                }
                adapter.notifyDataSetChanged();

            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsTracker.featureEvents.logEmojiCustomCpBatchDeleteClick();
                final MessageDialog dialog = new MessageDialog(getActivity());
                dialog.setTitle(R.string.lbl_tips);
                dialog.setMessage(R.string.lbl_confirm_del);
                dialog.setPositiveButton(R.string.lbl_confirm, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The flag must surround this call. Otherwise the listener's unchecked
                        // branch would clear selectedItems before the loop below reads it, and
                        // nothing would be deleted.
                        ignoreCheckChange = true;
                        chooseAllBox.setChecked(false);
                        ignoreCheckChange = false;
                        selectText.setTextColor(getResources().getColor(R.color.title_tv_1));
                        //退出编辑模式
                        updateEditMode(true);
                        editMode=false;
                        //删除选中的自制贴图文件
                        for(ExpressionItem selectItem : selectedItems){
                            // Each code is the file's index from the last reload; for example,
                            // code 1 deletes stickerFiles.get(1). The deletions therefore have to
                            // happen before reloadStickers replaces stickerFiles.
                            ExpressionManager.getInstance().deleteComposedFile(stickerFiles.get(selectItem.getCode()));
                        }

                        //刷新adapter
                        reloadStickers();

                        StatsTracker.featureEvents.logEmojiCustomCpBatchDeleteConfirm();
                    }
                });
                dialog.setNegativeButton(R.string.lbl_cancel, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        deleteButton.setClickable(false);
        // Checking adds every sticker entry to selectedItems and enables delete. Unchecking clears
        // the selection and disables delete. Both branches redraw the grid so the per-tile marks
        // match.
        chooseAllBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(ignoreCheckChange){
                    return;
                }

                if (isChecked) {
                    //按钮状态为可用
                    deleteButton.setImageResource(R.drawable.ic_delete_able);
                    deleteButton.setClickable(true);
                    selectText.setTextColor(getResources().getColor(R.color.blue_title));
                    //全选
                    for (ExpressionItem item : items) {
                        // The contains check keeps entries the user already picked by hand from
                        // being added twice.
                        if(item.getType()==6){
                            //添加按钮不能选中可删除
                            continue;
                        }
                        if (!selectedItems.contains(item)) {
                            selectedItems.add(item);
                        }
                    }
                } else {
                    //全不选
                    deleteButton.setImageResource(R.drawable.ic_delete_unable);
                    deleteButton.setClickable(false);
                    selectText.setTextColor(getResources().getColor(R.color.title_tv_1));
                    if (selectedItems != null) {
                        selectedItems.clear();
                    }
                }
                adapter.notifyDataSetChanged();

            }
        });

        gridView = (GridView) rootView.findViewById(R.id.gv_collections);
        reloadStickers();

    }

    /**
     * true restores the browsing layout with only the edit button showing; false shows the
     * selection controls. Callers set editMode themselves.
     */
    private void updateEditMode(boolean isEdit){
        if(isEdit==true){
            //编辑按钮显示,全选框、删除按钮、全选文本字、取消按钮（退出编辑模式）消失
            editButton.setVisibility(View.VISIBLE);
            chooseAllBox.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            selectText.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }
        else {
            deleteButton.setVisibility(View.VISIBLE);
            chooseAllBox.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
            selectText.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Clears any selection, rereads the composed files and replaces both items and the adapter.
     * Any codes held before this call no longer refer to the same list.
     */
    private void reloadStickers() {
        if (selectedItems != null) {
            selectedItems.clear();
        }
        stickerFiles = ExpressionManager.getInstance().getComposedFiles();
        items = new ArrayList<ExpressionItem>();
        // The add tile is always first, so an empty sticker folder still yields one entry.
        items.add(0, new ExpressionItem(6, "drawable://my_sticker_add_default", "2", Long.MAX_VALUE));
        int count = stickerFiles.size();
        for (int i = 0; i < count; i++) {
            ExpressionItem item = new ExpressionItem();
            // Example: with two files the list becomes [add, code 0, code 1], and code i maps back
            // to stickerFiles.get(i).
            item.setCode(i);
            item.setType(3);
            item.setPath(stickerFiles.get(i).getAbsolutePath());
            items.add(item);
        }
        // A size of 1 means only the add tile exists, so there is nothing to select and select-all
        // is made inert.
        if(items==null||items.size()==1){
            //只有加号按钮的情况下不可选择
            chooseAllBox.setClickable(false);
            selectText.setClickable(false);
        }else {
            chooseAllBox.setClickable(true);
            selectText.setClickable(true);
        }
        if (deleteButton != null) {
            deleteButton.setImageResource(R.drawable.ic_delete_unable);
            deleteButton.setClickable(false);
        }
        // Each reload creates a new adapter over the new list rather than updating the old one.
        adapter = new StickerAdapter(getActivity(), items, R.layout.adapter_my_personalized_sticker);
        gridView.setAdapter(adapter);
    }
    /**
     * Plays one sticker file in a dialog; the negative button only closes it.
     */
    public void showPreview(File path) {
        final GifDialog dialog = new GifDialog(getActivity());
        dialog.loadGif(path);
        dialog.setNegativeListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Binds the add tile and sticker tiles. Its click handler shares editMode, selectedItems,
     * stickerFiles and the header controls with the enclosing fragment.
     */
    public class StickerAdapter extends BaseExpressionAdapter<ExpressionItem> {
        public List<ExpressionItem> pendingItems = new LinkedList<>();

        public StickerAdapter(Context context, List<ExpressionItem> items, int itemRes) {
            super(context, items, itemRes);
            pendingItems.clear();
        }

        @Override
        public void bindView(ViewHolder holder, final ExpressionItem item) {
            final ImageView icon = (ImageView) holder.findView(R.id.my_sticker_icon);
            final ImageView selectIcon = (ImageView) holder.findView(R.id.my_sticker_select);
            // The tag records which item this view currently shows, so the asynchronous load below
            // can tell if the view has been rebound since.
            icon.setTag(item);
            if (item.getType() == 6) {
                holder.setImageResource(R.id.my_sticker_icon, R.drawable.my_sticker_add);
                selectIcon.setVisibility(View.GONE);
                // In edit mode the add tile is hidden and its select mark is never shown.
                icon.setVisibility(editMode ? View.GONE : View.VISIBLE);
            } else {
                icon.setVisibility(View.VISIBLE);
                selectIcon.setVisibility(editMode ? View.VISIBLE : View.GONE);
                GifLoader.load(1,
                        "",
                        stickerFiles.get(item.getCode()),
                        "",
                        null,
                        new GifLoader.LoadCallback<Drawable>() {
                            @Override
                            public void onLoaded(Drawable drawable) {
                                // A recycled view may now belong to another item. Dropping the
                                // stale drawable keeps the wrong sticker from appearing in it.
                                if (icon.getTag() != item) {
                                    return;
                                }
                                icon.setImageDrawable(drawable);
                            }
                        });
                if(selectedItems==null){
                    selectedItems=new ArrayList<>();
                }
                // The select mark is drawn from selectedItems on every bind, so
                // notifyDataSetChanged reflects select-all and clear-all.
                if(selectedItems.contains(item)){
                    selectIcon.setImageResource(R.drawable.ic_selected);
                }else {
                    selectIcon.setImageResource(R.drawable.ic_unselected);
                }
            }
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The add tile opens the maker screen. A sticker tile plays the sticker in
                    // browsing mode and toggles its selection in edit mode.
                    if (item.getType() == 6) {

                        Intent intent=new Intent(getActivity(), StickerMakeActivity.class);
                        getActivity().startActivity(intent);
                    }
                    else {
                        if(editMode==false){
                            //播放贴图
                            showPreview(stickerFiles.get(item.getCode()));
                        }else {
                            //图片选择具体实现
                            if(selectedItems==null){
                                selectedItems=new ArrayList<ExpressionItem>();
                            }
                            if(selectedItems.contains(item)){
                                selectedItems.remove(item);
                                selectIcon.setImageResource(R.drawable.ic_unselected);
                            }else {
                                selectedItems.add(item);
                                selectIcon.setImageResource(R.drawable.ic_selected);
                            }

                            // Delete stays enabled exactly while at least one sticker is selected.
                            if(selectedItems==null||selectedItems.size()==0){
                                deleteButton.setImageResource(R.drawable.ic_delete_unable);
                                deleteButton.setClickable(false);
                            }else {
                                deleteButton.setImageResource(R.drawable.ic_delete_able);
                                deleteButton.setClickable(true);
                            }

                            // When not every entry is selected, the box is unchecked under the
                            // flag so the remaining picks survive. Example: with 3 stickers in
                            // edit mode, deselecting one leaves 2, which is not 3, so the box
                            // unchecks.
                            if(selectedItems!=null&&selectedItems.size()!=StickerAdapter.this.items.size()){
                                //当前贴图项未全选 全选按钮不勾选（全不选按钮也不勾选）
                                ignoreCheckChange = true;
                                chooseAllBox.setChecked(false);
                                ignoreCheckChange = false;
                                selectText.setTextColor(getResources().getColor(R.color.title_tv_1));
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The values are read only when newInstance was given a bundle.
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated before initViews because every findViewById there depends on rootView.
        rootView = inflater.inflate(R.layout.fragment_my_personalized_sticker, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume drops back to browsing mode with nothing selected. The reload then picks up
        // stickers added or removed while the fragment was away.
        editMode=false;
        updateEditMode(true);
        chooseAllBox.setChecked(false);
        if(items!=null&&selectedItems!=null){
            selectedItems.clear();
        }
        if(deleteButton!=null){
            deleteButton.setImageResource(R.drawable.ic_delete_unable);
            deleteButton.setClickable(false);
        }
        reloadStickers();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }




}
