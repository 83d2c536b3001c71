/*
 * Builds a modal ListPopupWindow under an anchor view, filled from a copy of the menu's visible or
 * overflow items taken in tryShow. A tapped row runs its item through
 * MenuBuilder.performItemAction and then dismisses the popup. Any dismissal clears the popup and
 * tells the MenuPresenter.Callback that the menu closed. show needs an anchor, given to the
 * constructor or to setAnchorView.
 */
package com.bralador.mobile3.actionbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows the items of a menu in a drop-down list under an anchor view: only the overflow
 * (non-action) items when overflowOnly is set. A tapped item is run through the menu.
 */
public class MenuPopupHelper implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

    private final Context mContext;
    private final MenuBuilder mMenu;
    private final boolean mOverflowOnly;
    private View mAnchorView;
    private ListPopupWindow mPopup;
    private MenuPresenter.Callback mCallback;
    /**
     * The list taken at the last tryShow; the adapter and onItemClick index into it, so menu
     * changes made while showing are not seen until the next show.
     */
    private ArrayList<MenuItemImpl> mItems;

    public MenuPopupHelper(Context context, MenuBuilder menu) {
        // Has no anchor, so setAnchorView must come before show.
        this(context, menu, null, false);
    }

    public MenuPopupHelper(Context context, MenuBuilder menu, View anchorView, boolean overflowOnly) {
        mContext = context;
        mMenu = menu;
        mAnchorView = anchorView;
        mOverflowOnly = overflowOnly;
    }

    public void setCallback(MenuPresenter.Callback callback) {
        mCallback = callback;
    }

    public void setAnchorView(View anchor) {
        mAnchorView = anchor;
    }

    public View getAnchorView() {
        return mAnchorView;
    }

    public void show() {
        if (!tryShow()) {
            throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
        }
    }

    /** @return false if there is no anchor to show the list under */
    public boolean tryShow() {
        if (mAnchorView == null) {
            return false;
        }
        // The overflow list depends on the action-button flags presenters set on the items.
        mItems = mOverflowOnly ? mMenu.getNonActionItems() : mMenu.getVisibleItems();
        mPopup = new ListPopupWindow(mContext);
        mPopup.setOnDismissListener(this);
        mPopup.setOnItemClickListener(this);
        mPopup.setAdapter(new ItemsAdapter());
        mPopup.setModal(true);
        mPopup.setAnchorView(mAnchorView);
        // Half the screen width in pixels, e.g. 540 on a display 1080 pixels wide.
        mPopup.setContentWidth(mContext.getResources().getDisplayMetrics().widthPixels / 2);
        mPopup.show();
        return true;
    }

    public void dismiss() {
        if (isShowing()) {
            mPopup.dismiss();
        }
    }

    public boolean isShowing() {
        return mPopup != null && mPopup.isShowing();
    }

    @Override
    public void onDismiss() {
        // Clearing the popup makes isShowing false, so a later dismiss does nothing.
        mPopup = null;
        if (mCallback != null) {
            mCallback.onCloseMenu(mMenu, true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuItemImpl item = mItems.get(position);
        // The callback hears of the sub menu before the item runs.
        if (item.hasSubMenu() && mCallback != null) {
            mCallback.onOpenSubMenu((SubMenuBuilder) item.getSubMenu());
        }
        // With flags 0 a plain item closes the menu through its presenters; dismiss then closes
        // this popup if it is still showing.
        mMenu.performItemAction(item, 0);
        dismiss();
    }

    private class ItemsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public MenuItemImpl getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).getItemId();
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows of disabled items are shown but cannot be tapped.
            return getItem(position).isEnabled();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // simple_list_item_1 has a TextView as its root, which the cast below relies on; a
            // recycled row is reused and only retitled.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
            }
            ((TextView) convertView).setText(getItem(position).getTitle());
            return convertView;
        }
    }
}
