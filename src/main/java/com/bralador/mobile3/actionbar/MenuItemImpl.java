/*
 * Holds one menu item's state and reports each shown change to its MenuBuilder through
 * onItemsChanged. It passes true when the change can alter which items appear or where
 * (visibility, show-as-action), and false for appearance alone. The checkable, checked, exclusive,
 * hidden and enabled states are bits of one int. MenuBuilder.performItemAction runs the item
 * through invoke, and checking an exclusive item goes back to MenuBuilder.setExclusiveItemChecked.
 * The icon from a resource and the action view from a provider are created on first get and then
 * cached.
 */
package com.bralador.mobile3.actionbar;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * One item of a MenuBuilder. Besides the plain menu item state it keeps whether it shows as an
 * action button and its action item position (0 left menu view, 1 right, 2 by orientation).
 */
public final class MenuItemImpl implements MenuItem {
    private static final String TAG = "MenuItemImpl";

    /**
     * Bits of mFlags. HIDDEN is stored inverted, so a new item with only ENABLED set is visible,
     * enabled, unchecked and not checkable.
     */
    private static final int CHECKABLE = 0x1;
    private static final int CHECKED = 0x2;
    private static final int EXCLUSIVE = 0x4;
    private static final int HIDDEN = 0x8;
    private static final int ENABLED = 0x10;

    private final MenuBuilder mMenu;
    private final int mId;
    private final int mGroup;
    private final int mOrder;
    private CharSequence mTitle;
    private CharSequence mTitleCondensed;
    private Drawable mIcon;
    private int mIconResId;
    private Intent mIntent;
    private char mShortcutNumericChar;
    private char mShortcutAlphabeticChar;
    private int mFlags = ENABLED;
    /**
     * A set of MenuItem.SHOW_AS_ACTION_* bits, read by requiresActionButton, requestsActionButton
     * and showsTextAsAction.
     */
    private int mShowAsAction = SHOW_AS_ACTION_NEVER;
    /**
     * Written from outside through setIsActionButton; MenuBuilder.getNonActionItems uses it to
     * pick the overflow items.
     */
    private boolean mIsActionButton;
    private int mActionItemPos;
    private View mActionView;
    private ActionProvider mActionProvider;
    private SubMenuBuilder mSubMenu;
    private OnMenuItemClickListener mClickListener;
    private OnActionExpandListener mOnActionExpandListener;
    /**
     * True between a successful expandActionView and a successful collapseActionView.
     */
    private boolean mIsActionViewExpanded;

    MenuItemImpl(MenuBuilder menu, int group, int id, int order, CharSequence title) {
        mMenu = menu;
        mGroup = group;
        mId = id;
        mOrder = order;
        mTitle = title;
    }

    /**
     * Runs the item: its click listener first, then the menu callback, then its intent.
     * @return true if something handled the item
     */
    public boolean invoke() {
        // A listener that returns true ends the chain; one that returns false lets the callback
        // and the intent still run.
        if (mClickListener != null && mClickListener.onMenuItemClick(this)) {
            return true;
        }
        // The root menu's callback receives the selection, with the root menu passed as the menu
        // argument.
        if (mMenu.getRootMenu().dispatchMenuItemSelected(mMenu.getRootMenu(), this)) {
            return true;
        }
        if (mIntent != null) {
            // If no activity handles the intent, the error is logged and invoke returns false.
            try {
                mMenu.getContext().startActivity(mIntent);
                return true;
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "Can't find activity to handle intent; ignoring", e);
            }
        }
        return false;
    }

    private void changed(boolean structure) {
        // Each setter that touches shown state sends its notice through here.
        mMenu.onItemsChanged(structure);
    }

    @Override
    public int getItemId() {
        return mId;
    }

    @Override
    public int getGroupId() {
        return mGroup;
    }

    @Override
    public int getOrder() {
        return mOrder;
    }

    @Override
    public MenuItem setTitle(CharSequence title) {
        mTitle = title;
        changed(false);
        return this;
    }

    @Override
    public MenuItem setTitle(int title) {
        return setTitle(mMenu.getContext().getText(title));
    }

    @Override
    public CharSequence getTitle() {
        return mTitle;
    }

    @Override
    public MenuItem setTitleCondensed(CharSequence title) {
        mTitleCondensed = title;
        changed(false);
        return this;
    }

    /** @return the condensed title, or the title when there is none */
    @Override
    public CharSequence getTitleCondensed() {
        return mTitleCondensed != null ? mTitleCondensed : mTitle;
    }

    /** @return the title the given item view prefers: condensed or full */
    CharSequence getTitleForItemView(MenuView.ItemView itemView) {
        // With a null item view the full title is used.
        return itemView != null && itemView.prefersCondensedTitle() ? getTitleCondensed() : getTitle();
    }

    @Override
    public MenuItem setIcon(Drawable icon) {
        // Clearing the resource id stops getIcon from loading over the given drawable.
        mIconResId = 0;
        mIcon = icon;
        changed(false);
        return this;
    }

    @Override
    public MenuItem setIcon(int iconRes) {
        // Dropping the drawable makes the next getIcon load this resource.
        mIcon = null;
        mIconResId = iconRes;
        changed(false);
        return this;
    }

    @Override
    public Drawable getIcon() {
        if (mIcon != null) {
            return mIcon;
        }
        if (mIconResId != 0) {
            // Loaded once: the id is cleared and the drawable cached, so later calls return the
            // same object.
            Drawable icon = mMenu.getContext().getDrawable(mIconResId);
            mIconResId = 0;
            mIcon = icon;
            return icon;
        }
        return null;
    }

    @Override
    public MenuItem setIntent(Intent intent) {
        // No notice is sent; the intent is not part of what presenters show.
        mIntent = intent;
        return this;
    }

    @Override
    public Intent getIntent() {
        return mIntent;
    }

    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar) {
        mShortcutNumericChar = numericChar;
        // Lower-cased to match MenuBuilder's shortcut lookup, which lowers the typed character.
        mShortcutAlphabeticChar = Character.toLowerCase(alphaChar);
        changed(false);
        return this;
    }

    @Override
    public MenuItem setNumericShortcut(char numericChar) {
        mShortcutNumericChar = numericChar;
        changed(false);
        return this;
    }

    @Override
    public char getNumericShortcut() {
        return mShortcutNumericChar;
    }

    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar) {
        mShortcutAlphabeticChar = Character.toLowerCase(alphaChar);
        changed(false);
        return this;
    }

    @Override
    public char getAlphabeticShortcut() {
        return mShortcutAlphabeticChar;
    }

    @Override
    public MenuItem setCheckable(boolean checkable) {
        // Only the CHECKABLE bit changes; a CHECKED bit is kept.
        mFlags = checkable ? (mFlags | CHECKABLE) : (mFlags & ~CHECKABLE);
        changed(false);
        return this;
    }

    @Override
    public boolean isCheckable() {
        return (mFlags & CHECKABLE) != 0;
    }

    void setExclusiveCheckable(boolean exclusive) {
        // No notice here; setGroupCheckable follows this with setCheckable, which sends one.
        mFlags = exclusive ? (mFlags | EXCLUSIVE) : (mFlags & ~EXCLUSIVE);
    }

    boolean isExclusiveCheckable() {
        return (mFlags & EXCLUSIVE) != 0;
    }

    @Override
    public MenuItem setChecked(boolean checked) {
        if ((mFlags & EXCLUSIVE) != 0) {
            // Checking one item of an exclusive group unchecks the others.
            mMenu.setExclusiveItemChecked(this);
        } else {
            // A non-exclusive item sets its own bit directly.
            setCheckedInt(checked);
        }
        return this;
    }

    void setCheckedInt(boolean checked) {
        int old = mFlags;
        mFlags = checked ? (mFlags | CHECKED) : (mFlags & ~CHECKED);
        // The notice goes out only on a real change, so an exclusive group notifies once per item
        // that flipped.
        if (old != mFlags) {
            changed(false);
        }
    }

    @Override
    public boolean isChecked() {
        return (mFlags & CHECKED) != 0;
    }

    @Override
    public MenuItem setVisible(boolean visible) {
        int old = mFlags;
        mFlags = visible ? (mFlags & ~HIDDEN) : (mFlags | HIDDEN);
        // The notice is structural and only sent when visibility flips, since it changes
        // getVisibleItems.
        if (old != mFlags) {
            changed(true);
        }
        return this;
    }

    @Override
    public boolean isVisible() {
        return (mFlags & HIDDEN) == 0;
    }

    @Override
    public MenuItem setEnabled(boolean enabled) {
        // Notifies on every call, even when the state is unchanged.
        mFlags = enabled ? (mFlags | ENABLED) : (mFlags & ~ENABLED);
        changed(false);
        return this;
    }

    @Override
    public boolean isEnabled() {
        return (mFlags & ENABLED) != 0;
    }

    @Override
    public boolean hasSubMenu() {
        return mSubMenu != null;
    }

    @Override
    public SubMenu getSubMenu() {
        return mSubMenu;
    }

    void setSubMenu(SubMenuBuilder subMenu) {
        mSubMenu = subMenu;
    }

    @Override
    public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
        mClickListener = menuItemClickListener;
        return this;
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return null;
    }

    @Override
    public void setShowAsAction(int actionEnum) {
        mShowAsAction = actionEnum;
        // A structural notice, since this can move the item between the action bar and the
        // overflow.
        changed(true);
    }

    @Override
    public MenuItem setShowAsActionFlags(int actionEnum) {
        setShowAsAction(actionEnum);
        return this;
    }

    /** @return true if the item must always show as an action button */
    public boolean requiresActionButton() {
        // Each of these three checks tests one bit. Example: SHOW_AS_ACTION_ALWAYS |
        // SHOW_AS_ACTION_WITH_TEXT is 2 | 4 = 6, and 6 & 2 is 2, so this is true and
        // showsTextAsAction is true, while requestsActionButton is false (6 & 1 = 0).
        return (mShowAsAction & SHOW_AS_ACTION_ALWAYS) == SHOW_AS_ACTION_ALWAYS;
    }

    /** @return true if the item asks to show as an action button when there is room */
    public boolean requestsActionButton() {
        return (mShowAsAction & SHOW_AS_ACTION_IF_ROOM) == SHOW_AS_ACTION_IF_ROOM;
    }

    /** @return true if the action button shows the title beside the icon */
    public boolean showsTextAsAction() {
        return (mShowAsAction & SHOW_AS_ACTION_WITH_TEXT) == SHOW_AS_ACTION_WITH_TEXT;
    }

    public boolean isActionButton() {
        return mIsActionButton;
    }

    public void setIsActionButton(boolean isActionButton) {
        mIsActionButton = isActionButton;
    }

    /** @return the action item position: 0 left menu view, 1 right, 2 by orientation */
    public int getActionItemPos() {
        return mActionItemPos;
    }

    public void setActionItemPos(int actionItemPos) {
        mActionItemPos = actionItemPos;
    }

    @Override
    public MenuItem setActionView(View view) {
        mActionView = view;
        return this;
    }

    @Override
    public MenuItem setActionView(int resId) {
        // Inflated at once with the menu's context and without a parent.
        setActionView(LayoutInflater.from(mMenu.getContext()).inflate(resId, null, false));
        return this;
    }

    @Override
    public View getActionView() {
        if (mActionView != null) {
            return mActionView;
        }
        // A provider's view is made on the first request and cached; until then mActionView stays
        // null.
        if (mActionProvider != null) {
            mActionView = mActionProvider.onCreateActionView(this);
        }
        return mActionView;
    }

    @Override
    public MenuItem setActionProvider(ActionProvider actionProvider) {
        mActionProvider = actionProvider;
        // Dropping the cached view makes the next getActionView ask the new provider.
        mActionView = null;
        return this;
    }

    @Override
    public ActionProvider getActionProvider() {
        return mActionProvider;
    }

    @Override
    public boolean expandActionView() {
        // Reads the field, so a provider-backed item can expand only after getActionView has made
        // its view; an item already expanded returns false.
        if (mActionView == null || mIsActionViewExpanded) {
            return false;
        }
        // A listener can refuse by returning false; with no listener the item expands.
        if (mOnActionExpandListener == null || mOnActionExpandListener.onMenuItemActionExpand(this)) {
            mIsActionViewExpanded = true;
        }
        return mIsActionViewExpanded;
    }

    @Override
    public boolean collapseActionView() {
        if (!mIsActionViewExpanded) {
            return false;
        }
        // The same refusal applies to collapsing; the result is true only if the item is now
        // collapsed.
        if (mOnActionExpandListener == null || mOnActionExpandListener.onMenuItemActionCollapse(this)) {
            mIsActionViewExpanded = false;
        }
        return !mIsActionViewExpanded;
    }

    @Override
    public boolean isActionViewExpanded() {
        return mIsActionViewExpanded;
    }

    @Override
    public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
        mOnActionExpandListener = listener;
        return this;
    }

    @Override
    public String toString() {
        // Returns null when the item has no title.
        return mTitle != null ? mTitle.toString() : null;
    }
}
