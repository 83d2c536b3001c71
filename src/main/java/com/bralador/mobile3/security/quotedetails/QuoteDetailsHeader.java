/*
 * Shows a security's quote header (description, last price and change, trade time, session label,
 * bid/ask with sizes, volume and regular-session close) and turns taps on bid or ask into a trade
 * ticket. setQuoteHeaderFields must run first: it stores the QuoteHeader flags and the symbol, and
 * until then onQuoteUpdate ignores pushed quotes. Each refresh goes through updateView, which
 * reapplies the visibility flags and rewrites every field from the current quote. A bid or ask tap
 * logs an analytics action and, when logged in, opens TradeActivity with a TradeRequest built from
 * the symbol plus the stored expandedNode array; otherwise a login toast shows.
 */
package com.bralador.mobile3.security.quotedetails;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.IdRes;
import androidx.annotation.StyleRes;
import androidx.core.widget.TextViewCompat;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.bumptech.glide.Glide;
import com.google.common.base.Strings;
import com.bralador.mobile.Base;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.model.Symbol;
import com.bralador.mobile.model.TradeRequest;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile.util.Format;
import com.bralador.mobile.util.SymbolUtils;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.TradeActivity;
import com.bralador.mobile3.util.ToastHelper;
import com.bralador.mobile3.util.Utils;
import com.bralador.xplat.core.AssetType;

import java.util.Date;

public class QuoteDetailsHeader extends ViewSwitcher implements View.OnClickListener {

  /**
   * Ids the ViewHolder is built with; every id this class reads or writes through viewHolder
   * appears in this list, so a new field needs its id added here.
   */
  private static final @IdRes int[] viewIds = {
      R.id.symbol_description,
      R.id.show_option_chain,
      R.id.last_change_label,
      R.id.last_change_value,
      R.id.last_change_pct_value,
      R.id.quote_timestamp,
      R.id.bid_value,
      R.id.ask_value,
      R.id.ba_size_value,
      R.id.volume_label,
      R.id.volume_value,
      R.id.session_label,
      R.id.closing_price_label,
      R.id.closing_price_value,
      R.id.day_change_label,
      R.id.day_change_value,
      R.id.closing_price_label_layout,
      R.id.closing_price_value_layout,
      R.id.bid_ask_layout,
      R.id.logo};

  private ViewHolder viewHolder;
  /**
   * Single-placeholder pattern for getLastChangeValue: "%1" receives the one formatted change
   * string together with its style.
   */
  private String formatter = "%1";
  private Symbol symbol;
  private Quote quote;
  /**
   * Display flags and labels from the caller; null until setQuoteHeaderFields, and
   * setViewVisibility dereferences it.
   */
  private QuoteDataUtil.QuoteHeader data;
  /**
   * Picks the pair getLastChangeValue shows: last-trade change and percent when true, quote change
   * and percent when false; setting it does not redraw, it applies on the next updateView.
   */
  private boolean tradeOccured;
  private String assetType;
  /**
   * Passed unchanged as the "expandedNodes" extra of the trade intent; stays null if
   * setExpandedNode was never called.
   */
  private boolean[] expandedNode;
  private ImageView imageView;
  private Context context;
  public QuoteDetailsHeader(Context context) {
    this(context, null);
  }

  public QuoteDetailsHeader(Context context, AttributeSet ats) {
    super(context, ats);
    this.context = context;
    // With attachToRoot true the section layout becomes a child of this ViewSwitcher and the
    // returned view is this switcher, so the holder finds ids under it.
    View v = LayoutInflater.from(context).inflate(R.layout.quote_details_header_section, this, true);
    viewHolder = new ViewHolder(v, viewIds);
    imageView = viewHolder.getImageView(R.id.logo);
    // Only bid and ask get this listener; onClick dispatches on their ids, and formatBidAsk later
    // switches their clickability on or off.
    InstrumentationCallbacks.setOnClickListenerCalled(viewHolder.getTextView(R.id.bid_value), this);
    InstrumentationCallbacks.setOnClickListenerCalled(viewHolder.getTextView(R.id.ask_value), this);
  }

  /**
   * Replaces header flags, symbol and quote together, then redraws; the asset type string is
   * reused in analytics action names.
   */
  public void setQuoteHeaderFields(QuoteDataUtil.QuoteHeader header, Symbol symbol, AssetType type) {
    this.data = header;
    this.symbol = symbol;
    this.assetType = SymbolUtils.getStringForAssetType(type);
    this.quote = symbol.getQuote();
    updateView();
  }

  public void onQuoteUpdate(Quote quote) {
    // Drops updates until setQuoteHeaderFields has run, because updateView reads data for
    // visibility and labels.
    if (data == null)
      return;
    this.quote = quote;
    updateView();
  }

  public void updateLogoView(Context context, String url) {
    // A null or empty url leaves whatever image the logo view already holds.
    if (!Strings.isNullOrEmpty(url)){
      Glide.with(context).load(url).into(imageView);
    }
  }

  private void updateView() {
    // Without a quote nothing is touched and every field keeps its previous text.
    if (quote == null) {
      return;
    }
    viewHolder.setTextViewText(R.id.symbol_description, quote.getActualDescription());
    setViewVisibility();
    updateTradeTimestamp();
    updateSessionLabel();
    updateBidAskVolumeValue();
    updateClosingFields();
    updateLastChange();
  }

  private void setViewVisibility() {
    viewHolder.setViewVisible(R.id.session_label, data.showMarketLabel);
    viewHolder.setViewVisible(R.id.last_change_label, data.showLastChange);
    viewHolder.setViewVisible(R.id.show_option_chain, data.showOptionChain);
    viewHolder.setViewVisible(data.showClosingField, R.id.closing_price_label_layout, R.id.closing_price_value_layout);
    viewHolder.setViewVisible(data.showVolume, R.id.volume_label, R.id.volume_value);
    viewHolder.setViewVisible(R.id.bid_ask_layout, data.showBidAsk);
  }

  private void updateTradeTimestamp() {
    // The trade timestamp goes to the Date constructor, so it is read as epoch milliseconds, then
    // formatted with the AM/PM date-time pattern.
    viewHolder.setTextViewText(R.id.quote_timestamp, Format.formatTimeStampWithAMPM(new Date(quote.getTradeTimestamp()), Format.DF_DATETIME_AMPM_ET));
  }

  private void updateSessionLabel() {
    viewHolder.setTextViewText(R.id.session_label, data.sessionLabel);
  }

  private void updateLastChange() {
    viewHolder.setTextViewText(R.id.last_change_label, data.lastChangeLabel);
    viewHolder.setTextViewText(R.id.last_change_value, Format.formatCurrency(quote.getLast(), quote.getLast()));
    viewHolder.setTextViewText(R.id.last_change_pct_value, getLastChangeValue(quote));
  }

  private void updateBidAskVolumeValue() {
    viewHolder.setTextViewText(R.id.bid_value, formatBidAsk(quote.getBid(), R.id.bid_value));
    viewHolder.setTextViewText(R.id.ask_value, formatBidAsk(quote.getAsk(), R.id.ask_value));
    // Rendered as "<bid size> x <ask size>".
    viewHolder.setTextViewText(R.id.ba_size_value, Format.volumeFormat(quote.getBidSize()) + " x " + Format.volumeFormat(quote.getAskSize()));
    viewHolder.setTextViewText(R.id.volume_value, Format.volumeFormat(quote.getVolume()));
  }

  /**
   * Besides returning the text, this styles the target view and sets whether it can be tapped;
   * e.g. bid 0 yields "--", primary style and a non-clickable view, so onClick never starts a
   * trade at a zero price, while bid 12.5 yields link style and a clickable view.
   */
  private String formatBidAsk(double value, @IdRes int id) {
    TextView textView = viewHolder.getTextView(id);
    // Set the style
    TextViewCompat.setTextAppearance(textView, (value > 0 ? R.style.Subtitle2Text_Link : R.style.Subtitle2Text_Primary));
    // The action should be disabled if there is no Bid or Ask for a security.
    textView.setClickable(value > 0);
    return value > 0 ? Format.formatNumber(value, value) : "--";
  }

  private void updateClosingFields() {
    // Closing value is the regular-session last price; the day change shows the regular-session
    // net change.
    viewHolder.setTextViewText(R.id.closing_price_value, Format.formatCurrency(quote.getRegularMarketLastPrice()));
    viewHolder.setTextViewText(R.id.day_change_value, getDayChangeValue(quote));
  }

  private Spannable getLastChangeValue(Quote quote) {
    double lastChange;
    double lastChangePercent;

    // Change and percent come from the same source so the two numbers always match each other.
    if (tradeOccured) {
      lastChange = quote.getLastChange();
      lastChangePercent = quote.getLastChangePercent();
    } else {
      lastChange = quote.getChange();
      lastChangePercent = quote.getChangePercent();
    }
    String[] params = new String[] {
        Format.formatChange(lastChange, quote.getLast(), true) + " (" + Format.formatChangePct(Math.abs(lastChangePercent), false) + ")"};
    // One style per parameter, matched to params by position.
    int[] styles = { getChangeStyle(lastChange)};
    return Utils.simpleFormatWithTextApperances(
        context,
        formatter,
        params,
        styles);
  }

  private Spannable getDayChangeValue(Quote quote) {
    String[] params = new String[] {
        Format.formatChange(quote.getRegularMarketNetChange(), quote.getLast(), true) + " (" + Format.formatChangePct(Math.abs(quote.getRegularMarketChangePercent()), false) + ")"
    };
    int[] styles = new int[] {
        getChangeStyle(quote.getRegularMarketNetChange())
    };
    return Utils.simpleFormatWithTextApperances(
        context,
        "%1",
        params,
        styles);
  }

  public void setTradeOccured(boolean tradeOccured) {
    this.tradeOccured = tradeOccured;
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.bid_value) {
      createTradeRequest(true);
    } else if (id == R.id.ask_value) {
      createTradeRequest(false);
    }
  }

  private void createTradeRequest(boolean isBid) {
    if (isBid){
      // Action names embed the asset type string from setQuoteHeaderFields and end in ":bid" or
      // ":ask".
      Tracker.track(new Action("android:phone:quote details:" + this.assetType + ":bid", VendorType.ANALYTICS));
    } else {
      Tracker.track(new Action("android:phone:quote details:" + this.assetType + ":ask", VendorType.ANALYTICS));
    }
    TradeRequest tr;
    if (Base.getAccountManager().isLoggedIn()) {

      // Quote type 'O' takes the option path; only legs whose asset type is "O" get an opening
      // action, and other legs keep what the TradeRequest constructor set.
      if (symbol.getQuote().getQuoteType() == 'O') {
        tr = new TradeRequest(symbol.getSymbol());

        for (TradeRequest.TradeLeg leg : tr.getLegs()) {
          // option legs open a position against the tapped bid or ask
          if(leg.getAssetType().equalsIgnoreCase("O")){
            leg.setActionType(isBid ? "Sell To Open" : "Buy To Open");
          }
        }
      } else {
        tr = new TradeRequest(symbol.getSymbol());
        // Non-option path changes only the first leg: a bid tap becomes "Sell", an ask tap "Buy".
        tr.getOrderLeg1().setActionType(isBid ? "Sell" : "Buy");
      }
      // Started from this view's context; expandedNode is attached under "expandedNodes" as given,
      // even when null.
      getContext().startActivity(TradeActivity.createIntent(getContext(), tr).putExtra("expandedNodes", expandedNode));
    } else {
      // Logged-out users get a long toast and no trade screen opens.
      ToastHelper.showToastLong(getContext(), R.string.security_trade_login);
    }
  }

  public void setExpandedNode(boolean[] expandedNode) {
    this.expandedNode = expandedNode;
  }

  @StyleRes
  private int getChangeStyle(double value) {
    // Exact zero gets the neutral Subtitle1 style; positive values get the positive style, and
    // negatives (and NaN, since NaN > 0 is false) get the negative style.
    if (value == 0d) {
      return R.style.Subtitle1Text;
    } else {
      return value > 0d ? R.style.Subtitle2Text_Positive : R.style.Subtitle2Text_Negative;
    }
  }
}
