/*
 * Shows language packages as a sectioned list. An available-languages title is followed by the
 * packages DownloadableItem.getAvailable returns, then a not-installed title by those from
 * getNotDownloaded. LanguageListData builds these rows from LanguageManager, and setConfig copies
 * them into the adapter along with the current skin's colours and icons. setConfig must run before
 * the list draws, because getViewTypeCount reads config. Each package row's action icon carries a
 * string tag that dispatchAction maps to a LanguageActionListener callback, and toggling a
 * checkbox updates the record and notifies the same listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.view.IMImageView;

import java.util.ArrayList;
import java.util.List;

public class LanguageListAdapter extends BaseAdapter {

	/**
	 * Type 0 is a section title that uses titleRes and has null data; type 1 is a package row with
	 * data and titleRes -1. The type doubles as the view type given to the list.
	 */
	public static class ListItem<T> {

		public T data;
		public int titleRes;
		public int type;

		public ListItem(int type, T data, int titleRes) {
			this.type = type;
			this.data = data;
			this.titleRes = titleRes;
		}

	}

	public interface LanguageActionListener {

		void onDelete(LanguagePackageRecord data);

		void onDownload(LanguagePackageRecord data);

		void onEdit(LanguagePackageRecord data);
		
		void onLanguageChecked(LanguagePackageRecord result, boolean isChecked, List<LanguagePackageRecord> installed, LanguagePackageRecord defaultLanguage);
		
	}
	
	/**
	 * Title rows fill only nameText, while package rows fill every field; the holder is stored as
	 * the row view's tag.
	 */
	public static class LanguageViewHolder {
		public View actionLayout;
		public CheckBox checkBox;
		public IMImageView actionImage;
		public TextView progressText;
		public TextView nameText;
		public View lineView;
	}

	public static class LanguageListData {

		/**
		 * Starts at 1 (titles only) and becomes 2 once any package row is added; it is the
		 * view-type count reported to the list.
		 */
		private int viewType = 1;
		private List<ListItem<LanguagePackageRecord>> items;
		private List<LanguagePackageRecord> installed;
		private LanguagePackageRecord defaultLanguage;

		private View anchorView;
		private Context context;

		public int getViewTypeCount() {
			return viewType;
		}

		public Context getContext() {
			return this.context;
		}

		public View getAnchorView() {
			return this.anchorView;
		}

		public List<ListItem<LanguagePackageRecord>> getItems() {
			return (this.items);
		}

		/**
		 * reset must run before the first load, since load adds to items without creating the
		 * list. It also creates a fresh list, so an adapter still holding the old one does not see
		 * the new rows until setConfig runs again.
		 */
		public LanguageListData reset() {
			viewType = 1;
			this.items = new ArrayList<ListItem<LanguagePackageRecord>>();
			return this;
		}

		public LanguageListData load(Context context, View anchorView) {
			
			this.context = context;
			this.anchorView = anchorView;
			if (this.items != null)
				this.items.clear();
			List<LanguagePackageRecord> packages = LanguageManager.getInstance().getPackages();
			List<LanguagePackageRecord> available = DownloadableItem.getAvailable(packages);
			// With exactly one available package, it is marked checked both in the record and in
			// LanguageManager. This happens before installed is computed, so that package ends up
			// in the checked list.
			if(available.size() == 1){
				available.get(0).setChecked(true);
				LanguageManager.getInstance().setPackageChecked(available.get(0).getId(), true);
			}
			installed = DownloadableItem.getDownloadedAndChecked(available);

			// The first available package whose language matches the default locale, ignoring
			// case, becomes defaultLanguage; if none matches, the value from an earlier load
			// stays.
			for(LanguagePackageRecord itr : available){
				if(itr.getLang().equalsIgnoreCase(LanguageConstants.Defaults.LOCALE)){
					defaultLanguage = itr;
					break;
				}
			}
			
			// The title row is added even when no package rows follow it.
			this.items
					.add(new ListItem<LanguagePackageRecord>(0, null, R.string.availableLanguage));

			if (available != null && available.size() > 0) {
				for (LanguagePackageRecord itr : available) {
					this.items.add(new ListItem<LanguagePackageRecord>(1, itr, -1));
				}
				viewType = 2;
			}

			this.items.add(new ListItem<LanguagePackageRecord>(0, null, R.string.notInstalledLanguage));
			// Not-installed rows are drawn from the full package list, not from available.
			List<LanguagePackageRecord> notInstalled = DownloadableItem
					.getNotDownloaded(packages);
			if (notInstalled != null && notInstalled.size() > 0) {
				for (LanguagePackageRecord itr : notInstalled) {
					this.items.add(new ListItem<LanguagePackageRecord>(1, itr, -1));
				}
				viewType = 2;
			}

			return this;
		}

		public LanguagePackageRecord getDefaultLanguage(){
			return defaultLanguage;
		}
		
		public List<LanguagePackageRecord> getInstalledLanguages(){
			return installed;
		}
		
	}

	private Bitmap deleteBitmap;
	private Bitmap editBitmap;
	private Bitmap downloadBitmap;
	private int textColor;
	private int progressTextColor;
	private int secondaryTextColor;
	private int lineColor;
	private SkinPackage theme;
	private List<ListItem<LanguagePackageRecord>> items;
	private List<LanguagePackageRecord> languages;
	private LanguagePackageRecord defaultLanguage;
	private Context context;
	private View anchorView;
	private LanguageActionListener listener;
	private LanguageListData config;

	/**
	 * Reads the action code from the clicked view's string tag. "1" edits, "2" deletes and "3"
	 * downloads; any other number, such as "4" on a row still downloading, does nothing. A
	 * non-numeric string would make parseInt throw NumberFormatException.
	 */
	private void dispatchAction(View v,
			final ListItem<LanguagePackageRecord> item) {
		Object tag = v.getTag();
		if (tag != null && tag instanceof String) {
			switch (Integer.parseInt((String) tag)) {
			case 1:
				//edit
				if (listener != null) {
					listener.onEdit(item.data);
				}
				break;
			case 2:
				//delete
				if (listener != null) {
					listener.onDelete(item.data);
				}
				break;
			case 3:
				//download
				if (listener != null) {
					listener.onDownload(item.data);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Ignores its argument and reads the theme field, so callers set the field first. A panel
	 * background of #000000 selects one colour set and decodes the icons untinted. Any other
	 * background selects a second set and loads the icons tinted with textColor through
	 * ImageResources.
	 */
	private void applyTheme(SkinPackage theme_) {
		if (theme.keyboardPanelBkColor == SkinPackage.parseColor("#000000")) {
			textColor = SkinPackage.parseColor("#999999");
			secondaryTextColor = SkinPackage.parseColor("#838486");
			progressTextColor = secondaryTextColor;
			lineColor = SkinPackage.parseColor("#30999999");
			editBitmap = BitmapFactory.decodeResource(MainApp.getInstance().getResources(),
					R.drawable.ic_language_edit_click);
			deleteBitmap = BitmapFactory.decodeResource(MainApp.getInstance().getResources(),
					R.drawable.ic_language_del_click);
			downloadBitmap = BitmapFactory.decodeResource(MainApp
					.getInstance().getResources(), R.drawable.ic_language_download_keyboard);
		} else {
			textColor = SkinPackage.parseColor("#666666");
			secondaryTextColor = SkinPackage.parseColor("#a3a3a3");
			progressTextColor = secondaryTextColor;
			lineColor = SkinPackage.parseColor("#f4f4f4");
			editBitmap = ImageResources.getInstance().loadBitmap(R.drawable.ic_language_edit_click,
					textColor);
			deleteBitmap = ImageResources.getInstance().loadBitmap(R.drawable.ic_language_del_click,
					textColor);
			downloadBitmap = ImageResources.getInstance().loadBitmap(
					R.drawable.ic_language_download_keyboard, textColor);
		}

	}

	/**
	 * Returns null before setConfig has supplied items; a position out of range still throws from
	 * List.get.
	 */
	public ListItem<LanguagePackageRecord> getEntry(int position) {
		return items != null ? items.get(position) : null;
	}
	
	/**
	 * installed and defaultLanguage are copied here; a later load on the same config replaces them
	 * but not these fields until setConfig runs again. items is the same list object, so reloaded
	 * rows do show.
	 */
	public void setConfig(LanguageListData config) {
		this.config = config;
		items = this.config.getItems();
		languages = this.config.getInstalledLanguages();
		defaultLanguage = this.config.getDefaultLanguage();
		context = this.config.getContext();
		anchorView = this.config.getAnchorView();
		theme = SkinManager.getInstance().getCurrentSkin();
		applyTheme(theme);
	}

	public void setListener(LanguageActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Only a non-null theme that differs from the current one restyles and redraws. setConfig must
	 * run first: until then theme is null and the equals call would throw.
	 */
	public void setTheme(SkinPackage theme_) {
		if (theme_ != null && !theme.equals(theme_)) {
			theme = theme_;
			applyTheme(theme);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getEntry(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The row's type field is the view type, so it must stay below getViewTypeCount(); when only
	 * titles are loaded, the count is 1 and only type 0 occurs.
	 */
	@Override
	public int getItemViewType(int position) {
		return items.get(position).type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);
		final ListItem<LanguagePackageRecord> item = getEntry(position);
		LanguageViewHolder holder;
		// ListView hands back only views of the same view type, so the holder in the tag matches
		// the layout chosen below.
		if (convertView != null) {
			holder = (LanguageViewHolder) convertView.getTag();
		} else {
			holder = new LanguageViewHolder();
			if (type == 0) {
				convertView = View.inflate(MainApp.getInstance(),
						R.layout.item_title_language, null);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.tv_available_language);
				convertView.setTag(holder);
			} else {
				convertView = View.inflate(MainApp.getInstance(),
						R.layout.item_undownload_language, null);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.cb_available_language);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.tv_undownload_language);
				holder.actionLayout = convertView
						.findViewById(R.id.layout_action);
				holder.actionImage = (IMImageView) convertView
						.findViewById(R.id.img_action);
				holder.progressText = (TextView) convertView
						.findViewById(R.id.tv_progress);
				holder.lineView = convertView.findViewById(R.id.ll_line);
				holder.actionImage.setSwallowTouchEnvent(true);
				convertView.setTag(holder);
			}
		}

		if (null != holder.lineView) {
			holder.lineView.setBackgroundColor(lineColor);
		}

		if (type == 0) {
			holder.nameText.setText(item.titleRes);
			holder.nameText.setTextColor(textColor);
		} else {
			String id = item.data.getId();
			holder.nameText.setTextColor(secondaryTextColor);
			holder.progressText.setTextColor(progressTextColor);
			// Clearing the old listener before setChecked keeps a recycled row's previous listener
			// from firing for this row's state.
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.nameText.setText(item.data.getName());
			if (item.data.isDownloaded()) {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.actionLayout.setVisibility(View.VISIBLE);
				holder.progressText.setText("");
				holder.progressText.setVisibility(View.INVISIBLE);
				if (item.data.isChecked()) {
					holder.checkBox.setChecked(true);
					// A blank language code falls back to "EN_US" for the layout lookup. A checked
					// package with layouts gets the edit action, and one without layouts gets
					// delete.
					String lang = StringUtils.isBlank(item.data.getLang()) ? "EN_US"
							: item.data.getLang();
					List<String> availableLayouts = LanguageManager.getInstance().getLayouts(lang);
					if (availableLayouts != null && availableLayouts.size() > 0) {
						holder.actionImage.setImageBitmap(editBitmap);
						holder.actionLayout.setTag("1");
						holder.actionImage.setTag("1");
					} else {
						holder.actionImage.setImageBitmap(deleteBitmap);
						holder.actionLayout.setTag("2");
						holder.actionImage.setTag("2");
					}
				} else {
					holder.checkBox.setChecked(false);
					// An unchecked downloaded package gets delete, except the default-locale
					// language, which gets edit instead.
					if (!item.data.getLang().equalsIgnoreCase(
							LanguageConstants.Defaults.LOCALE)) {
						holder.actionImage.setImageBitmap(deleteBitmap);
						holder.actionLayout.setTag("2");
						holder.actionImage.setTag("2");
					} else {
						holder.actionImage.setImageBitmap(editBitmap);
						holder.actionLayout.setTag("1");
						holder.actionImage.setTag("1");
					}
				}
				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// languages is the installed list captured at setConfig. When it holds one
						// entry, unchecking is undone with a toast. The setChecked(true) call
						// re-enters this listener with isChecked true, which takes the else branch
						// and reports a check to the listener.
						if (languages.size() == 1 && !isChecked) {
							Toast.makeText(
									MainApp.getInstance(),
									MainApp.getInstance().getString(
											R.string.lbl_at_least),
									Toast.LENGTH_SHORT).show();
							buttonView.setChecked(true);
						} else {
							item.data.setChecked(isChecked);
							if (listener != null) {
								listener.onLanguageChecked(item.data, isChecked, languages, defaultLanguage);
							}
						}
					}
				});
			} else {
				holder.checkBox.setVisibility(View.INVISIBLE);
				holder.checkBox.setOnCheckedChangeListener(null);
				LanguageManager lm = LanguageManager.getInstance();
				// The package id is mapped to the key PackageDownloadManager tracks; a state other
				// than STATE_NOT_EXIST means a download is under way or known.
				String code = lm.getLanguageKey(id);
				
				// A state of STATE_NOT_EXIST shows the download action; any other state shows progress and tag
				// "4", which dispatchAction ignores.
				if (PackageDownloadManager.getInstance().getState(code) == PackageDownloadManager.STATE_NOT_EXIST) {
					holder.progressText.setVisibility(View.INVISIBLE);
					holder.progressText.setText("");
					holder.actionLayout.setVisibility(View.VISIBLE);
					holder.actionImage.setImageBitmap(downloadBitmap);
					holder.actionLayout.setTag("3");
					holder.actionImage.setTag("3");
				} else {					
					holder.progressText.setVisibility(View.VISIBLE);
					holder.actionLayout.setVisibility(View.INVISIBLE);
					holder.actionLayout.setTag("4");
					holder.actionImage.setTag("4");
					
					// Progress shows the downloaded size against the total size from the package's
					// dictionary header, formatted by StringUtils.formatProgress.
					DictionaryHeader header = item.data.getDeserialized().getHeader();
					holder.progressText.setText(StringUtils.formatProgress(PackageDownloadManager.getInstance().getDownloadedSize(code), header.getTotalSize()));
				}

			}
			// Clicks on the action layout dispatch at once. Clicks on the icon go through
			// ConfirmedClickListener and dispatch only in onConfirmed. Both read the tag of the
			// clicked view, and getView sets the same value on both.
			holder.actionLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dispatchAction(v, item);
				}
			});
			holder.actionImage.setOnClickListener(new ConfirmedClickListener(
					context, anchorView) {

				@Override
				public void onBeforeClick(View v) {
				}

				@Override
				public void onConfirmed(View v) {
					dispatchAction(v, item);

				}
			});

		}

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// Reads config directly, so asking before setConfig throws a NullPointerException.
		return config.getViewTypeCount();
	}



}
