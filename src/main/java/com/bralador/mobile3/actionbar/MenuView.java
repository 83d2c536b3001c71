package com.bralador.mobile3.actionbar;

import android.graphics.drawable.Drawable;

/** A view that shows the items of a MenuBuilder, filled by a MenuPresenter. */
public interface MenuView {
    /** Binds this view to the menu whose items it shows and invokes. */
    void initialize(MenuBuilder menu);

    /** Sets the presenter that fills this view. */
    void setPresenter(MenuPresenter presenter);

    /** @return the window animation resource for this menu view, 0 for none */
    int getWindowAnimations();

    /** A view that shows one menu item. */
    interface ItemView {
        void initialize(MenuItemImpl itemData);

        MenuItemImpl getItemData();

        void setTitle(CharSequence title);

        void setEnabled(boolean enabled);

        void setCheckable(boolean checkable);

        void setChecked(boolean checked);

        void setIcon(Drawable icon);

        /** @return true if the view shows the item's icon */
        boolean showsIcon();

        /** @return true if the view would rather show the condensed title */
        boolean prefersCondensedTitle();
    }
}
