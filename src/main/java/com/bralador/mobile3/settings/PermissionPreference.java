/*
 * Non-persisted preference whose text shows the permission, quote feed or streamer detail named by
 * its key. onLoginStateChanged reads the subscription status, the selected and primary accounts
 * and the session from Base. It picks the text for the key and keeps it in mValue, and onBindView
 * writes that text into the preference_value view. A styled attribute supplies the type that
 * getPreferenceType reports.
 */
package com.bralador.mobile3.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bralador.mobile.Base;
import com.bralador.mobile.SubscriptionManager;
import com.bralador.mobile.model.LoginSession;
import com.bralador.mobile3.R;
import com.bralador.mobile3.util.Utils;

import java.util.Date;

/**
 * Preference that shows an account permission, quote or streamer status as its value text.
 */
public class PermissionPreference extends Preference implements LoginStateListener, TypedPreference {
    private int mPreferenceType;

    private String mValue;

    public PermissionPreference(Context context) {
        this(context, null);
    }

    public PermissionPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.permissionPreferenceStyle);
    }

    public PermissionPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPersistent(false);
        // Until the first login-state change, the text is the permission-no string.
        mValue = getContext().getString(R.string.settings_permission_no);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreferenceType);
        // Defaults to -1 when the attribute is absent.
        mPreferenceType = a.getInt(0, -1);
        a.recycle();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        TextView summaryView = (TextView) view.findViewById(R.id.preference_value);
        // Layouts without a preference_value view are left as they are.
        if (summaryView != null) {
            summaryView.setText(mValue);
        }
    }

    /**
     * Refreshes the displayed value from the current account and streamer status.
     */
    @Override
    public void onLoginStateChanged(boolean loggedIn) {
        SubscriptionManager.Status subscriptionStatus = Base.getSubscriptionManager().getStatus();
        LoginSession.Account account = Base.getAccountManager().getSelectedAccount();
        LoginSession.Account primary = Base.getAccountManager().getPrimaryAccount();
        String key = getKey();

        // Every switch branch, default included, assigns enabled, as Java's definite assignment
        // requires before the yes/no choice below; isAccountSelected is the logged-in flag.
        boolean enabled, isAccountSelected = Base.getAccountManager().isLoggedIn();
        LoginSession session = Base.getAccountManager().getSession();
        String permission = null;
        if (account != null) {
            switch (key) {
                case "expressTrading":
                    enabled = account.hasExpressTrading();
                    break;
                case "optionDirectRouting":
                    enabled = account.hasOptionDirectRouting();
                    break;
                case "stockDirectRouting":
                    enabled = account.hasStockDirectRouting();
                    break;
                case "apex":
                    enabled = account.hasApex();
                    break;
                case "streamer":
                    // Unlike the other permission keys, this reads the primary account instead of
                    // the selected one.
                    enabled = primary.hasStreamer();
                    break;
                case "marginTrading":
                    enabled = account.hasMarginTrading();
                    break;
                case "stockTrading":
                    enabled = account.hasStockTrading();
                    break;
                case "options360":
                    enabled = account.hasOptions360();
                    break;
                case "optionTrading":
                    enabled = account.hasOptionTrading();
                    if (enabled) {
                        // When option trading is enabled, the trading level is shown upper-cased
                        // instead of yes.
                        permission = account.getOptionTrading().toUpperCase();
                    }
                    break;
                case "streamerServer":
                    // Status keys leave enabled false and set their text directly, so the yes/no
                    // fallback never applies to them.
                    enabled = false;
                    permission = subscriptionStatus.getStreamerServer() != null ?
                            subscriptionStatus.getStreamerServer() : "n/a";
                    break;
                case "streamerServerId":
                    enabled = false;
                    permission = subscriptionStatus.getStreamerServerId() != null ?
                            subscriptionStatus.getStreamerServerId() : "n/a";
                    break;
                case "streamerStatus":
                    enabled = false;
                    // Connection code 0 shows "Connecting...", 1 shows "Connected", and any other
                    // number shows "Not Connected".
                    permission = subscriptionStatus.getStreamerServerConnected() == 0 ?
                            "Connecting..." : subscriptionStatus.getStreamerServerConnected() == 1 ?
                            "Connected" : "Not Connected";
                    break;
                case "streamerConnected":
                    enabled = false;
                    // A connect time of 0 shows "n/a"; any other value is read as epoch
                    // milliseconds and formatted with Utils.dateFormatTimeStamp2.
                    permission = subscriptionStatus.getStreamerServerConnectTime() != 0 ? Utils.dateFormatTimeStamp2
                            .format(new Date(subscriptionStatus.getStreamerServerConnectTime())) : "n/a";
                    break;
                case "nasdaq":
                    enabled = false;
                    // Shows realtime only when logged in and the session reports realtime quotes
                    // for this exchange, otherwise delayed; the next three keys follow the same
                    // rule.
                    permission = getContext().getString(isAccountSelected && session.hasRealtimeNasdaqQuotes() ? R.string.realtime : R.string.delayed);
                    break;
                case "nyse":
                    enabled = false;
                    permission = getContext().getString(isAccountSelected && session.hasRealtimeNyseQuotes() ? R.string.realtime : R.string.delayed);
                    break;
                case "amex":
                    enabled = false;
                    permission = getContext().getString(isAccountSelected && session.hasRealtimeAmexQuotes() ? R.string.realtime : R.string.delayed);
                    break;
                case "opra":
                    enabled = false;
                    permission = getContext().getString(isAccountSelected && session.hasRealtimeOpraQuotes() ? R.string.realtime : R.string.delayed);
                    break;
                default:
                    enabled = false;
            }
            // Any key is enabled while an account is selected, even when its text is no; only the
            // lack of an account disables it.
            setEnabled(true);
        } else {
            enabled = false;
            // Without a selected account every key, status and quote keys included, shows the no
            // text.
            setEnabled(false);
        }
        if (permission == null) {
            permission = getContext().getString(enabled ?
                    R.string.settings_permission_yes : R.string.settings_permission_no);
        }
        String old = mValue;
        // The view refreshes only when the text changes, so repeated calls with the same state do
        // not trigger a rebind.
        if (old != null && permission != null && !old.equals(permission)) {
            mValue = permission;
            notifyChanged();
        }
    }

    @Override
    public int getPreferenceType() {
        return mPreferenceType;
    }
}
