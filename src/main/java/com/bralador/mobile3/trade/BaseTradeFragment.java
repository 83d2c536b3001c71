/*
 * Base for trade-entry screens: it holds the current TradeRequest, keeps Level 1 quote
 * subscriptions for its legs and an equity symbol while resumed, and binds the request's option
 * lists to spinners through TradeAdapterX. A spinner change writes the choice into the request and
 * calls validateTradeRequest. onUpdateOrderRequest handles the XplatTradeValidationEvent that
 * carries the validated request: on success it replaces the request and schedules onUpdateView
 * through the handler, and on failure it drops the request. updateAdapters and setPriceContainer
 * are helpers that redraw the spinners and price fields from the request, while subclasses supply
 * onUpdateView itself. The request, the symbol subscriptions and a static selection flag are state
 * shared across these paths.
 */
package com.bralador.mobile3.trade;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.SubscriptionManager;
import com.bralador.mobile.event.BidUpdateEvent;
import com.bralador.mobile.event.ClearFocusEvent;
import com.bralador.mobile.event.LegDescriptionUpdateEvent;
import com.bralador.mobile.event.PostSubmitErroEvent;
import com.bralador.mobile.event.UpdateTagEvent;
import com.bralador.mobile.event.XplatTradeValidationEvent;
import com.bralador.mobile.events.AccountChangeEvent;
import com.bralador.mobile.model.Symbol;
import com.bralador.mobile.model.TradeRequest;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.util.Format;
import com.bralador.mobile.util.MessageBus;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.SearchActivity;
import com.bralador.mobile3.activities.TradeActivity;
import com.bralador.mobile3.app.BaseFragment;
import com.bralador.mobile3.dialog.MaterialDatePickerHelper;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.util.Constants;
import com.bralador.mobile3.util.TradePriceInputFilter;
import com.bralador.mobile3.util.Utils;
import com.bralador.mobile3.widget.StepperEditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public abstract class BaseTradeFragment extends BaseFragment implements View.OnTouchListener,
    MaterialDatePickerHelper.MaterialDatePickerListener {


  /**
   * Callbacks to the hosting activity. onAttach stores the activity only when it implements this
   * interface, so mFragmentHost stays null otherwise.
   */
  public interface FragmentHost {
    void onUpdateHostView(Fragment fragment);

    void updateTradeLayoutButton(boolean enabled);

    void updateRealTimeSnapQuote(boolean enable);
  }

  protected FrameLayout instructionContainer, routingContainer;
  protected Spinner orderTypeSpinner, tifTypeSpinner, instructionTypeSpinner, routingTypeSpinner;
  protected Spinner actionTypeSpinner1, actionTypeSpinner2;

  protected Symbol equitySymbol;
  private static final String TAG = BaseTradeFragment.class.getSimpleName();

  public static final String TRADE = "@Trade";

  public static final String TAG_SUBMIT_ERROR_EVENT = "submitErrorEvent";

  /**
   * Shared filter arrays. updateTextView compares filter arrays by reference, so passing these
   * same instances lets it skip setFilters when the field already holds them.
   */
  public static final InputFilter QUANTITY_FILTERS[] = new InputFilter[] {new TradePriceInputFilter(4)};
  public static final InputFilter EQUITY_PRICE_FILTERS[] = new InputFilter[] {new TradePriceInputFilter(0)};
  public static final InputFilter DELTA_PRICE_FILTERS[] = new InputFilter[] {new TradePriceInputFilter(7)};
  public static final InputFilter OPTION_PRICE_FILTERS[] = new InputFilter[] {new TradePriceInputFilter(1)};
  public static final InputFilter TSTOP_DOLLAR_FILTERS[] = new InputFilter[] {new TradePriceInputFilter(2)};
  public static final InputFilter TSTOP_PERCENT_FILTERS[] = new InputFilter[] {new TradePriceInputFilter(3)};
  public static final InputFilter INVESTMENT_AMOUNT_FILTERS[] = new InputFilter[] { new TradePriceInputFilter(6)};

  protected TradeRequest mTradeRequest;
  public FragmentHost mFragmentHost;
  /**
   * Action labels are loaded from resources in each onCreate. They are static, so every instance
   * shares them and the latest onCreate wins. setOptionActionType picks from mEquityValues by
   * spinner position, so its order must match the spinner's list.
   */
  private static List<String> mValues, mEquityValues;
  /**
   * Set by onTagUpdate and cleared by the next option-leg selection, which then skips releasing
   * the price lock. It is static, so one flag serves all instances.
   */
  private static boolean stopSpinnerUpdate = false;

  /**
   * Taken once when the fragment is constructed. It is used both for listener registration and for
   * the per-ticker Level 1 subscriptions.
   */
  SubscriptionManager mgr = Base.getSubscriptionManager();
  protected TradeAdapterX mActionTypeAdapter;
  protected TradeAdapterX mActionType2Adapter;
  protected TradeAdapterX mTradeType1Adapter;
  protected TradeAdapterX mTifTypeAdapter;
  protected TradeAdapterX mInstructionTypeAdapter;
  protected TradeAdapterX mRoutingTypeAdapter;


  public double getPrice() {
    return mTradeRequest.getPrice();
  }

  protected boolean forceUpdate = false;

  /**
   * Posted through mUpdateHandler. The null check means that a request dropped by
   * invalidateTradeRequest before the post runs never reaches onUpdateView.
   */
  protected Runnable nUpdateSelf = new Runnable() {
    @Override
    public void run() {
      if (mTradeRequest != null)
        onUpdateView();
    }
  };
  /**
   * Bound to the looper of the thread that constructs the fragment, so nUpdateSelf runs on that
   * thread.
   */
  protected Handler mUpdateHandler = new Handler();

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mValues = Lists.newArrayList(getResources().getStringArray(R.array.option_actions));
    mEquityValues = Lists.newArrayList(getResources().getStringArray(R.array.equity_actions));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    if (activity instanceof FragmentHost) {
      mFragmentHost = (FragmentHost) activity;
    }
  }

  /**
   * Registers with the event bus, then the subscription manager, then the per-ticker
   * subscriptions. The per-ticker step reads mTradeRequest and equitySymbol as they are at resume
   * time.
   */
  @Override
  public void onResume() {
    super.onResume();
    Base.subscribe(this);
    mgr.subscribe(this);
    subscribeSymbols();
    forceUpdate = true;
  }

  /**
   * Mirrors onResume so a paused fragment gets no events or quotes. Symbols are removed using the
   * current request, so it must still hold the legs that were subscribed.
   */
  @Override
  public void onPause() {
    super.onPause();
    Base.unsubscribe(this);
    mgr.unsubscribe(this);
    unsubscribeSymbols();
  }

  /**
   * Adds one Level 1 subscription per leg ticker, plus one for equitySymbol when it has a
   * non-empty ticker, then asks the manager to start streaming. With no request and no symbol,
   * only the registration and streaming calls happen.
   */
  protected void subscribeSymbols() {
    mgr.subscribe(this);
    if (mTradeRequest != null) {
      for (TradeRequest.TradeLeg leg : mTradeRequest.getLegs()) {
        mgr.addLevel1(this, leg.getTicker());
        TDALog.v(TRADE, "Adding subscription for symbol" + leg.getTicker());
      }
    }
    if (equitySymbol != null && !Strings.isNullOrEmpty(equitySymbol.getTicker())) {
      TDALog.v(TRADE, "subscribing for symbol" + equitySymbol);
      mgr.addLevel1(this, equitySymbol.getTicker());
    }

    mgr.getStreamingData();
  }

  /**
   * Removes exactly the tickers that subscribeSymbols would add for the same request and symbol.
   * It does not stop streaming.
   */
  protected void unsubscribeSymbols() {
    if (mTradeRequest != null) {
      for (TradeRequest.TradeLeg leg : mTradeRequest.getLegs()) {
        mgr.removeLevel1(this, leg.getTicker());
        TDALog.v(TRADE, "Adding unsubscription for symbol" + leg.getTicker());
      }
    }
    if (equitySymbol != null && !Strings.isNullOrEmpty(equitySymbol.getTicker())) {
      TDALog.v(TRADE, "unsubscribing for symbol" + equitySymbol);
      mgr.removeLevel1(this, equitySymbol.getTicker());
    }
  }

  /**
   * Sends the request for validation only once every leg has a symbol; otherwise this call does
   * nothing. The method is synchronized on the fragment, so concurrent callers submit one at a
   * time.
   */
  protected synchronized void validateTradeRequest(TradeRequest orderRequest, boolean showInstructionWarning) {
    if (orderRequest.isAllSymbolsSetOnLegs()) {
      Base.getOrderManager().validateOrder(orderRequest, showInstructionWarning);
    }

  }

  @Subscribe
  public void onUpdateOrderRequest(final XplatTradeValidationEvent orderValidationResponse) {
    // The validated request replaces the local one. A full update redraws the view and refreshes
    // the leg descriptions and the host's save button. A quote-only update refreshes the host view
    // and posts a bid event, with no local redraw.
    if (orderValidationResponse.isSuccessful()) {
      mTradeRequest = orderValidationResponse.orderRequest;
      if (!orderValidationResponse.isQuoteUpdate()) {
        dispatchUpdateView();
        Base.postEvent(new LegDescriptionUpdateEvent());
        ((TradeActivity)mFragmentHost).updateSaveButton();
      } else {
        mFragmentHost.onUpdateHostView(this);
        Base.postEvent(new BidUpdateEvent());
      }
    } else {
      // A failed validation drops the request entirely; see invalidateTradeRequest.
      invalidateTradeRequest();
    }
  }

  /**
   * Stamps the request with the currently selected account id. A null request is stored as is.
   */
  public void setTradeRequest(final TradeRequest tradeRequest) {
    this.mTradeRequest = tradeRequest;
    if(mTradeRequest != null)
      mTradeRequest.setAccountId(Base.getAccountManager().getSelectedAccount().getId());
  }

  public TradeRequest getTradeRequest() {
    return mTradeRequest;
  }

  /**
   * Removing before posting coalesces bursts of calls into one pending onUpdateView. For example,
   * three calls before the handler runs produce a single redraw. The host is told only while the
   * fragment is visible.
   */
  protected void dispatchUpdateView() {
    mUpdateHandler.removeCallbacks(nUpdateSelf);
    mUpdateHandler.post(nUpdateSelf);
    if (isVisible()) {
      if (mFragmentHost != null) {
        mFragmentHost.onUpdateHostView(this);
      }
    }
  }

  abstract protected void onUpdateView();

  /**
   * Spinner adapter that shows a fixed prompt label beside the selected value, with plain rows in
   * the drop-down. Its listener maps the spinner's view id to the TradeRequest field that it
   * edits.
   */
  public class TradeAdapterX extends BaseAdapter {

    private final int ITEM_VIEW_IDS[] = new int[] {R.id.option_action_type, R.id.selection};
    protected List<String> mValues = new ArrayList<String>();
    protected LayoutInflater mInflater;
    int mPromptResId;
    Spinner mSpinner;
    boolean mIsEditTradeRequest;
    ViewHolder adapterHolder;

    /**
     * The constructor sets the selection through update, which detaches and later reattaches the
     * listener, so creating an adapter never triggers a validation by itself.
     */
    public TradeAdapterX(final int promptResId, final List<String> values, final int itemSelection, Spinner spinner, boolean editMode) {
      mPromptResId = promptResId;
      mValues = values;
      mSpinner = spinner;
      mIsEditTradeRequest = editMode;
      update(values, itemSelection);
    }

    /**
     * Replaces the list and applies itemSelection without the listener seeing it. The index must
     * be valid for values when the posted selection runs.
     */
    public void update(final List<String> values, final int itemSelection) {
      mValues = values;
      setSpinnerSelectionWithoutCallingListener(mSpinner, itemSelection);
      notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        if (mInflater == null) {
          mInflater = LayoutInflater.from(parent.getContext());
        }
        convertView = mInflater.inflate(R.layout.item_trade_prompt, parent, false);
      }

      // Resolves the two text views on the possibly recycled row before filling them.
      adapterHolder = ViewHolder.resolveViewHolder(convertView, ITEM_VIEW_IDS);
      adapterHolder.setTextViewText(R.id.option_action_type, mPromptResId);

      TextView tv = adapterHolder.getTextView(R.id.selection);
      tv.setText(getItem(position));
      // In edit mode, the action spinner's value is shown in the secondary colour. The prompt is
      // matched by its resolved text, not by its resource id.
      if (mIsEditTradeRequest
              && getString(mPromptResId).equalsIgnoreCase(
              getString(R.string.filter_prompt_trade_action))) {
        tv.setTextColor(getResources().getColor(R.color.textSecondary, null));
      }

      return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        if (mInflater == null) {
          mInflater = LayoutInflater.from(parent.getContext());
        }
        // The drop-down uses its own row layout, filled through the standard text1 view.
        convertView = mInflater.inflate(R.layout.dialog_item_select, parent, false);
      }

      final TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
      tv.setText(getItem(position));
      return convertView;
    }

    @Override
    public String getItem(int position) {
      return mValues.get(position);
    }

    @Override
    public long getItemId(int i) {
      return i;
    }

    @Override
    public int getCount() {
      return mValues.size();
    }

    /**
     * Clears the listener, then posts the selection and, in a second post, reattaches a fresh
     * listener. The second post queues behind the first, so a selection made from code is not
     * handled as a user choice and causes no validation.
     */
    private void setSpinnerSelectionWithoutCallingListener(final Spinner spinner, final int position) {
      spinner.setOnItemSelectedListener(null);
      spinner.post(new Runnable() {
        @Override
        public void run() {
          spinner.setSelection(position);
          spinner.post(new Runnable() {
            @Override
            public void run() {
              spinner.setOnItemSelectedListener(TradeAdapterX.this.spinnerListener());
            }
          });
        }
      });
    }

    private AdapterView.OnItemSelectedListener spinnerListener() {
      return new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(final AdapterView<?> parent, View view, final int position, long id) {
          // Each case returns early when the chosen value already matches the request, which skips
          // validation. Otherwise it writes the value and falls through to validateTradeRequest at
          // the end. A spinner id not listed here still triggers validation.
          String item = (String) parent.getItemAtPosition(position);
          switch (parent.getId()) {
            case R.id.option_action_leg:
              // Option-leg spinners carry their leg index as the view tag. The tag is cast to
              // Integer and unboxed, so it must be a non-null Integer.
              Integer posi = (Integer) parent.getTag();
              TradeRequest.TradeLeg leg = BaseTradeFragment.this.mTradeRequest.getLegAtPosition(posi);
              setOptionActionType(leg, position);
              // After an UpdateTagEvent, this one selection keeps the price lock and clears the
              // flag. The leg's action is still written and the request is still validated.
              if (stopSpinnerUpdate) {
                stopSpinnerUpdate = false;
                break;
              }
              BaseTradeFragment.this.mTradeRequest.setLockPrice(false);
              break;
            case R.id.trade_action:
              if (BaseTradeFragment.this.mTradeRequest.getOrderLeg1().getActionType().equalsIgnoreCase(item)) {
                return;
              }
              BaseTradeFragment.this.mTradeRequest.getOrderLeg1().setActionType(item);
              BaseTradeFragment.this.mTradeRequest.setLockPrice(false);

              // ClearFocusEvent goes through the message bus handler instead of being posted
              // inline from the selection callback.
              MessageBus.getHandler().post(new Runnable() {
                @Override
                public void run() {
                  Base.postEvent(new ClearFocusEvent());
                }
              });
              break;
            case R.id.trade_order_type:
              if (BaseTradeFragment.this.mTradeRequest.getOrderType().equalsIgnoreCase(item)) {
                return;
              }
              BaseTradeFragment.this.mTradeRequest.setOrderType(item);
              // Changing the order type locks the price for options only; equity requests keep
              // their current lock state.
              if (BaseTradeFragment.this.mTradeRequest.isOption()) {
                BaseTradeFragment.this.mTradeRequest.setLockPrice(true);
              }
              MessageBus.getHandler().post(new Runnable() {
                @Override
                public void run() {
                  Base.postEvent(new ClearFocusEvent());
                }
              });
              break;
            case R.id.trade_expiration:
              if (BaseTradeFragment.this.mTradeRequest.getTifType().equalsIgnoreCase(item)) {
                return;
              }
              BaseTradeFragment.this.mTradeRequest.setTifType(item);
              break;
            case R.id.trade_instruction:
              if (BaseTradeFragment.this.mTradeRequest.getInstructionType().equalsIgnoreCase(item)) {
                return;
              }
              BaseTradeFragment.this.mTradeRequest.setInstructionType(item);
              break;
            case R.id.trade_routing:
              if (BaseTradeFragment.this.mTradeRequest.getRoutingType().equalsIgnoreCase(item)) {
                return;
              }
              BaseTradeFragment.this.mTradeRequest.setRoutingType(item);
              break;
          }
          validateTradeRequest(BaseTradeFragment.this.mTradeRequest, false);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
          // unused
        }
      };
    }

    /**
     * Here mValues is the adapter's own list, which hides the fragment's static option list. The
     * equity branch indexes the static mEquityValues by the same spinner position.
     */
    private void setOptionActionType(TradeRequest.TradeLeg leg, int position) {
      if (leg.isOption()) {
        leg.setActionType(mValues.get(position));
      } else {
        leg.setActionType(mEquityValues.get(position));
      }
    }
  }

  /**
   * Masking with ACTION_MASK strips the pointer-index bits, so only the action itself is compared.
   * On lift, the view takes focus and symbol search opens, and its result returns under
   * Constants.CODE_SEARCH. Returning true consumes every event, so the view's own touch handling
   * never runs.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
      v.requestFocus();
      startActivityForResult(SearchActivity.createIntent(getActivity()), Constants.CODE_SEARCH);
    }
    return true;
  }

  /**
   * Changes the input type and filters only when they differ. Filters are compared by array
   * identity, so a new array with equal contents is always reapplied.
   */
  public static void updateTextView(ViewHolder vh, final int viewId, final int inputType,
      final InputFilter filters[]) {
    if (vh.getTextView(viewId).getInputType() != inputType)
      vh.getTextView(viewId).setInputType(inputType);
    if (vh.getTextView(viewId).getFilters() != filters)
      vh.getTextView(viewId).setFilters(filters);
  }

  /**
   * Unsubscribing must come before nulling the request, because unsubscribeSymbols reads the legs
   * from it; in the reverse order the leg subscriptions would remain. The redraw is still queued,
   * but nUpdateSelf skips onUpdateView while the request is null.
   */
  public void invalidateTradeRequest() {
    unsubscribeSymbols();
    mTradeRequest = null;
    dispatchUpdateView();
  }

  /**
   * Updates the layout for the limit price, trailing stop params, GTD date
   * and activation price.
   */
  protected void setPriceContainer(ViewHolder vh) {
    // Each text field is rewritten from the request only when isForceResetTradeFields is set or
    // the field lacks focus. This way a redraw does not overwrite text the user is typing.
    vh.setViewVisible(R.id.trade_gtc_expiration_container, mTradeRequest.isShowGTDDate());
    vh.setViewVisible(R.id.activation_price_container, mTradeRequest.isShowActivationPrice());
    ((StepperEditText) vh.getView(R.id.trade_activation_price)).setStepSize(mTradeRequest.getPriceIncrementValue());
    if (mTradeRequest.isForceResetTradeFields() || !vh.getView(R.id.trade_activation_price).hasFocus()) {
      vh.setTextViewText(R.id.trade_activation_price, Utils.formatPrice(mTradeRequest.getActivationPrice()));
    }

    // For options, a Stop Market order shows a separate activation field and hides the shared one.
    // That field is filled only when it lacks focus and the activation price is above zero. Other
    // option order types hide the stop-market field.
    if (mTradeRequest.isOption()) {
      StepperEditText stepper = (StepperEditText) vh.getView(R.id.activation_stop_market_price);
      vh.setViewVisible(R.id.mid_price_container, mTradeRequest.isShowNetMidPrice());
      vh.setViewVisible(R.id.activation_stop_market_price_container, mTradeRequest.isShowActivationPrice());
      if (mTradeRequest.isShowActivationPrice()) {
        if (mTradeRequest.getOrderType().equalsIgnoreCase("Stop Market")) {
          vh.setViewVisible(R.id.activation_stop_market_price_container, true);
          vh.setViewVisible(R.id.activation_price_container, false);
          stepper.setStepSize(mTradeRequest.getPriceIncrementValue());
          if (!vh.getView(R.id.activation_stop_market_price).hasFocus()
              && mTradeRequest.getActivationPrice() > 0.0f) {
            vh.setTextViewText(R.id.activation_stop_market_price, Utils.formatPrice(mTradeRequest.getActivationPrice()));
          }
        } else {
          vh.setViewVisible(R.id.activation_stop_market_price_container, false);
        }
      }
    }
    // The click listener is replaced on every redraw. The picker opens on the current GTD date,
    // bounded below by today and above by getMaxGTD.
    if (mTradeRequest.isShowGTDDate()) {
      vh.getView(R.id.trade_gtc_expiration_container).setOnClickListener(v -> {
        if (getActivity() != null) {
          Calendar currentDay = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
          // Calendar.set leaves the milliseconds untouched, so the division truncates them. For
          // example, a leftover 789 ms becomes 0, giving exactly midnight UTC.
          currentDay.set(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
          long minDate = (currentDay.getTimeInMillis() / 1000) * 1000;
          MaterialDatePickerHelper.showPickerDialog(getActivity().getSupportFragmentManager(), this, mTradeRequest.getGtdDate().getTime(), minDate, mTradeRequest.getMaxGTD().getTime(), getString(R.string.calendar_picker_dialog_title));
        }
      });
      vh.setTextViewText(R.id.trade_gtc_expiration, Format.formatStandardDate(mTradeRequest.getGtdDate()));
    }
    StepperEditText stepper = (StepperEditText) vh.getView(R.id.trade_price);
    // The shared price field is relabelled for each case. A dollar trailing stop takes decimals
    // with TSTOP_DOLLAR_FILTERS, and a percent trailing stop takes whole numbers shown with
    // formatInt. A limit price uses the price step; otherwise the field is hidden. The checks run
    // in this order, so a trailing-stop type wins over isShowLimitPrice.
    if (mTradeRequest.isShowStopParam() && mTradeRequest.getOrderType().equalsIgnoreCase("Trailing Stop $")) {
      vh.setViewVisible(R.id.trade_price_container, mTradeRequest.isShowStopParam());
      vh.setTextViewText(R.id.trade_price_label, R.string.trade_stop_s);
      updateTextView(vh, R.id.trade_price, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, TSTOP_DOLLAR_FILTERS);

      stepper.setStepSize(mTradeRequest.getStopParamIncrementValue());
      if (mTradeRequest.isForceResetTradeFields() || !vh.getView(R.id.trade_price).hasFocus()) {
        vh.setTextViewText(R.id.trade_price, Utils.formatPrice(mTradeRequest.getTStopDollar()));
      }

    } else if (mTradeRequest.isShowStopParam() && mTradeRequest.getOrderType().equalsIgnoreCase("Trailing Stop %")) {
      stepper.setStepSize(mTradeRequest.getStopParamIncrementValue());
      vh.setViewVisible(R.id.trade_price_container, mTradeRequest.isShowStopParam());
      vh.setTextViewText(R.id.trade_price_label, R.string.trade_stop_p);
      updateTextView(vh, R.id.trade_price, InputType.TYPE_CLASS_NUMBER, TSTOP_PERCENT_FILTERS);

      if (mTradeRequest.isForceResetTradeFields() || !vh.getView(R.id.trade_price).hasFocus()) {
        vh.setTextViewText(R.id.trade_price, Utils.formatInt(mTradeRequest.getTStopPercent()));
      }
    } else if (mTradeRequest.isShowLimitPrice()) {
      stepper.setStepSize(mTradeRequest.getPriceIncrementValue());
      vh.setViewVisible(R.id.trade_price_container, true);
      vh.setTextViewText(R.id.trade_price_label, R.string.trade_price);
      if (mTradeRequest.isOption()) {
        // Option prices set only the filters, keeping whatever input type the field already has.
        vh.getTextView(R.id.trade_price).setFilters(OPTION_PRICE_FILTERS);
      } else {
        updateTextView(vh, R.id.trade_price, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, EQUITY_PRICE_FILTERS);
      }
      if (mTradeRequest.isForceResetTradeFields() || !vh.getView(R.id.trade_price).hasFocus()) {
        vh.setTextViewText(R.id.trade_price, Utils.formatPrice(mTradeRequest.getAbsolutePrice()));
      }
    } else {
      vh.setViewVisible(R.id.trade_price_container, false);
    }
  }

  /**
   * Arms stopSpinnerUpdate for the next option-leg selection; see the spinner listener.
   */
  @Subscribe
  public void onTagUpdate(UpdateTagEvent tagUpdateEvent) {
    stopSpinnerUpdate = true;
  }

  /**
   * For each spinner that exists, the adapter is reused and its list and selection refreshed when
   * it is still the one attached. Otherwise a new adapter is built and attached. Spinners whose
   * options are null keep their previous adapter and contents.
   */
  protected void updateAdapters() {
    if (mTradeRequest == null) {
      return;
    }
    if (actionTypeSpinner1 != null) {
      if(mTradeRequest.getOrderLeg1() != null && mTradeRequest.getOrderLeg1().getActionTypeOptions() != null) {
        if (mActionTypeAdapter != null && mActionTypeAdapter == actionTypeSpinner1.getAdapter()) {
          mActionTypeAdapter.update(mTradeRequest.getLeg1ActionTypes(), mTradeRequest.getActionType1Index());
        } else {
          mActionTypeAdapter = new TradeAdapterX(R.string.filter_prompt_trade_action, mTradeRequest.getLeg1ActionTypes(), mTradeRequest.getActionType1Index(), actionTypeSpinner1, mTradeRequest.isEditTradeRequest());
          actionTypeSpinner1.setAdapter(mActionTypeAdapter);
        }
        actionTypeSpinner1.setEnabled(mTradeRequest.getOrderLeg1().isEnableActionType());
      }
    }
    if (actionTypeSpinner2 != null) {
      if(mTradeRequest.getOrderLeg2() != null && mTradeRequest.getOrderLeg2().getActionTypeOptions() != null) {
        if (mActionType2Adapter != null && mActionType2Adapter == actionTypeSpinner2.getAdapter()) {
          mActionType2Adapter.update(mTradeRequest.getOrderLeg2().getActionTypeOptions(), mTradeRequest.getActionType2Index());
        } else {
          mActionType2Adapter = new TradeAdapterX(R.string.trade_action, mTradeRequest.getOrderLeg2().getActionTypeOptions(), mTradeRequest.getActionType2Index(), actionTypeSpinner2, mTradeRequest.isEditTradeRequest());
          actionTypeSpinner2.setAdapter(mActionType2Adapter);
        }
        actionTypeSpinner2.setEnabled(mTradeRequest.getOrderLeg2().isEnableActionType());
      }
    }
    if (orderTypeSpinner != null) {
      if (mTradeRequest.getOrderTypeOptions() != null) {
        if (mTradeType1Adapter != null && mTradeType1Adapter == orderTypeSpinner.getAdapter()) {
          mTradeType1Adapter.update(mTradeRequest.getOrderTypeOptions(), mTradeRequest.getOrderTypeIndex());
        } else {
          mTradeType1Adapter = new TradeAdapterX(R.string.filter_prompt_trade_type, mTradeRequest.getOrderTypeOptions(), mTradeRequest.getOrderTypeIndex(), orderTypeSpinner, mTradeRequest.isEditTradeRequest());
          orderTypeSpinner.setAdapter(mTradeType1Adapter);
        }
      }
    }
    // Unlike the other spinners, tifTypeSpinner is used without a null check, so it must be
    // assigned before this runs whenever the request has time-in-force options.
    if (mTradeRequest.getTifTypeOptions() != null) {
      if (mTifTypeAdapter != null
          && mTifTypeAdapter == tifTypeSpinner.getAdapter()) {
        mTifTypeAdapter.update(mTradeRequest.getTifTypeOptions(), mTradeRequest.getTifTypeIndex());
      } else {
        mTifTypeAdapter = new TradeAdapterX(R.string.filter_prompt_exp, mTradeRequest.getTifTypeOptions(),
                mTradeRequest.getTifTypeIndex(), tifTypeSpinner, mTradeRequest.isEditTradeRequest());
        tifTypeSpinner.setAdapter(mTifTypeAdapter);
      }
    }
    // Instruction and routing rows are hidden when the request says not to show them. Their
    // adapters are then left untouched.
    if (instructionTypeSpinner != null) {
      if (mTradeRequest.isShowInstructions()) {
        instructionContainer.setVisibility(View.VISIBLE);
        instructionTypeSpinner.setEnabled(mTradeRequest.isEnableInstructions());
        if (mInstructionTypeAdapter != null
            && mInstructionTypeAdapter == instructionTypeSpinner.getAdapter()) {
          mInstructionTypeAdapter.update(mTradeRequest.getInstructionTypeOptions(),
              mTradeRequest.getInstructionsIndex());
        } else {
          mInstructionTypeAdapter = new TradeAdapterX(R.string.filter_prompt_sp_inst,
              mTradeRequest.getInstructionTypeOptions(), mTradeRequest.getInstructionsIndex(), instructionTypeSpinner, mTradeRequest.isEditTradeRequest());
          instructionTypeSpinner.setAdapter(mInstructionTypeAdapter);
        }
      } else {
        instructionContainer.setVisibility(View.GONE);
      }
    }
    if (routingTypeSpinner != null) {
      if (mTradeRequest.isShowRouting()) {
        routingContainer.setVisibility(View.VISIBLE);
        // The enabled state follows isShowRouting, which is true inside this branch, so a shown
        // routing spinner is always enabled.
        routingTypeSpinner.setEnabled(mTradeRequest.isShowRouting());
        if (mRoutingTypeAdapter != null
            && mRoutingTypeAdapter == routingTypeSpinner.getAdapter()) {
          mRoutingTypeAdapter.update(mTradeRequest.getRoutingTypeOptions(), mTradeRequest.getRoutingTypeIndex());
        } else {
          mRoutingTypeAdapter = new TradeAdapterX(R.string.filter_prompt_routing,
              mTradeRequest.getRoutingTypeOptions(), mTradeRequest.getRoutingTypeIndex(), routingTypeSpinner, mTradeRequest.isEditTradeRequest());
          routingTypeSpinner.setAdapter(mRoutingTypeAdapter);
        }
      } else {
        routingContainer.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Revalidates the current request on an account switch; without a request, nothing happens.
   */
  @Subscribe
  public void onAccountChange(final AccountChangeEvent accountChangeEvent) {
    if (mTradeRequest != null) {
      validateTradeRequest(mTradeRequest, false);
    }
  }
  @Subscribe
  public void onSubmitError(final PostSubmitErroEvent postSubmitErroEvent){
    // Shows the error's toString in a dialog tagged TAG_SUBMIT_ERROR_EVENT. Tapping outside the
    // dialog also closes it.
    MessageDialogFragment frag = MessageDialogFragment
        .newInstance("Error Submitting Trade", postSubmitErroEvent.getError().toString());
    frag.setButtonDismiss(2, R.string.dialog_ok, true);
    frag.setCanceledOnTouchOutside(true);
    frag.show(getFragmentManager(), TAG_SUBMIT_ERROR_EVENT);
  }

  /**
   * Dismissing the picker leaves the GTD date unchanged.
   */
  @Override
  public void onDatePickerDialogDismissed(String tag) {

  }

  @Override
  public void onDatePickerPositiveButtonClicked(String tag, Date selectedDate) {
    // The visible text and the request's GTD date both change only while the fragment has a view.
    // A result that arrives without a view is dropped.
    if (getView() != null) {
      ((TextView)getView().findViewById(R.id.trade_gtc_expiration)).setText(Format.formatStandardDate(selectedDate));
      mTradeRequest.setGtdDate(selectedDate);
    }
  }

  /**
   * Cancelling the picker leaves the GTD date unchanged.
   */
  @Override
  public void onDatePickerNegativeButtonClicked(String tag) {

  }

  /**
   * Range results are ignored; only the single-date callback updates the request.
   */
  @Override
  public void onDatePickerPositiveButtonClicked(String tag, Date selectedStartDate,
      Date selectedEndDate) {

  }
}
