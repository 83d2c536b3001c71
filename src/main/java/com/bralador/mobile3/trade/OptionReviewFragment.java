/*
 * Builds the review screen for an option order, either a single leg or a two-leg spread, using the
 * trade held in mModel. onQuoteLoaded checks whether a second-leg symbol is set, formats the
 * matching order summary, then fills the totals with option buying power and adds label/value rows
 * paired by index with itemLabels. It reuses the equity review layout and its container ids, and
 * the quote argument is never read.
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

public class OptionReviewFragment extends BaseReviewFragment {
	/**
	 * Five labels with no description row, unlike the equity review; their order must match the
	 * vals array in onQuoteLoaded.
	 */
	private static int[] itemLabels = {
		R.string.trade_review_acct,
		R.string.trade_review_exp,
		R.string.trade_review_exp_date,
		R.string.trade_review_sp_inst,
		R.string.trade_review_routing
	};

	@Override
	protected void onQuoteChange() {
	}

	@Override
	protected void onQuoteUpdateView() {
	}

	@Override
	protected void onUpdateView() {
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		AnalyticFactory.getAnalytics().sendViewState(getActivity(), "android:phone:trade:option:review");
	}

	@Override
	public void onQuoteLoaded(Quote quote) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());

		// Order details/costs
		TextView orderDetails = (TextView)getView().findViewById(R.id.order_detail);
		// Check if this is a spread option ticket or single option ticket
		if (mModel instanceof Trade.Option) {
			Trade.Option optionTrade = (Trade.Option) mModel;

			// A non-null second-leg symbol is what marks the ticket as a spread.
			if(optionTrade.getLeg2OptionSymbol() != null) {
				// Order types not listed below leave the spread's price text empty.
				String priceStr = "";
				// Net credit and net debit both show the net price through formatNumber, not as
				// currency.
				if (optionTrade.getOrderType() == Trade.TradeOrderType.NetCredit){   //price 
					priceStr = "Price: " + Utils.formatNumber(optionTrade.getPrice());
				}  
				else if (optionTrade.getOrderType() == Trade.TradeOrderType.NetDebit) {  //price 
					priceStr = "Price: " + Utils.formatNumber(optionTrade.getPrice());
				}  
				else if (optionTrade.getOrderType() == Trade.TradeOrderType.StopLimit){//price and activation price 
					priceStr = "Price: " + Utils.formatNumber(optionTrade.getPrice()) + " Act(" + Utils.formatNumber(optionTrade.getActivationPrice()) + ")";
				}  
				else if (optionTrade.getOrderType() == Trade.TradeOrderType.StopMarket){//Activation Price     
					priceStr = "@ Market Act(" + Utils.formatNumber(optionTrade.getActivationPrice()) + ")";
				}
				else if(optionTrade.getOrderType() == Trade.TradeOrderType.Limit) {	   //price 
					// A spread limit order shows the second leg's action text before the price.
					priceStr = getString(optionTrade.getAction2().getDisplayValue()) + " " + Utils.formatNumber(optionTrade.getPrice() );
				}
				else if(optionTrade.getOrderType() == Trade.TradeOrderType.Market) { 
					priceStr = "@ Market";
				}

				// The twelve placeholders match the twelve strings and twelve styles by position,
				// so all three must change together. When no leg-1 option symbol is set, leg 1
				// describes the equity symbol and counts shares. A quantity of 1 gives "contract"
				// and 3 gives "contracts".
				Spannable orderDetailText = Utils.simpleFormatWithTextApperances(getView().getContext(), 
						"%1\n\n%2\n%3\n%4 %5 %6\n\n%7\n%8\n%9 %10 %11\n\n%12",
					new String[] { 
						getString(mModel.getOrderType().getDisplayValue()).toUpperCase(),   // 1
						"Leg1",							// 2
						optionTrade.getLeg1OptionSymbol()!=null ?
								optionTrade.getLeg1OptionSymbol().getQuote().getDescription()  :
								optionTrade.getEquitySymbol().getQuote().getDescription(),	    // 3
						getString(optionTrade.getAction1().getDisplayValue()),				// 4	
						Utils.formatNumber(optionTrade.getQuantity()),	 		// 5	
						(optionTrade.getLeg1OptionSymbol()!=null ? "contract":"share") 		// 6
								+ ((optionTrade.getQuantity() == 1) ? "" : "s"),	
						"Leg 2",														// 7
						optionTrade.getLeg2OptionSymbol().getQuote().getDescription(),		// 8	
						getString(optionTrade.getAction2().getDisplayValue()),				// 9
						Utils.formatNumber(optionTrade.getQuantity2()),	 		// 10	
						"contract"		// 11
								+ ((optionTrade.getQuantity2() == 1) ? "" : "s"),	
					    priceStr																	// 12
					},
					new int[] { R.style.TextAppearance_App_T6, R.style.TextAppearance_App_T6, R.style.TextAppearance_App_H1,
				                    R.style.TextAppearance_App_T6, R.style.TextAppearance_App_T6, R.style.TextAppearance_App_T6,
				                    R.style.TextAppearance_App_T6, R.style.TextAppearance_App_H1, R.style.TextAppearance_App_T6,
				                    R.style.TextAppearance_App_T6, R.style.TextAppearance_App_T6, R.style.TextAppearance_App_T6 }
				);
				orderDetails.setText(orderDetailText);
			}
			else {
				// In the single-leg branch priceStr is always set; any order type other than
				// StopLimit, StopMarket or Limit shows "Market".
				String priceStr;
				if (optionTrade.getOrderType() == Trade.TradeOrderType.StopLimit) {    //price and activation price 
					priceStr = Utils.formatNumber(optionTrade.getPrice() ) + " (Act: "  + Utils.formatNumber(optionTrade.getActivationPrice()) + ")";
				}  
				else if(optionTrade.getOrderType() == Trade.TradeOrderType.StopMarket) {//Activation Price     
					priceStr = "Market (Act: " + Utils.formatNumber(optionTrade.getActivationPrice()) + ")";
				}
				else if(optionTrade.getOrderType() == Trade.TradeOrderType.Limit) {	   //price 
					priceStr = Utils.formatNumber(optionTrade.getPrice());
				}
				else {
					priceStr = "Market";
				}

				// This format expects a leg-1 option symbol to be present, because its quote
				// description fills %2.
				Spannable orderDetailText = Utils.simpleFormatWithTextApperances(getView().getContext(), 
					"%1\n\n%2\n%3 %4 %5 @ %6",
					new String[] { 
						getString(optionTrade.getOrderType().getDisplayValue()).toUpperCase(),   // 1
						optionTrade.getLeg1OptionSymbol().getQuote().getDescription(),	    // 2
						getString(optionTrade.getAction1().getDisplayValue()),				// 3
						Utils.formatNumber(optionTrade.getQuantity()),	 		// 4
						"contract" + 		                                    // 5
								((optionTrade.getQuantity() == 1) ? "" : "s"),	
						priceStr																	// 6
					},
					new int[] { R.style.TextAppearance_App_T6, R.style.TextAppearance_App_H1, R.style.TextAppearance_App_T6,
				                    R.style.TextAppearance_App_T6, R.style.TextAppearance_App_T6, R.style.TextAppearance_App_T6 }
				);
				orderDetails.setText(orderDetailText);
			}

			// Total
			ViewGroup total = (ViewGroup)getView().findViewById(R.id.order_total);
			TextView t1 = (TextView)total.findViewById(android.R.id.text1);
			TextView t2 = (TextView)total.findViewById(android.R.id.text2);

			Spannable est = Utils.simpleFormatWithTextApperances(getActivity(), "%1\n%2",
				new String[] { 
			            getString(R.string.trade_estimated_total), 
			            getString(R.string.trade_option_buying_power)
			    },
			    new int[] { R.style.TextAppearance_App_T5_GG, R.style.TextAppearance_App_T5_GG }
	    	);
			
			// Buying power is read under the name "option-buying-power" from the trade account's
			// balances.
			Spannable totals = Utils.simpleFormatWithTextApperances(getActivity(), "%1\n%2",
				new String[] { 
				        Utils.formatCurrency(mModel.estimatedTotal()), 
				        Utils.formatCurrency(
				                Base.getAccountManager()
				                        .getBalances(mModel.getAccount())
				                        .getBuyingPowerByName("option-buying-power")
				                        .getCurrent())
				},
				new int[] { 
				        R.style.TextAppearance_App_T5, 
				        R.style.TextAppearance_App_T5
				}
	    	);

			t1.setSingleLine(false);
			t1.setText(est);
			t2.setText(totals);

			String expDate = null;

			// The expiration date is shown only for GTC or GTCExt with a date set; otherwise
			// expDate stays null and its row is dropped.
			if (optionTrade.getExpireMethod() == Trade.ExpirationType.GTC || optionTrade.getExpireMethod() == Trade.ExpirationType.GTCExt) {
				if (optionTrade.getExpirationDate() == null) {
					expDate = null;
				} else {
					expDate = Utils.formatStandardDate(mModel.getExpirationDate());
				}
			}


			// Additional info
			String vals[] = new String[] {
					optionTrade.getAccount().getDisplayName(),
					getString(mModel.getExpireMethod().getDisplayValue()),
					expDate,
					getString(mModel.getSpecialInstruction().getDisplayValue()),
					getString(mModel.getRouting().getDisplayValue())
			};

			// Uses the equity layout's container and clears it so that reloading does not
			// duplicate rows.
			ViewGroup layout = (ViewGroup)getView().findViewById(R.id.ticket_review_equity_inner);
			layout.removeAllViews();

			// Example: a non-GTC expiry leaves vals[2] null, so four rows are added.
			for (int i = 0; i < itemLabels.length; i++) {
				if (vals[i] != null) {
					View v = inflater.inflate(R.layout.item_generic_two_column, layout, false);
					TextView t1a = (TextView) v.findViewById(android.R.id.text1);
					TextView t2a = (TextView) v.findViewById(android.R.id.text2);
					t1a.setText(itemLabels[i]);
					t2a.setText(vals[i]);
					layout.addView(v);
				}
			}
		}
	}

	@Override
	public void onItemClick(IcsSpinner spinner, View view, int position, long id) {
	}

	/**
	 * Inflates the same layout as the equity review, so the ids used in onQuoteLoaded resolve.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ticket_review_equity, container, false);

		return v;
    }
}
