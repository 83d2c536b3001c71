/*
 * Builds the menu that opens from one item of a parent MenuBuilder and keeps the header title,
 * icon and view set through the SubMenu interface. Root lookup and item selection are not handled
 * here: both are passed to the parent menu, so in nested sub menus they climb one level per call.
 */
package com.bralador.mobile3.actionbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/** The sub menu of one item of a MenuBuilder; selections go to the root menu's callback. */
public class SubMenuBuilder extends MenuBuilder implements SubMenu {
    /**
     * The menu one level up. getRootMenu and dispatchMenuItemSelected both pass through it, so a
     * selection made in this menu still reaches the root menu's callback.
     */
    private final MenuBuilder mParentMenu;
    private final MenuItemImpl mItem;
    private CharSequence mHeaderTitle;
    private Drawable mHeaderIcon;
    private View mHeaderView;

    public SubMenuBuilder(Context context, MenuBuilder parentMenu, MenuItemImpl item) {
        super(context);
        mParentMenu = parentMenu;
        mItem = item;
    }

    /** @return the menu that holds this sub menu's item */
    public Menu getParentMenu() {
        return mParentMenu;
    }

    @Override
    public MenuBuilder getRootMenu() {
        return mParentMenu.getRootMenu();
    }

    @Override
    boolean dispatchMenuItemSelected(MenuBuilder menu, MenuItem item) {
        return mParentMenu.dispatchMenuItemSelected(menu, item);
    }

    @Override
    public MenuItem getItem() {
        return mItem;
    }

    @Override
    public SubMenu setHeaderTitle(int titleRes) {
        // The text is looked up once, when the title is set, through this menu's context.
        mHeaderTitle = getContext().getText(titleRes);
        return this;
    }

    @Override
    public SubMenu setHeaderTitle(CharSequence title) {
        mHeaderTitle = title;
        return this;
    }

    @Override
    public SubMenu setHeaderIcon(int iconRes) {
        mHeaderIcon = getContext().getDrawable(iconRes);
        return this;
    }

    @Override
    public SubMenu setHeaderIcon(Drawable icon) {
        mHeaderIcon = icon;
        return this;
    }

    @Override
    public SubMenu setHeaderView(View view) {
        mHeaderView = view;
        return this;
    }

    @Override
    public void clearHeader() {
        // All three header parts are cleared together, so a header set later starts with nothing
        // left from before.
        mHeaderTitle = null;
        mHeaderIcon = null;
        mHeaderView = null;
    }

    @Override
    public SubMenu setIcon(int iconRes) {
        // Both icon setters change the item that opens this sub menu, not the header icon kept by
        // setHeaderIcon.
        mItem.setIcon(iconRes);
        return this;
    }

    @Override
    public SubMenu setIcon(Drawable icon) {
        mItem.setIcon(icon);
        return this;
    }
}
