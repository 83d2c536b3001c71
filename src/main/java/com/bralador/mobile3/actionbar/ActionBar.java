/*
 * Declares the contract for a custom action bar, with operations for title, logo, navigation
 * spinner, tabs, overflow menu, visibility and shadow. Display options are single-bit masks that
 * callers combine with bitwise OR and pass to setDisplayFlags, addDisplayFlags or
 * removeDisplayFlags. The only state held at this level is a package-private shadow flag.
 */
package com.bralador.mobile3.actionbar;

import android.view.View;
import android.widget.Spinner;

import androidx.cardview.widget.CardView;

import com.google.android.material.tabs.TabLayout;

public abstract class ActionBar {

    /**
     * Package-private and true by default, so implementations in this package can read it
     * directly; setDisplayShadow takes a parameter of the same name.
     */
    boolean shouldDisplayShadow = true;

    /**
     * Each DISPLAY_ constant is a distinct single bit, so flags combine without overlap; for
     * example DISPLAY_BACK | DISPLAY_TITLE is 0x5, and removing DISPLAY_TITLE from that leaves
     * 0x1.
     */
    public static final int DISPLAY_BACK = 0x00000001;
    public static final int DISPLAY_LOGO = 0x00000002;
    public static final int DISPLAY_TITLE = 0x00000004;
    public static final int DISPLAY_SPINNER = 0x00000008;
    public static final int DISPLAY_TOP = 0x00000020;
    /**
     * DISPLAY_CUSTOM holds bit 0x10 and DISPLAY_TOP holds 0x20, so numeric order differs from
     * declaration order.
     */
    public static final int DISPLAY_CUSTOM = 0x00000010;
    public static final int DISPLAY_TABS = 0x00000040;
    public static final int DISPLAY_SPLIT = 0x00000080;
    public static final int DISPLAY_INFO = 0x00000100;
    public static final int DISPLAY_SEARCH_ICON = 0x00000200;
    public static final int DISPLAY_CANCEL = 0x00000400;

    public abstract void setTitle(CharSequence title);
    public abstract void setTitle(int stringId);
    public abstract void setLogoResource(int resId);
    public abstract void addDisplayFlags(int flags);
    public abstract void removeDisplayFlags(int flags);
    public abstract void setDisplayFlags(int flags);
    public abstract void setAccountInfo(String accounts, String type);
    public abstract void setTitleStyle(int resId);
    public abstract View getComponent(int resId);
    public abstract void setCustomNav(View view);
    public abstract Spinner getNavSpinner();
    public abstract void setVisible(boolean isVisible);
    public abstract boolean isVisible();
    public abstract boolean showOverflowMenu();
    public abstract boolean hideOverflowMenu();
    public abstract boolean isOverflowMenuShowing();
    public abstract TabLayout getTabLayout();
    public abstract void updateTabMode();
    public abstract void setDisplayShadow(boolean shouldDisplayShadow);
    public abstract boolean isCancelVisible();
    public abstract CardView getCardView();
}
