/*
 * Lists the image files returned by ExpressionManager.getEmojiImages in a three-column
 * RecyclerView, and lets the user open one file or delete a selection of them. onCreate calls
 * initViews, which wires the toolbar controls, and then updateList, which reloads the files and
 * attaches the adapter. The editMode flag, the selectedPaths list and the select-all checkbox are
 * shared by the toolbar listeners and the per-cell click listeners. Every path that changes one of
 * them also resets the delete button's enabled state and the checkbox so they stay in step.
 * Deletion goes through a confirmation dialog and then reloads the list from ExpressionManager.
 */
package com.rendalia.ime.latin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendalia.ime.latin.R;
import com.rendalia.ui.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.DisplayUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import unnamed.ExpressionManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import unnamed.MessageDialog;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Shows the saved photo files from ExpressionManager in a three-column grid. Edit mode lets the
 * user select files by path and delete them after confirming.
 */
public class PhotoHistoryActivity extends BaseActivity {
    private RecyclerView recyclerView;
    /**
     * Created on the first updateList and reused on later reloads. It reads photoFiles directly,
     * so a reload only has to replace that list.
     */
    PhotoAdapter adapter;
    /**
     * Replaced on every updateList call; getItemCount and onBindViewHolder index into whichever
     * list is current.
     */
    List<File> photoFiles;
    ImageView editImage;
    ImageView deleteImage;
    CheckBox chooseAllCheckBox;
    TextView selectTextView;
    Button cancelButton;

    private String logTag = "PhotoHistoryActivity";
    /**
     * Returned for every position, so all cells share one view type and one layout.
     */
    int itemViewType = 1;
    /**
     * Holds file paths rather than adapter positions, so a selection survives rebinding and
     * recycling. It is created lazily by onBindViewHolder or by a cell click, and the select-all
     * loop checks contains before adding, so no path is stored twice.
     */
    private List<String> selectedPaths = null;
    /**
     * While true, cells show the selection overlay and a cell click toggles selection instead of
     * opening the image.
     */
    Boolean editMode = false;
    /**
     * Set around programmatic setChecked(false) calls so the checkbox listener skips its unchecked
     * branch, which would otherwise clear selectedPaths and disable the delete button.
     */
    boolean suppressCheckEvents = false;

    private void initViews(){
        setContentView(R.layout.activity_photo_history);
        ( (TextView)findViewById( R.id.txt_title ) ).setText( getString( R.string.lbl_history_photo ) );
        ( ( LinearLayout )findViewById( R.id.layout_back ) ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                finish();
            }
        });
        recyclerView=(RecyclerView)findViewById(R.id.rv_photo);
        editImage=(ImageView)findViewById(R.id.img_edit);
        deleteImage=(ImageView)findViewById(R.id.img_delete);
        chooseAllCheckBox=(CheckBox)findViewById(R.id.cb_choose_all);
        selectTextView = (TextView)findViewById(R.id.tv_select);
        selectTextView.setTextColor(getResources().getColor(R.color.title_tv_1));
        selectTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the click to the checkbox, so the label toggles select-all through the
                // same listener.
                chooseAllCheckBox.performClick();
            }
        });
        cancelButton = (Button)findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // editMode is cleared before updateList rebinds the cells, so every selection
                // overlay is hidden.
                editMode = false;
                setEditMode(true);
                // This call is not suppressed. If the box was checked, the listener fires and
                // clears the selection. If it was already unchecked, no event is raised, which is
                // why the selection is also cleared explicitly below.
                chooseAllCheckBox.setChecked(false);
                if(deleteImage!=null){
                    deleteImage.setImageResource(R.drawable.ic_delete_unable);
                    deleteImage.setClickable(false);
                }
                if(selectedPaths != null) selectedPaths.clear();
                // The reload re-sets the adapter, so each cell is rebound with editMode false.
                updateList();
            }
        });
        // Cancel starts hidden and appears only when setEditMode(false) shows the edit controls.
        cancelButton.setVisibility(View.GONE);

        editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows select-all, its label, delete and cancel. notifyDataSetChanged then
                // rebinds each cell so the overlays appear with their current selected or
                // unselected marks.
                setEditMode(false);
                editMode = true;
                adapter.notifyDataSetChanged();
            }
        });
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final MessageDialog dialog = new MessageDialog(PhotoHistoryActivity.this);
                dialog.setTitle(R.string.lbl_tips);
                dialog.setMessage(R.string.lbl_confirm_del);
                dialog.setPositiveButton(R.string.lbl_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // 更新显示
                        suppressCheckEvents=true;
                        // The check change is silenced because the listener's unchecked branch
                        // would clear selectedPaths before the delete loop below has read it.
                        chooseAllCheckBox.setChecked(false);
                        suppressCheckEvents=false;
                        selectTextView.setTextColor(getResources().getColor(R.color.title_tv_1));
                        setEditMode(true);
                        // editMode drops before updateList rebinds, so the reloaded cells come
                        // back without overlays.
                        editMode = false;
                        // 删除数据
                        for(String path : selectedPaths){
                            // Each selected path is handed to ExpressionManager one at a time.
                            ExpressionManager.getInstance().deleteEmotionFile(path);
                        }
                        // The list is cleared only after the loop, because changing a list while a
                        // for-each loop walks it throws ConcurrentModificationException.
                        selectedPaths.clear();
                        // Reloading drops the deleted files from the grid and returns the delete
                        // button to its disabled state.
                        updateList();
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
        });
        // Delete stays disabled until at least one path is selected.
        deleteImage.setClickable(false);
        chooseAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!suppressCheckEvents){
                    // The checked branch enables delete and adds the path of every file currently
                    // listed.
                    if(isChecked){
                        deleteImage.setImageResource(R.drawable.ic_delete_able);
                        deleteImage.setClickable(true);
                        selectTextView.setTextColor(getResources().getColor(R.color.blue_title));
                        // 把全部数据加入
                        for(File file : photoFiles){
                            if(!selectedPaths.contains(file.getPath())){
                                selectedPaths.add(file.getPath());
                            }
                        }
                    }else{
                        // Unchecking drops the whole selection, including paths chosen one by one
                        // before select-all was used.
                        deleteImage.setImageResource(R.drawable.ic_delete_unable);
                        deleteImage.setClickable(false);
                        selectTextView.setTextColor(getResources().getColor(R.color.title_tv_1));
                        if(selectedPaths != null) selectedPaths.clear();
                    }
                    // Rebinding redraws each cell's selected or unselected mark to match
                    // selectedPaths.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void updateList(){
        photoFiles=ExpressionManager.getInstance().getEmojiImages();
        // With a null or empty list, select-all and its label are not clickable, so they cannot
        // enable delete when there is nothing to delete.
        if(photoFiles == null || photoFiles.size() == 0){
            chooseAllCheckBox.setClickable(false);
            selectTextView.setClickable(false);
        }else{
            chooseAllCheckBox.setClickable(true);
            selectTextView.setClickable(true);
        }
        // Delete is disabled after every reload. Callers clear selectedPaths before calling, so a
        // stale selection never re-enables it.
        if(deleteImage!=null){
            deleteImage.setImageResource(R.drawable.ic_delete_unable);
            deleteImage.setClickable(false);
        }
        // A new three-span grid manager is created and attached on each call.
        GridLayoutManager gridLayoutManager=new GridLayoutManager(this,3);
        recyclerView.setLayoutManager( gridLayoutManager);
        if(adapter==null){
            adapter = new PhotoAdapter();
        }
        // Setting the adapter again, even when it is reused, makes the RecyclerView rebind every
        // cell against the new photoFiles.
        recyclerView.setAdapter(adapter);
    }

    /**
     * true restores the normal toolbar, with only the edit icon visible. false shows select-all,
     * its label, delete and cancel, and hides the edit icon. Callers set editMode separately.
     */
    private void setEditMode(boolean hideEditControls){
        if(hideEditControls){
            editImage.setVisibility(View.VISIBLE);
            chooseAllCheckBox.setVisibility(View.GONE);
            deleteImage.setVisibility(View.GONE);
            selectTextView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }else{
            deleteImage.setVisibility(View.VISIBLE);
            chooseAllCheckBox.setVisibility(View.VISIBLE);
            editImage.setVisibility(View.GONE);
            selectTextView.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        // initViews must run first because updateList touches the checkbox, label and delete views
        // that it looks up.
        initViews();
        updateList();
    }
    class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder>{

        @Override
        public int getItemCount() {
            return photoFiles.size();
        }

        @Override
        public int getItemViewType( int position ) {
            return itemViewType;
        }

        @Override
        public PhotoViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
            return new PhotoViewHolder(LayoutInflater.from( PhotoHistoryActivity.this).inflate(R.layout.layout_photo, parent, false));
        }

        @Override
        public void onBindViewHolder(final PhotoViewHolder holder, final int position) {
            LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)holder.contentLayout.getLayoutParams();
            // Every cell gets a 10dp left and bottom margin, and only the third column also gets a
            // 10dp right margin. For example, position 5 gives (5+1)%3 = 0, so it is a right-edge
            // cell, while position 4 gives 5%3 = 2 and has no right margin. The cast requires
            // contentLayout to sit inside a LinearLayout.
            if((position+1)%3==0){ // 右
                layoutParams.setMargins(DisplayUtils.dpToPx(10), 0, DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(10));
            }else{
                layoutParams.setMargins(DisplayUtils.dpToPx(10), 0, 0, DisplayUtils.dpToPx(10));
            }
            // The mark is recomputed from selectedPaths on each bind, so a recycled holder never
            // keeps another file's selection.
            holder.chooseImageView.setVisibility(editMode?View.VISIBLE:View.GONE);
            if(selectedPaths == null) selectedPaths=new ArrayList<>();
            final String filePath=photoFiles.get(position).getPath();
            if(selectedPaths.contains(filePath)){
                holder.chooseImageView.setImageResource(R.drawable.ic_selected);
            }else{
                holder.chooseImageView.setImageResource(R.drawable.ic_unselected);
            }
            // Images are cached in memory and on disk, and decoded as RGB_565, which takes 2 bytes
            // per pixel and has no alpha channel.
            DisplayImageOptions options = new DisplayImageOptions
                    .Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            String imageUri = "file://" + filePath;
            Log.i(logTag, imageUri);
            // The tag records which URI this holder now expects. The bitmap and click listener are
            // cleared so a recycled cell shows neither the previous image nor its click target
            // while loading.
            holder.imageView.setTag(imageUri);
            holder.imageView.setImageBitmap(null);
            holder.imageView.setOnClickListener(null);
            // With no target size, loadImage delivers the bitmap to the listener instead of
            // drawing it into a view.
            ImageLoader.getInstance().loadImage(imageUri, null, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // The holder may have been rebound to another file before this load finished,
                    // so a result whose URI no longer matches the tag is dropped. The click
                    // listener is attached only after a successful load, so a cell whose image
                    // never loads is not clickable.
                    if(!imageUri.equals(holder.imageView.getTag())){
                        return;
                    }
                    holder.imageView.setImageBitmap( loadedImage );

                    holder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Outside edit mode, a click opens StickerMakeResultActivity with the
                            // file path in the "img_path" extra.
                            if(!editMode) {
                                Intent intent = new Intent(PhotoHistoryActivity.this, StickerMakeResultActivity.class);
                                intent.putExtra("img_path", filePath);
                                startActivity(intent);
                            }else{
                                if(selectedPaths == null){
                                    selectedPaths = new ArrayList<String>();
                                }
                                // Tapping a cell toggles its path in or out of the selection and
                                // updates its mark straight away, without rebinding.
                                if(selectedPaths.contains(filePath)){
                                    selectedPaths.remove(filePath);
                                    holder.chooseImageView.setImageResource(R.drawable.ic_unselected);
                                }else{
                                    selectedPaths.add(filePath);
                                    holder.chooseImageView.setImageResource(R.drawable.ic_selected);
                                }
                                // Delete is enabled exactly when at least one path is selected.
                                if(selectedPaths == null || selectedPaths.size()==0){
                                    deleteImage.setImageResource(R.drawable.ic_delete_unable);
                                    deleteImage.setClickable(false);
                                }else{
                                    deleteImage.setImageResource(R.drawable.ic_delete_able);
                                    deleteImage.setClickable(true);
                                }
                                // When not every file is selected, the box is unchecked silently
                                // so the remaining selection is kept. This code only ever unchecks
                                // it: selecting each file by hand leaves the box unchecked.
                                if(selectedPaths != null && selectedPaths.size() != photoFiles.size()){
                                    suppressCheckEvents=true;
                                    chooseAllCheckBox.setChecked(false);
                                    suppressCheckEvents=false;
                                    selectTextView.setTextColor(getResources().getColor(R.color.title_tv_1));
                                }
                            }
                        }
                    });
                }
            });


        }

        /**
         * Caches the three views of one inflated layout_photo so binding does not search the view
         * tree again.
         */
        class PhotoViewHolder extends RecyclerView.ViewHolder{
            RelativeLayout contentLayout;
            ImageView imageView;
            ImageView chooseImageView;
            public PhotoViewHolder( View itemView ) {
                super(itemView);
                contentLayout=( RelativeLayout )itemView.findViewById( R.id.layoutContent );
                imageView=( ImageView )itemView.findViewById(R.id.img_photo );
                chooseImageView=( ImageView )itemView.findViewById( R.id.img_choose );
            }
        }
    }
}
