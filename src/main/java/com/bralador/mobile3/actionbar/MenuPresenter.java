package com.bralador.mobile3.actionbar;

import android.content.Context;

/** Presents the items of a menu in menu views. */
public interface MenuPresenter {
	/** Initializes this presenter for the given context and menu. */
	void initForMenu(Context context, MenuBuilder menu);

	/** Updates the menu view if it exists. */
	void updateMenuView(boolean cleared);

	/** Sets the menu presenter callback. */
	void setCallback(Callback cb);

	/** Called to notify the presenter of a sub menu selected. */
	boolean onSubMenuSelected(SubMenuBuilder subMenu);

	/** Called to notify the presenter of a menu being closed. */
	void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing);

	/** Flags attached items as appropriate. */
	boolean flagActionItems();

	/** Contract used by the menu system to communicate with the parent component. */
	public static interface Callback {
		/** Called to notify the callback that a menu has closed. */
		public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing);

		/** Called to notify the callback that a subtree should be opened. */
		public boolean onOpenSubMenu(MenuBuilder subMenu);
	}
}
