/*
 * Splits a menu's action items between two menu views and drives the overflow and sub menu popups.
 * initForMenu binds the menu and both views. updateMenuView then rebuilds each view's children
 * from the menu's visible items, reusing child views by position and remembering which item is the
 * overflow button. Invoking that item leads through invokeItem to showOverflowMenu, which posts an
 * OverflowPopup to the button's view; the popup shows itself when it runs and clears its
 * references when dismissed. Sub menus open as a SubMenuPopup anchored to the top-level item's
 * action view, and both popups report through a shared PopupPresenterCallback that tracks the open
 * sub menu id.
 */
package com.bralador.mobile3.actionbar;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile3.R;

import java.util.ArrayList;

/** Presents the visible action items of a menu across two menu views and shows the overflow and sub menu popups. */
public class ActionMenuPresenter implements MenuPresenter, MenuBuilder.ItemInvoker {
	public static final String TAG = ActionMenuPresenter.class.getSimpleName();

	private Context mContext;
	private LayoutInflater mInflater;
	private MenuBuilder mMenu;
    /**
     * Index 0 is the left view and index 1 the right; shouldIncludeItem compares an item's action
     * position against these indices.
     */
    private MenuView[] mMenuView = new MenuView[2];
	/**
	 * The overflow item placed during the last updateMenuView pass, or null if none was placed;
	 * showOverflowMenu refuses to open without it.
	 */
	private MenuItemImpl mOverflowButton;
	/**
	 * Set only once a posted OverflowPopup has actually shown, and cleared again in its onDismiss.
	 */
	private OverflowPopup mOverflowPopup;
	private SubMenuPopup mSubMenuPopup;
	private Callback mCallback;

	private final PopupPresenterCallback mPopupPresenterCallback = new PopupPresenterCallback();

    /**
     * Id of the item whose sub menu is open; reset to 0 when the SubMenuPopup is dismissed.
     */
    int mOpenSubMenuId;

    // Sets the two menu views the action items are split across
    public void setMenuViews(MenuView leftMenuView, MenuView rightMenuView) {
        mMenuView[0] = leftMenuView;
        mMenuView[1] = rightMenuView;
    }

    @Override
	public void initForMenu(Context context, MenuBuilder menu) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mMenu = menu;

        // Either view may still be unset here; updateMenuView does nothing until both are present.
        if(mMenuView[0] != null) {
            mMenuView[0].initialize(mMenu);
            mMenuView[0].setPresenter(this);
        }

        if(mMenuView[1] != null) {
            mMenuView[1].initialize(mMenu);
            mMenuView[1].setPresenter(this);
        }
	}

	@Override
	public void updateMenuView(boolean cleared) {

        // Without the menu and both views the update is a silent no-op.
        if(mMenu != null && mMenuView[0] != null && mMenuView[1] != null) {
			// Cleared so it only ever points at an overflow item placed in this pass.
			mOverflowButton = null;
			mMenu.flagActionItems();

			ArrayList<MenuItemImpl> actionItems;
			int itemCount;
			int menuViewCount;

			actionItems = mMenu.getVisibleItems();
			itemCount = actionItems.size();
			// Read once per update so both views split position 2 items against the same
			// orientation.
			int orientation = mContext.getResources().getConfiguration().orientation;
			menuViewCount = 2;
			for (int i=0; i <= menuViewCount-1; i++) {

				ViewGroup parent = (ViewGroup) mMenuView[i];

				// Counts items placed in this view and doubles as the child slot to reuse next.
				int viewIndex = 0;
				for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
					MenuItemImpl item = actionItems.get(itemIndex);

					if(shouldIncludeItem(viewIndex, item, i, orientation)) {
						// Past the last child this is null, so getItemView inflates a fresh view.
						View existingView = parent.getChildAt(viewIndex);
						MenuItemImpl oldMenuItem = existingView instanceof MenuView.ItemView ?
								((MenuView.ItemView) existingView).getItemData() : null;
						View itemView = getItemView(item, existingView, parent);

						if (item != oldMenuItem) {
							// Don't let old states linger with new data.
							itemView.setPressed(false);
							itemView.refreshDrawableState();
						}

						// getItemView can return a view other than the slot's child, such as an
						// item's stored action view; a view may have only one parent, so it is
						// detached from any old one before adding, or addView would throw.
						if (itemView != existingView) {
							ViewGroup existingParent = (ViewGroup) itemView.getParent();
							if (existingParent != null) {
								existingParent.removeView(itemView);
							}
							parent.addView(itemView, viewIndex);
						}

						// The overflow item invokes the presenter instead of the menu view, so its
						// taps reach invokeItem here; its view must be an ActionMenuItemView for
						// this cast.
						if(item.getItemId() == R.id.action_more) {
							ActionMenuItemView actionMenuItemView = (ActionMenuItemView) itemView;
							actionMenuItemView.setItemInvoker(this);
							mOverflowButton = item;
						}

						viewIndex++;
					}

				}

                // Children beyond the last placed slot are left over from an earlier update and
                // are removed.
                for (; viewIndex < parent.getChildCount(); ) {
                    parent.removeViewAt(viewIndex);
                }

                // A view left with no items is hidden entirely.
                parent.setVisibility(parent.getChildCount() == 0 ? View.GONE : View.VISIBLE);
			}
		}
	}


	/** Returns a view for the provided menu item and assigns properties based on position. */
	public View getItemView(MenuItemImpl item, View convertView, ViewGroup parent) {
		// Only ActionMenuItemView children are reused; anything else forces a fresh inflate.
		if (!(convertView instanceof ActionMenuItemView)) {
			convertView = null;
		}

		MenuView.ItemView itemView = convertView instanceof MenuView.ItemView ? (MenuView.ItemView) convertView :
			(MenuView.ItemView) mInflater.inflate(R.layout.actionbar_item, parent, false);
		itemView.initialize(item);
		View actionView = item.getActionView();
		// The first time an item is shown its view is stored as the item's action view, so later
		// updates return that stored view rather than convertView.
		if(actionView == null) {
			actionView = (View) itemView;
			ActionMenuItemView menuItemView = (ActionMenuItemView) actionView;
			// Taps on ordinary items go to the parent menu view, so the parent must implement
			// MenuBuilder.ItemInvoker or this cast throws.
			menuItemView.setItemInvoker((MenuBuilder.ItemInvoker) parent);
			item.setActionView(actionView);
		}

		// The returned view's visibility always follows the item's visible flag.
		actionView.setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);

		return actionView;
	}

    /**
     * Determines if this menu item view should be shown based on the current position in the menu view.
     * Items at action position 2 go to the first menu view in landscape and to the second in portrait.
     *
     * @param viewIndex The current index of the menu item view getting considered
     * @param item The MenuItemImpl that is being evaluated
     * @param menuViewIndex The index of the menu view
     * @param orientation The current orientation of the device
     * @return true if the current menu view should be included
     */
	public boolean shouldIncludeItem(int viewIndex, MenuItemImpl item, int menuViewIndex, int orientation) {
		// Items not flagged as action buttons appear in neither view. Example: position 1 goes
		// only to view 1, and position 2 in an orientation other than landscape or portrait goes
		// nowhere.
		if(item.isActionButton()) {
			int actionPos = item.getActionItemPos();
			if(actionPos == menuViewIndex) {
				return true;
			} else if(actionPos == 2) {
				if(menuViewIndex == 0 && orientation == Configuration.ORIENTATION_LANDSCAPE) {
					return true;
				} else if(menuViewIndex == 1 && orientation == Configuration.ORIENTATION_PORTRAIT) {
					return true;
				}
			}
       }
       return false;
	}


	@Override
	public void setCallback(Callback cb) {
		mCallback = cb;
	}

	@Override
	public boolean onSubMenuSelected(SubMenuBuilder subMenu) {
		// A sub menu with nothing visible opens no popup and reports false.
		if (!subMenu.hasVisibleItems()) {
			return false;
		}

		// The top-level item's action view anchors the popup.
		SubMenuBuilder topSubMenu = subMenu;
		// Climbs until the sub menu hangs directly off the root menu, whose item owns a view in
		// the bar.
		while (topSubMenu.getParentMenu() != mMenu) {
			topSubMenu = (SubMenuBuilder) topSubMenu.getParentMenu();
		}
		View anchor = ((MenuItemImpl) topSubMenu.getItem()).getActionView();
		// If that top item was never given a view there is nothing to anchor to, so no popup
		// opens.
		if (anchor == null) {
			return false;
		}

		mOpenSubMenuId = subMenu.getItem().getItemId();
		mSubMenuPopup = new SubMenuPopup(mContext, subMenu);
		mSubMenuPopup.setAnchorView(anchor);
		mSubMenuPopup.show();

		// The outer callback learns of the opened sub menu only after the popup is shown.
		if (mCallback != null) {
			mCallback.onOpenSubMenu(subMenu);
		}
		return true;
	}

	@Override
	public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
		// Popups close before the outer callback is told, so it sees the menu already dismissed.
		dismissPopupMenus();
		if (mCallback != null) {
			mCallback.onCloseMenu(menu, allMenusAreClosing);
		}
	}

	@Override
	public boolean flagActionItems() {
		ArrayList<MenuItemImpl> visibleItems;
		int itemsSize;

		visibleItems = mMenu.getVisibleItems();
		itemsSize = visibleItems.size();

		for (int i = 0; i < itemsSize; i++) {
			MenuItemImpl item = visibleItems.get(i);
			// Every visible item is reflagged, becoming an action button if it either requires or
			// requests one; the method always returns true.
			boolean isAction = item.requiresActionButton() ||
					item.requestsActionButton();
			item.setIsActionButton(isAction);
		}

		return true;
	}

	@Override
	public boolean invokeItem(MenuItemImpl item) {
		// Only the overflow item is handled here; any other item returns false.
		if(item.getItemId() == R.id.action_more) {
			// Track analytics
            Tracker.track(new ViewState("android:phone:menu:bottom nav:open menu", VendorType.ANALYTICS));

            // Show the overflow menu
            return showOverflowMenu();
		}
		return false;
	}

	/** Displays the overflow menu if one exists. */
    public boolean showOverflowMenu() {
		// Opens only if no overflow popup is showing or pending, the menu and overflow button
		// exist, and there are non-action items to list.
		if (!isOverflowMenuShowing()
				&& mMenu != null
				&& mOverflowButton != null
				&& mOverflowRunnable == null
				&& !mMenu.getNonActionItems().isEmpty()) {
			View overflowButtonAnchor = mOverflowButton.getActionView();
			mOverflowRunnable = new OverflowPopup(mContext, mMenu, overflowButtonAnchor);
			// Posting defers the show to the anchor's message queue; run checks that the anchor is
			// still in a window.
			overflowButtonAnchor.post(mOverflowRunnable);
			if (mCallback != null) {
				// A null sub menu tells the callback that the overflow list opened rather than a
				// sub menu.
				mCallback.onOpenSubMenu(null);
			}
			return true;
		}
		return false;
	}

	public boolean hideOverflowMenu() {
		// A pending show is cancelled before it runs, so no popup ever appears for it.
		if (mOverflowRunnable != null && mOverflowButton != null) {
			View overflowButtonAnchor = mOverflowButton.getActionView();
			overflowButtonAnchor.removeCallbacks(mOverflowRunnable);
			mOverflowRunnable = null;
			return true;
		}

		// Read into a local because dismiss triggers onDismiss, which nulls the field.
		MenuPopupHelper overflowPopup = mOverflowPopup;
		if (overflowPopup != null) {
			overflowPopup.dismiss();
			return true;
		}
		return false;
	}

	public boolean dismissPopupMenus() {
		boolean result = hideOverflowMenu();
		// The |= runs both hides without short-circuiting; the result is true if either closed
		// something.
		result |= hideSubMenus();
		return result;
	}

	public boolean hideSubMenus() {
		if (mSubMenuPopup != null) {
			mSubMenuPopup.dismiss();
			return true;
		}
		return false;
	}

	public boolean isOverflowMenuShowing() {
		return mOverflowPopup != null && mOverflowPopup.isShowing();
	}

	private class OverflowPopup extends MenuPopupHelper implements Runnable {
		public OverflowPopup(Context context, MenuBuilder menu, View anchorView) {
			super(context, menu, anchorView, true);
			setCallback(mPopupPresenterCallback);
		}

		@Override
		public void onDismiss() {
			super.onDismiss();
			// Dismissing the overflow list closes the whole menu and frees the field so a later
			// show can open again.
			mMenu.close();
			mOverflowPopup = null;
		}

		@Override
		public void run() {
			View anchor = getAnchorView();
			// A null window token means the anchor is not attached, in which case the popup is not
			// shown.
			if (anchor != null && anchor.getWindowToken() != null && tryShow()) {
				mOverflowPopup = this;
			}
			// Cleared whether or not the popup showed, so a later showOverflowMenu can post again.
			mOverflowRunnable = null;
		}
	}

	private class SubMenuPopup extends MenuPopupHelper {
		public SubMenuPopup(Context context, SubMenuBuilder subMenu) {
			super(context, subMenu);
			setCallback(mPopupPresenterCallback);
		}

		@Override
		public void onDismiss() {
			super.onDismiss();
			// Marks that no sub menu is open and lets a new one be created.
			mOpenSubMenuId = 0;
			mSubMenuPopup = null;
		}
	}

	private class PopupPresenterCallback implements Callback {
		@Override
		public boolean onOpenSubMenu(MenuBuilder subMenu) {
			// Neither case asks the caller to handle the open itself, since both return false; a
			// null menu is simply ignored.
			if (subMenu == null) {
				return false;
			}

			mOpenSubMenuId = ((SubMenuBuilder) subMenu).getItem().getItemId();
			return false;
		}

		@Override
		public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
			// Closing any sub menu closes its root menu as well, passing false.
			if (menu instanceof SubMenuBuilder) {
				((SubMenuBuilder) menu).getRootMenu().close(false);
			}
		}
	}

    /**
     * Non-null from the moment a show is posted until it runs or is cancelled; while set,
     * showOverflowMenu will not post another.
     */
    private Runnable mOverflowRunnable;
}
