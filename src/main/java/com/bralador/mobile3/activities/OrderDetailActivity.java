/*
 * Shows the order returned by OrderStatus.getCurrentInstance(). onCreate fills in the account,
 * timestamps, expiration, routing, special instructions, header and a styled summary of the order
 * and its nested related orders, and decides which of the place, reuse, cancel, edit and delete
 * buttons stay visible. Button clicks either start TradeActivity with a TradeRequest built from
 * the status, or open a confirmation dialog; the dialog callback then cancels or deletes the order
 * through the order manager. Between onResume and onPause the activity is registered for events
 * and requests level-1 quotes for the order's symbol, and each matching quote redraws the order
 * type line with its mark.
 */
package com.bralador.mobile3.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.events.QuoteUpdateEvent;
import com.bralador.mobile.model.OrderStatus;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.model.Symbol;
import com.bralador.mobile.model.Trade;
import com.bralador.mobile.model.TradeRequest;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile.tdacommon.analytics.events.Tag;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile.util.Format;
import com.bralador.mobile3.R;
import com.bralador.mobile3.accounts.OrdersFragment;
import com.bralador.mobile3.actionbar.ActionBar;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.util.Utils;
import com.bralador.mobile3.views.TwoItemView;

import java.util.List;

@SuppressWarnings("deprecation")
public class OrderDetailActivity extends BaseActivity implements
                View.OnClickListener, MessageDialogFragment.OnMessageDialogClick {
    /**
     * These fragment tags both show the dialogs and identify them again in
     * onClick(MessageDialogFragment, int).
     */
    private static final String FRAGMENT_CANCEL_ORDER = "cancel.open.order";
    private static final String FRAGMENT_DELETE_ORDER = "delete.saved.order";
    /**
     * Suffixes appended to ORDER_DETAILS_TAG_PREFIX to name the analytics events for a confirmed
     * cancel and for any other dialog outcome.
     */
    private static final String CANCEL_ORDER_TAG = "_cancel_order";
    private static final String BACK_CANCEL_ORDER_TAG = "_cancel_back";
    public static final String ORDER_DETAILS_TAG_PREFIX = "android:phone:orderdetails:mutual_fund";
    public static final String TAG = OrderDetailActivity.class.getSimpleName();

    /**
     * Set once in onCreate and read by every helper and callback, so they all assume onCreate got
     * past its null check.
     */
    private OrderStatus status;
    private ActionBar mActionBar;
    private TextView orderHeader;
    private TextView orderTypeDescription;
    /**
     * Latest quote for the order's symbol; it stays null until the first matching quote event, and
     * while null the order type line has no mark.
     */
    private Quote quote;

    public static Intent createIntent(Context context) {
        return new Intent(context, OrderDetailActivity.class);
    }

    @Override
    public void onLoginStateChanged(boolean loggedIn) {
        super.onLoginStateChanged(loggedIn);
        // Logging out closes the screen, so the order details are not shown without a session.
        if (!loggedIn) {
            finish();
        }
    }

    private TwoItemView getView(int id) {
        return findViewById(id);
    }

    /**
     * GONE rather than INVISIBLE, so hidden rows and buttons take no layout space.
     */
    private void hide(int id) {
        findViewById(id).setVisibility(View.GONE);
    }

    private Button findButton(int id) {
        return findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The checks run in order: entitlement, then the current status, then login. A logged-out
        // user returns without finishing or setting a layout, which leaves the view fields null;
        // onQuoteUpdate guards against this.
        if (!Base.getEntitlementsManager().canViewOrders()) {
            finish();
            return;
        }
        status = OrderStatus.getCurrentInstance();
        if (!Base.getAccountManager().isLoggedIn()) {
            return;
        }
        if (status == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_order_detail);
        setTitle(R.string.label_order);
        mActionBar = getAppActionBar();
        mActionBar.addDisplayFlags(1);
        orderHeader = findViewById(R.id.order_header);
        orderTypeDescription = findViewById(R.id.order_type_description);
        TextView desc = findViewById(R.id.order_detail);
        // The double negation reads as "cancelable, and an equity, option or mutual fund". Such an
        // order keeps the cancel button and loses reuse; any other order keeps reuse and loses
        // cancel, though reuse may be hidden again further down.
        if(status.isCancelable() && !(!status.getOrder().isEquity() && !status.getOrder().isOption() && !status.getOrder().isMutualFund())){
            hide(R.id.trade_reuse_button);
        }else{
            hide(R.id.trade_cancel_button);
        }
        // Editing is offered only for an editable order with at most one related order, and is
        // hidden again just below for a two-legged ratio spread.
        if (!status.isEditable() || status.getRelatedOrders().size() > 1) {
            hide(R.id.trade_edit_button);
        }
        if (isRatioSpread()) {
            hide(R.id.trade_edit_button);
        }
        getView(R.id.order_status_acct).setText2(Base.getAccountManager().getAccountById(status.getOrder().getAccountId()).getDisplayName());
        // Without trade entitlement every action button is hidden and none gets a listener. With
        // it, all five use this activity as listener and the order kind decides which of them
        // stay.
        if (Base.getEntitlementsManager().canTrade()) {
            findButton(R.id.trade_place_button).setOnClickListener(this);
            findButton(R.id.trade_reuse_button).setOnClickListener(this);
            findButton(R.id.trade_cancel_button).setOnClickListener(this);
            findButton(R.id.trade_edit_button).setOnClickListener(this);
            findButton(R.id.trade_delete_button).setOnClickListener(this);
            // A saved order shows no placed or filled time and no reuse button, and its place
            // button is hidden when it holds an expired option.
            if (status instanceof OrderStatus.SavedOrder) {
                hide(R.id.trade_reuse_button);
                hide(R.id.order_status_placed);
                hide(R.id.order_status_filled);
                if (status.hasExpiredOption()) {
                    hide(R.id.trade_place_button);
                }
            } else {
                // A non-saved order cannot be placed or deleted here. Reuse is also hidden when
                // the order has related orders or is an option or mutual fund, so it remains only
                // for a single order of another kind.
                hide(R.id.trade_place_button);
                hide(R.id.trade_delete_button);
                getView(R.id.order_status_placed).setText2(Utils.formatTimeStamp(
                                status.getOrderReceivedDateTime()));
                if (status.getRelatedOrders().size() > 0
                        || status.getOrder().isOption()
                        || status.getOrder().isMutualFund()) {
                    hide(R.id.trade_reuse_button);
                }
                if (status.isFilled()) {
                    getView(R.id.order_status_filled).setText2(Utils.formatTimeStamp(
                                    status.getFilledDateTime()));
                } else {
                    hide(R.id.order_status_filled);
                }
            }
        } else {
            hide(R.id.trade_place_button);
            hide(R.id.trade_reuse_button);
            hide(R.id.trade_cancel_button);
            hide(R.id.trade_edit_button);
            hide(R.id.trade_delete_button);
        }
        Trade.ExpirationType expType = status.getOrder().getExpirationType();
        getView(R.id.order_status_exp).setText2(getString(
                        expType.getDisplayValue()));
        // Only GTC and GTCExt orders can show an expiration date, and only when one is set; every
        // other type hides the row.
        switch (expType) {
        case GTC:
        case GTCExt:
            if (status.getOrder().getExpirationDate() == null) {
                hide(R.id.order_status_exp_date);
            } else {
                getView(R.id.order_status_exp_date).setText2(Utils.formatTimeStamp(
                                status.getOrder().getExpirationDate()));
            }
            break;
        default:
            hide(R.id.order_status_exp_date);
            break;
        }
        getView(R.id.order_status_routing).setText2(getString(
                        status.getOrder().getRequestedDestination().getRoutingMode().getDisplayValue()));
        getView(R.id.order_status_sp_inst).setText2(getString(
                        status.getOrder().getSpecialInstructions().getDisplayValue()));
        Trade.TradeOrderType type = status.getOrder().getOrderType();
        // The "ORDER #" header with the order number appears only for orders that are not saved.
        if (status instanceof OrderStatus.SavedOrder) {
            orderHeader.setVisibility(View.GONE);
        } else {
            orderHeader.setVisibility(View.VISIBLE);
            orderHeader.setText("ORDER #" + status.getOrderNumber());
        }
        orderTypeDescription.setText(getOrderTypeDescription());
        // The summary lines use the primary body style and the price terms use the secondary
        // caption style. Market orders have no price terms, so only the summary is shown for them.
        desc.setText(Utils.simpleFormatWithTextApperances(this, "%1%2",
                                                          new String[]{
                getSummary(),
                (type == Trade.TradeOrderType.Market) ? "" : "\n" + getOrderTypeSummary()
            },
                                                          new int[] {
                R.style.Body1Text_Primary,
                R.style.CaptionText_Secondary
            }));
    }

    /**
     * Requires an editable order with exactly one related order, neither leg of asset type "E",
     * and different quantities in the two legs, for example 2 contracts against 1. isTwoLegged is
     * checked first and && stops early, so get(0) in the later checks always has an element.
     */
    private boolean isRatioSpread() {
        return status.isEditable()
                        && isTwoLegged()
                        && !isCoveredStock()
                        && isRatioQuantity();
    }

    private boolean isTwoLegged() {
        return status.getRelatedOrders().size() == 1;
    }

    private boolean isRatioQuantity() {
        return status.getOrder().getQuantity() != status.getRelatedOrders().get(0).getOrder().getQuantity();
    }

    private boolean isCoveredStock() {
        return status.getOrder().getAssetType().equalsIgnoreCase("E")
                        || status.getRelatedOrders().get(0).getOrder().getAssetType().equalsIgnoreCase("E");
    }

    private CharSequence getOrderTypeDescription() {
        String mark = "";
        if (quote != null
                        && !status.isComplexOption()
                        && !status.isEnhancedOrder()
                        && !Double.isNaN(quote.getMark())
                        && quote.getMark() > 0
                        && (quote.getQuoteType() == 'E' || quote.getQuoteType() == 'O' || quote.getQuoteType() == 'I' || quote.getQuoteType() == 'T')) {
            mark = "(Mark " + Format.formatNumberSelf(quote.getMark()) + ")";
        }
        // This replaces the mark text, but the mark condition above already excludes complex
        // options, so the two branches never both apply.
        if (status.isComplexOption() && (Trade.TradeOrderType.Market != status.getOrder().getOrderType())) {
            mark = status.getExecutionPrice();
        }
        String strategyName = status.getStrategy();
        // A leading space separates the strategy name from the order type; a null or empty name
        // adds nothing.
        String strategy = Strings.isNullOrEmpty(strategyName) ? "" :  " "+ strategyName;
        return Utils.simpleFormatWithTextApperances(this, "%1 %2  %3",
                    new String[] {
                        getDisplayStatus(),
                        (status.getOrder() != null ? getString(status.getOrder().isMutualFund() ? R.string.mutual_funds : OrdersFragment.orderTypes.get(status.getOrder().getOrderType())) : "")
                                        + strategy,
                        mark
                    }, new int[] {
                           R.style.Body2Text_Link,
                           R.style.CaptionText_Secondary,
                           R.style.CaptionText_Secondary
                       });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this object so its @Subscribe method receives events, then asks for the order
        // symbol's level-1 quote right away. The null checks cover the onCreate paths that return
        // before a usable status exists.
        Base.getSubscriptionManager().subscribe(this);
        if (status != null && status.getOrder() != null) {
            Base.getSubscriptionManager().addLevel1Immediately(this,
                                                               status.getOrder().getSymbol());
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so quote events stop
        // arriving while the screen is not in front.
        Base.getSubscriptionManager().unsubscribe(this);
    }
    @SuppressWarnings("unused")
    @Subscribe
    public void onQuoteUpdate(QuoteUpdateEvent event) {
        // The view check covers the logged-out path in onCreate, where status is set but no layout
        // was inflated.
        if (status == null || orderTypeDescription == null) {
            return;
        }
        // Quotes for other symbols arrive through the same subscription and are ignored.
        if (!event.matches(status.getOrder().getSymbol())) {
            return;
        }
        quote = event.quote;
        orderTypeDescription.setText(getOrderTypeDescription());
    }

    private String getDisplayStatus() {
        // A partly filled order shows its remaining quantity through a format string; any other
        // order shows its status text in upper case.
        if (status.isPartialFill()) {
            return getString(R.string.order_partial_fill, status.getRemainingQuantity());
        }
        return status.getDisplayStatus().toUpperCase();
    }

    /**
     * Builds the price line for the order type. Trailing stops show the stop price as a percentage
     * or in dollars depending on the type, and any type not listed, such as Market, gives an empty
     * string.
     */
    private String getOrderTypeSummary() {
        switch (status.getOrder().getOrderType()) {
        case Limit:
            return String.format("Limit: %s", Utils.formatCurrency(status.getOrder().getLimitPrice()));
        case StopLimit:
            return String.format("Stop limit: %s, Act. price: %s",
                                 Utils.formatCurrency(status.getOrder().getLimitPrice()),
                                 Utils.formatCurrency(status.getOrder().getStopPrice()));
        case StopMarket:
            return String.format("Act. price: %s",
                                 Utils.formatCurrency(status.getOrder().getStopPrice()));
        case TrailingStopPercent:
            return String.format("Stop parameter: %s",
                                 Utils.formatPercentage(status.getOrder().getStopPrice()));
        case TrailingStopDollar:
            return String.format("Stop parameter: %s",
                                 Utils.formatCurrency(status.getOrder().getStopPrice()));
        }
        return "";
    }

    /**
     * The first line describes the order itself. Related orders follow depth-first, one per line,
     * each before its own related orders: A with related B (which has C) and D gives lines A, B,
     * C, D.
     */
    private String getSummary() {
        List<String> summaries = Lists.newArrayList();
        summaries.add(getSummary(status));
        if(status.getRelatedOrders() != null && status.getRelatedOrders().size() > 0){
            getRelatedOrderSummary(summaries, status);
        }
        return Joiner.on("\n").join(summaries);
    }

    private void getRelatedOrderSummary(List<String> summaries, OrderStatus status) {
        for (OrderStatus subStatus : status.getRelatedOrders()) {
            summaries.add(getSummary(subStatus));
            if (subStatus.getRelatedOrders() != null && subStatus.getRelatedOrders().size() > 0) {
                getRelatedOrderSummary(summaries, subStatus);
            }
        }
    }

    /**
     * Joins the action label, the open/close phrase for options, the quantity with its unit, the
     * display ticker and the fill price. The price part always starts with a space, so an unfilled
     * order ends in a trailing space.
     */
    private String getSummary(OrderStatus status) {
        OrderStatus.Order order = status.getOrder();
        double quantity = order.getQuantity();
        boolean isOption = order.isOption();
        // Quantity type "D" marks a dollar amount, which formatQuantity renders as currency
        // instead of as a count.
        boolean isDollar = "D".equals(order.getQuantityType());
        String action_oc = String.format("to %s ", getString(order.isToOpen() ?
                        R.string.order_option_open :
                        R.string.order_option_close));
        String price = "";
        // A price appears only for a filled order with at least one fill. Exchanges use the first
        // fill's price, complex options use the average through formatPrice, and all other orders
        // use the average formatted as currency.
        if (status.isFilled() && status.getFills().size() > 0) {
            if (order.getAction() == Trade.ActionType.Exchange) {
                price = "@ " + Utils.formatCurrency(status.getFills().get(0).getPrice());
            } else if(status.isComplexOption()){
                price = "@ " + Utils.formatPrice(status.getFilledAvgPrice());
            } else {
                price = "@ " + Utils.formatCurrency(status.getFilledAvgPrice());
            }
        }
        return String.format("%s %s%s %s%s",
                                 getString(OrdersFragment.orderActions.get(order.getAction())),
                                 isOption ? action_oc : "",
                                 formatQuantity(quantity, isOption, isDollar),
                                 Symbol.createSymbol(order.getSymbol()).getDisplayTicker(),
                                 String.format(" %s", price));
    }

    @Override
    public void onClick(MessageDialogFragment fragment, int which) {
        String tag = fragment.getTag();
        // which == 0 is treated as the confirming button for both dialogs. Any other answer, or a
        // tag matching neither dialog, is reported as a backed-out cancel, which only takes effect
        // for mutual funds.
        if (FRAGMENT_CANCEL_ORDER.equals(tag) && which == 0) {
            reportMutualFundOrderCanceled(ORDER_DETAILS_TAG_PREFIX+CANCEL_ORDER_TAG);
            Base.getOrderManager().cancelOrder(status);
            finish();
        } else if (FRAGMENT_DELETE_ORDER.equals(tag) && which == 0) {
            Base.getOrderManager().deleteOrder(status);
            finish();
        } else {
            reportMutualFundOrderCanceled(ORDER_DETAILS_TAG_PREFIX+ BACK_CANCEL_ORDER_TAG);
        }
        fragment.dismiss();
    }

    private void reportMutualFundOrderCanceled(String tag) {
        // Only mutual fund orders are tracked; the same tag is then sent as a tag event, an action
        // and a view state to the named vendors.
        if (status.getOrder().isMutualFund()) {
            Tracker.track(new Tag(4, tag));
            Tracker.track(new Action(tag, VendorType.ANALYTICS));
            Tracker.track(new ViewState(tag, VendorType.LOCALYTICS));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // Place and reuse both open a new trade from this order with the same TradeRequest flags.
        // Edit passes false as the second flag and also closes this screen.
        case R.id.trade_place_button:
        case R.id.trade_reuse_button:
            startActivity(TradeActivity.createIntent(this,
                        new TradeRequest(status, true, false)));
            break;
        case R.id.trade_cancel_button:
            MessageDialogFragment fragment = MessageDialogFragment.newConfirmation(
                                R.string.cancel_order_prompt_title,
                                R.string.cancel_order_prompt,
                                R.string.dialog_ok, R.string.dialog_cancel);
            fragment.setCanceledOnTouchOutside(true);
            fragment.show(getSupportFragmentManager(), FRAGMENT_CANCEL_ORDER);
            break;
        case R.id.trade_delete_button:
            fragment = MessageDialogFragment.newConfirmation(
                                R.string.delete_order_prompt_title,
                                R.string.delete_order_prompt,
                                R.string.dialog_ok, R.string.dialog_cancel);
            fragment.setCanceledOnTouchOutside(true);
            fragment.show(getSupportFragmentManager(), FRAGMENT_DELETE_ORDER);
            break;
        case R.id.trade_edit_button:
            startActivity(TradeActivity.createIntent(this,
                        new TradeRequest(status, false, false)));
            finish();
            break;
        }
    }
    @SuppressWarnings("cast")
    public String formatQuantity(double quantity, boolean isOption, boolean isDollar) {
        // Singular or plural unit words are chosen by quantity > 1, so 1 and fractions such as 0.5
        // use the singular form. A dollar quantity drops the unit and uses currency plus the "of"
        // word. For example, 3 option contracts gives the formatted 3 followed by the plural
        // contract word.
        String word = getString(quantity > 1 ? R.string._shares_of : R.string._share_of);
        if (isOption) {
            word = getString(quantity > 1 ? R.string._contracts : R.string._contract);
        }
        StringBuilder builder = new StringBuilder();
        if (!isDollar) {
            builder.append(Utils.formatQuantity(quantity));
            builder.append(word);
        } else {
            builder.append(Utils.formatCurrency(quantity));
            builder.append(getString(R.string._of));
        }
        return (String)builder.toString();
    }
}
