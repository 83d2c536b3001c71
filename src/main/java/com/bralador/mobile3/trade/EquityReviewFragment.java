/*
 * Builds the read-only review screen for an equity trade, using the trade held in mModel.
 * onCreateView inflates the review layout and onViewCreated reports the screen to analytics.
 * onQuoteLoaded then fills three areas: a styled order summary, the estimated total next to the
 * stock buying power, and a list of label/value rows. Each row pairs itemLabels with a value array
 * by index, and rows whose value is null are skipped.
 */
package com.bralador.mobile3.trade;

import android.os.Bundle;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralador.mobile.Base;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.model.Trade;
import com.bralador.mobile3.R;
import com.bralador.mobile3.analytics.AnalyticFactory;
import com.bralador.mobile3.util.Utils;
import com.bralador.mobile3.widget.IcsSpinner;

public class EquityReviewFragment extends BaseReviewFragment {

    /**
     * Row labels, matched by index with the vals array built in onQuoteLoaded. Both arrays must
     * keep the same order and length, because the row loop walks itemLabels.length and reads
     * vals[i].
     */
    private static int[] itemLabels = {
            R.string.trade_review_desc,
            R.string.trade_review_acct,
            R.string.trade_review_exp,
            R.string.trade_review_exp_date,
            R.string.trade_review_sp_inst,
            R.string.trade_review_routing
    };
    private static final String DIVIDER_COLON = ": ";
    private static final String SPACE = " ";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ticket_review_equity, container, false);
    }

    @Override
    protected void onUpdateView() {
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnalyticFactory.getAnalytics().sendViewState(getActivity(), "android:phone:trade:equity:review");
    }

    @Override
    protected void onQuoteUpdateView() {

    }

    @Override
    protected void onQuoteChange() {

    }

    /**
     * Fills the review only when mModel is a Trade.Equity; any other model leaves the views
     * untouched. It calls getView(), so it must run after the view exists. A null quote gives an
     * empty description value instead of being skipped.
     */
    @Override
    public void onQuoteLoaded(Quote quote) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        TextView orderDetails = (TextView)getView().findViewById(R.id.order_detail);

        String line2 = "";

        if (mModel instanceof Trade.Equity) {
            Trade.Equity equityTrade = (Trade.Equity) mModel;
            // Joins the action text, the quantity, the quantity-field label and the symbol with
            // single spaces, e.g. the buy action, 100, the label and the symbol.
            String line1 = getString(equityTrade.getAction1().getDisplayValue()) + SPACE + mModel.getQuantity() + SPACE
                    + getString(equityTrade.labelForQuanityField1()) + SPACE
                    + equityTrade.getEquitySymbolString();

            // Only the listed order types set line2; any other type, such as Market, leaves it as
            // the empty string.
            switch (mModel.getOrderType()) {
            case Limit:
                line2 = getString(R.string.trade_order_type_limit) + DIVIDER_COLON
                        + Utils.formatCurrency(equityTrade.getPrice());
                break;

            case StopLimit:
                // A stop-limit order shows both its limit price and its activation price on one
                // line.
                line2 = getString(R.string.trade_order_type_stop_limit) + DIVIDER_COLON
                        + Utils.formatCurrency(equityTrade.getPrice()) + SPACE + getString(R.string.trade_activation_price) + DIVIDER_COLON
                        + Utils.formatCurrency(equityTrade.getActivationPrice());
                break;
            case StopMarket:
                line2 = getString(R.string.trade_activation_price) + DIVIDER_COLON
                        + Utils.formatCurrency(equityTrade.getActivationPrice());
                break;
            case TrailingStopDollar:
                line2 = getString(R.string.trade_stop_parameter) + DIVIDER_COLON
                        + Utils.formatCurrency(equityTrade.getTrailingStopDollar());
                break;
            case TrailingStopPercent:
                line2 = getString(R.string.trade_stop_parameter) + DIVIDER_COLON
                        + Utils.formatPercentage(equityTrade.getTrailingStopPercent());
                break;
            }

            // A display value of 0 means there is no string resource, so "unknown" is used,
            // because getString(0) would throw.
            int dv = mModel.getOrderType().getDisplayValue();
            // The placeholders %1 to %3 map in order to the three strings and the three styles:
            // the order type and line2 use T6, and line1 uses H1.
            Spannable orderDetailText = Utils.simpleFormatWithTextApperances(getView().getContext(), "%1 \n%2 \n%3",
                new String[] {  dv != 0 ? getString(dv) : "unknown", line1, line2 },
                new int[] { R.style.TextAppearance_App_T6, R.style.TextAppearance_App_H1, R.style.TextAppearance_App_T6 }
            );

            orderDetails.setText(orderDetailText);

            // Total

            ViewGroup total = (ViewGroup)getView().findViewById(R.id.order_total);
            TextView t1 = (TextView)total.findViewById(android.R.id.text1);
            TextView t2 = (TextView)total.findViewById(android.R.id.text2);

            // Left column of the totals area; its two lines sit beside the two value lines of
            // totals.
            Spannable est = Utils.simpleFormatWithTextApperances(getActivity(), "%1\n%2",
                new String[] { getString(R.string.trade_estimated_total), getString(R.string.trade_stock_buying_power) },
                new int[] { R.style.TextAppearance_App_T5_GG, R.style.TextAppearance_App_T5_GG }
            );

            // Buying power is looked up under the name "stock-buying-power" in the balances of the
            // trade's account.
            Spannable totals = Utils.simpleFormatWithTextApperances(getActivity(), "%1\n%2",
                new String[] {
                        Utils.formatCurrency(mModel.estimatedTotal()),
                        Utils.formatCurrency(
                                Base.getAccountManager()
                                        .getBalances(mModel.getAccount())
                                        .getBuyingPowerByName("stock-buying-power")
                                        .getCurrent())
                },
                new int[] { R.style.TextAppearance_App_T5, R.style.TextAppearance_App_T5 }
            );

            // Lets both text views show their two-line spannables instead of cutting them to one
            // line.
            t1.setSingleLine(false);
            t2.setSingleLine(false);

            t1.setText(est);
            t2.setText(totals);

            // Expiration date
            String expString = null;
            // A date row appears only for GTC or GTCExt expirations that have a date; otherwise
            // expString stays null and that row is skipped.
            if (mModel.getExpireMethod() == Trade.ExpirationType.GTC || mModel.getExpireMethod() == Trade.ExpirationType.GTCExt) {
                if (mModel.getExpirationDate() == null) {
                    expString = null;
                } else {
                    expString = Utils.formatStandardDate(mModel.getExpirationDate());
                }
            }

            // Additional info
            String[] vals = new String[] {
                    quote != null ? quote.getActualDescription() : "",
                    equityTrade.getAccount().getDisplayName(),
                    getString(mModel.getExpireMethod().getDisplayValue()),
                    expString,
                    getString(mModel.getSpecialInstruction().getDisplayValue()),
                    getString(mModel.getRouting().getDisplayValue())
            };

            // Removing the old rows first keeps repeated quote loads from stacking duplicate rows.
            ViewGroup layout = (ViewGroup)getView().findViewById(R.id.ticket_review_equity_inner);
            layout.removeAllViews();

            // Example: a Day expiry leaves vals[3] null, so five of the six rows are added.
            for (int i = 0; i < itemLabels.length; i++) {
                if (vals[i] != null) {
                    View item = inflater.inflate(R.layout.item_generic_two_column, layout, false);
                    TextView text1 = (TextView) item.findViewById(android.R.id.text1);
                    TextView text2 = (TextView) item.findViewById(android.R.id.text2);
                    text1.setText(itemLabels[i]);
                    text2.setText(vals[i]);
                    layout.addView(item);
                }
            }
        }
    }

    @Override
    public void onItemClick(IcsSpinner spinner, View view, int position, long id) {

    }
}
