/*
 * Drives the screen for creating or editing a single price alert for one symbol. The fragment
 * holds the current PriceAlert, and every user change goes through the same path. A spinner pick,
 * a keyboard Done or the first quote for the symbol builds a modified copy with
 * CreatePriceAlertFragment.copyAlert and passes it to updateForm. updateForm validates the copy
 * through AlertManager and, only when it is valid, adopts it, refills the dropdowns and reports it
 * to the parent fragment. In create mode with no alert, the symbol search activity opens first,
 * and its result seeds an empty alert. Submitting calls AlertManager.createAlert or editAlert, and
 * the outcome arrives later as an AlertEditEvent on the subscription bus, which the fragment joins
 * in onResume and leaves in onPause together with the level 1 quote stream.
 */
package com.bralador.mobile3.alerts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.AlertManager;
import com.bralador.mobile.Base;
import com.bralador.mobile.SubscriptionManager;
import com.bralador.mobile.api.model.MarkitLookupDO;
import com.bralador.mobile.events.AlertEditEvent;
import com.bralador.mobile.events.QuoteUpdateEvent;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.model.Symbol;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile.tdacommon.analytics.events.Tag;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile.util.Format;
import com.bralador.mobile.util.SymbolUtils;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile.util.UIState;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.DefinitionActivity;
import com.bralador.mobile3.activities.SearchActivity;
import com.bralador.mobile3.adapters.DropdownAdapter;
import com.bralador.mobile3.app.BaseFragment;
import com.bralador.mobile3.presenter.balances.DefinitionsContract;
import com.bralador.mobile3.trade.BaseTradeFragment;
import com.bralador.mobile3.util.ColorUtils;
import com.bralador.mobile3.util.Constants;
import com.bralador.mobile3.util.Utils;
import com.bralador.mobile3.views.TradeTicketHeader;
import com.bralador.xplat.core.AssetType;
import com.bralador.xplat.core.PriceAlert;
import com.bralador.xplat.core.PriceAlertBuilderResponse;
import com.bralador.xplat.core.PriceAlertFieldType;
import com.bralador.xplat.core.PriceAlertOperatorType;
import com.bralador.xplat.core.PriceAlertResponse;
import com.bralador.xplat.core.VolumeAlertThreshold;

import java.util.HashMap;
import java.util.List;

/**
 * Alert Edit
 */
public class CreateAlertFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, TextView.OnEditorActionListener {

    /**
     * Tag for the debug log line written when creating or editing an alert fails.
     */
    private static final String TAG = CreateAlertFragment.class.getName();

    /**
     * Argument key that onCreate reads only when there is no saved state. newInstance never puts
     * it, and the value read is replaced on the following line of onCreate anyway.
     */
    public static String BUNDLE_KEY_IS_FIRST_LOAD = "isFirstLoad";

    /**
     * Gate for setPrice: while false, setPrice leaves the field text alone, so parsing a field
     * does not reformat it. It becomes true on a fresh creation, when search returns a new symbol
     * and when the first quote seeds the price.
     */
    private boolean isFirstScreenLoad;

    // View ids held by the ViewHolder
    private static int[] mViewIds = new int[]{
            R.id.alert_header,
            R.id.price_type_spinner,
            R.id.alert_condition_spinner,
            R.id.close_percent_threshold_spinner,
            R.id.volume_threshold_spinner,
            R.id.alert_high_bracket,
            R.id.alert_low_bracket,
            R.id.fragment_new_alert_bracket_info,
            R.id.alert_price,
            R.id.fragment_new_alert_condition_container,
            R.id.fragment_new_alert_percent_container,
            R.id.fragment_new_alert_volume_container,
            R.id.fragment_new_alert_bracket_container,
            R.id.fragment_new_alert_price_container,
            R.id.button_save_alert,
            R.id.alert_option_header,
            R.id.quote_option_header_last,
            R.id.quote_option_header_change,
            R.id.quote_option_header_bid,
            R.id.quote_option_header_ask,
            R.id.quote_option_header_mark,
            R.id.quote_option_header_delta,
            R.id.quote_option_description_lbl,
            R.id.alert_price_label
            };

    /**
     * Either Constants.MODE_CREATE_ALERT or Constants.MODE_EDIT_ALERT. It picks the header mode,
     * the save button label, the tracked screen name, whether symbol search may open and whether
     * submitForm creates or edits.
     */
    private int mMode;
    /**
     * True when the alert's asset type is OPTION. It is recomputed in each onCreateView and
     * selects the option quote header, the threshold label, the price input filters and the price
     * formatting.
     */
    private boolean isOption = false;
    /**
     * Whether the alert price has already been seeded from a quote. onQuoteUpdate seeds it once
     * while this is false. Edit instances start true so that a live quote never overwrites the
     * stored threshold.
     */
    private boolean isPriceSet = false;
    /**
     * Tree expansion state handed back unchanged to the parent when the option contract label is
     * tapped. It is null for edit instances.
     */
    private boolean[] expandedNodes;

    protected TradeTicketHeader mAlertHeader;

    /**
     * Looks up the views listed in mViewIds and is built in onCreateView. Every form read and
     * write goes through it, so it must exist before updateForm, setPrice or setLayout run.
     */
    private ViewHolder mHolder;

    /**
     * Symbol of the alert. In create mode it stays null until search returns a supported symbol.
     * While it is null, no quote subscription is made and validateError rejects the form.
     */
    private String mSymbol;
    /**
     * Symbol shown in the header. For equities it equals mSymbol. For options it stays empty until
     * setOptionFields copies the underlying symbol from the first option quote.
     */
    private String underlying;
    /**
     * The alert as last accepted by validation. Only updateForm, when validation passes, and
     * onActivityResult replace it, and it is kept across recreation through the saved state.
     */
    private PriceAlert mPriceAlert;
    /**
     * Label of the bracket variant of LAST. Bracket alerts share the LAST field type, so
     * mPriceTypeListener compares the selected label with this text to tell the two apart.
     */
    private final String lastBracketAlertType = Base.getAlertManager().getPriceTypeLabel(PriceAlertFieldType.LAST, true);

    /**
     * Both listeners are checked and cast in onAttach, which throws if the host does not provide
     * them.
     */
    private CreatePriceAlertActions createPriceAlertActionsListener;
    private AlertActions alertActionsListener;


    /**
     * Create mode. The alert may be null, in which case the screen starts with symbol search.
     * isPriceSet tells whether the price is already filled or should be seeded by the first quote.
     */
    public static CreateAlertFragment createInstance(PriceAlert priceAlert, boolean[] expandedNodes, boolean isPriceSet){
        return newInstance(Constants.MODE_CREATE_ALERT, priceAlert, expandedNodes, isPriceSet);
    }

    public static CreateAlertFragment editInstance(PriceAlert priceAlert) {
        // isPriceSet is true so that an existing threshold is never replaced by quote data.
        return newInstance(Constants.MODE_EDIT_ALERT, priceAlert, null, true);
    }

    /**
     * MODE_CREATE_ALERT is create and MODE_EDIT_ALERT is edit. expandedNodes is null for edit
     * instances.
     */
    private static CreateAlertFragment newInstance(int mode, PriceAlert alert,
            boolean[] expandedNodes, boolean isPriceSet) {

        // Everything goes into arguments so the framework can recreate the fragment with the same
        // inputs.
        CreateAlertFragment fragment = new CreateAlertFragment();

        Bundle args = new Bundle();
        args.putInt("extraMode", mode);
        args.putParcelable("alert", alert);
        args.putBooleanArray("expandedNodes", expandedNodes);
        args.putBoolean("isPriceSet", isPriceSet);

        // With no alert, extraQuery makes onResume open symbol search. onResume removes the flag
        // once it has been used.
        if(alert==null) {
            args.putBoolean("extraQuery", true);
        }

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation, the alert and mode come from the saved state rather than the
        // arguments, because search or validated edits may have replaced the original alert.
        if (savedInstanceState != null) {
            getArguments().putBoolean("isOption",
                    savedInstanceState.getBoolean("isOption"));
            mPriceAlert = savedInstanceState.getParcelable("alert");
            mMode = savedInstanceState.getInt("extraMode");

        } else {
            mPriceAlert = (PriceAlert) getArguments().getParcelable("alert");
            mMode = getArguments().getInt("extraMode");
            isFirstScreenLoad = getArguments().getBoolean(BUNDLE_KEY_IS_FIRST_LOAD);
        }

        // This overrides the value read from the arguments. It starts true only when there is no
        // saved state, and setPrice depends on it.
        isFirstScreenLoad = savedInstanceState == null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        getActivity().setTitle(getString(R.string.title_alert_editor));

        // Read again from the arguments on each view creation. It is never changed, only passed
        // on.
        expandedNodes = getArguments().getBooleanArray(
                "expandedNodes");

        // The saved value wins over the argument, so an already seeded price is not seeded again
        // after rotation.
        isPriceSet = savedInstanceState != null
                ? savedInstanceState.getBoolean("isPriceSet")
                : getArguments().getBoolean("isPriceSet");

        // With no alert yet, mSymbol and underlying stay null and the header shows no symbol until
        // search returns.
        if (mPriceAlert != null) {
            mSymbol = mPriceAlert.getSymbol();
            this.isOption = mPriceAlert.getAssetType().equals(AssetType.OPTION);

            // For options, underlying is left empty so the first option quote can supply it.
            if(!isOption) {
                this.underlying = mSymbol;
            }
        }

        View v = inflater.inflate(R.layout.fragment_new_alert, container, false);
        mHolder = new ViewHolder(v, mViewIds);

        mAlertHeader = (TradeTicketHeader) mHolder.getView(R.id.alert_header);
        // The header uses MODE_REVIEW only when editing. Option alerts switch to MODE_REVIEW below
        // in either mode.
        mAlertHeader.setViewMode(mMode != Constants.MODE_EDIT_ALERT ? TradeTicketHeader.MODE_NORMAL : TradeTicketHeader.MODE_REVIEW);

        mHolder.setViewVisibility(R.id.alert_option_header, this.isOption
                ? View.VISIBLE
                : View.GONE);

        // Option alerts always use the review header and label the input as a threshold, because
        // the value may be a delta rather than a price.
        if (this.isOption) {
            mAlertHeader.setViewMode(TradeTicketHeader.MODE_REVIEW);

            String optionDescription = Symbol.getOptionDescriptionFromTicker(
                    mSymbol, null, Format.DF_DATE_MED, false);

            mHolder.setTextViewText(R.id.quote_option_description_lbl, optionDescription);
            
            mHolder.setTextViewText(R.id.alert_price_label, R.string.alert_threshold);

        } else {
            mHolder.setTextViewText(R.id.alert_price_label, R.string.alert_price);
        }

        // Touching the header reopens symbol search through onTouch, which only does anything in
        // create mode.
        mAlertHeader.setOnTouchListener(this);
        mAlertHeader.setSymbol(underlying);
        mAlertHeader.setShowMark(true);

        // The adapters start empty. updateForm fills them from the validated alert's option lists.
        mPriceTypeAdapter = new AlertDropdownAdapter(R.string.alert_price_type);
        mConditionAdapter = new AlertDropdownAdapter(R.string.alert_condition);
        closePercentThresholdAdapter = new AlertDropdownAdapter(R.string.alert_threshold);
        volumeThresholdAdapter = new AlertDropdownAdapter(R.string.alert_threshold);

        mHolder.getSpinner(R.id.price_type_spinner).setAdapter(mPriceTypeAdapter);
        mHolder.getSpinner(R.id.price_type_spinner).setOnItemSelectedListener(mPriceTypeListener);

        mHolder.getSpinner(R.id.alert_condition_spinner).setAdapter(mConditionAdapter);
        mHolder.getSpinner(R.id.alert_condition_spinner).setOnItemSelectedListener(mConditionListener);

        mHolder.getSpinner(R.id.close_percent_threshold_spinner).setAdapter(closePercentThresholdAdapter);
        mHolder.getSpinner(R.id.close_percent_threshold_spinner).setOnItemSelectedListener(closePercentThresholdListener);

        mHolder.getSpinner(R.id.volume_threshold_spinner).setAdapter(volumeThresholdAdapter);
        mHolder.getSpinner(R.id.volume_threshold_spinner).setOnItemSelectedListener(volumeThresholdListener);

        // Field text is seeded only on a fresh creation. After recreation, the views restore what
        // the user had typed.
        if (savedInstanceState == null) {
            mHolder.setTextViewText(R.id.alert_price, mPriceAlert != null ? Format.formatNumber(mPriceAlert.getThreshold()) : "");
            mHolder.setTextViewText(R.id.alert_high_bracket, mPriceAlert != null ? Format.formatNumber(mPriceAlert.getHighBracketThreshold()) : "");
            mHolder.setTextViewText(R.id.alert_low_bracket, mPriceAlert != null ? Format.formatNumber(mPriceAlert.getLowBracketThreshold()) : "");
        }

        mHolder.getButton(R.id.button_save_alert).setText((mMode == Constants.MODE_CREATE_ALERT) ? R.string.alert_create : R.string.alert_edit);
        // Save taps are routed to onClick, which starts submitForm.
        InstrumentationCallbacks.setOnClickListenerCalled(mHolder.getView(R.id.button_save_alert), this);

        // A Done action in any of the three numeric fields goes to onEditorAction, which
        // revalidates the alert with the typed values.
        mHolder.getTextView(R.id.alert_price).setOnEditorActionListener(this);
        mHolder.getTextView(R.id.alert_high_bracket).setOnEditorActionListener(this);
        mHolder.getTextView(R.id.alert_low_bracket).setOnEditorActionListener(this);

        InstrumentationCallbacks.setOnClickListenerCalled(mHolder.getTextView(R.id.fragment_new_alert_bracket_info), this);
        // Input types are set here from the initial alert field. setLayout applies them again
        // whenever the field type changes, because DELTA allows signed input.
        setPriceInputType(R.id.alert_price);
        setPriceInputType(R.id.alert_high_bracket);
        setPriceInputType(R.id.alert_low_bracket);

        return v;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The containers are shown to match the starting alert before the first validation. With
        // no alert, the layout waits until search supplies one.
        if (mPriceAlert != null)
            setLayout(mPriceAlert.getAlertField(), mPriceAlert.getBracketAlert());
        String screenName = mMode == Constants.MODE_CREATE_ALERT ? "android:alert:create" : "android:alert:edit";
        Tracker.track(new ViewState(screenName, VendorType.ANALYTICS));

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getView() != null) {
            Utils.hideInputMethod(getActivity(), getView().getWindowToken());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Both contracts are enforced at attach time, so later code can call the listeners without
        // null checks. The fragment must be hosted as a child of a fragment that implements
        // CreatePriceAlertActions.
        if(!(context instanceof AlertActions)){
            throw new IllegalArgumentException("Activity must implement AlertActions");
        }
        alertActionsListener = (AlertActions) context;

        Fragment f = getParentFragment();
        if(f == null || !(f instanceof CreatePriceAlertActions)) {
            throw new IllegalArgumentException("Parent fragment must implement CreatePriceAlertActions");
        }
        createPriceAlertActionsListener = (CreatePriceAlertActions) f;
    }

    @Override
    public void onResume() {
        super.onResume();

        SubscriptionManager sm = Base.getSubscriptionManager();

        // Registers this fragment for QuoteUpdateEvent and AlertEditEvent. onPause undoes it, so
        // events are received only while the fragment is resumed.
        sm.subscribe(this);

        // A logged-out session finishes the host activity, although the rest of this method still
        // runs.
        if (!Base.getAccountManager().isLoggedIn()) {
            getActivity().finish();
        }

        // An existing alert is validated and shown. With no alert, or when extraQuery is still
        // set, symbol search opens (only in create mode). For example, createInstance(null, ...)
        // opens search once, and the flag is removed so the next resume does not open it again.
        if (mPriceAlert != null && !getArguments().getBoolean("extraQuery", false)) {
            updateForm(mPriceAlert);

        } else {
            // Remove query in case of rotation
            getArguments().remove("extraQuery");
            openSymbolSearch();
        }

        mAlertHeader.onResume();

        // Requests level 1 quotes for the symbol. The first matching quote may seed the price in
        // onQuoteUpdate.
        if (mSymbol != null) {
            sm.addLevel1Immediately(this, mSymbol);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // CODE_SEARCH is the request code used by openSymbolSearch. Only create mode starts that search.
        if (mMode == Constants.MODE_CREATE_ALERT && requestCode == Constants.CODE_SEARCH) {
            String symbol = null;

            // Symbol stays null if the user canceled out of search
            AssetType type = AssetType.NONE;
            // A canceled search leaves symbol null. Only RESULT_OK carries a search result.
            if (resultCode == Activity.RESULT_OK) {
                // New symbol
                MarkitLookupDO.ResultDO result = (MarkitLookupDO.ResultDO) intent.getSerializableExtra("extraResult");

                // Picking the same symbol again keeps the current alert and the typed values
                // untouched.
                if (mSymbol != null && mSymbol.equals(result.getSymbol())) {
                    return;
                }

                symbol = result.getSymbol();
                // Asset types the code cannot map come back as NONE. These are reported with a
                // toast and then treated like a canceled search.
                type = SymbolUtils.findAssetType(result.getType());
                if (type == AssetType.NONE) {
                    Base.toastLong(getString(R.string.alert_unsupported_type, symbol));
                    symbol = null;
                }
            }

            // A new symbol resets the form: an empty alert of the found type, a price still to
            // seed, and setPrice allowed to write. The quote subscription for the new symbol is
            // made in the onResume that follows this callback.
            if (symbol != null) {
                mSymbol = symbol;
                createPriceAlertActionsListener.onSymbolSelected(mSymbol);
                mAlertHeader.setSymbol(mSymbol);
                mPriceAlert = CreatePriceAlertFragment.createEmptyAlert(mSymbol, type);
                this.isPriceSet = false;
                this.isFirstScreenLoad = true;
                setLayout(mPriceAlert.getAlertField(), mPriceAlert.getBracketAlert());
                updateForm(mPriceAlert);

            } else if (mSymbol == null) {
                this.alertActionsListener.onViewAlerts(0L);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones onCreate and onCreateView read back.
        outState.putInt("extraMode", mMode);
        outState.putParcelable("alert", mPriceAlert);
        outState.putBoolean("isPriceSet", isPriceSet);
    }

    @Override
    public void onPause() {
        super.onPause();

        Base.getSubscriptionManager().unsubscribe(this);

        mAlertHeader.onPause();

        hideKeyboard();

        // Mirrors the addLevel1Immediately call in onResume, so quotes stop while the fragment is
        // paused.
        if (mSymbol != null) {
            Base.getSubscriptionManager().removeLevel1Immediately(this, mSymbol);
        }
    }

    /**
     * SUBMITTING disables the save button, both main spinners and the three numeric fields, and
     * any other state enables them. submitForm re-enables them when validation fails, and
     * onAlertEdit does so on an error event.
     */
    private void setState(UIState s) {
        mHolder.setViewEnabled(s != UIState.SUBMITTING,
                R.id.button_save_alert,
                R.id.price_type_spinner,
                R.id.alert_condition_spinner,
                R.id.alert_price,
                R.id.alert_high_bracket,
                R.id.alert_low_bracket);
    }

    /**
     * Central update step. A candidate alert is validated, and only a valid one becomes
     * mPriceAlert. When the candidate is rejected, a toast appears and the previous alert stays,
     * even if the fields show other values.
     */
    private void updateForm(PriceAlert priceAlert) {
        if (priceAlert == null) {
            return;
        }
        AlertManager alertManager = Base.getAlertManager();
        // The response carries either an error object or a PriceAlertResponse holding a validity
        // flag and the allowed dropdown values.
        PriceAlertBuilderResponse res = alertManager.validateAlert(priceAlert);
        if (res.getError() != null) {
            Base.toastLong(res.getError().getError());
        } else if (!res.getPriceAlertResponse().getIsValid()) {
            Base.toastLong(getActivity(), R.string.alert_error_invalid);
        } else {
            PriceAlertResponse priceAlertResponse = res.getPriceAlertResponse();
            mPriceAlert = priceAlertResponse.getPriceAlert();
            mPriceTypeAdapter.setItems(priceAlertResponse.getPriceTypeValues());
            mConditionAdapter.setItems(priceAlertResponse.getConditionValues());
            // Spinners are positioned by label. Any listener this triggers compares the picked
            // value with the alert just adopted and does nothing when they match, which keeps the
            // listeners and this method from calling each other in a loop.
            mHolder.getSpinner(R.id.price_type_spinner).setSelection(mPriceTypeAdapter.getItemIndex(
                    alertManager.getPriceTypeLabel(mPriceAlert.getAlertField(),mPriceAlert.getBracketAlert())));
            mHolder.getSpinner(R.id.alert_condition_spinner).setSelection(
                    mConditionAdapter.getItemIndex(
                            alertManager.getConditionTypeLabel(mPriceAlert.getOperatorType())));

            // Only one threshold input is refreshed, chosen in this order: a non-empty volume list
            // first, then the percent list for LAST_OFF_CLOSE, then the two bracket prices, and
            // otherwise the single price.
            if (priceAlertResponse.getVolumeThreshold() != null && priceAlertResponse.getVolumeThreshold().size() > 0) {
                volumeThresholdAdapter.setItems(priceAlertResponse.getVolumeThreshold());
                mHolder.getSpinner(R.id.volume_threshold_spinner).setSelection(
                        volumeThresholdAdapter.getItemIndex(
                                alertManager.getVolumeThresholdTypeLabel(mPriceAlert.getVolumeThreshold())));

            } else if (PriceAlertFieldType.LAST_OFF_CLOSE == mPriceAlert.getAlertField()) {
                closePercentThresholdAdapter.setItems(priceAlertResponse.getPercentValues());
                mHolder.getSpinner(R.id.close_percent_threshold_spinner).setSelection(
                        closePercentThresholdAdapter.getItemIndex(
                                alertManager.getClosePercentThresholdLabel(mPriceAlert.getThreshold())));

            } else if (mPriceAlert.getBracketAlert()) {
                setPrice(R.id.alert_high_bracket, mPriceAlert.getHighBracketThreshold());
                setPrice(R.id.alert_low_bracket, mPriceAlert.getLowBracketThreshold());

            } else {
                setPrice(R.id.alert_price, mPriceAlert.getThreshold());
            }

            // The parent fragment learns of every accepted alert, not only of submits.
            createPriceAlertActionsListener.onAlertChange(mPriceAlert);
        }
    }

    /**
     * Returns a user-facing message for the first problem found, or null when the alert may be
     * submitted.
     */
    private String validateError() {
        if (mSymbol == null) {
            return getString(R.string.alert_error_no_symbol);
        }

        // These three types take their threshold from a dropdown that is already validated, so the
        // typed fields are not read at all.
        if (PriceAlertFieldType.LAST_OFF_CLOSE == mPriceAlert.getAlertField()
                || PriceAlertFieldType.VOLUME_INCREASE == mPriceAlert.getAlertField()
                || PriceAlertFieldType.HIGH_LOW == mPriceAlert.getAlertField()) {
            // These thresholds are set from the drop downs, not the alert_price, so don't check alert_price
            return null;
        }

        // All three fields are read whatever the layout. Hidden fields contribute whatever text
        // they hold.
        double price = getPrice(R.id.alert_price);
        double priceHigh = getPrice(R.id.alert_high_bracket);
        double priceLow = getPrice(R.id.alert_low_bracket);

        // The typed values are pushed through updateForm so that a valid alert carries them before
        // submitForm sends mPriceAlert.
        updateForm(CreatePriceAlertFragment.copyAlert(mPriceAlert,
                                                      mPriceAlert.getAlertField(),
                                                      mPriceAlert.getOperatorType(),
                                                      mPriceAlert.getBracketAlert(),
                                                      priceHigh,
                                                      priceLow,
                                                      price,
                                                      mPriceAlert.getVolumeThreshold()));

        if (mPriceAlert.getBracketAlert()) {
            // For example, high 50 and low 50 are rejected, while high 55 and low 50 pass.
            if (priceHigh <= priceLow) {
                return getString(R.string.alert_error_invalid_bracket_price);
            }
        } else if (price <= 0 && mPriceAlert.getAlertField() != PriceAlertFieldType.DELTA) {
            return getString(R.string.alert_error_invalid_price);
        }

        return null;
    }

    /**
     * Parses the field text and then writes it back through setPrice, which reformats it only
     * while isFirstScreenLoad is true.
     */
    private double getPrice(int id) {
        double price = Format.parseDouble(mHolder.getTextViewText(id));
        setPrice(id, price);
        return price;
    }

    private void setPrice(int id, double price) {
        // After recreation the field text restored by the views is left as the user typed it, and
        // getPrice only parses it, until a new symbol is picked or the price is seeded from a quote.
        if(!isFirstScreenLoad){
            return;
        }
        // Delta values use price formatting, option values formatNumber with one argument, and
        // equity values the two-argument formatNumber.
        if(mPriceAlert.getAlertField() == PriceAlertFieldType.DELTA) {
            mHolder.setTextViewText(id, Format.formatPrice(price));
        }
        else if(this.isOption) {
            mHolder.setTextViewText(id, Format.formatNumber(price));
        }

        else {
            mHolder.setTextViewText(id, Format.formatNumber(price, price));
        }
    }

    /**
     * Picks the option quote value that matches the alert field. A null option gives 0.0, and so
     * does any field other than ASK, BID, MARK, LAST or DELTA. For example, BID with a bid of 1.25
     * gives 1.25, while LAST_OFF_CLOSE gives 0.0.
     */
    private double getPriceForAlertField(PriceAlertFieldType alertField, Quote.Option option) {
        if(option == null){
            return 0.0;
        }
        double price = 0.0;

        price = PriceAlertFieldType.ASK == alertField ? option.getAsk() : price;
        price = PriceAlertFieldType.BID == alertField ? option.getBid() : price;
        price = PriceAlertFieldType.MARK == alertField ? option.getMark() : price;
        price = PriceAlertFieldType.LAST == alertField ? option.getLast() : price;
        price = PriceAlertFieldType.DELTA == alertField ? option.getDelta() : price;

        return price;
    }

    private void hideKeyboard() {
        if (getView() != null) {
            Utils.hideInputMethod(getActivity(), getView().getWindowToken());
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves the save button, the option description label and the bracket info
        // label.
        switch (v.getId()) {
        case R.id.button_save_alert:
            submitForm();
            break;
        case R.id.quote_option_description_lbl:
            Tracker.track(new Tag(4,"alerts:contract link tapped"));
            // Hands the current alert and the unchanged expandedNodes back to the parent fragment.
            createPriceAlertActionsListener.onCreateAlert(mPriceAlert, expandedNodes, true, false);
            break;
        case R.id.fragment_new_alert_bracket_info:
            // Opens the bracket alert definition list with its title.
            startActivity(DefinitionActivity.Companion.createIntent(getActivity(),
                    DefinitionsContract.DefinitionViewsLayout.BRACKET_ALERT.toString(),
                    DefinitionsContract.DefinitionViewType.LIST.toString(),
                    getString(R.string.alert_bracket_info_definition_title)));
            break;
        }
    }

    /**
     * Controls are disabled before validation. When validation passes they stay disabled until
     * onAlertEdit handles the server result.
     */
    private void submitForm() {
        setState(UIState.SUBMITTING);

        hideKeyboard();

        // validateError may replace mPriceAlert through updateForm, so the alert sent below
        // already includes the typed values.
        String validateError = validateError();

        if (validateError != null) {
            setState(UIState.NORMAL);
            Base.toastLong(validateError);

        } else {
            // Analytics parameters describing the submitted alert. The action key records create
            // or edit.
            HashMap<String, String> params = Maps.newHashMap();
            params.put("type", "price");
            params.put("security type", SymbolUtils.getStringForAssetType(mPriceAlert.getAssetType()));
            if (mMode == Constants.MODE_CREATE_ALERT) {
                Base.getAlertManager().createAlert(mPriceAlert);

                params.put("action", "create");

            } else if (mMode == Constants.MODE_EDIT_ALERT) {
                Base.getAlertManager().editAlert(mPriceAlert);

                params.put("action", "edit");
            }

            Tracker.track(new Action("Alerts", VendorType.LOCALYTICS, params, "Price Alerts"));
        }

    }

    /**
     * Edit mode never opens search, so the symbol of an existing alert cannot change.
     */
    private void openSymbolSearch() {
        if (mMode == Constants.MODE_CREATE_ALERT) {
            startActivityForResult(SearchActivity.createIntent(getActivity()), Constants.CODE_SEARCH);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking removes the pointer index bits, so ACTION_UP matches however many pointers were
        // down.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        if (action == MotionEvent.ACTION_UP) {
            v.requestFocus();
            openSymbolSearch();
        }

        // Consumes every touch, so the header's own touch handling never runs.
        return true;
    }

    @Override
    public boolean onEditorAction(TextView tv, int action, KeyEvent e) {
        // Only Done is handled. Returning false for other actions leaves them to the default
        // editor behavior.
        if (action == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard();
            updateForm(CreatePriceAlertFragment.copyAlert(mPriceAlert,
                                                          mPriceAlert.getAlertField(),
                                                          mPriceAlert.getOperatorType(),
                                                          mPriceAlert.getBracketAlert(),
                                                          getPrice(R.id.alert_high_bracket),
                                                          getPrice(R.id.alert_low_bracket),
                                                          getPrice(R.id.alert_price),
                                                          mPriceAlert.getVolumeThreshold()));
            return true;

        } else {
            return false;
        }
    }

    @Subscribe
    public void onQuoteUpdate(QuoteUpdateEvent event) {
        // Quotes for other symbols are ignored. With mSymbol null, nothing is subscribed, so
        // nothing matches here.
        if (event.matches(mSymbol)) {

            // Set initial alert pricing
            mHolder.getTextView(R.id.alert_price);
            Quote.Option option = null;

            // The option header is filled only for option alerts that receive an option quote.
            // Otherwise option stays null, and getPriceForAlertField then yields 0.0.
            if (this.isOption && event.quote.getQuoteType() == Quote.TYPE_OPTION) {
                option = (Quote.Option) event.getQuote();
                setOptionFields((Quote.Option) event.getQuote());
            }

            // Seeds the price from the first matching quote and never again. For example, an
            // equity LAST alert whose quote has a last of 101.5 gets 101.5 in the price field, and
            // that value is then validated.
            if(!this.isPriceSet) {
                this.isPriceSet = true;
                // Set so that setPrice writes the seed even after a recreation that had turned it
                // off.
                this.isFirstScreenLoad = true;
                setPrice(R.id.alert_price,
                        this.isOption
                                ? getPriceForAlertField(mPriceAlert.getAlertField(),
                                        option)
                                : event.getQuote().getLast());
                updateForm(CreatePriceAlertFragment.copyAlert(
                        mPriceAlert,
                        mPriceAlert.getAlertField(),
                        mPriceAlert.getOperatorType(),
                        mPriceAlert.getBracketAlert(),
                        getPrice(R.id.alert_high_bracket),
                        getPrice(R.id.alert_low_bracket),
                        getPrice(R.id.alert_price),
                        mPriceAlert.getVolumeThreshold()));
            }
        }
    }

    /**
     * Sets the keyboard type and input filters of a price field
     *
     * @param textViewId
     *         ID of the text view to configure
     */
    private void setPriceInputType(int textViewId) {
        // Options get option price filters, and DELTA additionally allows a sign. Equities get
        // equity price filters. mPriceAlert must be set whenever isOption is true, which holds
        // because isOption is derived from it.
        if(this.isOption) {

            if (mPriceAlert.getAlertField() == PriceAlertFieldType.DELTA) {
                mHolder.getTextView(textViewId).setInputType(
                        InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL |
                                InputType.TYPE_NUMBER_FLAG_SIGNED);
                mHolder.getTextView(textViewId).setFilters(BaseTradeFragment.DELTA_PRICE_FILTERS);
            } else {
                mHolder.getTextView(textViewId).setInputType(
                        InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                mHolder.getTextView(textViewId).setFilters(BaseTradeFragment.OPTION_PRICE_FILTERS);
            }
        } else {
            mHolder.getTextView(textViewId).setInputType(InputType.TYPE_CLASS_NUMBER |
                    InputType.TYPE_NUMBER_FLAG_DECIMAL);
            mHolder.getTextView(textViewId).setFilters(BaseTradeFragment.EQUITY_PRICE_FILTERS);
        }
    }

    private void setOptionFields(Quote.Option option) {

        // The underlying symbol is taken from the first option quote only.
        if (Strings.isNullOrEmpty(underlying)) {
            underlying = option.getUnderlyingSymbol();
            mAlertHeader.setSymbol(underlying);
        }

        mHolder.setTextViewText(R.id.quote_option_header_last,
                Format.formatNumber(option.getLast(), option.getLast()));

        // Positive changes get a leading plus sign. The percentage is shown without its sign, so
        // the sign appears once, before the change amount.
        String signPrefix = option.getChange() > 0 ? "+" : "";

        mHolder.setTextViewText(R.id.quote_option_header_change,
                signPrefix + Format.formatNumber(option.getChange()) + " (" +
                        Format.formatPercentage(Math.abs(option.getChangePercent())) + ")");

        // Color resource chosen by the sign of the change and resolved through the view's context.
        int change = ColorUtils.INSTANCE.getTextChangeColor(option.getChange());
        int textViewChangeColor =
                mHolder.getView(R.id.quote_option_header_change).getContext().getResources().getColor(change);

        mHolder.setTextViewTextColor(R.id.quote_option_header_change, textViewChangeColor);

        mHolder.setTextViewText(R.id.quote_option_header_bid,
                Format.formatNumber(option.getBid(), option.getBid()));
        mHolder.setTextViewText(R.id.quote_option_header_ask,
                Format.formatNumber(option.getAsk(), option.getAsk()));
        mHolder.setTextViewText(R.id.quote_option_header_mark,
                Format.formatNumber(option.getMark(), option.getMark()));

        mHolder.setTextViewText(R.id.quote_option_header_delta,
                Format.formatNumber(option.getDelta(), option.getDelta()));

        // Registered on every option quote so the description label stays clickable once the
        // option header is visible.
        InstrumentationCallbacks.setOnClickListenerCalled(mHolder.getTextView(R.id.quote_option_description_lbl), this);
    }

    @Subscribe
    public void onAlertEdit(AlertEditEvent event) {
        // Only create and edit outcomes matter here. Other event types are ignored.
        if (event.type == AlertEditEvent.EventType.CREATE ||
                event.type == AlertEditEvent.EventType.EDIT) {
            if (event.isError()) {
                setState(UIState.NORMAL);

                String errorMessage = event.getError();

                // An empty-token message or HTTP 401 is replaced by a generic loading error before
                // the toast.
                if (event.getError()
                          .equalsIgnoreCase("APISM Authorization token is empty") || event.getStatusCode() == 401) {
                    errorMessage = "Error loading alerts.";
                }

                Base.toastLong(errorMessage);

                // After a failure, the whole back stack down to and including its first entry is
                // popped. With an empty stack, the activity closes.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    FragmentManager.BackStackEntry backStackEntry =
                            getFragmentManager().getBackStackEntryAt(0);
                    getFragmentManager().popBackStackImmediate(backStackEntry.getId(),
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } else {
                    getActivity().finish();
                }
                TDALog.d(TAG, "Error " + event.type.name() + "ing alert: " + event.getError());
            } else {
                // On success, the host shows the alert list with the new or edited alert's id, or
                // 0 when the event carries no alert.
                long alertId = event.priceAlert == null ? 0 : event.priceAlert.getAlertId();
                alertActionsListener.onViewAlerts(alertId);
                if(event.type == AlertEditEvent.EventType.CREATE) {
                    // The tag is built from mPriceAlert, the alert that was submitted.
                    Tracker.track(new Action("android:alert:pv:alert created" + getAlertTaggingDetails(mPriceAlert), VendorType.ANALYTICS));
                } else if(event.type == AlertEditEvent.EventType.EDIT) {
                    Tracker.track(new Action("android:alert:pv:alert edited" + getAlertTaggingDetails(mPriceAlert), VendorType.ANALYTICS));
                }
            }
        }
    }

    /**
     * Dropdown whose rows come from updateForm. setItems replaces the base adapter's values and
     * redraws, and update does nothing because the data arrives only through setItems.
     */
    private class AlertDropdownAdapter extends DropdownAdapter {

        private List<String> mItems = Lists.newArrayList();

        public AlertDropdownAdapter(int title) {
            super(LayoutInflater.from(getActivity()), title);
        }

        public void setItems(List<String> items) {
            this.mValues = items;
            notifyDataSetChanged();
        }

        @Override
        public void update() {
        }

    }

    private AlertDropdownAdapter mPriceTypeAdapter;
    private AlertDropdownAdapter mConditionAdapter;
    private AlertDropdownAdapter closePercentThresholdAdapter;
    private AlertDropdownAdapter volumeThresholdAdapter;

    /**
     * Maps the picked label to a field type. The bracket label becomes LAST with bracket on. The
     * alert is rebuilt and the layout switched only when the type or bracket flag changes.
     * setLayout runs even if validation rejects the copy.
     */
    private OnItemSelectedListener mPriceTypeListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            PriceAlertFieldType priceType = null;
            boolean bracketAlert = false;
            String newPriceLabel = (String) parent.getSelectedItem();

            if (newPriceLabel.equalsIgnoreCase(lastBracketAlertType)) {

                priceType = PriceAlertFieldType.LAST;
                bracketAlert = true;

            } else {
                priceType = Base.getAlertManager().getPriceType(newPriceLabel);
            }

            if (priceType != mPriceAlert.getAlertField() || bracketAlert != mPriceAlert.getBracketAlert()) {
                updateForm(CreatePriceAlertFragment.copyAlert(
                        mPriceAlert,
                        priceType,
                        mPriceAlert.getOperatorType(),
                        bracketAlert,
                        getPrice(R.id.alert_high_bracket),
                        getPrice(R.id.alert_low_bracket),
                        getPrice(R.id.alert_price),
                        mPriceAlert.getVolumeThreshold()));
                setLayout(priceType, bracketAlert);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Rebuilds the alert with the picked condition, keeping the field, the bracket flag and the
     * typed values. An unchanged condition does nothing.
     */
    private OnItemSelectedListener mConditionListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            PriceAlertOperatorType operatorType = Base.getAlertManager().getConditionType(
                    (String) parent.getSelectedItem());

            if (operatorType != mPriceAlert.getOperatorType()) {

                updateForm(CreatePriceAlertFragment.copyAlert(
                        mPriceAlert,
                        mPriceAlert.getAlertField(),
                        operatorType,
                        mPriceAlert.getBracketAlert(),
                        getPrice(R.id.alert_high_bracket),
                        getPrice(R.id.alert_low_bracket),
                        getPrice(R.id.alert_price),
                        mPriceAlert.getVolumeThreshold()));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * The picked percentage goes in as the main threshold, taking the place of the alert price
     * field, for LAST_OFF_CLOSE alerts.
     */
    private OnItemSelectedListener closePercentThresholdListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            double percentThreshold = Base.getAlertManager().getClosePercentThreshold((String) parent.getSelectedItem());

            if(percentThreshold != mPriceAlert.getThreshold()) {
                updateForm(CreatePriceAlertFragment.copyAlert(
                        mPriceAlert,
                        mPriceAlert.getAlertField(),
                        mPriceAlert.getOperatorType(),
                        mPriceAlert.getBracketAlert(),
                        getPrice(R.id.alert_high_bracket),
                        getPrice(R.id.alert_low_bracket),
                        percentThreshold,
                        mPriceAlert.getVolumeThreshold()));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Rebuilds the alert only when the chosen volume threshold differs from the current one. The
     * comparison is by reference.
     */
    private OnItemSelectedListener volumeThresholdListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            VolumeAlertThreshold volumeAlertThreshold = Base.getAlertManager().getVolumeThresholdType((String) parent.getSelectedItem());
            if(volumeAlertThreshold != mPriceAlert.getVolumeThreshold()) {

                updateForm(CreatePriceAlertFragment.copyAlert(
                        mPriceAlert,
                        mPriceAlert.getAlertField(),
                        mPriceAlert.getOperatorType(),
                        mPriceAlert.getBracketAlert(),
                        getPrice(R.id.alert_high_bracket),
                        getPrice(R.id.alert_low_bracket),
                        getPrice(R.id.alert_price),
                        volumeAlertThreshold));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Builds the analytics suffix: symbol in lower case, then the price type label, then either
     * the bracket range or the condition plus a field-specific threshold. For example, a bracket
     * alert on ABC from 10 to 12 gives ":abc:<label>:10.0-12.0". A LAST_OFF_CLOSE alert with
     * threshold 5 gives ":abc:<label>:<condition>:5.0%".
     */
    private String getAlertTaggingDetails(PriceAlert alert) {
        AlertManager alertManager = Base.getAlertManager();
        StringBuilder alertTagging = new StringBuilder();

        alertTagging.append(":")
                .append(alert.getSymbol().toLowerCase())
                .append(":")
                .append(alertManager.getPriceTypeLabel(alert.getAlertField(), alert.getBracketAlert()));



        if(alert.getBracketAlert()) {
            alertTagging.append(":")
                    .append(alert.getLowBracketThreshold())
                    .append("-")
                    .append(alert.getHighBracketThreshold());
        } else {
            alertTagging.append(":")
                    .append(alertManager.getConditionTypeLabel(alert.getOperatorType()));



            switch(alert.getAlertField()) {
                case HIGH_LOW:
                    break;
                case VOLUME_INCREASE:
                    alertTagging.append(":")
                            .append(alertManager.getVolumeThresholdTypeLabel(alert.getVolumeThreshold()));
                    break;
                case LAST_OFF_CLOSE:
                    alertTagging.append(":")
                            .append(alert.getThreshold())
                            .append("%");
                    break;
                default:
                    alertTagging.append(":")
                            .append(alert.getThreshold());
                    break;
            }
        }
        return alertTagging.toString();
    }

    /**
     * The bracket flag is checked first, so a bracket alert gets the bracket layout whatever its
     * field type. Only the bracket and standard layouts contain typed fields, so only they get
     * their input types applied again.
     */
    private void setLayout(final PriceAlertFieldType fieldType,
                           final Boolean bracketAlert) {
        if (bracketAlert) {
            showBracketLayout();
            setPriceInputType(R.id.alert_high_bracket);
            setPriceInputType(R.id.alert_low_bracket);

        } else if (fieldType == PriceAlertFieldType.VOLUME_INCREASE) {
            showVolumeLayout();
        } else if (fieldType == PriceAlertFieldType.LAST_OFF_CLOSE) {
            showPriceChangeFromCloseLayout();
        } else if (fieldType == PriceAlertFieldType.HIGH_LOW) {
            showHighLowLayout();
        } else {
            showStandardLayout();
            setPriceInputType(R.id.alert_price);
        }
    }

    /**
     * Each show method sets all five containers, so the result does not depend on the previous
     * layout. The bracket layout shows only the high and low fields, with no condition.
     */
    private void showBracketLayout() {
        mHolder.setViewVisible(false, R.id.fragment_new_alert_condition_container);
        mHolder.setViewVisible(false, R.id.fragment_new_alert_price_container);
        mHolder.setViewVisible(false, R.id.fragment_new_alert_percent_container);
        mHolder.setViewVisible(false, R.id.fragment_new_alert_volume_container);
        mHolder.setViewVisible(true, R.id.fragment_new_alert_bracket_container);

    }

    /**
     * Condition plus volume threshold dropdown.
     */
    private void showVolumeLayout() {
        mHolder.setViewVisible(true, R.id.fragment_new_alert_condition_container);
        mHolder.setViewVisible(false, R.id.fragment_new_alert_price_container);
        mHolder.setViewVisible(false, R.id.fragment_new_alert_percent_container);
        mHolder.setViewVisible(true, R.id.fragment_new_alert_volume_container);
        mHolder.setViewVisible(false, R.id.fragment_new_alert_bracket_container);

    }

    /**
     * Condition plus percent-from-close dropdown.
     */
    private void showPriceChangeFromCloseLayout() {
        mHolder.setViewVisible(true, R.id.fragment_new_alert_condition_container);
        mHolder.setViewVisible(false, R.id.fragment_new_alert_price_container);
        mHolder.setViewVisible(true, R.id.fragment_new_alert_percent_container);
        mHolder.setViewVisible(false, R.id.fragment_new_alert_volume_container);
        mHolder.setViewVisible(false, R.id.fragment_new_alert_bracket_container);

    }

    /**
     * Only the condition is shown. A high/low alert has no threshold input.
     */
    private void showHighLowLayout() {
        mHolder.setViewVisible(true, R.id.fragment_new_alert_condition_container);
        mHolder.setViewVisible(false, R.id.fragment_new_alert_price_container);
        mHolder.setViewVisible(false, R.id.fragment_new_alert_percent_container);
        mHolder.setViewVisible(false, R.id.fragment_new_alert_volume_container);
        mHolder.setViewVisible(false, R.id.fragment_new_alert_bracket_container);

    }

    /**
     * Condition plus a single price field, used for every other field type.
     */
    private void showStandardLayout() {
        mHolder.setViewVisible(true, R.id.fragment_new_alert_condition_container);
        mHolder.setViewVisible(true, R.id.fragment_new_alert_price_container);
        mHolder.setViewVisible(false, R.id.fragment_new_alert_percent_container);
        mHolder.setViewVisible(false, R.id.fragment_new_alert_volume_container);
        mHolder.setViewVisible(false, R.id.fragment_new_alert_bracket_container);

    }

    /**
     * Host of the price alert list: type 1 opens the given alert, type 2 starts a new one (alert
     * null).
     */
    public interface OnCreateAlert {
        void onCreateAlert(int type, com.bralador.mobile.api.model.PriceAlertsDO alert);
    }
}
