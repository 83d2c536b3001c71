/*
 * Shared base for the app's screens that keeps the action menu in step with login state,
 * entitlements, and the price-alert and unread-message badges. The lifecycle drives it: onCreate
 * and onResume read the account manager's login status, and from onResume to onPause the instance
 * is registered on the event bus so the @Subscribe handlers receive login, logout and
 * message-count events. Each of these paths ends in a menu invalidation, after which
 * onPrepareActionMenu recomputes visibility, enabled state, icons and labels. A menu selection
 * goes first to MenuHelper, then to a switch that opens screens, records analytics and shows
 * dialogs whose button callbacks are routed back by fragment tag. The alert flag and unread count
 * are static, so every instance reads the same values.
 */
package com.bralador.mobile3.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.MessagingCenterManager;
import com.bralador.mobile.api.model.MarkitLookupDO;
import com.bralador.mobile.event.MessageCountUpdateEvent;
import com.bralador.mobile.events.LoggingInEvent;
import com.bralador.mobile.events.LoginEvent;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile.tdacommon.analytics.events.Tag;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile.tdacommon.input.EditTextX;
import com.bralador.mobile3.R;
import com.bralador.mobile3.actionbar.ActionBarActivity;
import com.bralador.mobile3.app.MenuHelper;
import com.bralador.mobile3.checking.DepositCheckActivity;
import com.bralador.mobile3.dialog.MaterialAlertDialogFragment;
import com.bralador.mobile3.tdax.TDAXWebviewActivity;
import com.bralador.mobile3.util.Constants;
import com.bralador.mobile3.views.TwoItemView;
import com.bralador.mobile3.widget.FakeDialogPhoneWindow;
import com.bralador.mobile3.widget.IcsLinearLayout;
import com.bralador.mobile3.widget.IcsNumberPicker;
import com.bralador.mobile3.widget.IcsSpinner;
import com.bralador.mobile3.widget.LinksView;

public abstract class BaseActivity extends ActionBarActivity implements MaterialAlertDialogFragment.MaterialAlertDialogListener {

    private static final String TAG_LOGOUT = "tagLogout";
    private static final String TAG_LOGIN_NEW_USER = "tagLoginNewUser";

    /**
     * Static, so the price-alert badge flag is shared by every screen built on this class and
     * survives switching between them; setAlertStatus writes it and menu preparation reads it.
     */
    private static boolean hasActiveAlert;
    /**
     * Static badge text shared across all instances; updateMessageCount leaves it empty when there
     * is nothing to show, otherwise it holds a digit or the capped "9+".
     */
    private static String unreadMessageCount = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mLoggedIn starts false, so a user who is already logged in triggers one
        // onLoginStateChanged(true) here, while a logged-out user produces no callback because
        // nothing changed.
        updateLoginState(Base.getAccountManager().isLoggedIn());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The instance listens on the bus only while resumed, so events sent while it is paused
        // are missed; the next line re-reads login status to catch changes made on other screens.
        Base.subscribe(this);
        updateLoginState(Base.getAccountManager().isLoggedIn());

        // The auto-sleep setting is applied on every resume, so a change made in settings takes
        // effect on return.
        if (!Base.getSettingsManager().shouldAutoSleep()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onPause() {
        // Unsubscribing before super.onPause pairs with the subscribe in onResume and stops a
        // paused screen from reacting to bus events.
        Base.unsubscribe(this);
        super.onPause();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Maps layout tag names to the app's own widgets during inflation, and any unmatched name
        // falls through to the framework; IcsLinearLayout decides for itself which names it
        // replaces.
        if (IcsLinearLayout.createViewOverride(name)) {
            return new IcsLinearLayout(context, attrs);
        }
        else if ("IcsSpinner".equals(name)) {
            return new IcsSpinner(context, attrs);
        }
        else if ("FakeDialogPhoneWindow".equals(name)) {
            return new FakeDialogPhoneWindow(context, attrs);
        }
        else if ("IcsDatePicker".equals(name)) {
            // The date-picker and number-picker names all produce an IcsNumberPicker built from
            // the context alone, so attributes written on those tags in XML are not passed to it.
            return new IcsNumberPicker(context);
        }
        else if ("DatePicker".equals(name)) {
            return new IcsNumberPicker(context);
        }
        else if ("EditTextX".equals(name)) {
            return new EditTextX(context, attrs);
        }
        else if ("NumberPicker".equals(name)) {
            return new IcsNumberPicker(context);
        }
        else if ("IcsNumberPicker".equals(name)) {
            return new IcsNumberPicker(context);
        }
        else if ("LinksView".equals(name)) {
            return new LinksView(context, attrs);
        }
        else if ("TwoItemView".equals(name)) {
            return new TwoItemView(context, attrs);
        }
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 2 is the symbol search started from the action menu
        if (requestCode == Constants.CODE_SEARCH && resultCode == RESULT_OK) {
            // Expects a successful search to return a non-null data intent whose extraResult extra
            // is a lookup result; that result's symbol opens the security detail screen.
            MarkitLookupDO.ResultDO result = (MarkitLookupDO.ResultDO) data.getSerializableExtra("extraResult");
            startActivity(SecurityDetailActivity.Companion.createIntent(this, result.getSymbol()));
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
    }

    private boolean mLoggedIn = false;

    @Subscribe
    public void onLogin(final LoginEvent event) {
        // A failed login leaves mLoggedIn unchanged and only refreshes the menu, so items disabled
        // while logging in are re-evaluated.
        if (event.isError()) {
            supportInvalidateOptionsMenu();
        }
        else {
            updateLoginState(true);
        }
    }

    @Subscribe
    public void onLoggingIn(final LoggingInEvent event) {
        // Refreshes the menu so onPrepareActionMenu can disable the login and logout items while
        // the account manager reports a login in progress.
        supportInvalidateOptionsMenu();
    }

    @Subscribe
    public void onLogout(final LogoutEvent event) {
        updateLoginState(false);
    }

    private void updateLoginState(final boolean loggedIn) {
        // Acts only on a real change, so repeated events are no-ops once the state matches; for
        // example, a LoginEvent that arrives after onResume has already read true does nothing.
        boolean wasLoggedIn = mLoggedIn;
        if (wasLoggedIn != loggedIn) {
            mLoggedIn = loggedIn;
            supportInvalidateOptionsMenu();
            onLoginStateChanged(loggedIn);
        }
    }

    /**
     * Hook for subclasses, called once per login-state change after the menu is invalidated; the
     * base version does nothing.
     */
    public void onLoginStateChanged(final boolean loggedIn) {

    }

    /**
     * Built with this activity at construction time and consulted before the switch in
     * onActionItemSelected.
     */
    private final MenuHelper mMenuHelper = new MenuHelper(this);

    /**
     * Recomputes every menu flag from mLoggedIn, the entitlements manager and the two static
     * badges each time the menu is invalidated; the null-checking helpers skip any item missing
     * from a screen's menu.
     */
    public boolean onPrepareActionMenu(Menu menu) {
        setMenuItemEnabled(menu, R.id.action_login_top, !Base.getAccountManager().isLoggingIn());
        setMenuItemEnabled(menu, R.id.action_login, !Base.getAccountManager().isLoggingIn());
        setMenuItemEnabled(menu, R.id.action_logout, !Base.getAccountManager().isLoggingIn());

        // Login items show only when logged out, and logout, new-user and profile only when logged
        // in; trade and alerts also need their entitlement, while transfer, deposit and account
        // opening depend on entitlements alone.
        setMenuItemVisibility(menu, R.id.action_login_top, !mLoggedIn);
        setMenuItemVisibility(menu, R.id.action_trade_top, mLoggedIn && Base.getEntitlementsManager().canTrade());
        setMenuItemVisibility(menu, R.id.action_login, !mLoggedIn);
        setMenuItemVisibility(menu, R.id.action_logout, mLoggedIn);
        setMenuItemVisibility(menu, R.id.action_login_new_user, mLoggedIn);
        setMenuItemVisibility(menu, R.id.action_transfer_funds, Base.getEntitlementsManager().canTransferFunds());
        setMenuItemVisibility(menu, R.id.action_deposit_check, Base.getEntitlementsManager().canDepositChecks());
        setMenuItemVisibility(menu, R.id.action_open_account, Base.getEntitlementsManager().canCreateNewAccount());
        setMenuItemVisibility(menu, R.id.action_my_profile, mLoggedIn);
        setMenuItemVisibility(menu, R.id.action_alert_top, mLoggedIn && Base.getEntitlementsManager().canUsePriceAlerts());

        if (Base.getEntitlementsManager().canUsePriceAlerts()) {
            setMenuIcon(menu, R.id.action_alert_top, getAlertStatus() ? R.drawable.ic_alert_badge : R.drawable.ic_alert_grey);
        }

        setMenuItemVisibility(menu, R.id.action_message_center, mLoggedIn && Base.getEntitlementsManager().canUseMessageCenter());
        setMenuItemVisibility(menu, R.id.action_education_videos, true);

        // Badge example: 3 unread messages give "3", so the overflow icon gets the badge and the
        // label is formatted with the count; an empty count keeps the plain icon and label.
        if (mLoggedIn && Base.getEntitlementsManager().canUseMessageCenter()) {
            String messageCount = getUnreadMessageCount();
            setMenuIcon(menu, R.id.action_more, messageCount.isEmpty() ? R.drawable.ic_action_more : R.drawable.ic_action_more_badge);
            setMenuLabel(menu, R.id.action_message_center, messageCount.isEmpty() ? getString(R.string.message_center) : getString(R.string.action_message_center_count, messageCount));
        }

        // Hidden on every preparation, whatever the login state or entitlements.
        setMenuItemVisibility(menu, R.id.action_ux_qa, false);

        return super.onPrepareActionMenu(menu);
    }

    /**
     * These four helpers look up the item by ID and do nothing when the current menu lacks it, so
     * one set of rules serves screens with different menus.
     */
    protected void setMenuItemVisibility(Menu menu, int itemId, boolean isVisible) {
        MenuItem item = menu.findItem(itemId);
        if (item != null) item.setVisible(isVisible);
    }

    protected void setMenuItemEnabled(Menu menu, int itemId, boolean isEnabled) {
        MenuItem item = menu.findItem(itemId);
        if (item != null) item.setEnabled(isEnabled);
    }

    protected void setMenuIcon(Menu menu, int itemId, int icon) {
        MenuItem item = menu.findItem(itemId);
        if (item != null) item.setIcon(icon);
    }

    protected void setMenuLabel(Menu menu, int itemId, String label) {
        MenuItem item = menu.findItem(itemId);
        if (item != null) item.setTitle(label);
    }

    @Override
    public boolean onActionItemSelected(MenuItem item) {
        // MenuHelper gets the first chance at every selection; if it reports the item as handled,
        // the switch below is skipped.
        if (mMenuHelper.onActionItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case R.id.action_search: {
                // Started for a result so that onActivityResult can open the detail screen for the
                // chosen symbol.
                startActivityForResult(SearchActivity.createIntent(this), Constants.CODE_SEARCH);
                return true;
            }
            case R.id.action_login_top:
            case R.id.action_login: {
                // Login is requested only when not already logged in, so a stale menu item cannot
                // start a second login.
                if (!Base.getAccountManager().isLoggedIn()) {
                    Base.getAccountManager().login("", "", "", "");
                }
                return true;
            }
            case R.id.action_transfer_funds: {
                Tracker.track(new Tag(4, "android:phone:menu:transfer_funds"));
                startActivity(TransferActivity.createIntent(this));
                return true;
            }
            case R.id.action_deposit_check: {
                Tracker.track(new Tag(4, "android:phone:menu:deposit_check"));
                startActivity(DepositCheckActivity.Companion.createIntent(this));
                return true;
            }
            case R.id.action_logout: {
                // Logout confirmation whose buttons are routed back by the TAG_LOGOUT tag:
                // positive logs out, negative switches to the new-user dialog and the third button
                // does nothing here. It is not cancelable, so the user must pick a button.
                MaterialAlertDialogFragment alertDialogFragment = MaterialAlertDialogFragment.Companion.newInstance("", getString(R.string.logout_message), getString(R.string.dialog_logout), getString(R.string.action_login_new_user), getString(R.string.dialog_cancel),this);
                alertDialogFragment.setCancelable(false);
                alertDialogFragment.show(getSupportFragmentManager(), TAG_LOGOUT);
                Tracker.track(new Tag(4, "android:phone:menu:log_out"));
                return true;
            }
            case R.id.action_login_new_user: {
                showLoginNewUserDialog();
                Tracker.track(new ViewState("android:phone:menu:login with a different user id", VendorType.ALL));
                return true;
            }
            case R.id.action_back: {
                onBackPressed();
                return true;
            }
            case R.id.action_settings: {
                Tracker.track(new Tag(4, "android:phone:menu:settings"));
                startActivity(SettingsActivity.Companion.createIntent(this));
                return true;
            }
            case R.id.action_about: {
                Tracker.track(new Tag(4, "android:phone:menu:about_this_app"));
                startActivity(InfoActivity.createIntent(this, "about"));
                return true;
            }
            case R.id.action_contact: {
                Tracker.track(new Tag(4, "android:phone:menu:contact_us"));
                Tracker.track(new ViewState("android:phone:more:contact_us", VendorType.LOCALYTICS));
                startActivity(new Intent(this, ContactUsActivity.class));
                return true;
            }
            case R.id.action_education_videos: {
                Tracker.track(new Tag(4, "android:phone:menu:education"));
                startActivity(new Intent(this, EducationVideoActivity.class));
                return true;
            }
            case R.id.action_trade_top: {
            Tracker.track(new Tag(4, "android:phone:trade"));
            startActivity(TradeActivity.createIntent(this, null));
            return true;
            }
            case R.id.action_feedback: {
                Tracker.track(new Tag(4, "android:phone:menu:send_feedback"));
                startActivity(FeedbackActivity.createIntent(this));
                return true;
            }
            case R.id.action_open_account: {
                Tracker.track(new Tag(4, "android:phone:menu:open_new_account"));
                Tracker.track(new ViewState("android:phone:open_new_account", VendorType.ALL));
                Tracker.track(new Action("TUNE:android:phone:account open", VendorType.CLICKSTREAM));
                startActivity(NewAccountWebviewActivity.Companion.newIntent(this));
                return true;
            }
            case R.id.action_my_profile: {
                Tracker.track(new Tag(4, "android:phone:menu:my_profile"));
                startActivity(MyProfileActivity.Companion.createIntent(this));
                return true;
            }
            case R.id.action_alert_top: {
                // Clears the shared badge flag before opening alerts; this also invalidates the
                // menu so the grey icon comes back.
                setAlertStatus(false);
                startActivity(AlertActivity.newViewIntent(this));
                Tracker.track(new Action("android:phone:menu:header:alerts", VendorType.ANALYTICS));
                return true;
            }
            case R.id.action_message_center_top:
            case R.id.action_message_center: {
                startActivity(TDAXWebviewActivity.Companion.newIntent(this, "messageCenter"));
                Tracker.track(new Tag(4, "android:phone:menu:message_center"));
                return true;
            }
            case R.id.action_ux_qa: {
                startActivity(TextStylesActivity.newViewIntent(this));
                return true;
            }
        }
        return super.onActionItemSelected(item);
    }

    @Override
    public void onDialogPositiveButtonClicked(String tag) {
        // Dialog callbacks are told apart only by the fragment tag given when the dialog was
        // shown; an unknown tag matches no case and nothing happens.
        switch (tag) {
            case TAG_LOGIN_NEW_USER:
                Base.getAccountManager().loginNewUser();
                Tracker.track(new ViewState("android:phone:reset settings warning:continue", VendorType.ALL));
                break;
            case TAG_LOGOUT:
                Base.getAccountManager().logout();
                break;
        }
    }

    private void showLoginNewUserDialog() {
        // Two-button confirmation with no third label; only the positive button resets to a new
        // user, and the negative one just records the choice.
        MaterialAlertDialogFragment alertDialogFragment = MaterialAlertDialogFragment.Companion.newInstance(getString(R.string.login_new_user_dialog_title), getString(R.string.login_new_user_message), getString(R.string.dialog_yes_continue), getString(R.string.dialog_no),null,this);
        alertDialogFragment.setCancelable(false);
        alertDialogFragment.show(getSupportFragmentManager(), TAG_LOGIN_NEW_USER);
    }


    @Override
    public void onDialogNegativeButtonClicked(String tag) {
        switch (tag) {
            case TAG_LOGIN_NEW_USER:
                Tracker.track(new ViewState("android:phone:reset settings warning:no", VendorType.ALL));
                break;
            case TAG_LOGOUT:
                showLoginNewUserDialog();
                Tracker.track(new ViewState("android:phone:logout:login with a different user id", VendorType.ALL));
                break;
        }
    }

    @Override
    public void onDialogNeutralButtonClicked(String tag) { }

    @Override
    public void onDialogDismissed(String tag) { }

    public boolean getAlertStatus() {
        return hasActiveAlert;
    }

    public void setAlertStatus(boolean isActive) {
        // Writing the static flag affects every instance, but only this activity's menu is
        // invalidated here; other screens pick up the value the next time their menu is prepared.
        hasActiveAlert = isActive;
        invalidateOptionsMenu();
    }

    @Subscribe
    public void onMessageCountUpdate(MessageCountUpdateEvent event) {
        // Recomputes the badge text whenever a count change is posted while this screen is
        // subscribed.
        updateMessageCount();
    }

    public String getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void updateMessageCount() {
        // Reset first, so a missing messaging manager, a logged-out user or zero unread messages
        // all leave an empty string and no badge.
        unreadMessageCount = "";
        MessagingCenterManager messagingManager = Base.getMessagingManager();
        if (messagingManager != null && Base.getAccountManager().isLoggedIn()) {
            int count = messagingManager.getTotalUnreadCount();
            if (count > 0) {
                // Caps the text at two characters: 7 unread gives "7", while 10 or 42 give "9+".
                unreadMessageCount = (count < 10) ? String.valueOf(count) : "9+";
            }
        }
        invalidateOptionsMenu();
    }

    /**
     * Fixed analytics tag for the alert center, returned unchanged by every instance.
     */
    public String getOmnitureAlertCenterTag() {
        return "android:phone:menu:alert_center";
    }

}
