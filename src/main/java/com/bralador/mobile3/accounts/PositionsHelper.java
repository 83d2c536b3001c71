/*
 * Builds the long-press dialog for an account position and carries out the menu item the user
 * picks. createContextDialog writes a styled summary and picks a menu resource from the asset
 * type, quote type and entitlements, and handleContextMenu then acts on the chosen item. That item
 * can open security details or an alert, start a mutual fund trade, or start an ordinary trade.
 * When an option is being closed, findMatches looks for other option legs and returns a
 * MenuResult. The caller can then show createOtherOptionsDialog, whose OtherLegsAdapter edits
 * MenuResult.selectedPositions in place, and finish with startTrade. setGainTextView separately
 * formats and colours a gain and gain-percent pair of text views.
 */
package com.bralador.mobile3.accounts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.common.collect.Lists;
import com.bralador.mobile.Base;
import com.bralador.mobile.model.ApismPositions;
import com.bralador.mobile.model.ApismPositions.ApismPosition;
import com.bralador.mobile.model.Symbol;
import com.bralador.mobile.model.TradeRequest;
import com.bralador.mobile.remoteConfig.MyFirebaseRemoteConfig;
import com.bralador.mobile.tdacommon.UiUtils;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile.tdacommon.analytics.events.Tag;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile.util.Format;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.AlertActivity;
import com.bralador.mobile3.activities.SecurityDetailActivity;
import com.bralador.mobile3.activities.TradeActivity;
import com.bralador.mobile3.dialog.ListDialogFragment;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.presenter.MutualFundTradeRequestUtil;
import com.bralador.mobile3.util.ColorUtils;
import com.bralador.mobile3.util.ToastHelper;
import com.bralador.mobile3.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PositionsHelper {

    /**
     * Fragment-manager tags for the dialogs built here; showCostBasisInfoDialog shows its dialog
     * under TAG_COST_BASIS.
     */
    public static final String TAG_CONTEXT = "tagContext";
    public static final String TAG_COST_BASIS = "tagCostBasis";
    public static final String TAG_OPTIONS = "tagOptions";

    /**
     * Analytics suffixes for mutual fund trades, joined to ANALYTICS_PREFIX or
     * ANALYTICS_DASHBOARD_PREFIX in handleContextMenu; for example, a custom-view add from the
     * dashboard yields "android:phone:dashboard:custom:positions:mutual_fund_add".
     */
    private static final String ADD_CUSTOM_VIEW_TAG = "custom:positions:mutual_fund_add";
    private static final String ADD_STANDARD_VIEW_TAG = "standard:positions:mutual_fund_add";

    private static final String CLOSE_CUSTOM_VIEW_TAG = "custom:positions:mutual_fund_close";
    private static final String CLOSE_STANDARD_VIEW_TAG = "standard:positions:mutual_fund_close";

    private static final String REDUCE_CUSTOM_VIEW_TAG = "custom:positions:mutual_fund_reduce";
    private static final String REDUCE_STANDARD_VIEW_TAG = "standard:positions:mutual_fund_reduce";

    private static final String ANALYTICS_DASHBOARD_PREFIX = "android:phone:dashboard:";

    /**
     * Shows a dialog saying the cost basis information is unavailable, closable by tapping outside
     * it, then records a view-state event for every vendor type.
     */
    public static void showCostBasisInfoDialog(Fragment fragment) {
        MessageDialogFragment dialog = MessageDialogFragment
                .newInstance(R.string.info_unavailable_title, R.string.info_unavailable_body);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setButtonDismiss(2, R.string.dialog_done, true);
        // Makes the passed fragment the dialog's target, so the dialog can report back to it.
        dialog.setTargetFragment(fragment, 0);
        dialog.show(fragment.getFragmentManager(), TAG_COST_BASIS);
        Tracker.track(new ViewState(ANALYTICS_PREFIX + "accounts:positions:cost basis info unavailable", VendorType.ALL));
    }

    /**
     * This constant is used in showCostBasisInfoDialog above its declaration; the order is
     * harmless because a static final String set from a literal is a compile-time constant.
     */
    public static final String ANALYTICS_PREFIX =  "android:phone:";

    /**
     * Acts on the chosen menu item and returns a MenuResult only for an option close that has
     * matching legs; in every other case it returns null after starting an activity, showing a
     * toast or starting the trade itself. customView and standardView are separate flags, so if
     * both are true both sets of mutual fund events are sent, and if neither is true none are
     * sent.
     */
    public static MenuResult handleContextMenu(Context context, ApismPosition position, long menuId, boolean customView, boolean standardView,
                                               boolean isDashboard) {
        String symbol = position.getSymbol();
        int assetType = position.getIntAssetType();
        boolean isMutualFund = assetType == (int) 'F'; // (int) F is the asset type of a mutual fund

        // action stays null when menuId matches no case, which leads to the invalid-choice toast
        // further down.
        TradeRequest.PositionAction action = null;

        // The long id is narrowed to int so it can be compared with the int R.id constants.
        switch ((int) menuId) {
            // Opening the summary never involves a trade, so the method returns straight after the
            // activity starts.
            case R.id.position_summary: {
                Tracker.track(new Tag(4, "android:phone:accounts:positions:view_summary"));
                Intent intent = SecurityDetailActivity.Companion.createIntent(context, symbol);
                context.startActivity(intent);
                return null;
            }
            case R.id.position_add: {
                action = TradeRequest.PositionAction.Add;
                // Mutual funds never reach the generic trade code below: the method either opens
                // the mutual fund trade screen or, when the remote-config flag is off, shows a
                // toast, and then returns null, so no leg matching takes place.
                if (isMutualFund) {
                    if (MyFirebaseRemoteConfig.Companion.showMutualFund()) {
                        if (customView) {
                            Tracker.track(new Tag(4, (isDashboard ? ANALYTICS_DASHBOARD_PREFIX : ANALYTICS_PREFIX) + ADD_CUSTOM_VIEW_TAG));
                            Tracker.track(new Action((isDashboard ? ANALYTICS_DASHBOARD_PREFIX : ANALYTICS_PREFIX) + ADD_CUSTOM_VIEW_TAG, VendorType.ANALYTICS));
                            Tracker.track(new ViewState((isDashboard ? ANALYTICS_DASHBOARD_PREFIX : ANALYTICS_PREFIX) + ADD_CUSTOM_VIEW_TAG, VendorType.LOCALYTICS));
                        }
                        if (standardView) {
                            Tracker.track(new Tag(4, (isDashboard ? ANALYTICS_DASHBOARD_PREFIX : ANALYTICS_PREFIX) + ADD_STANDARD_VIEW_TAG));
                            Tracker.track(new Action((isDashboard ? ANALYTICS_DASHBOARD_PREFIX : ANALYTICS_PREFIX) + ADD_STANDARD_VIEW_TAG, VendorType.ANALYTICS));
                            Tracker.track(new ViewState((isDashboard ? ANALYTICS_DASHBOARD_PREFIX : ANALYTICS_PREFIX) + ADD_STANDARD_VIEW_TAG, VendorType.LOCALYTICS));
                        }
                        // Hands the position's account to MutualFundTradeRequestUtil before the
                        // buy request is built and the trade screen is started.
                        MutualFundTradeRequestUtil.updateCurrentAccount(position.getAccount());
                        context.startActivity(TradeActivity.createMutualFundTradeIntent(context, MutualFundTradeRequestUtil.createBuyTradeRequest(position.getSymbol())));
                    } else {
                        ToastHelper.showToastLong(context, R.string.mutual_funds_trading_unavailable);
                    }
                    return null;
                } else {
                    Tracker.track(new Tag(4, "android:phone:accounts:positions:add_to_position"));
                }
                break;
            }
            // Follows the add case, but uses the REDUCE analytics tags and a sell-reduced mutual
            // fund request.
            case R.id.position_reduce: {
                action = TradeRequest.PositionAction.Reduce;
                if (isMutualFund) {
                    if (MyFirebaseRemoteConfig.Companion.showMutualFund()) {
                        if (customView) {
                            Tracker.track(new Tag(4, (isDashboard ? ANALYTICS_DASHBOARD_PREFIX : ANALYTICS_PREFIX) + REDUCE_CUSTOM_VIEW_TAG));
                            Tracker.track(new Action((isDashboard ? ANALYTICS_DASHBOARD_PREFIX : ANALYTICS_PREFIX) + REDUCE_CUSTOM_VIEW_TAG, VendorType.ANALYTICS));
                            Tracker.track(new ViewState((isDashboard ? ANALYTICS_DASHBOARD_PREFIX : ANALYTICS_PREFIX) + REDUCE_CUSTOM_VIEW_TAG, VendorType.LOCALYTICS));
                        }
                        if (standardView) {
                            Tracker.track(new Tag(4, (isDashboard ? ANALYTICS_DASHBOARD_PREFIX : ANALYTICS_PREFIX) + REDUCE_STANDARD_VIEW_TAG));
                            Tracker.track(new Action((isDashboard ? ANALYTICS_DASHBOARD_PREFIX : ANALYTICS_PREFIX) + REDUCE_STANDARD_VIEW_TAG, VendorType.ANALYTICS));
                            Tracker.track(new ViewState((isDashboard ? ANALYTICS_DASHBOARD_PREFIX : ANALYTICS_PREFIX) + REDUCE_STANDARD_VIEW_TAG, VendorType.LOCALYTICS));
                        }
                        MutualFundTradeRequestUtil.updateCurrentAccount(position.getAccount());
                        context.startActivity(TradeActivity.createMutualFundTradeIntent(context, MutualFundTradeRequestUtil.createSellReducedTradeRequest(position.getSymbol())));
                    } else {
                        ToastHelper.showToastLong(context, R.string.mutual_funds_trading_unavailable);
                    }
                    return null;
                } else {
                    Tracker.track(new Tag(4, "android:phone:accounts:positions:reduce_position"));
                }
                break;
            }
            // Follows the add case, but uses the CLOSE analytics tags and a sell-closed mutual
            // fund request.
            case R.id.position_close: {
                action = TradeRequest.PositionAction.Close;
                if (isMutualFund) {
                    if (MyFirebaseRemoteConfig.Companion.showMutualFund()) {
                        if (customView) {
                            Tracker.track(new Tag(4, (isDashboard ? ANALYTICS_DASHBOARD_PREFIX : ANALYTICS_PREFIX) + CLOSE_CUSTOM_VIEW_TAG));
                            Tracker.track(new Action((isDashboard ? ANALYTICS_DASHBOARD_PREFIX : ANALYTICS_PREFIX) + CLOSE_CUSTOM_VIEW_TAG, VendorType.ANALYTICS));
                            Tracker.track(new ViewState((isDashboard ? ANALYTICS_DASHBOARD_PREFIX : ANALYTICS_PREFIX) + CLOSE_CUSTOM_VIEW_TAG, VendorType.LOCALYTICS));
                        }
                        if (standardView) {
                            Tracker.track(new Tag(4, (isDashboard ? ANALYTICS_DASHBOARD_PREFIX : ANALYTICS_PREFIX) + CLOSE_STANDARD_VIEW_TAG));
                            Tracker.track(new Action((isDashboard ? ANALYTICS_DASHBOARD_PREFIX : ANALYTICS_PREFIX) + CLOSE_STANDARD_VIEW_TAG, VendorType.ANALYTICS));
                            Tracker.track(new ViewState((isDashboard ? ANALYTICS_DASHBOARD_PREFIX : ANALYTICS_PREFIX) + CLOSE_STANDARD_VIEW_TAG, VendorType.LOCALYTICS));
                        }
                        MutualFundTradeRequestUtil.updateCurrentAccount(position.getAccount());
                        context.startActivity(TradeActivity.createMutualFundTradeIntent(context, MutualFundTradeRequestUtil.createSellClosedTradeRequest(position.getSymbol())));
                    } else {
                        ToastHelper.showToastLong(context, R.string.mutual_funds_trading_unavailable);
                    }
                    return null;
                } else {
                    Tracker.track(new Tag(4, "android:phone:accounts:positions:close_position"));
                }
                break;
            }
            case R.id.position_create_alert: {
                Tracker.track(new Tag(4, "android:phone:accounts:positions:create_alert"));
                // The asset type is passed along with the symbol when the alert is created.
                Intent intent = AlertActivity.newCreateIntent(context, symbol, assetType);
                context.startActivity(intent);
                return null;
            }
        }

        // Reached by add, reduce and close on positions that are not mutual funds, and by any menu
        // id that no case handles.
        if (action == null) {
            ToastHelper.showToastShort(context, R.string.positions_invalid_choice_error);
        } else {
            // An option close that has partner legs is handed back to the caller as a MenuResult,
            // and no trade is started here.
            MenuResult menuResult = getMatchingPositions(position, action);
            if (menuResult != null) {
                return menuResult;
            }

            Intent intent = TradeActivity.createIntent(context, new TradeRequest(position, action));
            context.startActivity(intent);
        }
        return null;
    }

    /**
     * Loads the option positions of the account currently selected in Base's account manager, not
     * necessarily the account the position belongs to, and searches them for legs.
     */
    public static MenuResult getMatchingPositions(ApismPosition position, TradeRequest.PositionAction action) {
        List<ApismPosition> optionPositions = new ApismPositions(Base.getAccountManager().getSelectedAccount().getId()).getOptionPositions();
        return findMatches(optionPositions, position, action);
    }

    /**
     * Only an option position with the Close action can match. A candidate must share the
     * underlying symbol, must not be equal to the position, and must have the same absolute
     * quantity. For example, if the chosen position is -2 contracts on an underlying, a +2 leg on
     * that underlying matches and a +3 leg does not. Without matches, or for any other action, the
     * method returns null.
     */
    public static MenuResult findMatches(List<ApismPosition> optionPositions, ApismPosition position,
                                         TradeRequest.PositionAction action) {
        if (position.isOption() && action == TradeRequest.PositionAction.Close) {
            String underlyingSymbol = position.getUnderlyingSymbol();
            List<ApismPosition> legs = Lists.newArrayList();
            for (ApismPosition option : optionPositions) {
                // The position's underlying symbol is the receiver of equals, so a null underlying
                // on the chosen position throws a NullPointerException.
                if (underlyingSymbol.equals(option.getUnderlyingSymbol())
                        && !option.equals(position)
                        && Math.abs(option.getQuantity()) == Math.abs(position.getQuantity())) {
                    legs.add(option);
                }
            }
            if (legs.size() > 0) {
                return new MenuResult(action, position, legs);
            }
        }
        return null;
    }

    /**
     * Holds the pending multi-leg close. selectedPositions starts with only the tapped position;
     * OtherLegsAdapter adds and removes entries as checkboxes change, and startTrade reads the
     * list. The field is final, but the list it points to is changed in place.
     */
    public static class MenuResult {
        public final TradeRequest.PositionAction action;
        public final ApismPosition selectedPosition;
        public final List<ApismPosition> matchingPositions;
        public final List<ApismPosition> selectedPositions;

        MenuResult(TradeRequest.PositionAction action, ApismPosition selectedPosition, List<ApismPosition> matchingPositions) {
            this.action = action;
            this.selectedPosition = selectedPosition;
            this.matchingPositions = matchingPositions;
            this.selectedPositions = new ArrayList<>();
            this.selectedPositions.add(selectedPosition);
        }
    }

    /**
     * Builds the close-options dialog: the orientation is locked, a title and message string are
     * set, a cancel button and a continue button are added, and the custom view lists the tapped
     * leg and the matching legs as checkboxes.
     */
    public static MessageDialogFragment createOtherOptionsDialog(Context context, ApismPosition position, MenuResult menuResult) {
        SpannableStringBuilder message = new SpannableStringBuilder(context.getString(R.string.trade_other_options));
        int startIndex = message.length();
        message.append(formatPosition(position));
        message.setSpan(new StyleSpan(Typeface.BOLD), startIndex, message.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        MessageDialogFragment dialog = new MessageDialogFragment();
        dialog.setOrientationLock(true);
        dialog.setTitle(R.string.close_options_title);
        dialog.setMessage(R.string.close_options_message);
        dialog.setCustomView(createOtherOptionsView(context, position, menuResult));
        dialog.setButton(1, R.string.dialog_cancel);
        dialog.setButton(0, R.string.dialog_continue);
        return dialog;
    }

    /**
     * Allows at most two selected legs. One adapter serves as the row source and as the
     * checked-change listener for every checkbox, including the tapped-leg checkbox that sits
     * outside the list.
     */
    private static View createOtherOptionsView(Context context, ApismPosition position, MenuResult menuResult) {
        OtherLegsAdapter adapter = new OtherLegsAdapter(menuResult, 2);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_close_options, null, false);

        CheckBox selectedLeg = (CheckBox) view.findViewById(R.id.selected_leg);
        selectedLeg.setText(formatPosition(position));
        selectedLeg.setTextAppearance(context, R.style.Subtitle2Text_Positive);
        selectedLeg.setOnCheckedChangeListener(adapter);
        // Tag -1 tells onCheckedChanged that this checkbox stands for menuResult.selectedPosition;
        // list rows use tags of 0 and up.
        selectedLeg.setTag(-1);
        UiUtils.fixCheckBox(selectedLeg);
        // Gives the adapter this checkbox, so the adapter can set its checked state again after
        // every change.
        adapter.setSelectedLeg(selectedLeg);

        ListView otherLegs = (ListView) view.findViewById(R.id.other_legs);
        otherLegs.setAdapter(adapter);
        return view;
    }

    /**
     * With no selection nothing is started. One selected position gives a plain single-position
     * TradeRequest. With more than one, the first leg of each position's own TradeRequest is taken
     * and the legs are joined into one multi-leg request; for example, the tapped leg plus one
     * match gives a two-leg trade.
     */
    public static void startTrade(Context context, MenuResult menuResult) {
        if(menuResult.selectedPositions.isEmpty()) {
            return;
        }

        if(menuResult.selectedPositions.size() == 1) {
            Intent intent = TradeActivity.createIntent(context, new TradeRequest(menuResult.selectedPositions.get(0), menuResult.action));
            context.startActivity(intent);
        } else {
            ArrayList<TradeRequest.TradeLeg> legs = Lists.newArrayList();
            for (ApismPosition position : menuResult.selectedPositions) {
                legs.add(new TradeRequest(position, menuResult.action).getLegs().get(0));
            }
            Intent intent = TradeActivity.createIntent(context, new TradeRequest(legs));
            context.startActivity(intent);
        }
    }

    private static String formatPosition(ApismPosition position) {
        // Joins the formatted quantity and the quote's actual description with a space; the
        // position must have a quote or this throws.
        return Format.formatQuantity(position.getQuantity()) + " " + position.getQuote().getActualDescription();
    }

    /**
     * Builds the position's context dialog. The title is the account name and the message shows
     * quantity, price, market value and, when the entitlement allows, a gain line. The menu
     * resource is picked from the asset type, the quote type and the entitlements, and asset type
     * "B" gets no menu items.
     */
    public static ListDialogFragment createContextDialog(Context context, ApismPosition position, boolean isDayGain) {
        ListDialogFragment dlg = new ListDialogFragment();

        boolean isBond = "B".equals(position.getAssetType());
        boolean isOpra = "O".equals(position.getAssetType());
        Symbol symbol = Symbol.createSymbol(position.getSymbol());

        dlg.setTitle(position.getAccount().getDisplayName());
        dlg.setOrientationLock(true);

        // The plural form is chosen from the quantity cut to an int, while the text shows the full
        // formatted quantity; asset type "B" shows the CUSIP in place of the display ticker.
        String quantity = context.getResources().getQuantityString(isOpra ? R.plurals.positions_contracts : R.plurals.positions_shares,
                (int) position.getQuantity(), isBond ? position.getCusip() : symbol.getDisplayTicker(),
                Utils.formatQuantity(position.getQuantity()));

        Double gain;
        if(isDayGain) {
            gain = position.getDayGain();
        } else {
            gain = position.getGain();
        }

        // The gain values take the positive style above zero and the negative style below zero; a
        // zero or null gain takes the primary style.
        int style;
        if (gain != null && gain > 0) {
            style = R.style.Body2Text_Positive;
        } else if (gain != null && gain < 0) {
            style = R.style.Body2Text_Negative;
        } else {
            style = R.style.Body2Text_Primary;
        }

        // The price stays empty when there is no quote. Asset type "O" uses the bid for a long
        // quantity and the ask otherwise, so 3 contracts show the bid and -3 show the ask; every
        // other asset type uses the last price.
        String price = "";
        if (position.hasQuote()) {
            if ("O".equals(position.getAssetType())) {
                if (position.getQuantity() > 0) {
                    price = Format.formatNumberSelf(position.getQuote().getBid());
                } else {
                    price = Format.formatNumberSelf(position.getQuote().getAsk());
                }
            } else {
                price = Format.formatNumberSelf(position.getQuote().getLast());
            }
        }

        // Placeholders %1 to %7 are filled by position from the values array below. The third
        // line, %5 to %7, is added only when the "positions.gain" entitlement is present;
        // otherwise the last three values are passed but have no placeholder.
        String message = "%1 %2\n%3 %4";
        String marketValue = position.getMarketValue() == null ? "--" : Format.formatCurrency(position.getMarketValue());
        String gainString = "";
        String gainPctString = "--";
        String gainTitle = "";

        // isDayGain picks the day gain fields or the total gain fields, and the matching title; a
        // null value shows as "--".
        if(isDayGain) {
            if (position.getDayGain() == null) {
                gainString = "--";
            } else {
                gainString = Format.formatNumberSelf(position.getDayGain());
            }

            if (position.getDayGainPct() == null) {
                gainPctString = "--";
            } else {
                gainPctString = Format.formatPercentage(position.getDayGainPct());
            }

            gainTitle = context.getString(R.string.position_summary_day_gain);
        } else {
            if (position.getGain() == null) {
                gainString = "--";
            } else {
                gainString = Format.formatNumberSelf(position.getGain());
            }

            if (position.getGainPct() == null) {
                gainPctString = "--";
            } else {
                gainPctString = Format.formatPercentage(position.getGainPct());
            }

            gainTitle = context.getString(R.string.position_summary_gain);
        }

        // This check does not depend on isDayGain: it decides whether any gain line is shown at
        // all.
        boolean canUseDayGainPosition = Base.getEntitlementsManager().hasDataField("positions.gain");

        if (canUseDayGainPosition) {
            message += "\n%5 %6 %7";
        }

        // The styles line up with the values by index. Quantity and price use header styles, the
        // market value label and value and the gain title use the primary body style, and the gain
        // and percent use the sign-based style chosen above.
        CharSequence text = Utils.simpleFormatWithTextApperances(context, message,
                new String[]{quantity, "@ " + price, context.getString(R.string.position_summary_market_value), marketValue, gainTitle, gainString, gainPctString},
                new int[]{R.style.Header6Text_Regular_Primary, R.style.Header6Text_Primary, R.style.Body2Text_Primary, R.style.Body2Text_Primary,
                        R.style.Body2Text_Primary, style, style});
        dlg.setMessage(text);

        // Asset type "O" with trading rights gets the option menu. Quote type 'E' or 'T' with
        // trading rights gets the stock menu. Each of these has an alert variant when price alerts
        // are allowed. Quote type 'F' gets the stock menu when the remote-config flag is on,
        // without any check of trading rights. Everything else gets the no-trade menu.
        if (!isBond) {
            boolean canTrade = Base.getEntitlementsManager().canTrade();
            if (isOpra && canTrade) {
                if (Base.getEntitlementsManager().canUsePriceAlerts()) {
                    dlg.setItemsFromMenu(R.menu.context_positions_options_alert);
                } else {
                    dlg.setItemsFromMenu(R.menu.context_positions_option);
                }
            } else if (position.hasQuote() && (position.getQuote().getQuoteType() == 'E' || position.getQuote().getQuoteType() == 'T') && canTrade) {
                if (Base.getEntitlementsManager().canUsePriceAlerts()) {
                    dlg.setItemsFromMenu(R.menu.context_positions_stock_alert);
                } else {
                    dlg.setItemsFromMenu(R.menu.context_positions_stock);
                }
            } else if (position.hasQuote() && (position.getQuote().getQuoteType() == 'F')
                    && MyFirebaseRemoteConfig.Companion.showMutualFund()) {
                dlg.setItemsFromMenu(R.menu.context_positions_stock);
            } else {
                dlg.setItemsFromMenu(R.menu.context_positions_notrade);
            }
        }

        // Picking any item closes the dialog, and a cancel button is added as well.
        dlg.setOnClickDismiss(true);
        dlg.setButtonDismiss(1, R.string.dialog_cancel, true);

        return dlg;
    }


    /**
     * Both views are reset to the primary colour first, so a view that was coloured earlier does
     * not keep its old colour. indeterminate takes priority and shows "--*". A null gain or null
     * percent shows "--" in both views and stays uncoloured. Otherwise percentTop picks the gain
     * formatter, and both views take the colour chosen from the sign of gainPct.
     */
    public static void setGainTextView(Context context, TextView gainTextView, TextView percentTextView, Double gain, Double gainPct, boolean indeterminate, boolean percentTop) {
        gainTextView.setTextColor(context.getColor(R.color.textPrimary));
        percentTextView.setTextColor(context.getColor(R.color.textPrimary));

        if (indeterminate) {
            gainTextView.setText("--*");
            percentTextView.setText("--*");
        } else if (gain == null || gainPct == null) {
            gainTextView.setText("--");
            percentTextView.setText("--");
        } else {
            if (percentTop) {
                gainTextView.setText(Format.formatNumberSelf(gain));
            } else {
                gainTextView.setText(Format.formatNumber(gain));
            }

            percentTextView.setText(Utils.formatPercentage(gainPct));

            gainTextView.setTextColor(ContextCompat.getColor(context, ColorUtils.INSTANCE.getTextChangeColor(gainPct)));
            percentTextView.setTextColor(ContextCompat.getColor(context, ColorUtils.INSTANCE.getTextChangeColor(gainPct)));
        }
    }

    /**
     * Shows each matching leg as a checkbox row and listens to every checkbox. The list of
     * selected positions is capped at maxLegs entries by dropping the oldest entry.
     */
    private static class OtherLegsAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
        private MenuResult menuResult;
        private int maxLegs;
        private CheckBox selectedLeg;

        OtherLegsAdapter(MenuResult menuResult, int maxLegs) {
            this.menuResult = menuResult;
            this.maxLegs = maxLegs;
        }

        public void setSelectedLeg(CheckBox selectedLeg) {
            this.selectedLeg = selectedLeg;
        }

        @Override
        public int getCount() {
            return menuResult.matchingPositions.size();
        }

        @Override
        public ApismPosition getItem(int position) {
            return menuResult.matchingPositions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; only a newly created CheckBox needs the text style
            // and fixCheckBox.
            CheckBox checkBox = (CheckBox) convertView;
            if(checkBox == null) {
                checkBox = new CheckBox(parent.getContext());
                checkBox.setTextAppearance(parent.getContext(), R.style.Subtitle2Text_Positive);
                UiUtils.fixCheckBox(checkBox);
            }

            ApismPosition item = getItem(position);
            checkBox.setText(formatPosition(item));
            // The row index becomes the tag that onCheckedChanged uses to find the matching
            // position.
            checkBox.setTag(position);
            // The checked state is set through setChecked, so binding a row never fires the
            // listener or changes the selection.
            setChecked(checkBox, menuResult.selectedPositions.contains(item));

            return checkBox;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isSelected) {
            ApismPosition newPosition = menuResult.selectedPosition;
            // The tag is unboxed for the comparison, so every checkbox using this listener must
            // carry an Integer tag: -1 for the tapped leg, otherwise a row index.
            Integer tag = (Integer) buttonView.getTag();
            if(tag >= 0) {
                newPosition = menuResult.matchingPositions.get(tag);
            }
            if(isSelected) {
                menuResult.selectedPositions.add(newPosition);
                // With maxLegs 2 and [tapped, A] selected, checking B gives [tapped, A, B]; that
                // is more than 2, so index 0 is removed, leaving [A, B], and the tapped-leg
                // checkbox is then unchecked below.
                if(menuResult.selectedPositions.size() > maxLegs) {
                    menuResult.selectedPositions.remove(0);
                }
            } else {
                // Unchecking removes the first entry equal to the position.
                menuResult.selectedPositions.remove(newPosition);
            }
            // Updates the tapped-leg checkbox and redraws the rows so every checkbox matches
            // selectedPositions, including any entry just dropped by the cap.
            setChecked(selectedLeg, menuResult.selectedPositions.contains(menuResult.selectedPosition));
            notifyDataSetChanged();
        }

        /**
         * Removes the listener while the state is set, so a change made in code does not call
         * onCheckedChanged again or alter the selection.
         */
        private void setChecked(CheckBox checkBox, boolean checked) {
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(checked);
            checkBox.setOnCheckedChangeListener(this);
        }
    }
}
