/*
 * Hosts an ActionBarImpl and replaces the window's options menu with a MenuBuilder that the bar
 * shows. Menu creation, preparation, item selection and closing are forwarded to the support
 * FragmentManager through package-private dispatch methods looked up by reflection. Invalidation
 * only marks the menu dirty and posts one runnable that rebuilds or re-prepares it later on the
 * main thread. setContentView wraps the layout in a FrameLayout with a floating screen-share
 * button, whose visibility and icon are refreshed on each start.
 */
package com.bralador.mobile3.actionbar;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.android.debug.hv.ViewServer;
import com.bralador.mobile.Base;
import com.bralador.mobile.remoteConfig.MyFirebaseRemoteConfig;
import com.bralador.mobile.util.Util;
import com.bralador.mobile3.R;
import com.bralador.mobile3.cobrowse.FloatingScreenShareActionButton;
import com.bralador.mobile3.cobrowse.LorbeLioSession;
import com.bralador.mobile3.util.DarkModeUtils;
import com.bralador.mobile3.widget.IcsLinearLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Activity hosting a lightweight ActionBarImpl and its action menu.
 */
// @formatter:off
public class ActionBarActivity extends AppCompatActivity {

    public static final String TAG = ActionBarActivity.class.getSimpleName();
    // We don't control app fragment manager, to delegate callbacks, we are going to
    // grab the following methods through reflection.
    private static final String[] FRAGMANAGER_NAMES = {"dispatchCreateOptionsMenu", "dispatchPrepareOptionsMenu",
            "dispatchOptionsItemSelected", "dispatchOptionsMenuClosed"};

    /**
     * Target object for every reflective dispatch call; assigned in onCreate.
     */
    private FragmentManager mFragments;
    private final Handler mHandler = new Handler();
    /**
     * Indices match FRAGMANAGER_NAMES; an entry stays null when no method of that name is found,
     * and calls through it then yield false.
     */
    private final Method[] mDispatchers = new Method[FRAGMANAGER_NAMES.length];
    private ActionBarImpl mActionBar;
    private MenuBuilder mActionMenu;
    /**
     * Set by supportInvalidateOptionsMenu and cleared only after a successful build; while true,
     * the next run clears and recreates the menu instead of only re-preparing it.
     */
    private boolean mMenuInvalidated;
    private FloatingScreenShareActionButton screenShareActionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A RuntimeException from the superclass is logged and creation carries on, so the fields
        // below are still initialized.
        try {
            super.onCreate(savedInstanceState);
        } catch (RuntimeException e) {
            Log.e("ActionBarActivity", "unable to create activity??", e);
        }

        mFragments = getSupportFragmentManager();

        // Must run before any menu callback, because onCreateActionMenu and the others read
        // mDispatchers by index.
        getAllDispatchMethods();

        // Created before the invalidation below because the posted runnable and getMenuInflater
        // both use the bar's themed context.
        mActionBar = new ActionBarImpl(this);

        if (isDev()) {
            ViewServer.get(this).addWindow(this);
        }

        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every non-up Menu key event is consumed, so the overflow toggles once per press, on
        // release.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            if (mActionBar.isOverflowMenuShowing()) {
                return mActionBar.hideOverflowMenu();
            } else {
                return mActionBar.showOverflowMenu();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void invalidateOptionsMenu() {
        supportInvalidateOptionsMenu();
    }

    @Override
    public void supportInvalidateOptionsMenu() {
        mMenuInvalidated = true;
        // Removing before posting coalesces repeated invalidations; three calls before the handler
        // runs produce a single rebuild.
        mHandler.removeCallbacks(mUpdateActionMenu);
        mHandler.post(mUpdateActionMenu);
    }

    public ActionBar getAppActionBar() {
        return mActionBar;
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        // While mActionBar is still null, neither the bar nor the superclass receives the title.
        if (mActionBar != null) {
            mActionBar.setTitle(title);
            super.onTitleChanged(title, color);
        }
    }

    @Override
    protected void onStop() {
        // Cancels any pending rebuild and reports an existing menu as closed to the fragments.
        mHandler.removeCallbacks(mUpdateActionMenu);
        if (mActionMenu != null) {
            onActionMenuClosed(mActionMenu);
        }
        super.onStop();
    }

    @Override
    public MenuInflater getMenuInflater() {
        // A new inflater is returned on each call, bound to the bar's themed context.
        return new ActionMenuInflater(mActionBar.getThemedContext());
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // createViewOverride decides by tag name whether an IcsLinearLayout replaces the default
        // view.
        if(IcsLinearLayout.createViewOverride(name))
            return new IcsLinearLayout(context, attrs);
        return super.onCreateView(name, context, attrs);
    }

    public boolean onCreateActionMenu(Menu menu, MenuInflater inflater) {
        // The cast relies on invokeFragmentDispatcher returning Boolean false when the method is
        // missing or the call fails with an argument or access error.
        return (Boolean) invokeFragmentDispatcher(mDispatchers[0], menu, inflater);
    }

    public boolean onPrepareActionMenu(Menu menu) {
        // True only when the fragments report success and the menu has at least one visible item.
        return (Boolean) invokeFragmentDispatcher(mDispatchers[1], menu) && menu.hasVisibleItems();
    }

    public boolean onActionItemSelected(MenuItem item) {
        return (Boolean) invokeFragmentDispatcher(mDispatchers[2], item);
    }

    public void onActionMenuClosed(Menu menu) {
        invokeFragmentDispatcher(mDispatchers[3], menu);
    }

    private void getAllDispatchMethods() {
        // The dispatch methods are declared (package-private) by FragmentManager itself; its
        // runtime subclass declares none. The first method with a matching name wins.
        Method[] methods = FragmentManager.class.getDeclaredMethods();
        for(int i = 0; i < FRAGMANAGER_NAMES.length; i++) {
            for(Method method : methods) {
                if (method.getName().equals(FRAGMANAGER_NAMES[i])) {
                    // Required because the dispatch methods are package-private in
                    // FragmentManager.
                    method.setAccessible(true);
                    mDispatchers[i] = method;
                    break;
                }
            }
        }
    }

    /**
     * Returns false for a null method or an argument or access failure; an exception thrown by the
     * dispatched method itself propagates wrapped in a RuntimeException holding the original
     * cause.
     */
    private Object invokeFragmentDispatcher(Method dispatch, Object... args) {
        if (dispatch != null) {
            try {
                return dispatch.invoke(mFragments, args);
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getTargetException());
            }
        }

        return false;
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        // Returning false for the options panel and action bar features stops the window from
        // building its own menu, since menus go through mActionMenu instead.
        if (featureId == Window.FEATURE_OPTIONS_PANEL || featureId == Window.FEATURE_ACTION_BAR) {
            return false;
        }

        return super.onCreatePanelMenu(featureId, menu);
    };

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        if (featureId == Window.FEATURE_OPTIONS_PANEL || featureId == Window.FEATURE_ACTION_BAR) {
            return false;
        }

        return super.onPreparePanel(featureId, view, menu);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        if (featureId == Window.FEATURE_OPTIONS_PANEL || featureId == Window.FEATURE_ACTION_BAR) {
            return;
        }
        super.onPanelClosed(featureId, menu);
    };

    /**
     * Builds the MenuBuilder lazily and hands it to the bar with both callbacks; when invalidated
     * it clears and repopulates it through the fragments, then prepares it.
     */
    private final Runnable mUpdateActionMenu = new Runnable() {
        public void run() {
            if (mActionMenu == null) {
                mActionMenu = new MenuBuilder(mActionBar.getThemedContext());
                mActionMenu.setCallback(mMenuCallback);
                mActionBar.setMenu(mActionMenu, mPresenterCallback);
            }

            if (mMenuInvalidated) {
                mActionMenu.clear();
                if (!onCreateActionMenu(mActionMenu, getMenuInflater())) {
                    // mMenuInvalidated stays true, so the next run creates a fresh MenuBuilder,
                    // calls setMenu again and retries creation.
                    mActionMenu = null;
                    return;
                }
            }

            // The prepare result is not used here; the menu is kept either way.
            onPrepareActionMenu(mActionMenu);
            mMenuInvalidated = false;
        }
    };

    MenuPresenter.Callback mPresenterCallback = new MenuPresenter.Callback() {
        // Re-entry guard: an onCloseMenu call arriving while popups are being dismissed returns at
        // once, so onActionMenuClosed runs once per close.
        private boolean mClosingActionMenu;

        @Override
        public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
            if (mClosingActionMenu) {
                return;
            }
            mClosingActionMenu = true;
            mActionBar.dismissPopupMenus();
            onActionMenuClosed(menu);
            mClosingActionMenu = false;
        }

        @Override
        public boolean onOpenSubMenu(MenuBuilder menu) {
            return false;
        }
    };

    MenuBuilder.Callback mMenuCallback = new MenuBuilder.Callback() {
        @Override
        public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
            // Item selection is routed through the same reflective dispatch as the other menu
            // events.
            return ActionBarActivity.this.onActionItemSelected(item);
        }

        @Override
        public void onMenuModeChange(MenuBuilder menu) {
        }
    };

    @Override
    protected void onResume() {
    	super.onResume();
        
    	if (isDev()) {
    		// The ViewServer window is registered only in test builds: added in onCreate, focused
    		// on resume and removed on destroy.
    		ViewServer.get(this).setFocusedWindow(this);
    	}
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	if (isDev()) {
    		ViewServer.get(this).removeWindow(this);
    	}
    }

    /**
     * @return true if this is a dev build
     */
    private boolean isDev() {
        return Util.TEST_BUILD;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Only this overload wraps the content; until it runs screenShareActionButton is null and
        // setScreenShareButtonVisibility does nothing.
        final FrameLayout parent = new FrameLayout(this);
        parent.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        screenShareActionButton = new FloatingScreenShareActionButton(this);
        FrameLayout.LayoutParams screenShareButtonLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        screenShareButtonLayoutParams.gravity = Gravity.TOP|Gravity.RIGHT;
        // Layout margins are in pixels, so this offset does not scale with screen density.
        screenShareButtonLayoutParams.topMargin = 60;
        screenShareActionButton.setLayoutParams(screenShareButtonLayoutParams);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the XML root's layout_ attributes are not applied; addView gives the
        // view the FrameLayout's default parameters.
        View contentView = inflater.inflate(layoutResID, null); // for all activities with XML layouts
        parent.addView(contentView);
        // Added after the content so it is drawn above it.
        parent.addView(screenShareActionButton);
        super.setContentView(parent);
    }

    /**
     * sets the visibility depending on if screen share is currently active or not
     */
    public void setScreenShareButtonVisibility(){
        if(screenShareActionButton != null) {
            // Shown only when a user is logged in and a screen-share session has started;
            // otherwise it is GONE.
            if (Base.getAccountManager().isLoggedIn() && LorbeLioSession.Companion.screenShareSessionStarted()) {
                screenShareActionButton.setVisibility(View.VISIBLE);
            } else {
                screenShareActionButton.setVisibility(View.GONE);
            }
            // The icon is set only while visible: paused when the screen is hidden, active
            // otherwise.
            if (screenShareActionButton.getVisibility() == View.VISIBLE) {
                if (FloatingScreenShareActionButton.Companion.getScreenHidden()) {
                    screenShareActionButton.setBackgroundResource(R.drawable.ic_paused_share);
                } else {
                    screenShareActionButton.setBackgroundResource(R.drawable.ic_active_share);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When the stored CONFIG_STALE setting is true, a remote config fetch is started on every
        // activity start.
        if (Base.getSettingsManager().getBooleanSetting("CONFIG_STALE", false, false)) {
            MyFirebaseRemoteConfig remoteConfig = new MyFirebaseRemoteConfig(true);
            remoteConfig.fetchRemoteConfigData();
        }
        // Refreshed on each start so the button matches the current login and session state.
        setScreenShareButtonVisibility();
        // Record the current state of dark mode.
        DarkModeUtils.updateDarkModeLocalyticsAttribute(this);
    }
}
