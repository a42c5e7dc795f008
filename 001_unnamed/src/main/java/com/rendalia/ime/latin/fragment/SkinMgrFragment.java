/*
 * Lists the downloaded skins in a grid and lets the user apply one or delete several. Mode
 * switches the grid between applying a skin on tap (EDIT) and toggling its selection for deletion
 * (DELETE). selectedIds and selectedNames hold the selection, and skinCount is the number of skins
 * that can be selected. The skin list is rebuilt either by skinReceiver when a skin download
 * succeeds or the skin changes, or by refreshSkinList when the sliding panel expands or edit mode
 * ends. The receiver is registered in onCreate, before any view exists, so it checks gridView for
 * null.
 */
package com.rendalia.ime.latin.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.BaseHolderAdapter;
import unnamed.BroadcastUtils;
import unnamed.ColorPickerTracker;
import unnamed.DisplayUtils;
import unnamed.DownloadableItem;
import unnamed.MessageDialog;
import unnamed.AppUtils;
import unnamed.SkinManager;
import unnamed.SkinPackageRecord;
import unnamed.StatsTracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class SkinMgrFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, SlidingUpPanelLayout.PanelSlideListener {

	private View editView;// 编辑
	private View editCancelView;// 取消编辑
	private View deleteView;// 删除

	private View deleteContainer;// 删除容器

	private View allSelectedContainer;// 全选容器
	private TextView selectAllText;// 全选文本
	private ImageView selectAllIcon;// 全选按钮
	private ImageView deleteButton;// 删除按钮

	private GridView gridView;// 已下载皮肤列表

	private SkinAdapter adapter;

	/**
	 * Filled by skinReceiver or refreshSkinList; it stays null until one of them runs.
	 */
	private List<SkinPackageRecord> skinList;// skins for all displaying

	/**
	 * Kept in step with selectedNames: every add or remove of an id here is paired with the same
	 * skin's name there. The ids are used for removal and the names for statistics.
	 */
	private Set<String> selectedIds;// skin ids that select to delete
	private Set<String> selectedNames;

	private Drawable selectedIcon, unselectedIcon;// for icon display
	private int selectedTextColor, normalTextColor;// for text color change

	/**
	 * EDIT means taps apply a skin; DELETE means taps toggle selection and the applied skin's cell
	 * shows its panel.
	 */
	private Mode mode = Mode.EDIT;

	/**
	 * Number of skins the user can select: the list size, less one when a downloaded skin is
	 * applied, since the applied skin cannot be selected. With 5 skins and one applied it is 4,
	 * and selecting those 4 lights the select-all control.
	 */
	private int skinCount; // skin count for display

	/**
	 * Main-thread handler passed to BroadcastUtils when a skin is applied.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());

	public static SkinMgrFragment newInstance(Bundle extras) {
		SkinMgrFragment fragment = new SkinMgrFragment();
		fragment.setArguments(extras);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initResources();

		IntentFilter filter = new IntentFilter();
		filter.addAction(SkinManager.ACTION_SKIN_DOWNLOAD_SUCCESS);
		filter.addAction(SkinManager.ACTION_SKIN_CHANGED);
		// Registered here rather than with the views, so a broadcast may arrive before
		// onCreateView; the receiver checks gridView for that case.
		AppUtils.registerReceiver(getActivity(), skinReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_skin_mgr, container,
				false);

		initViews(root);

		return root;
	}

	private void initResources() {
		selectedIds = new HashSet<String>();
		selectedNames = new HashSet<String>();

		unselectedIcon = MainApp.getInstance().getResources()
				.getDrawable(R.drawable.ic_unselected);
		unselectedIcon.setBounds(0, 0, unselectedIcon.getMinimumWidth(),
				unselectedIcon.getMinimumHeight());
		selectedIcon = MainApp.getInstance().getResources()
				.getDrawable(R.drawable.ic_selected);
		selectedIcon.setBounds(0, 0, selectedIcon.getMinimumWidth(),
				selectedIcon.getMinimumHeight());

		selectedTextColor = MainApp.getInstance().getResources()
				.getColor(R.color.blue_title);
		normalTextColor = MainApp.getInstance().getResources()
				.getColor(R.color.title_tv_1);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	private void initViews(View root) {

		editView = root.findViewById(R.id.skin_title_edit);
		deleteView = root.findViewById(R.id.skin_title_delete);
		editCancelView = root.findViewById(R.id.skin_title_edit_cancel);

		deleteButton = (ImageView) root.findViewById(R.id.skin_delete_btn);

		deleteContainer = root.findViewById(R.id.skin_delete_container);
		allSelectedContainer = root.findViewById(R.id.all_selected_container);
		selectAllIcon = (ImageView) root.findViewById(R.id.all_selected_icon);
		selectAllText = (TextView) root.findViewById(R.id.all_selected);

		gridView = (GridView) root.findViewById(R.id.skin_downed_gv);

		editView.setOnClickListener(this);
		deleteContainer.setOnClickListener(this);
		editCancelView.setOnClickListener(this);
		allSelectedContainer.setOnClickListener(this);

		gridView.setOnItemClickListener(this);
		
		// Hides the color picker only while the user drags the grid; in the fling or idle scroll
		// state it is left as it is.
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			private int scrollState;
			@Override
			public void onScrollStateChanged(AbsListView view, int newState) {
				scrollState = newState;
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					ColorPickerTracker.hide();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		AppUtils.unregisterReceiver(getActivity(), skinReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.skin_title_edit://进入编辑模式
			// Switches taps from applying to selecting. Deleting starts disabled, and the adapter
			// rebinds every cell so the DELETE branch of bindHolder shows the applied skin's
			// panel.
			mode = Mode.DELETE;

			editView.setVisibility(View.GONE);
			deleteView.setVisibility(View.VISIBLE);

			setDeleteEnabled(false);
			adapter.notifyDataSetChanged();
			ColorPickerTracker.hide();
			break;
		case R.id.all_selected_container://全选
			// Acts as a toggle. While fewer than skinCount skins are selected, it selects every
			// skin that is not applied and skips null entries; otherwise it clears the selection.
			// With 4 selectable skins and 2 selected, one click selects all 4 and the next click
			// clears them.
			if (selectedIds.size() < skinCount) {
				for (SkinPackageRecord msp : skinList) {
					if (msp != null && !SkinManager.getInstance().isSkinApplied(msp)) {
						selectedIds.add(msp.getId());
						selectedNames.add(msp.getName());
					}
				}
				updateSelectAllState(true);
			} else {
				selectedIds.clear();
				selectedNames.clear();
				updateSelectAllState(false);
			}
			// Rebinds all cells so their select icons match the new selection.
			setDeleteEnabled(selectedIds.size() > 0);
			adapter.notifyDataSetChanged();
			break;
		case R.id.skin_title_edit_cancel://退出编辑模式
			exitEditMode();
			break;
		case R.id.skin_delete_container:
			showDeleteConfirm(getActivity());
			break;
		}
	}

	private void showDeleteConfirm(final Context context) {

		StatsTracker.featureEvents.logSkinBatchDeleteClick(2);

		final MessageDialog dialog = new MessageDialog(context);
		dialog.setTitle(R.string.lbl_tips);
		dialog.setMessage(R.string.lbl_confirm_del);
		dialog.setPositiveButton(R.string.lbl_confirm,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						StatsTracker.featureEvents.logSkinBatchDeleteConfirm(2);

						// Names are logged and ids removed before exitEditMode, because
						// exitEditMode clears both sets and then reloads the list.
						Iterator<String> iter = selectedNames.iterator();
						while (iter.hasNext()) {
							String name = iter.next();
							StatsTracker.logSkinDel(name);
						}

						for (String id : selectedIds) {
							SkinManager.getInstance().removeSkin(id);
						}

						exitEditMode();
					}
				});
		dialog.setNegativeButton(R.string.lbl_cancel,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> view, View parent, int position,
			long id) {
		// In EDIT mode this applies the tapped skin and broadcasts ACTION_SKIN_CHANGED, the same
		// action skinReceiver listens for. In DELETE mode the applied skin ignores taps.
		SkinPackageRecord msp = adapter.getItem(position);
		switch (mode) {
		case EDIT://当前状态为 浏览编辑时 应用皮肤
			ColorPickerTracker.onSkinApply();
			StatsTracker.logSkinEnable(msp.getName());
			SkinManager.getInstance().applyDownloadedSkin(msp);
			BroadcastUtils.sendBroadcast(MainApp.getInstance(), handler, DownloadableItem.withItemId(null, msp),
					SkinManager.ACTION_SKIN_CHANGED);
			break;
		case DELETE://当前状态为 删除编辑时 触发 选择
			if (!SkinManager.getInstance().isSkinApplied(msp)){//当前皮肤没有被应用 可以被删除 才能进行选择
				toggleSelection(msp.getId(), msp.getName());
			}
			break;
		}
	}

	private void toggleSelection(String pkgId, String skinName) {

		// Updates only the tapped cell's icon instead of rebinding the grid. If findChildById
		// returns no view, the selection is left unchanged.
		View item = DisplayUtils.findChildById(gridView, pkgId);
		if (item != null) {
			SkinAdapter.ViewHolder holder = (SkinAdapter.ViewHolder) item.getTag();
			if (selectedIds.contains(pkgId)) {
				selectedIds.remove(pkgId);
				selectedNames.remove(skinName);
				holder.selectIcon.setImageResource(R.drawable.ic_unselected);
			} else {
				selectedIds.add(pkgId);
				selectedNames.add(skinName);
				holder.selectIcon.setImageResource(R.drawable.ic_selected);
			}
			setDeleteEnabled(selectedIds.size() > 0);
			// Select-all lights up only once every selectable skin is chosen, for example 3
			// selected with a skinCount of 3.
			updateSelectAllState(skinCount == selectedIds.size());
		}
	}

	private void setDeleteEnabled(boolean enabled) {
		deleteContainer.setEnabled(enabled);
		deleteButton.setEnabled(enabled);
	}

	/**
	 * Refills the existing list in place and only notifies an existing adapter; the first
	 * broadcast after the views exist creates the adapter. While gridView is null, only the list
	 * itself is updated.
	 */
	private BroadcastReceiver skinReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (SkinManager.ACTION_SKIN_DOWNLOAD_SUCCESS.equals(action) || SkinManager.ACTION_SKIN_CHANGED.equals(action)) {

				List<SkinPackageRecord> downed = DownloadableItem
						.getAvailable(SkinManager.getInstance().getSkinResources());
				if (skinList == null) {
					skinList = new ArrayList<SkinPackageRecord>();
				} else {
					skinList.clear();
				}
				skinList.addAll(downed);
				if (gridView != null) {
					if (adapter == null) {
						adapter = new SkinAdapter(getActivity(), skinList);
						gridView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					// skinCount is recomputed only here and in refreshSkinList, so it reflects the
					// list size at the last rebuild.
					skinCount = SkinManager.getInstance().isDownloadSkinApplied() ? skinList.size() - 1
							: skinList.size();
					updateSelectAllState(skinCount == selectedIds.size());
				}
			}
		}
	};

	private void refreshSkinList() {
		// Unlike the receiver, this replaces the list object, hands it to the adapter through
		// setData and reattaches the adapter to the grid. It also recomputes the delete state,
		// since exitEditMode has just cleared the selection.
		skinList = DownloadableItem.getAvailable(SkinManager.getInstance().getSkinResources());
		if (gridView != null) {
			if (adapter == null) {
				adapter = new SkinAdapter(getActivity(), skinList);
			} else {
				adapter.setData(skinList);
			}
			gridView.setAdapter(adapter);
			skinCount = SkinManager.getInstance().isDownloadSkinApplied() ? skinList.size() - 1
					: skinList.size();

			updateSelectAllState(skinCount == selectedIds.size());
			setDeleteEnabled(selectedIds.size() > 0);
		}
	}

	private void updateSelectAllState(boolean rightState) {
		// An empty selection never highlights select-all, even when skinCount is also 0 and the
		// two sizes match.
		if (!rightState || selectedIds.size() == 0) {
			selectAllText.setTextColor(normalTextColor);
			selectAllIcon.setImageDrawable(unselectedIcon);
		} else {
			selectAllText.setTextColor(selectedTextColor);
			selectAllIcon.setImageDrawable(selectedIcon);
		}
	}

	private void exitEditMode() {
		mode = Mode.EDIT;

		selectedNames.clear();
		selectedIds.clear();

		editView.setVisibility(View.VISIBLE);
		deleteView.setVisibility(View.GONE);

		// Reloading the list also disables deleting, because the selection was just cleared.
		refreshSkinList();
	}

	/**
	 * bindHolder reads the fragment's mode and selection sets, so a change to either shows only
	 * after notifyDataSetChanged or a direct icon update.
	 */
	class SkinAdapter extends BaseHolderAdapter<SkinPackageRecord, SkinAdapter.ViewHolder> {

		protected SkinAdapter(Context context, List<SkinPackageRecord> data) {
			super(context, data, R.layout.adapter_downloaded_skin);
		}

		@Override
		public ViewHolder createHolder(View root) {
			ViewHolder holder = new ViewHolder();
			holder.icon = (ImageView) root.findViewById(R.id.skin_icon);
			holder.nameText = (TextView) root.findViewById(R.id.downloaded_skin_name);
			holder.downNumText = (TextView) root
					.findViewById(R.id.downloaded_skin_down_num);
			holder.selectIcon = (ImageView) root.findViewById(R.id.downloaded_skin_select);
			holder.panel = root.findViewById(R.id.downloaded_skin_panel);
			return holder;
		}

		@Override
		public void bindHolder(final ViewHolder holder, final SkinPackageRecord item) {
			// The icon's tag holds the URL of the last image fully loaded into it. When a recycled
			// cell is bound to a different skin, the old image is cleared so it does not show
			// while the new one loads. The tag is set only when loading completes, so a cell whose
			// load has not finished is cleared again on its next bind.
			if (holder.icon.getTag() == null || !item.getDescImgUrl2().equals(holder.icon.getTag().toString())) {

				holder.icon.setImageResource(0);
			}
			holder.nameText.setText(item.getName());

			ImageLoader.getInstance().displayImage(item.getDescImgUrl2(), holder.icon, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view)
				{

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason)
				{

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
				{

					holder.icon.setTag(item.getDescImgUrl2());
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view)
				{

				}
			});

			switch (mode) {
			case EDIT:
				holder.panel.setVisibility(View.GONE);

				if (SkinManager.getInstance().isSkinApplied(item)) {
					holder.selectIcon
							.setImageResource(R.drawable.ic_selected);
				} else {
					holder.selectIcon
							.setImageResource(R.drawable.ic_unselected);
				}
				break;
			case DELETE:

				// Binding makes sure the applied skin is never selected: if it is in the
				// selection, it is dropped from both sets here, and its panel is shown over the
				// cell.
				if (SkinManager.getInstance().isSkinApplied(item)) {
					// the applied skin can not be deleted, and can not be selected
					if (selectedIds.contains(item.getId())) {
						selectedIds.remove(item.getId());
						selectedNames.remove(item.getName());
					}
					holder.panel.setVisibility(View.VISIBLE);
				} else {

					holder.panel.setVisibility(View.GONE);

				}

				if (selectedIds.contains(item.getId())) {
					holder.selectIcon
							.setImageResource(R.drawable.ic_selected);
				} else {
					holder.selectIcon
							.setImageResource(R.drawable.ic_unselected);
				}

				break;
			}

			// Shows the item's local download count through a formatted string resource.
			holder.downNumText.setText(context.getString(
					R.string.sticker_down_num,
					item.getLocalDownloads()));
		}

		class ViewHolder {
			private ImageView icon;
			private TextView nameText;
			private TextView downNumText;
			private ImageView selectIcon;
			private View panel;
		}
	}

	enum Mode {
		EDIT, DELETE
	}

	@Override
	public void onPanelExpanded(View panel) {
		// Expanding the panel reloads the grid from SkinManager's current skins; collapsing it
		// hides the color picker.
		refreshSkinList();
	}

	@Override
	public void onPanelSlide(View panel, float slideOffset) {
	}

	@Override
	public void onPanelCollapsed(View panel) {
		ColorPickerTracker.hide();
	}

	@Override
	public void onPanelAnchored(View panel) {

	}

	@Override
	public void onPanelHidden(View panel) {
	}

}
