/*
 * Shows the user's collected expression items in a grid with an "add" tile in front, and lets the
 * user switch to an edit mode to pick items and delete them together. onCreateView inflates the
 * layout and calls initViews, which wires the bar controls and then calls loadItems. loadItems
 * fetches items from ExpressionManager, puts a type-6 placeholder at the front and rebuilds the
 * adapter. The fields editMode, items and selectedItems are shared by the bar listeners and the
 * inner CollectionAdapter, which reads them to pick icons and updates selectedItems on taps.
 * onResume clears the selection and reloads the grid.
 */
package com.rendalia.ime.latin.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.rendalia.ime.latin.activity.ImgPreViewActivity;
import com.rendalia.ime.latin.activity.MyStickerActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import unnamed.BaseExpressionAdapter;
import unnamed.ExpressionManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import unnamed.ImageLoaderConfig;
import unnamed.MessageDialog;
import unnamed.StatsTracker;
import unnamed.ViewHolder;

public class MyCollectionFragment extends Fragment {
	// the fragment initialization parameters
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String param1Value;
	private String param2Value;
	/**
	 * Grid data; loadItems puts the type-6 add tile at index 0 and entering edit mode removes it.
	 */
	private List<ExpressionItem> items;
	/**
	 * Stays null until bindView or a tap creates it; after a confirmed delete it is replaced by a
	 * new list rather than cleared.
	 */
	private List<ExpressionItem> selectedItems = null;
	/**
	 * Read by bindView and openPreview; while true the add tile's icon is hidden, select icons
	 * show, and taps toggle selection instead of opening a preview.
	 */
	Boolean editMode = false;
	GridView gridView;
	CollectionAdapter adapter;
	View rootView;
	ImageView editImage;
	CheckBox selectAllCheckBox;
	TextView selectTextView;
	Button cancelButton;
	ImageView deleteImage;
	/**
	 * Set while the select-all checkbox is changed from code, so that its
	 * listener ignores that change.
	 */
	boolean ignoreCheckChange = false;

	/**
	 * Stores the bundle as the fragment arguments, which onCreate reads for param1 and param2.
	 */
	public static MyCollectionFragment newInstance(Bundle top) {
		MyCollectionFragment fragment = new MyCollectionFragment();
		fragment.setArguments(top);
		return fragment;
	}

	public MyCollectionFragment() {
	}

	private void initViews() {
		editImage = (ImageView) rootView.findViewById(R.id.img_edit);
		deleteImage = (ImageView) rootView.findViewById(R.id.img_delete);

		selectAllCheckBox = (CheckBox) rootView
				.findViewById(R.id.cb_choose_all);
		selectTextView = (TextView) rootView.findViewById(R.id.tv_select);
		selectTextView.setTextColor(getResources().getColor(R.color.title_tv_1));
		selectTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Forwards the label tap to the checkbox, so it toggles and fires its listener as
				// a direct tap would.
				selectAllCheckBox.performClick();
			}
		});
		cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				editMode = false;
				setBarMode(true);
				// This call is not guarded, so if the box was checked the listener also runs and
				// clears the selection; the lines below reset the delete icon and selection for
				// the case where it was not checked.
				selectAllCheckBox.setChecked(false);
				if (deleteImage != null) {
					deleteImage.setImageResource(R.drawable.ic_delete_unable);
					deleteImage.setClickable(false);
				}
				if (selectedItems != null) {
					selectedItems.clear();
				}
				// Rebuilds the grid, which also puts the add tile back at the front.
				loadItems();
			}
		});
		cancelButton.setVisibility(View.GONE);

		editImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				setBarMode(false);
				editMode = true;
				if (items != null) {
					// Drops the add tile that loadItems put at index 0, so only real items show
					// while editing.
					items.remove(0);
				}
				adapter.notifyDataSetChanged();
			}
		});
		deleteImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View view) {
				StatsTracker.featureEvents.logEmojiBatchDeleteClick();
				final MessageDialog dialog = new MessageDialog(getActivity());
				dialog.setTitle(R.string.lbl_tips);
				dialog.setMessage(R.string.lbl_confirm_del);
				dialog.setPositiveButton(R.string.lbl_confirm,
						new OnClickListener() {

							@Override
							public void onClick(View view) {
								dialog.dismiss();
								// Guards the uncheck so the listener does not run: its else branch
								// would clear selectedItems before removeCollectItems receives
								// them.
								ignoreCheckChange = true;
								selectAllCheckBox.setChecked(false);
								ignoreCheckChange = false;
								selectTextView.setTextColor(getResources()
										.getColor(R.color.title_tv_1));
								setBarMode(true);
								editMode = false;
								ExpressionManager.getInstance()
										.removeCollectItems(selectedItems);
								// A new list is made rather than clearing the old one, which was
								// just passed to removeCollectItems.
								selectedItems = new ArrayList<ExpressionItem>();
								loadItems();
								StatsTracker.featureEvents
										.logEmojiBatchDeleteConfirm();
							}
						});
				dialog.setNegativeButton(R.string.lbl_cancel,
						new OnClickListener() {

							@Override
							public void onClick(View view) {
								dialog.dismiss();
							}
						});
				dialog.show();
			}
		});
		deleteImage.setClickable(false);

		selectAllCheckBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (ignoreCheckChange) {
							return;
						}
						if (isChecked) {
							deleteImage
									.setImageResource(R.drawable.ic_delete_able);
							deleteImage.setClickable(true);
							selectTextView.setTextColor(getResources()
									.getColor(R.color.blue_title));
							// Adds every real item not yet selected; the contains check avoids
							// duplicates and the type check skips the add tile.
							for (ExpressionItem item : items) {
								if (item.getType() != 6
										&& !selectedItems.contains(item)) {
									selectedItems.add(item);
								}
							}
						} else {
							deleteImage
									.setImageResource(R.drawable.ic_delete_unable);
							deleteImage.setClickable(false);
							selectTextView.setTextColor(getResources()
									.getColor(R.color.title_tv_1));
							if (selectedItems != null) {
								selectedItems.clear();
							}
						}
						// Redraws the grid so every select icon matches the new selection.
						adapter.notifyDataSetChanged();
					}
				});

		gridView = (GridView) rootView.findViewById(R.id.gv_collections);
		loadItems();
	}

	/**
	 * True shows only the edit icon; false hides it and shows the checkbox, label, delete icon and
	 * cancel button.
	 */
	private void setBarMode(boolean isDefaultMode) {
		if (isDefaultMode) {
			editImage.setVisibility(View.VISIBLE);
			selectAllCheckBox.setVisibility(View.GONE);
			deleteImage.setVisibility(View.GONE);
			selectTextView.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
		} else {
			deleteImage.setVisibility(View.VISIBLE);
			selectAllCheckBox.setVisibility(View.VISIBLE);
			editImage.setVisibility(View.GONE);
			selectTextView.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Emptiness is checked before the placeholder is added, so with no collected items select-all
	 * stays unclickable even though the grid still shows the add tile. Each call builds a new
	 * adapter.
	 */
	private void loadItems() {
		items = ExpressionManager.getEmotionItems();
		if (items == null || items.size() == 0) {
			selectAllCheckBox.setClickable(false);
			selectTextView.setClickable(false);
		} else {
			selectAllCheckBox.setClickable(true);
			selectTextView.setClickable(true);
		}
		if (deleteImage != null) {
			deleteImage.setImageResource(R.drawable.ic_delete_unable);
			deleteImage.setClickable(false);
		}
		if (items != null) {
			// Type 6 marks the add tile; bindView, openPreview and select-all all treat that type
			// specially.
			items.add(0, new ExpressionItem(6,
					"drawable://my_sticker_add_default", "2", Long.MAX_VALUE));
		}
		adapter = new CollectionAdapter(getActivity(), items,
				R.layout.adapter_my_collection);
		gridView.setAdapter(adapter);
	}

	public void openPreview(ExpressionItem item) {
		// Opens a preview only outside edit mode and only for a real item, passing its path as
		// "image_path".
		if (adapter != null && item != null && !editMode && item.getType() != 6) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), ImgPreViewActivity.class);
			intent.putExtra("image_path", item.getPath());
			startActivity(intent);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			param1Value = getArguments().getString(ARG_PARAM1);
			param2Value = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_my_collection, container,
				false);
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
		// Coming back to the fragment starts with an empty selection and a disabled delete icon,
		// then reloads the list.
		if (items != null && selectedItems != null) {
			selectedItems.clear();

		}

		if (deleteImage != null) {
			deleteImage.setImageResource(R.drawable.ic_delete_unable);
			deleteImage.setClickable(false);
		}
		loadItems();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public class CollectionAdapter extends
			BaseExpressionAdapter<ExpressionItem> {
		public List<ExpressionItem> itemCache = new LinkedList<ExpressionItem>();

		public CollectionAdapter(Context context, List<ExpressionItem> dataSet,
				int layoutId) {
			super(context, dataSet, layoutId);
			itemCache.clear();
		}

		@Override
		public void bindView(ViewHolder holder, final ExpressionItem item) {
			ImageView mImageView = (ImageView) holder
					.findView(R.id.my_sticker_icon);
			final ImageView selectIcon = (ImageView) holder
					.findView(R.id.my_sticker_select);

			if (item.getType() == 6) {
				holder.setImageResource(R.id.my_sticker_icon,
						R.drawable.my_sticker_add);
				selectIcon.setVisibility(View.GONE);
				// In edit mode the add tile's icon is hidden, leaving an empty cell.
				mImageView.setVisibility(editMode ? View.GONE : View.VISIBLE);
			} else {
				mImageView.setVisibility(View.VISIBLE);
				selectIcon.setVisibility(editMode ? View.VISIBLE : View.GONE);
				final ImageView mImageView1 = (ImageView) holder
						.findView(R.id.my_sticker_icon);
				ImageLoader.getInstance().displayImage(item.getPath(),
						mImageView1, ImageLoaderConfig.getThumbnailOptions());
				// Created lazily so the contains check below has a list to test.
				if (selectedItems == null) {
					selectedItems = new ArrayList<ExpressionItem>();
				}
				if (selectedItems.contains(item)) {
					selectIcon.setImageResource(R.drawable.ic_selected);
				} else {
					selectIcon.setImageResource(R.drawable.ic_unselected);
				}
			}

			mImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The add tile opens MyStickerActivity; a real item previews outside edit
					// mode, or toggles its selection and icon inside it.
					if (item.getType() == 6) {
						Intent intent = new Intent(getActivity(),
								MyStickerActivity.class);
						getActivity().startActivity(intent);
					} else {
						if (!editMode) {
							openPreview(item);
						} else {
							if (selectedItems == null) {
								selectedItems = new ArrayList<ExpressionItem>();
							}
							if (selectedItems.contains(item)) {
								selectedItems.remove(item);
								selectIcon
										.setImageResource(R.drawable.ic_unselected);
							} else {
								selectedItems.add(item);
								selectIcon
										.setImageResource(R.drawable.ic_selected);
							}
							// Delete is enabled only while at least one item is selected.
							if (selectedItems == null
									|| selectedItems.size() == 0) {
								deleteImage
										.setImageResource(R.drawable.ic_delete_unable);
								deleteImage.setClickable(false);
							} else {
								deleteImage
										.setImageResource(R.drawable.ic_delete_able);
								deleteImage.setClickable(true);
							}
							// When the selection no longer covers the whole list, select-all is
							// unchecked quietly without clearing the selection. Example: with 5
							// items all selected through select-all, tapping one leaves 4; 4
							// differs from 5, so the box unchecks, the label turns grey and those
							// 4 stay selected.
							if (selectedItems != null
									&& selectedItems.size() != CollectionAdapter.this.items.size()) {
								ignoreCheckChange = true;
								selectAllCheckBox.setChecked(false);
								ignoreCheckChange = false;
								selectTextView.setTextColor(getResources()
										.getColor(R.color.title_tv_1));
							}
						}
					}
				}
			});
		}
	}
}
