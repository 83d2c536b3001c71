/*
 * Keeps a list of MenuItemImpl objects sorted by order, plus a list of MenuPresenter objects that
 * draw them. Every change goes through onItemsChanged, which calls updateMenuView on each
 * presenter unless notices are held back between stopDispatchingItemsChanged and
 * startDispatchingItemsChanged. A tap, a shortcut or an id lookup all end in performItemAction.
 * That method lets the item run itself, offers a sub menu to the presenters, and may then close
 * the menu through each presenter's onCloseMenu. addMenuPresenter calls initForMenu on a presenter
 * before its first updateMenuView, and the group methods and lookups walk the items in their
 * stored order.
 */
package com.bralador.mobile3.actionbar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of the app's own action bar: holds the items in order, tells its presenters when the
 * items change, and routes a selected item to its listener, the callback or its intent.
 */
public class MenuBuilder implements Menu {

    /** Flag of performItemAction: leave the menu open after the item ran. */
    public static final int FLAG_PERFORM_NO_CLOSE = Menu.FLAG_PERFORM_NO_CLOSE;

    /** Receives the items selected in this menu. */
    public interface Callback {
        boolean onMenuItemSelected(MenuBuilder menu, MenuItem item);

        void onMenuModeChange(MenuBuilder menu);
    }

    /** Runs an item, e.g. when its view is tapped. */
    public interface ItemInvoker {
        boolean invokeItem(MenuItemImpl item);
    }

    private final Context mContext;
    /**
     * Kept in ascending order value; addInternal puts a new item after existing items with the
     * same order, so ties keep insertion order.
     */
    private final ArrayList<MenuItemImpl> mItems = new ArrayList<>();
    /**
     * Every loop over presenters below walks a copy, so a presenter that adds or removes
     * presenters during its call does not disturb the iteration.
     */
    private final ArrayList<MenuPresenter> mPresenters = new ArrayList<>();
    private Callback mCallback;
    private boolean mQwertyMode;
    /**
     * True between stopDispatchingItemsChanged and startDispatchingItemsChanged; while set,
     * onItemsChanged only records that a change happened.
     */
    private boolean mPreventDispatchingItemsChanged;
    /**
     * Set when a notice was held back, so startDispatchingItemsChanged knows whether to send one.
     */
    private boolean mItemsChangedWhileDispatchPrevented;
    /**
     * Lets close ignore a nested call, such as one reached from a presenter's onCloseMenu.
     */
    private boolean mIsClosing;

    public MenuBuilder(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /** Adds a presenter, which is set up for this menu and shows its items at once. */
    public void addMenuPresenter(MenuPresenter presenter) {
        mPresenters.add(presenter);
        // initForMenu runs before the first updateMenuView so the presenter is bound to this menu
        // first; true asks for a full rebuild.
        presenter.initForMenu(mContext, this);
        presenter.updateMenuView(true);
    }

    public void removeMenuPresenter(MenuPresenter presenter) {
        // The removed presenter gets no close or update call.
        mPresenters.remove(presenter);
    }

    /** @return the top menu; a plain menu is its own root */
    public MenuBuilder getRootMenu() {
        // MenuItemImpl.invoke calls this to find the menu whose callback receives the selection.
        return this;
    }

    boolean dispatchMenuItemSelected(MenuBuilder menu, MenuItem item) {
        // Returns false when no callback is set, so MenuItemImpl.invoke goes on to the item's
        // intent.
        return mCallback != null && mCallback.onMenuItemSelected(menu, item);
    }

    private boolean dispatchSubMenuSelected(SubMenuBuilder subMenu) {
        boolean result = false;
        // Presenters are asked in list order, and after one returns true the rest are not called.
        // Example: with answers false, true, false, the third presenter is never asked.
        for (MenuPresenter presenter : new ArrayList<>(mPresenters)) {
            if (!result) {
                result = presenter.onSubMenuSelected(subMenu);
            }
        }
        return result;
    }

    /** Holds back the change notices until startDispatchingItemsChanged. */
    public void stopDispatchingItemsChanged() {
        // A second stop while notices are already held is ignored, so a change recorded after the
        // first stop is kept.
        if (!mPreventDispatchingItemsChanged) {
            mPreventDispatchingItemsChanged = true;
            mItemsChangedWhileDispatchPrevented = false;
        }
    }

    /** Sends one change notice for all changes made since stopDispatchingItemsChanged. */
    public void startDispatchingItemsChanged() {
        mPreventDispatchingItemsChanged = false;
        if (mItemsChangedWhileDispatchPrevented) {
            mItemsChangedWhileDispatchPrevented = false;
            // The single batched notice always reports a structural change, since the held-back
            // changes may have been of either kind.
            onItemsChanged(true);
        }
    }

    /** Tells the presenters that items were added, removed or changed. */
    public void onItemsChanged(boolean structureChanged) {
        // While held back, the structureChanged value is dropped; only the fact of a change is
        // kept.
        if (mPreventDispatchingItemsChanged) {
            mItemsChangedWhileDispatchPrevented = true;
            return;
        }
        for (MenuPresenter presenter : new ArrayList<>(mPresenters)) {
            presenter.updateMenuView(structureChanged);
        }
    }

    /** Lets each presenter flag which items show as action buttons. */
    public void flagActionItems() {
        // Each presenter decides which items become action buttons; getNonActionItems reads the
        // isActionButton flags these calls leave.
        for (MenuPresenter presenter : new ArrayList<>(mPresenters)) {
            presenter.flagActionItems();
        }
    }

    /** @return the visible items, in order */
    public ArrayList<MenuItemImpl> getVisibleItems() {
        ArrayList<MenuItemImpl> visible = new ArrayList<>();
        for (MenuItemImpl item : mItems) {
            if (item.isVisible()) {
                visible.add(item);
            }
        }
        return visible;
    }

    /** @return the visible items that are not action buttons: the overflow items */
    public ArrayList<MenuItemImpl> getNonActionItems() {
        ArrayList<MenuItemImpl> items = new ArrayList<>();
        for (MenuItemImpl item : getVisibleItems()) {
            // An item that no presenter has flagged as an action button counts as an overflow item
            // here.
            if (!item.isActionButton()) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Runs the item: its click listener, the menu callback or its intent; an item with a sub menu
     * opens it. Unless FLAG_PERFORM_NO_CLOSE is given, the menu closes afterwards.
     */
    public boolean performItemAction(MenuItem item, int flags) {
        // A null item passes the cast and is rejected below, which lets performIdentifierAction
        // pass an unknown id straight through; a MenuItem of another class throws
        // ClassCastException.
        MenuItemImpl itemImpl = (MenuItemImpl) item;
        if (itemImpl == null || !itemImpl.isEnabled()) {
            return false;
        }
        // The item runs first: its click listener, then the root menu's callback, then its intent.
        boolean invoked = itemImpl.invoke();
        if (itemImpl.hasSubMenu()) {
            // The presenters get the sub menu even when invoke already handled the item; the |=
            // keeps a true result.
            invoked |= dispatchSubMenuSelected((SubMenuBuilder) itemImpl.getSubMenu());
            // The menu closes only if neither the item nor any presenter took the sub menu, so an
            // opened sub menu stays up.
            if (!invoked) {
                close(true);
            }
        } else if ((flags & FLAG_PERFORM_NO_CLOSE) == 0) {
            close(true);
        }
        return invoked;
    }

    /** Closes the menu: the presenters dismiss what they show. */
    public final void close(boolean allMenusAreClosing) {
        if (mIsClosing) {
            return;
        }
        // Set for the whole round of onCloseMenu calls, so a nested close returns at once.
        mIsClosing = true;
        for (MenuPresenter presenter : new ArrayList<>(mPresenters)) {
            presenter.onCloseMenu(this, allMenusAreClosing);
        }
        mIsClosing = false;
    }

    @Override
    public void close() {
        close(true);
    }

    private MenuItemImpl addInternal(int group, int id, int order, CharSequence title) {
        MenuItemImpl item = new MenuItemImpl(this, group, id, order, title);
        int index = mItems.size();
        // Steps back from the end past every item with a greater order. Example: orders [0, 0,
        // 100] and a new order 50; index starts at 3, passes 100 to 2, stops at 0, giving [0, 0,
        // 50, 100].
        while (index > 0 && mItems.get(index - 1).getOrder() > order) {
            index--;
        }
        mItems.add(index, item);
        // Each add sends its own notice; wrapping many adds in stopDispatchingItemsChanged and
        // startDispatchingItemsChanged sends only one.
        onItemsChanged(true);
        return item;
    }

    @Override
    public MenuItem add(CharSequence title) {
        // Group, id and order are all NONE (0), so these items sort with order 0 and
        // removeGroup(NONE) removes them together.
        return addInternal(NONE, NONE, NONE, title);
    }

    @Override
    public MenuItem add(int titleRes) {
        return addInternal(NONE, NONE, NONE, mContext.getText(titleRes));
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        return addInternal(groupId, itemId, order, title);
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        return addInternal(groupId, itemId, order, mContext.getText(titleRes));
    }

    @Override
    public SubMenu addSubMenu(CharSequence title) {
        return addSubMenu(NONE, NONE, NONE, title);
    }

    @Override
    public SubMenu addSubMenu(int titleRes) {
        return addSubMenu(NONE, NONE, NONE, mContext.getText(titleRes));
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        // The sub menu's item is added like any other item, so it is ordered and announced the
        // same way.
        MenuItemImpl item = addInternal(groupId, itemId, order, title);
        SubMenuBuilder subMenu = new SubMenuBuilder(mContext, this, item);
        // Linking makes hasSubMenu true, which routes a selection of this item to
        // dispatchSubMenuSelected and lets findItem search the sub menu.
        item.setSubMenu(subMenu);
        return subMenu;
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        return addSubMenu(groupId, itemId, order, mContext.getText(titleRes));
    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics,
            Intent intent, int flags, MenuItem[] outSpecificItems) {
        PackageManager pm = mContext.getPackageManager();
        // Each ResolveInfo names an activity that handles one of the specifics or the generic
        // intent; a null result counts as zero matches.
        List<ResolveInfo> infos = pm.queryIntentActivityOptions(caller, specifics, intent, 0);
        int count = infos != null ? infos.size() : 0;
        // Without FLAG_APPEND_TO_GROUP the group's old items go first, so repeated calls replace
        // the group rather than add to it.
        if ((flags & FLAG_APPEND_TO_GROUP) == 0) {
            removeGroup(groupId);
        }
        for (int i = 0; i < count; i++) {
            ResolveInfo ri = infos.get(i);
            // A specificIndex below 0 means the match came from the generic intent; otherwise it
            // indexes specifics. The copy gets an explicit component so the item starts that one
            // activity.
            Intent rintent = new Intent(ri.specificIndex < 0 ? intent : specifics[ri.specificIndex]);
            rintent.setComponent(new ComponentName(ri.activityInfo.applicationInfo.packageName, ri.activityInfo.name));
            // All these items share groupId, itemId and order, so they keep the order returned and
            // land after existing items with the same order.
            MenuItem item = add(groupId, itemId, order, ri.loadLabel(pm)).setIcon(ri.loadIcon(pm)).setIntent(rintent);
            // Slots of outSpecificItems whose specific intent matched nothing keep their previous
            // value.
            if (outSpecificItems != null && ri.specificIndex >= 0) {
                outSpecificItems[ri.specificIndex] = item;
            }
        }
        return count;
    }

    @Override
    public void removeItem(int id) {
        // Only the first item with this id in this menu is removed; sub menus are not searched,
        // and no notice is sent when nothing matched.
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getItemId() == id) {
                mItems.remove(i);
                onItemsChanged(true);
                return;
            }
        }
    }

    @Override
    public void removeGroup(int groupId) {
        boolean changed = false;
        // Goes backwards so removing index i does not shift the items still to be checked.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (mItems.get(i).getGroupId() == groupId) {
                mItems.remove(i);
                changed = true;
            }
        }
        // One notice for the whole group, and none if no item matched.
        if (changed) {
            onItemsChanged(true);
        }
    }

    @Override
    public void clear() {
        mItems.clear();
        // Notifies even when the menu was already empty.
        onItemsChanged(true);
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        for (MenuItemImpl item : mItems) {
            if (item.getGroupId() == group) {
                // The exclusive bit is set without a notice; setCheckable then sends one notice
                // per item.
                item.setExclusiveCheckable(exclusive);
                item.setCheckable(checkable);
            }
        }
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
        for (MenuItemImpl item : mItems) {
            if (item.getGroupId() == group) {
                // Each setVisible sends its own structural notice, and only when that item's
                // visibility flips.
                item.setVisible(visible);
            }
        }
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
        for (MenuItemImpl item : mItems) {
            if (item.getGroupId() == group) {
                // setEnabled notifies on every call, changed or not.
                item.setEnabled(enabled);
            }
        }
    }

    /** Unchecks the other checkable items of the item's group. */
    void setExclusiveItemChecked(MenuItem checked) {
        for (MenuItemImpl item : mItems) {
            // Only checkable, exclusive items of the same group are touched; the given item is
            // checked and the others unchecked, each notifying only if its state flipped.
            if (item.getGroupId() == checked.getGroupId() && item.isExclusiveCheckable() && item.isCheckable()) {
                item.setCheckedInt(item == checked);
            }
        }
    }

    @Override
    public boolean hasVisibleItems() {
        for (MenuItemImpl item : mItems) {
            if (item.isVisible()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public MenuItem findItem(int id) {
        // Depth first: an item is tested before its sub menu, and its sub menu before later items,
        // so the first match in that order wins.
        for (MenuItemImpl item : mItems) {
            if (item.getItemId() == id) {
                return item;
            }
            if (item.hasSubMenu()) {
                MenuItem found = item.getSubMenu().findItem(id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public int size() {
        // Counts top-level items only, hidden ones included.
        return mItems.size();
    }

    @Override
    public MenuItem getItem(int index) {
        // The index follows the sorted order and includes hidden items; an index outside 0 to
        // size-1 makes ArrayList throw IndexOutOfBoundsException.
        return mItems.get(index);
    }

    private MenuItemImpl findItemForShortcut(int keyCode, KeyEvent event) {
        for (MenuItemImpl item : mItems) {
            // Alphabetic shortcuts are stored lower-case and the typed character is lowered too,
            // so 'A' and 'a' find the same item.
            char shortcut = mQwertyMode ? item.getAlphabeticShortcut() : item.getNumericShortcut();
            // Items with no shortcut (char 0) or disabled are skipped, and the first match in
            // order wins. Example: numeric shortcut '3' gives KEYCODE_0 + 3, which is KEYCODE_3
            // because digit key codes run in a row, so the key matches even when the event carries
            // no character.
            if (shortcut != 0 && item.isEnabled()
                    && (shortcut == Character.toLowerCase((char) event.getUnicodeChar())
                    || (!mQwertyMode && keyCode == KeyEvent.KEYCODE_0 + (shortcut - '0')))) {
                return item;
            }
        }
        return null;
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        MenuItemImpl item = findItemForShortcut(keyCode, event);
        // Flags pass through, so FLAG_PERFORM_NO_CLOSE keeps the menu open after a shortcut too.
        return item != null && performItemAction(item, flags);
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        // Same lookup as performShortcut, but nothing is run.
        return findItemForShortcut(keyCode, event) != null;
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        // findItem also searches sub menus; an unknown id yields null, which performItemAction
        // turns into false.
        return performItemAction(findItem(id), flags);
    }

    @Override
    public void setQwertyMode(boolean isQwerty) {
        mQwertyMode = isQwerty;
        // Only the shortcut mode changed, so presenters refresh their views without a structural
        // rebuild.
        onItemsChanged(false);
    }
}
