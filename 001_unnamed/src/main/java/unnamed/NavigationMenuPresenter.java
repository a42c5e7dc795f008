package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.R;
import android.support.design.internal.NavigationMenuItemView;
import android.support.design.internal.NavigationMenuView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows a MenuBuilder in a NavigationMenuView below a header layout. Groups and submenus are
 * flattened into a single adapter list, with separator rows between them.
 */
public class NavigationMenuPresenter implements MenuPresenter,
		AdapterView.OnItemClickListener {

	/**
	 * The same key is read back in onRestoreInstanceState.
	 */
	private static final String STATE_HIERARCHY = "android:menu:list";

	/**
	 * The default top padding of the Navigation Menu.
	 */
	private int paddingTopDefault;

	/**
	 * The vertical padding for the divider between menu items.
	 */
	private int paddingSeparator;

	private MenuBuilder menu;
	private int menuId;
	private MenuPresenter.MenuPresenterCallback callback;
	private LinearLayout headerLayout;
	private NavigationMenuView menuView;

	private LayoutInflater _inflater;
	private NavigationMenuAdapter adapter;

	private ColorStateList itemIconTintList;
	private ColorStateList itemTextColor;
	private Drawable itemBackground;

	@Override
	public int getId() {
		return menuId;
	}

	@Nullable
	public ColorStateList getItemIconTintList() {
		return itemIconTintList;
	}

	public Drawable getItemBackground() {
		return itemBackground;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Bundle parcel = new Bundle();
		SparseArray<Parcelable> saveMenuItem = new SparseArray<Parcelable>();
		// An empty array is saved when no menu view exists yet.
		if (menuView != null) {
			menuView.saveHierarchyState(saveMenuItem);
		}
		parcel.putSparseParcelableArray(STATE_HIERARCHY, saveMenuItem);
		return parcel;
	}

	/**
	 * Inflates a View and add it as a header of the navigation menu.
	 *
	 * @param res The layout resource ID.
	 * @return The inflated View.
	 */
	public View inflateHeaderView(@LayoutRes int res) {
		// Inflated against headerLayout to get its layout params but not attached; addHeaderView
		// attaches it. initForMenu and createMenuView must have run first.
		View headerView = _inflater.inflate(res, headerLayout, false);
		addHeaderView(headerView);
		return headerView;
	}

	public MenuView createMenuView(ViewGroup container) {
		// Built once; later calls return the same view.
		if (menuView == null) {
			menuView = (NavigationMenuView) _inflater.inflate(R.layout.design_navigation_menu,
					container, false);

			// The adapter's constructor reads the menu, so initForMenu must run before this.
			if (adapter == null) {
				adapter = new NavigationMenuAdapter();
			}

			headerLayout = (LinearLayout) _inflater.inflate(R.layout.design_navigation_item_header,
					menuView, false);
			// The header is added before setAdapter because ListView on older platform versions
			// rejects headers added after an adapter is set.
			menuView.addHeaderView(headerLayout);

			menuView.setAdapter(adapter);
			menuView.setOnItemClickListener(this);
		}
		return menuView;
	}

	public void setMenuId(int id) {
		menuId = id;
	}

	@Override
	public void initForMenu(Context context, MenuBuilder menu) {
		_inflater = LayoutInflater.from(context);
		this.menu = menu;

		Resources res = context.getResources();

		paddingTopDefault = res.getDimensionPixelOffset(R.dimen.navigation_padding_top_default);
		paddingSeparator = res.getDimensionPixelOffset(R.dimen.navigation_separator_vertical_padding);
	}

	/**
	 * Set the tint which is applied to our menu items' icons.
	 *
	 * @param tint the tint to apply.
	 */
	public void setItemIconTintList(@Nullable ColorStateList tint) {
		itemIconTintList = tint;
	}

	/**
	 * Set the background of our menu items to the given Drawable.
	 *
	 * @param background The Drawable that should be used as the background of
	 *                   the items.
	 */
	public void setItemBackground(Drawable background) {
		itemBackground = background;
	}

	@Override
	public void onRestoreInstanceState(Parcelable rState) {
		// Expects the Bundle built by onSaveInstanceState. When a saved array is present, menuView
		// must already exist.
		Bundle saveHierarchyState = (Bundle) rState;
		SparseArray<Parcelable> hierarchyState = saveHierarchyState.getSparseParcelableArray(STATE_HIERARCHY);
		if (hierarchyState != null) {
			menuView.restoreHierarchyState(hierarchyState);
		}
	}

	/**
	 * Add an inflated View to the navigation menu header.
	 * <p/>
	 * The added View will be added to the menu item at the top of the menu
	 * above its items.
	 *
	 * @param header The View to add.
	 */
	public void addHeaderView(@NonNull View header) {
		headerLayout.addView(header);
		// Once a header is present the list's top padding becomes 0, while the bottom padding is
		// kept.
		menuView.setPadding(0, 0, 0, menuView.getPaddingBottom());
	}

	@Override
	public void onCloseMenu(MenuBuilder menu, boolean menuId) {
		if (callback != null) {
			callback.onCloseMenu(menu, menuId);
		}
	}

	@Override
	public boolean onSubMenuSelected(SubMenuBuilder subMenu) {
		return false;
	}

	@Override
	public void updateMenuView(boolean ShouldResetDataChanged) {
		// The flag is ignored. The adapter's notifyDataSetChanged rebuilds the whole flattened
		// list.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean flagActionItems() {
		return false;
	}

	@Override
	public boolean expandItemActionView(MenuBuilder menu, MenuItemImpl item) {
		return false;
	}

	@Override
	public boolean collapseItemActionView(MenuBuilder menu, MenuItemImpl item) {
		return false;
	}

	@Nullable
	public ColorStateList getItemTextColor() {
		return itemTextColor;
	}

	/**
	 * Set the text color of our menu items.
	 *
	 * @param textColor the ColorStateList to apply to the text.
	 */
	public void setItemTextColor(@Nullable ColorStateList textColor) {
		itemTextColor = textColor;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Click positions include the header views. Subtracting them gives adapter indices, and a
		// negative result means a header was tapped and is ignored. Separators and subheaders
		// report disabled, so taps on them do not arrive here.
		position -= menuView.getHeaderViewsCount();
		if (position >= 0) {
			MenuItemImpl item = adapter.getItemAt(position).getMenuItem();
			menu.performItemAction(item, this, 0);
		}
	}

	/**
	 * Wraps a MenuItem adding padding info for group separation.
	 */
	static class MenuItemWrapper {

		private final MenuItemImpl menuItem;

		private final int paddingBottom;

		private final int paddingTop;

		private MenuItemWrapper(MenuItemImpl menuItem, int paddingTop, int paddingBottom) {
			this.menuItem = menuItem;
			this.paddingTop = paddingTop;
			this.paddingBottom = paddingBottom;
		}

		/**
		 * Creates a wrapper instance to highlight a separator in items list.
		 */
		public static MenuItemWrapper createSeparator(int paddingTop, int paddingBottom) {
			// A null menu item is what marks a wrapper as a separator.
			return new MenuItemWrapper(null, paddingTop, paddingBottom);
		}

		/**
		 * Creates a wrapper instance associated with a proper menu item.
		 */
		public static MenuItemWrapper createItem(MenuItemImpl menuItem) {
			return new MenuItemWrapper(menuItem, 0, 0);
		}

		/**
		 * Returns the top padding to show for the item.
		 */
		public int getPaddingTop() {
			return paddingTop;
		}

		/**
		 * Returns the associated menu item. It can be null to represent separators.
		 */
		public MenuItemImpl getMenuItem() {
			return menuItem;
		}

		/**
		 * Checks whether this item is a separator or not.
		 *
		 * @return True if this item is a separator item
		 */
		public boolean isSeparator() {
			return menuItem == null;
		}

		/**
		 * Returns the bottom padding to show for the item.
		 */
		public int getPaddingBottom() {
			return paddingBottom;
		}

		/**
		 * Whether the wrapper is associated to an item that must be enabled or not.
		 * Separators and subheader items must not be enabled.
		 */
		public boolean isEnabledItem() {
			// Submenu header rows carry a menu item but still count as disabled.
			return menuItem != null && !menuItem.hasSubMenu() && menuItem.isEnabled();
		}
	}

	/**
	 * Adapter over the flattened list. Every view type value must stay below getViewTypeCount.
	 */
	class NavigationMenuAdapter extends BaseAdapter {

		private static final int VIEW_TYPE_NORMAL = 0;

		private static final int VIEW_TYPE_SUBHEADER = 1;

		private static final int VIEW_TYPE_SEPARATOR = 2;

		/**
		 * An icon used to align some items when icons are displayed.
		 */
		private ColorDrawable emptyIcon;

		/**
		 * List of elements associated to each menu item.
		 */
		private final ArrayList<MenuItemWrapper> items = new ArrayList<MenuItemWrapper>();

		NavigationMenuAdapter() {
			rebuildItems();
		}

		/**
		 * Rebuilds the menu items (children) of this adapter after
		 * flattening the menu tree.
		 */
		private void rebuildItems() {

			// Example: plain items A (group 1, icon), B (group 1, no icon), C (group 2) give [A,
			// B, separator, C]. B gets a transparent icon so its text lines up with A's.
			items.clear();

			// Starts at -1 so the first plain item always opens a new group.
			int currentGroupId = -1;
			int currentGroupStart = 0;
			boolean currentGroupHasIcon = false;
			int totalSize = menu.getMenuItems().size();

			for (int i = 0; i < totalSize; i++) {
				MenuItemImpl item = (MenuItemImpl) menu.getMenuItems().get(i);
				if (item.hasSubMenu()) {

					SubMenu subMenu = item.getSubMenu();
					if (subMenu.hasVisibleItems()) {
						// Compares the menu index, not the list size, so only the very first menu
						// entry goes without a separator.
						if (i != 0) {
							// A separator above a submenu has top padding only.
							items.add(MenuItemWrapper.createSeparator(paddingSeparator, 0));
						}
						items.add(MenuItemWrapper.createItem(item));
						// Icon alignment covers only the submenu's visible children, not its
						// header row.
						int subGroupStart = items.size();
						boolean subGroupHasIcon = false;
						int subItemsSize = subMenu.size();

						for (int j = 0; j < subItemsSize; j++) {
							MenuItem subMenuItem = subMenu.getItem(j);
							if (subMenuItem.isVisible()) {
								if (!subGroupHasIcon && subMenuItem.getIcon() != null) {
									subGroupHasIcon = true;
								}
								items.add(MenuItemWrapper.createItem((MenuItemImpl) subMenuItem));
							}
						}
						if (subGroupHasIcon) {
							applyTransparentIcons(subGroupStart, items.size());
						}
					}

				} else {

					int groupId = item.getGroupId();
					if (groupId != currentGroupId) {
						currentGroupStart = items.size();

						currentGroupHasIcon = item.getIcon() != null;
						if (i != 0) {
							// The group's range starts after its separator, so
							// applyTransparentIcons never meets a null menu item.
							currentGroupStart++;
							items.add(MenuItemWrapper.createSeparator(paddingSeparator, paddingSeparator));
						}

					} else if (!currentGroupHasIcon && item.getIcon() != null) {
						currentGroupHasIcon = true;
						// A late icon in a group back-fills every earlier iconless row of that
						// group.
						applyTransparentIcons(currentGroupStart, items.size());
					}

					if (currentGroupHasIcon && item.getIcon() == null) {
						item.setIcon(android.R.color.transparent);
					}

					items.add(MenuItemWrapper.createItem(item));
					// Only plain items update currentGroupId. Submenu entries leave it unchanged.
					currentGroupId = groupId;
				}
			}
		}

		/**
		 * Applies empty icons to all items local in a range specified.
		 *
		 * @param from The start location.
		 * @param to   The end location.
		 */
		private void applyTransparentIcons(int from, int to) {
			// Covers [from, to); separator rows in the range are skipped.
			while (from < to) {
				MenuItem menuItem = items.get(from).getMenuItem();
				if (menuItem != null && menuItem.getIcon() == null) {
					// One transparent drawable is shared by all padded items.
					if (emptyIcon == null) {
						emptyIcon = new ColorDrawable(Color.TRANSPARENT);
					}
					menuItem.setIcon(emptyIcon);
				}
				from++;
			}
		}

		/**
		 * Returns the menu item wrapper at the specified position.
		 */
		public MenuItemWrapper getItemAt(int position) {
			return items.get(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes the list ask isEnabled for each row.
			return false;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they change on every rebuild.
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			MenuItemWrapper wrapper = getItemAt(position);
			if (wrapper.isSeparator()) {
				return VIEW_TYPE_SEPARATOR;
			} else if (wrapper.getMenuItem().hasSubMenu()) {
				return VIEW_TYPE_SUBHEADER;
			} else {
				return VIEW_TYPE_NORMAL;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			MenuItemWrapper item = getItemAt(position);

			// A recycled view always comes from the same view type, so the casts below match.
			switch (getItemViewType(position)) {
				case VIEW_TYPE_NORMAL:
					if (view == null) {
						view = _inflater.inflate(R.layout.design_navigation_item,
								parent, false);
					}
					NavigationMenuItemView normal = (NavigationMenuItemView) view;
					normal.setIconTintList(itemIconTintList);
					normal.setTextColor(itemTextColor);
					normal.setBackgroundDrawable(itemBackground);
					normal.a(item.getMenuItem(), 0);
					break;
				case VIEW_TYPE_SUBHEADER:
					if (view == null) {
						view = _inflater.inflate(R.layout.design_navigation_item_subheader, parent, false);
					}
					TextView subhead = (TextView) view;
					subhead.setText(item.getMenuItem().getTitle());
					break;
				case VIEW_TYPE_SEPARATOR:
					if (view == null) {
						view = _inflater.inflate(R.layout.design_navigation_item_separator, parent, false);
					}
					// Padding is set on every bind because a recycled separator keeps the padding
					// of its last use.
					view.setPadding(0, item.getPaddingTop(), 0, item.getPaddingBottom());
					break;
			}

			return view;
		}

		@Override
		public int getViewTypeCount() {
			// Must equal the number of VIEW_TYPE constants.
			return 3;
		}

		@Override
		public boolean isEnabled(int position) {
			return getItemAt(position).isEnabledItem();
		}

		@Override
		public void notifyDataSetChanged() {
			// Rebuilds first so getCount and getView already see the new list when observers
			// react.
			rebuildItems();
			super.notifyDataSetChanged();
		}

	}

}
