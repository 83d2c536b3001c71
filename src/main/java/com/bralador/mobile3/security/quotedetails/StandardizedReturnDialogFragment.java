/*
 * Dialog that lists a mutual fund's standardized returns (as-of date, one, five and ten year, and
 * since inception), read from the subscription manager's cached quote for a ticker. The ticker
 * comes from setValue before showing, or from saved state after recreation, which
 * onSaveInstanceState stores under "ticker". onCreateDialog inflates the layout, gives it to the
 * parent as custom view, and fills the rows only when a cached quote exists with fund overview
 * available; otherwise the layout stays as inflated.
 */
package com.bralador.mobile3.security.quotedetails;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bralador.mobile.Base;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile3.R;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.util.Utils;

public class StandardizedReturnDialogFragment extends MessageDialogFragment{
 public static final String TAG = StandardizedReturnDialogFragment.class.getSimpleName();
 private static final String TICKER = "ticker";
 /**
  * Ids the holder resolves; each return row holds a text1 label and a text2 value that
  * applyChanges looks up inside it.
  */
 private static int[] mViewIds = {
     R.id.date,
     R.id.one_year,
     R.id.five_year,
     R.id.ten_year,
     R.id.since_inception};
 private Quote.MutualFund quote;
 private ViewHolder holder;
 private String ticker;

 @Override
 public Dialog onCreateDialog(Bundle savedInstanceState) {
  //get views from xml layout
  LayoutInflater inflater = LayoutInflater.from(getContext());
  View v = inflater.inflate(R.layout.dialog_standardized_returns,null);
  super.setCustomView(v);

  holder = new ViewHolder(v, mViewIds);
  if (savedInstanceState != null) {
   // After recreation the saved ticker replaces whatever setValue had stored.
   ticker = savedInstanceState.getString(TICKER);
  }

   quote = (Quote.MutualFund) Base.getSubscriptionManager().getCachedQuote(ticker);
   // A missing cached quote or missing overview leaves the rows unfilled.
   if (quote != null && quote.isFundOverviewAvailable())
    applyChanges();

  // The parent builds the actual dialog around the custom view set above.
  return super.onCreateDialog(savedInstanceState);
 }

 // fills the return rows from the cached fund quote
 private void applyChanges() {
  View oneYear = holder.getView(R.id.one_year);
  View fiveYear = holder.getView(R.id.five_year);
  View tenYear = holder.getView(R.id.ten_year);
  View sinceInception = holder.getView(R.id.since_inception);

  // Only the one-year row hides its textDivider.
  View divider = oneYear.findViewById(R.id.textDivider);
  divider.setVisibility(View.GONE);

  holder.setTextViewText(R.id.date, getString(R.string.as_of) + " " + Utils.formatStandardDate(quote.getMonthlyAsOfDate()));
  TextView textView1 = oneYear.findViewById(android.R.id.text1);
  TextView textView2 = oneYear.findViewById(android.R.id.text2);
  textView1.setText(R.string.one_year);
  textView2.setText(formatString(quote.getOneYearReturn()));

  textView1 = fiveYear.findViewById(android.R.id.text1);
  textView2 = fiveYear.findViewById(android.R.id.text2);
  textView1.setText(R.string.return_five_year);
  textView2.setText(formatString(quote.getFiveYearReturn()));

  textView1 = tenYear.findViewById(android.R.id.text1);
  textView2 = tenYear.findViewById(android.R.id.text2);
  textView1.setText(R.string.return_ten_year);
  textView2.setText(formatString(quote.getTenYearReturn()));

  textView1 = sinceInception.findViewById(android.R.id.text1);
  textView2 = sinceInception.findViewById(android.R.id.text2);
  // The label puts the formatted inception date into the since_inception string resource.
  textView1.setText(getContext().getResources().getString(R.string.since_inception, Utils.formatStandardDate(quote.getInceptionDate())));
  textView2.setText(formatString(quote.getSinceFundInceptionValue()));
 }

 @Override
 public void onSaveInstanceState(Bundle outState) {
  super.onSaveInstanceState(outState);
  outState.putString(TICKER, ticker);
 }

 public void setValue(String value) {
  ticker = value;
 }

 /**
  * Exactly 0.0 counts as no data: 0.0 gives "N/A", while 0.01 or -0.5 goes through
  * formatPercentage.
  */
 public String formatString(double value){
  if (value == 0.0d)
   return "N/A";
  return Utils.formatPercentage(value);
 }
}
