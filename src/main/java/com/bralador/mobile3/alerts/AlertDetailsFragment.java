/*
 * Shows one price or news/events alert with its live quote and a list of actions. A factory wraps
 * the alert in a parcelable AlertDetailsModel stored in the arguments. onCreateView reads the
 * model back, picks the single-leg option layout or the general layout, fills the fixed fields and
 * adds a clickable row for each visible item of the alert's menu resource. Row clicks are routed
 * to the host activity through AlertActions. While resumed, the fragment subscribes to level-1
 * quotes for the alert symbol, and its @Subscribe handlers fill in quote fields or pop the back
 * stack once this alert is cancelled without error.
 */
package com.bralador.mobile3.alerts;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.SuperscriptSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentManager;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.base.Strings;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.SubscriptionManager;
import com.bralador.mobile.events.AlertEditEvent;
import com.bralador.mobile.events.QuoteUpdateEvent;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.model.Symbol;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile.util.Format;
import com.bralador.mobile3.R;
import com.bralador.mobile3.actionbar.MenuBuilder;
import com.bralador.mobile3.actionbar.MenuItemImpl;
import com.bralador.mobile3.activities.AlertActivity;
import com.bralador.mobile3.app.BaseFragment;
import com.bralador.mobile3.util.ColorUtils;
import com.bralador.mobile3.views.TradeTicketHeader;
import com.bralador.xplat.core.AssetType;
import com.bralador.xplat.core.NewsEventsAlert;
import com.bralador.xplat.core.PriceAlert;
import com.bralador.xplat.core.PriceAlertStatusType;

import java.util.ArrayList;

public class AlertDetailsFragment extends BaseFragment implements View.OnClickListener {
  public static final String TAG = AlertDetailsFragment.class.getSimpleName();
  /**
   * Argument key under which both factories store the model and onCreateView reads it back.
   */
  private static final String KEY_ALERT = "alert";
  /**
   * View ids for the general layout; both the large and small font groups are listed so either can
   * be filled, depending on the description length.
   */
  private static int[] mViewIds = {
      R.id.alert_layout,
      R.id.alert_status,
      R.id.alert_timestamp,
      R.id.alert_large_font,
      R.id.alert_symbol_large,
      R.id.alert_company_large,
      R.id.alert_last_large,
      R.id.alert_change_large,
      R.id.alert_small_font,
      R.id.alert_symbol_small,
      R.id.alert_company_small,
      R.id.alert_last_small,
      R.id.alert_change_small,
      R.id.alert_details,
      R.id.alert_trigger_details,
      R.id.alert_id,
      R.id.alert_outside_app_disclaimer
  };
  /**
   * View ids for the single-leg option layout; it has none of the symbol/company/last/change ids,
   * so the option path never touches symbolResId and its siblings.
   */
  private static int[] mOptionViewIds = {
      R.id.alert_layout,
      R.id.alert_status,
      R.id.alert_timestamp,
      R.id.alert_id,
      R.id.alert_outside_app_disclaimer,
      R.id.alert_header,
      R.id.quote_option_header_last,
      R.id.quote_option_header_change,
      R.id.quote_option_header_bid,
      R.id.quote_option_header_ask,
      R.id.quote_option_header_mark,
      R.id.quote_option_header_delta,
      R.id.quote_option_description_lbl,
      R.id.alert_price_label,
      R.id.alert_condition,
      R.id.alert_trigger_info,
      R.id.alert_expired_app_disclaimer
  };
  private ViewHolder vh;
  private AlertDetailsModel alertModel;
  private AlertActions alertActionsListener;
  /**
   * True only for options whose symbol is already expired; set in onCreateView and passed into the
   * option description in setOptionFields.
   */
  private boolean isExpired;

  /**
   * These four ids are set only on the general-layout path and point at either the large or the
   * small font group; setEquityQuote writes through them.
   */
  private int symbolResId;
  private int companyResId;
  private int lastResId;
  private int changeResId;
  private String underlyingSymbol;
  /**
   * Non-null only for single-leg option alerts, which is why resume and pause check it before
   * forwarding lifecycle calls.
   */
  protected TradeTicketHeader mAlertHeader;

  /**
   * Stores the converted model, not the PriceAlert itself, in the arguments so the view can be
   * rebuilt from it.
   */
  public static AlertDetailsFragment newInstance(PriceAlert alert) {
    AlertDetailsFragment fragment = new AlertDetailsFragment();
    Bundle args = new Bundle();
    args.putParcelable(KEY_ALERT, AlertDetailsModel.fromPriceAlert(alert));
    fragment.setArguments(args);
    return fragment;
  }

  public static AlertDetailsFragment newInstance(NewsEventsAlert alert) {
    AlertDetailsFragment fragment = new AlertDetailsFragment();
    Bundle args = new Bundle();
    args.putParcelable(KEY_ALERT, AlertDetailsModel.fromNewsEventsAlert(alert));
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Fails at attach time unless the host implements AlertActions, so onClick can always call
   * alertActionsListener.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof AlertActions) {
      alertActionsListener = (AlertActions) context;
    } else {
      throw new IllegalArgumentException("Parent must implement AlertActions");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (getActivity() != null) getActivity().setTitle(getString(R.string.title_alert_details));

    if (getArguments() != null) {
      alertModel = getArguments().getParcelable(KEY_ALERT);
    }
    // Without a model there is nothing to show, so the fragment gets no view.
    if (alertModel == null) return null;

    View v = null;
    // Only single-leg options use the option layout with a quote header; multileg options fall
    // through to the general layout.
    if (alertModel.getAssetType() == AssetType.OPTION && !alertModel.isMultileg()) {
      v = inflater.inflate(R.layout.fragment_option_alert_detail, container, false);
      vh = new ViewHolder(v, mOptionViewIds);
      setAlertHeader();
    } else {
      v = inflater.inflate(R.layout.fragment_alert_detail, container, false);
      vh = new ViewHolder(v, mViewIds);
      // Short descriptions get the large font group and longer ones the small group, e.g. "XYZ" (3
      // characters) is large, while an 11-character description is small.
      if (alertModel.getSymbolDescription().length() < 10) {
        symbolResId = R.id.alert_symbol_large;
        companyResId = R.id.alert_company_large;
        lastResId = R.id.alert_last_large;
        changeResId = R.id.alert_change_large;
        vh.setViewVisible(true, R.id.alert_large_font);
      } else {
        symbolResId = R.id.alert_symbol_small;
        companyResId = R.id.alert_company_small;
        lastResId = R.id.alert_last_small;
        changeResId = R.id.alert_change_small;
        vh.setViewVisible(true, R.id.alert_small_font);
      }
    }

    // Non-editable alerts get a superscript " *" with its own text style; the span covers only the
    // two appended characters, e.g. "XYZ" gives a span from 3 to 5. It matches the outside-app
    // disclaimer shown for non-editable alerts below.
    final SpannableStringBuilder symbolBuilder = new SpannableStringBuilder(alertModel.getSymbolDescription());
    if (!alertModel.isEditable()) {
      int start = symbolBuilder.length();
      symbolBuilder.append(" *");
      int end = symbolBuilder.length();
      symbolBuilder.setSpan(new SuperscriptSpan(), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      symbolBuilder.setSpan(new TextAppearanceSpan(getActivity(), R.style.Body1Text_Primary), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    vh.setTextViewText(R.id.alert_status, CreatePriceAlertFragment.convertPriceAlertStatusString(getActivity(), alertModel.getStatus()));
    vh.setTextViewText(R.id.alert_timestamp, Format.formatTimeStampWithAMPM(alertModel.getLastUpdatedDateTime(), Format.DF_DATE_MINUTE_AMPM_ET));
    // Only the general layout has these ids; for single-leg options the matching condition and
    // trigger text are filled in setOptionFields when the first quote arrives.
    if (alertModel.getAssetType() != AssetType.OPTION || alertModel.isMultileg()) {
      vh.setTextViewText(symbolResId, symbolBuilder);
      vh.setTextViewText(R.id.alert_details, alertModel.getAlertDescription());
      // Trigger details appear only for triggered alerts that have a non-empty detail text;
      // otherwise the view keeps its layout default.
      if (alertModel.getStatus() == PriceAlertStatusType.TRIGGERED && !alertModel.getDetailDescription().isEmpty()) {
        vh.setViewVisible(true, R.id.alert_trigger_details);
        vh.setTextViewText(R.id.alert_trigger_details, alertModel.getDetailDescription());
      }

      // Company, last and change views are hidden for asset types without quote support, because
      // no quote will come to fill them.
      vh.setViewVisible(CreatePriceAlertFragment.isQuotesSupported(alertModel.getAssetType()), companyResId, lastResId, changeResId);
    }
    // Shown as "#" plus the id, e.g. id 1234 becomes "#1234".
    vh.setTextViewText(R.id.alert_id, "#" + alertModel.getAlertId());
    isExpired = alertModel.getAssetType() == AssetType.OPTION && Symbol.isExpiredOption(alertModel.getSymbol());

    // Action rows are appended to alert_layout after the fields, so they follow the alert content.
    createActions();

    // The two disclaimers exclude each other: an active, single-leg, expired option shows the
    // expired notice, and otherwise the outside-app notice shows only for non-editable alerts.
    if (isExpired && alertModel.getStatus() == PriceAlertStatusType.ACTIVE && !alertModel.isMultileg()) {
      vh.setViewVisible(R.id.alert_expired_app_disclaimer, true);
    } else {
      vh.setViewVisible(R.id.alert_outside_app_disclaimer, !alertModel.isEditable());
    }
    return v;
  }

  /**
   * Shows the header in review mode with the mark; its symbol is set later, from the underlying of
   * the first option quote.
   */
  private void setAlertHeader() {
    mAlertHeader = (TradeTicketHeader) vh.getView(R.id.alert_header);
    mAlertHeader.setViewMode(TradeTicketHeader.MODE_REVIEW);
    mAlertHeader.setShowMark(true);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    Tracker.track(new ViewState("android:alerts:details", VendorType.ANALYTICS));
  }

  /**
   * Quote subscription is tied to the resumed state and is undone symmetrically in onPause, so
   * quote events reach this fragment only while it is visible. The action bar shadow turned on
   * here is turned off again in onStop.
   */
  @Override
  public void onResume() {
    super.onResume();

    // The same isQuotesSupported check guards subscribe and unsubscribe, so the two calls always
    // pair up.
    if (CreatePriceAlertFragment.isQuotesSupported(alertModel.getAssetType())) {
      SubscriptionManager subscriptionManager = Base.getSubscriptionManager();
      subscriptionManager.subscribe(this);
      subscriptionManager.addLevel1Immediately(this, alertModel.getSymbol());
    }

    if (mAlertHeader != null) {
      mAlertHeader.onResume();
    }

    ((AlertActivity) requireActivity()).getAppActionBar().setDisplayShadow(true);
  }

  @Override
  public void onPause() {
    super.onPause();

    if (CreatePriceAlertFragment.isQuotesSupported(alertModel.getAssetType())) {
      SubscriptionManager subscriptionManager = Base.getSubscriptionManager();
      subscriptionManager.unsubscribe(this);
      subscriptionManager.removeLevel1Immediately(this, alertModel.getSymbol());
    }
    if (mAlertHeader != null) {
      mAlertHeader.onPause();
    }
  }

  /**
   * The menu resource is inflated into a detached MenuBuilder only to read its visible items; each
   * item becomes a TextView row whose id is the menu item id, which onClick passes on as the
   * action id.
   */
  private void createActions() {
    final int menuResId = CreatePriceAlertFragment.getMenuItemsAlert(alertModel.getStatus(), alertModel.isEditable(),
        alertModel.getAssetType(), alertModel.getSymbol());

    // A resource id of 0 means this status, editability, asset type and symbol combination has no
    // actions, so no rows are added.
    if (menuResId == 0) return; // no actions for this alert

    final MenuBuilder menu = new MenuBuilder(getActivity());
    getActivity().getMenuInflater().inflate(menuResId, menu);

    final ArrayList<MenuItemImpl> items = menu.getVisibleItems();
    final int pad = getResources().getDimensionPixelSize(R.dimen.padding_primary_right);
    for (final MenuItemImpl item : items) {
      final TextView v = new TextView(getActivity());
      v.setId(item.getItemId());
      v.setText(item.getTitle());
      int textStyle = R.style.Body1Text_Primary;
      // The cancel action is styled as negative; every other action uses the primary style.
      if (item.getItemId() == R.id.context_cancel_alert) {
        textStyle = R.style.Body1Text_Negative;
      }
      v.setTextAppearance(textStyle);
      v.setBackgroundResource(R.color.secondaryViewGroupBackground);
      v.setPadding(pad, pad, pad, pad);

      // The fragment is registered as the click handler for the row; onClick tells actions apart
      // only by the row's id.
      InstrumentationCallbacks.setOnClickListenerCalled(v, this);

      // Resolves the theme's selectableItemBackground to a drawable and sets it as the foreground,
      // so touch feedback draws over the background colour set above.
      final TypedValue outValue = new TypedValue();
      getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
      v.setForeground(ContextCompat.getDrawable(getContext(), outValue.resourceId));

      vh.getLinearLayout(R.id.alert_layout).addView(v);
    }
  }

  /**
   * Dispatches to the AlertActions overload that matches the model's alert type, with "details" as
   * the caller; any other alert type is ignored.
   */
  @Override
  public void onClick(View v) {
    if (alertModel.getAlertType() == AlertDetailsModel.AlertType.PRICE) {
      alertActionsListener.handleAlertAction(alertModel.getPriceAlert(), v.getId(), "details");
    } else if (alertModel.getAlertType() == AlertDetailsModel.AlertType.NEWS_EVENTS) {
      alertActionsListener.handleAlertAction(alertModel.getNewsEventsAlert(), v.getId(), "details");
    }
  }

  /**
   * Reacts only to a cancel event for this alert's id; if the event reports an error, the screen
   * stays open.
   */
  @Subscribe
  public void onAlertEdit(AlertEditEvent event) {
    if (event.type == AlertEditEvent.EventType.CANCEL && event.alertId == alertModel.getAlertId()) {
      if (!event.isError()) { // close if no error
        //pop current fragment from backstack
        getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
      }
    }
  }

  /**
   * Quotes for other symbols are ignored. For single-leg options, the quote is cast to
   * Quote.Option and the header symbol is set only while the header has none, so in practice it is
   * set on the first quote. If that quote has no underlying symbol, the header is hidden.
   */
  @Subscribe
  public void onQuoteUpdate(QuoteUpdateEvent event) {
    if (event.matches(alertModel.getSymbol())) {
      if (alertModel.getAssetType() == AssetType.OPTION && !alertModel.isMultileg()) {
        final Quote.Option quote = (Quote.Option) event.getQuote();
        setOptionFields(quote);
        if (mAlertHeader != null && Strings.isNullOrEmpty(mAlertHeader.getCurrentSymbol())) {
          underlyingSymbol = quote.getUnderlyingSymbol();
          if (Strings.isNullOrEmpty(underlyingSymbol)) {
            mAlertHeader.setVisibility(View.GONE);
          } else {
            mAlertHeader.setSymbol(underlyingSymbol);
          }
        }
      } else {
        setEquityQuote(event);
      }
    }
  }

  /**
   * Writes into the large or small font ids chosen in onCreateView; the change text is the
   * formatted change followed by the change percent in parentheses, coloured by the sign of the
   * change through ColorUtils.
   */
  private void setEquityQuote(QuoteUpdateEvent event) {
    vh.setTextViewText(companyResId, event.getQuote().getActualDescription());
    vh.setTextViewText(lastResId, Format.formatCurrency(event.getQuote().getLast()));
    String changeText = Format.formatNumber(event.getQuote().getChange(), event.getQuote().getLast())
      + " (" + Format.formatChangePct(event.getQuote().getChangePercent(),false) + ")";
    vh.setTextViewText(changeResId, changeText);
    vh.setTextViewTextColor(changeResId, ContextCompat.getColor(getContext(), ColorUtils.INSTANCE.getTextChangeColor(event.getQuote().getChange())));
  }

  /**
   * Runs on every matching option quote and refreshes the whole header row. Only a positive change
   * gets a "+" prefix, and the percent is passed through Math.abs, so a change percent of -2.0 is
   * formatted from 2.0; its direction shows only in the change number and its colour.
   */
  private void setOptionFields(Quote.Option quote) {
    vh.setTextViewText(R.id.quote_option_header_last, Format.formatNumber(quote.getLast(), quote.getLast()));
    vh.setTextViewText(R.id.quote_option_header_change, (quote.getChange() > 0 ? "+" : "")
    + Format.formatNumber(quote.getChange()) + " (" + Format.formatPercentage(Math.abs(quote.getChangePercent())) + ")");
    final int changeColorResource = ColorUtils.INSTANCE.getTextChangeColor(quote.getChange());
    int changeColor = vh.getView(R.id.quote_option_header_change).getContext().getResources().getColor(changeColorResource);
    vh.setTextViewTextColor(R.id.quote_option_header_change, changeColor);
    vh.setTextViewText(R.id.quote_option_header_bid, Format.formatNumber(quote.getBid(), quote.getBid()));
    vh.setTextViewText(R.id.quote_option_header_ask, Format.formatNumber(quote.getAsk(), quote.getAsk()));
    vh.setTextViewText(R.id.quote_option_header_mark, Format.formatNumber(quote.getMark(), quote.getMark()));
    vh.setTextViewText(R.id.quote_option_header_delta, Format.formatNumber(quote.getDelta(), quote.getDelta()));

    // The description is derived from the ticker, with isExpired passed along so expired contracts
    // are described accordingly.
    final String symDesc = Symbol.getOptionDescriptionFromTicker(quote.getSymbol().getSymbol(), null, Format.DF_DATE_MED, isExpired);
    vh.setTextViewText(R.id.quote_option_description_lbl, symDesc);
    vh.setViewVisibility(R.id.alert_condition, View.VISIBLE);
    vh.setTextViewText(R.id.alert_condition, alertModel.getAlertDescription());

    // Same trigger rule as the general layout: shown only when triggered and the detail text is
    // non-empty.
    if (alertModel.getStatus() == PriceAlertStatusType.TRIGGERED && !alertModel.getDetailDescription().isEmpty()) {
      vh.setViewVisible(true, R.id.alert_trigger_info);
      vh.setTextViewText(R.id.alert_trigger_info, alertModel.getDetailDescription());
    }
    // The description height and the text styles are reapplied on each quote so the option texts
    // wrap and share one style.
    vh.getTextView(R.id.quote_option_description_lbl).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    TextViewCompat.setTextAppearance(vh.getTextView(R.id.quote_option_description_lbl), R.style.Subtitle2Text_Primary);
    TextViewCompat.setTextAppearance(vh.getTextView(R.id.alert_condition), R.style.Subtitle2Text_Primary);
    TextViewCompat.setTextAppearance(vh.getTextView(R.id.alert_trigger_info), R.style.Subtitle2Text_Primary);
  }

  /**
   * Turns off the action bar shadow that onResume turned on, once the screen is no longer visible.
   */
  @Override
  public void onStop() {
    super.onStop();
    ((AlertActivity) requireActivity()).getAppActionBar().setDisplayShadow(false);
  }

}
