/*
 * Builds a custom action bar from an inflated layout and splices it into the activity window,
 * wrapping the activity's content view so the bar sits above it. A bit mask in mDisplayState
 * decides which parts are visible, and every flag change runs updateViewState, which also
 * reapplies the shadow and makes sure a hidden back item exists in the current menu. One
 * ActionMenuPresenter renders menu items into the top and split ActionMenuViews, and setMenu moves
 * it between MenuBuilder instances. The back button forwards clicks to the hidden menu item, so
 * back handling goes through the same menu callback as every other item.
 */
package com.bralador.mobile3.actionbar;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.android.material.tabs.TabLayout;
import com.bralador.mobile.Base;
import com.bralador.mobile.util.Util;
import com.bralador.mobile3.R;
import com.bralador.mobile3.util.DarkModeUtils;

public final class ActionBarImpl extends ActionBar {

    /**
     * Creates a new ActionBar object
     *
     * @param activity the activity that this action bar should be appended to
     */
    ActionBarImpl(FragmentActivity activity) {
        mActivity = activity;

        // Views are inflated with this toolbar-themed wrapper rather than the activity itself, so
        // they pick up the toolbar style; getThemedContext hands out the same context.
        mContext = new ContextThemeWrapper(mActivity, R.style.NewTheme_ToolBar);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated without a parent because attachActionBar places it in the window later; the
        // lookups below read from this detached tree.
        mDecor = (ViewGroup)inflater.inflate(R.layout.actionbar_decor, null);
        mMain = (ViewGroup)mDecor.findViewById(R.id.actionbar_main);
        mBack = (ImageView)mMain.findViewById(R.id.actionbar_back);
        mSearch = (ImageView)mDecor.findViewById(R.id.actionbar_search);
        mLogo = (ImageView)mMain.findViewById(R.id.actionbar_logo);
        mInfo = mMain.findViewById(R.id.actionbar_info);
        mBalance = (TextView)mMain.findViewById(R.id.actionbar_balance);
        mAccount = (TextView)mMain.findViewById(R.id.actionbar_account);
        mTitle = (TextView)mMain.findViewById(android.R.id.title);
        mSpinner = (Spinner)mMain.findViewById(R.id.actionbar_spinner);
        mCustom = (FrameLayout)mMain.findViewById(R.id.actionbar_custom);
        mTop = (ActionMenuView)mMain.findViewById(R.id.actionbar_top);
        mSplit = (ActionMenuView)mDecor.findViewById(R.id.actionbar_split);
        mCardView = (CardView) mDecor.findViewById(R.id.actionbar_cardView);
        mCancel = (ImageView) mDecor.findViewById(R.id.actionbar_cancel);
        mTabLayout = (TabLayout)mDecor.findViewById(R.id.actionbar_tabs);
        mDarkModeShadow = mDecor.findViewById(R.id.actionbar_divider);

        // Listeners are set before any flag is applied; mBack's handler reads its tag at click
        // time, so it only acts once possiblyAddBackMenuItem has stored a menu item there.
        setUpMenuOnClickListeners();

        int backPadding = mContext.getResources().getDimensionPixelSize(R.dimen.padding_12);
        int logoPadding = mContext.getResources().getDimensionPixelSize(R.dimen.padding_8);

        mBack.setPadding(backPadding, 0, mContext.getResources().getDimensionPixelSize(R.dimen.padding_30), 0);
        mTop.setShowDividers(0);
        mTop.setDividerPadding(0);
        mTop.setDividerDrawable(null);
        mTop.setPadding(0, 0, logoPadding, 0);
        mTitle.setPadding(0, 0, 0, 0);

        mLogo.setPadding(logoPadding, 0, 0, 0);

        // When the layout provides a spinner, its drop-down is shifted down by
        // actionbar_spinner_offset pixels.
        if (mSpinner != null) {
            mSpinner.setDropDownVerticalOffset(activity.getResources().getDimensionPixelOffset(R.dimen.actionbar_spinner_offset));
            mSpinner.setPadding(0, 0, 0, 0);
        }

        mActionMenuPresenter = new ActionMenuPresenter();
        mActionMenuPresenter.setMenuViews(mTop, mSplit);

        // Runs after every view has been found, because it moves the activity content into mDecor.
        attachActionBar((ViewGroup)activity.getWindow().getDecorView());

        // Applies the default mask; mMenu is still null here, so no back item is added yet.
        setDisplayFlags(mDisplayState);

        updateDebugInfo();
    }

    /**
     * Back performs the menu item stored in its tag and does nothing without one; cancel finishes
     * the activity when the fragment back stack is empty and otherwise behaves as a normal back
     * press.
     */
    private void setUpMenuOnClickListeners() {
        InstrumentationCallbacks.setOnClickListenerCalled(mBack, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenuItem item = (MenuItem)view.getTag();
                if (item != null) {
                    mMenu.performItemAction(item, 0);
                }
            }
        });
        InstrumentationCallbacks.setOnClickListenerCalled(mCancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mActivity.getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    mActivity.finish();
                } else {
                    mActivity.onBackPressed();
                }
            }
        });
    }

    /**
     * Swaps the window's content view for mDecor. The content is removed, then added to mDecor
     * after its first child with height 0 and weight 1 so it takes all the space the bar leaves.
     * mDecor then goes back at the content's old index, which keeps sibling order in the window.
     * The weight-on-height setup expects mDecor to be a LinearLayout laying out vertically.
     */
    private void attachActionBar(ViewGroup decor) {
        View content = decor.findViewById(android.R.id.content);
        ViewGroup parent = (ViewGroup)content.getParent();
        int lp = parent.indexOfChild(content);

        parent.removeView(content);
        mDecor.addView(content, 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)); // content, 1st,
        parent.addView(mDecor, lp, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); // decor
    }

    Context getThemedContext() {
        return mContext;
    }

    void dismissPopupMenus() {
        mActionMenuPresenter.dismissPopupMenus();
    }

    /**
     * The callback is replaced on every call. A different builder moves the presenter off the old
     * menu and onto the new one, while passing the same builder again only refreshes the menu
     * views; either way the back item is ensured afterwards.
     */
    void setMenu(MenuBuilder builder, MenuPresenter.Callback cb) {
        mActionMenuPresenter.setCallback(cb);
        if (mMenu != builder) {
            if (mMenu != null) {
                mMenu.removeMenuPresenter(mActionMenuPresenter);
            }
            builder.addMenuPresenter(mActionMenuPresenter);
            mMenu = builder;
        } else {
            mActionMenuPresenter.updateMenuView(true);
        }

        possiblyAddBackMenuItem();
    }

    /**
     * Adds one invisible back item with order -1 that is never shown as an action, and binds it to
     * mBack's tag. The findItem check stops repeated calls from updateViewState and setMenu from
     * adding duplicates; with no menu this does nothing.
     */
    private void possiblyAddBackMenuItem() {
        if (mMenu != null) {
            if (mMenu.findItem(R.id.action_back) == null) {
                MenuItemImpl item = (MenuItemImpl)mMenu.add(0, R.id.action_back, -1, R.string.action_back);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                item.setVisible(false);
                mBack.setTag(item);
            }
        }
    }

    private void updateDebugInfo() {
        try {
            TextView debugInfo = (TextView)mDecor.findViewById(R.id.actionbar_debug);
            debugInfo.setVisibility(View.GONE);
            if (Util.TEST_BUILD && Base.getSettingsManager().getBooleanSetting(R.string.pref_debug_show_version, false, false)) {
                debugInfo.setVisibility(View.VISIBLE);

                String version = "0.0.0.0";
                try {
                    PackageInfo info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
                    version = info.versionName;
                } catch (Exception ex) {}
                debugInfo.setText(String.format("Test Build (ver. %s)", version));
            }
        } catch (Exception ex) {
            Util.devNull(ex);
        }
    }

    /**
     * Each bit maps to one view: 0x1 back, 0x2 logo, 0x4 title, 0x8 spinner, 0x10 custom, 0x20 top
     * menu, 0x40 tabs, 0x80 split menu, 0x100 info, 0x200 search, and 0x400 cancel through
     * isCancelVisible. With the default 36 (0x24), only the title and top menu show.
     */
    private void updateViewState() {
        mBack.setVisibility((mDisplayState & 0x1) > 0 ? View.VISIBLE : View.GONE);
        mLogo.setVisibility((mDisplayState & 0x2) > 0 ? View.VISIBLE : View.GONE);
        mInfo.setVisibility((mDisplayState & 0x100) > 0 ? View.VISIBLE : View.GONE);
        mTitle.setVisibility((mDisplayState & 0x4) > 0 ? View.VISIBLE : View.GONE);
        mSpinner.setVisibility((mDisplayState & 0x8) > 0 ? View.VISIBLE : View.GONE);
        mCustom.setVisibility((mDisplayState & 0x10) > 0 ? View.VISIBLE : View.GONE);
        mTop.setVisibility((mDisplayState & 0x20) > 0 ? View.VISIBLE : View.GONE);
        mTabLayout.setVisibility((mDisplayState & 0x40) > 0 ? View.VISIBLE : View.GONE);
        mSplit.setVisibility((mDisplayState & 0x80) > 0 ? View.VISIBLE : View.GONE);
        mCancel.setVisibility(isCancelVisible() ? View.VISIBLE : View.GONE);
        if (mSearch != null) {
            mSearch.setVisibility((mDisplayState & 0x200) > 0 ? View.VISIBLE : View.GONE);
        }
        updateShadowState();
        possiblyAddBackMenuItem();
    }

    /**
     * Does nothing without a card view. In dark mode with the shadow requested, the divider view
     * shows, the tabs get a bottom padding of padding_1, and the card elevation is left unchanged.
     * Otherwise elevation becomes elevation_4 or 0 and the divider is hidden.
     */
    private void updateShadowState() {
        if (mCardView != null) {
            if (DarkModeUtils.isDarkModeEnabled(mContext) && shouldDisplayShadow) {
                mDarkModeShadow.setVisibility(View.VISIBLE);
                if (mTabLayout != null) {
                    mTabLayout.setPadding(0, 0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.padding_1));
                }
            } else {
                mCardView.setElevation(shouldDisplayShadow ? mContext.getResources().getDimension(R.dimen.elevation_4) : 0);
                if (mTabLayout != null) {
                    mTabLayout.setPadding(0, 0, 0, 0);
                }
                mDarkModeShadow.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean showOverflowMenu() {
        return mActionMenuPresenter.showOverflowMenu();
    }

    @Override
    public boolean hideOverflowMenu() {
        return mActionMenuPresenter.hideOverflowMenu();
    }

    @Override
    public boolean isOverflowMenuShowing() {
        return mActionMenuPresenter.isOverflowMenuShowing();
    }

    @Override
    public boolean isVisible() {
        return mMain.getVisibility() == View.VISIBLE;
    }

    /**
     * Only mMain is toggled, and GONE collapses its space; isVisible reads the same view.
     */
    @Override
    public void setVisible(boolean visible) {
        mMain.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitle(int resId) {
        setTitle(mActivity.getText(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    @Override
    public void setTitleStyle(int resId) {
        mTitle.setTextAppearance(resId);
    }

    @Override
    public void setDisplayFlags(int flags) {
        // Replaces the whole mask, while the two methods below set or clear only the given bits;
        // for example, removing 0x4 from 36 leaves 32, which hides the title.
        mDisplayState = flags;
        updateViewState();
    }

    @Override
    public void addDisplayFlags(int flags) {
        mDisplayState = mDisplayState | flags;
        updateViewState();
    }

    @Override
    public void removeDisplayFlags(int flags) {
        mDisplayState = mDisplayState & ~flags;
        updateViewState();
    }

    @Override
    public View getComponent(int flag) {
        switch (flag) {
            case 0x1:
                return mBack;

            case 0x2:
                return mLogo;

            case 0x4:
                return mTitle;

            case 0x8:
                return mSpinner;

            case 0x10:
                return mCustom;

            case 0x20:
                return mTop;

            case 0x40:
                return mTabLayout;

            case 0x80:
                return mSplit;

            case 0x100:
                return mInfo;

            default:
                return null;
        }
    }

    @Override
    public void setLogoResource(int resId) {
        mLogo.setImageResource(resId);
    }

    @Override
    public void setAccountInfo(String balance, String account) {
        mBalance.setText(balance == null ? "" : balance);
        mAccount.setText(account == null ? "" : account);
    }

    @Override
    public Spinner getNavSpinner() {
        return mSpinner;
    }

    @Override
    public void setCustomNav(View view) {
        // Repeating the current view does nothing, and null leaves the current view in place.
        // Otherwise the view is first detached from any previous parent, because a view that has a
        // parent cannot be added elsewhere, and then replaces whatever mCustom held.
        if (mCustomNav != view) {
            if (view != null) {
                ViewParent parent = view.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup)parent).removeView(view);
                }

                mCustom.removeAllViews();

                mCustomNav = view;
                mCustom.addView(mCustomNav);
            }
        }
    }

    @Override
    public void setDisplayShadow(boolean shouldDisplayShadow) {
        this.shouldDisplayShadow = shouldDisplayShadow;
        updateShadowState();
    }

    @Override
    public TabLayout getTabLayout() {
        return mTabLayout;
    }

    @Override
    public CardView getCardView() {
        return mCardView;
    }

    private void setTabsFixed() {
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    private void setTabsScrollable() {
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    @Override
    public boolean isCancelVisible() {
        // Bit 0x400 has no entry in getComponent; it drives only the cancel button.
        return (mDisplayState & 0x400) > 0;
    }

    @Override
    public void updateTabMode() {
        // Posted so it runs after the current layout pass. measure(0,0) is an unspecified measure
        // spec, which gives the natural width of all tabs: on a 1080 px display, tabs measuring
        // 900 px become fixed, while 1200 px, or exactly 1080, become scrollable.
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                int widthOfDisplay = mTabLayout.getContext().getResources().getDisplayMetrics().widthPixels;
                mTabLayout.measure(0,0);
                int widthOfTabs = mTabLayout.getMeasuredWidth();
                if (widthOfDisplay > widthOfTabs) {
                    setTabsFixed();
                } else {
                    setTabsScrollable();
                }
            }
        });
    }

    private final FragmentActivity mActivity;
    private final Context mContext;
    private final ViewGroup mDecor;
    private final ViewGroup mMain;
    private final ImageView mBack;
    private final ImageView mSearch;
    private final ImageView mLogo;
    private final View mInfo;
    private final TextView mBalance;
    private final TextView mAccount;
    private final TextView mTitle;
    private final Spinner mSpinner;
    private final FrameLayout mCustom;
    private final ActionMenuView mTop;
    private final ActionMenuView mSplit;
    private final CardView mCardView;
    private final ImageView mCancel;
    private final TabLayout mTabLayout;
    private final View mDarkModeShadow;

    /**
     * Kept so setCustomNav can ignore a repeat of the current view.
     */
    private View mCustomNav;
    private MenuBuilder mMenu;
    private ActionMenuPresenter mActionMenuPresenter;

    // title (0x4) and top menu (0x20) shown by default
    private int mDisplayState = 36;
}
