/*
 * Shows the overview tab of a security as a list whose rows (quote header, smart text, one-day
 * chart, data sections, fund prospectus and disclosure) come from a QuoteDataUtil, which is built
 * once both the market session and the first matching quote are known. Streaming quotes arrive
 * through the host activity's onSubscribeQuote registration. Event-bus events arrive while the
 * fragment is resumed: market session, logo and smart-text results, login, logout, high/low and
 * fund details. Each handler updates fields and then rebuilds or refreshes the adapter. A Handler
 * asks for the market session again when the current session's valid duration runs out. The inner
 * QuoteDetailAdapter turns the data list into views, stores each section's expanded state in
 * SettingsManager, and routes clicks to tab switches, dialogs and other screens.
 */
package com.bralador.mobile3.security.quotedetails;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.base.Strings;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.CoreSettings;
import com.bralador.mobile.SettingsManager;
import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile.event.BenzingaLogoEvent;
import com.bralador.mobile.event.HighLowUpdateEvent;
import com.bralador.mobile.events.LoginEvent;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile.events.MarketHoursResponseEvent;
import com.bralador.mobile.events.MarkitLookUpEvent;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.model.Symbol;
import com.bralador.mobile.model.benzingalogos.LogoUrl;
import com.bralador.mobile.model.benzingalogos.SmartTextDO;
import com.bralador.mobile.tdachart.ui.DayFinancialChartView;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile.tdacommon.analytics.events.Tag;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile.util.Format;
import com.bralador.mobile.util.SymbolUtils;
import com.bralador.mobile.util.Util;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.DefinitionActivity;
import com.bralador.mobile3.activities.SecurityDetailActivity;
import com.bralador.mobile3.activities.WebViewActivity;
import com.bralador.mobile3.app.BaseListContentFragment;
import com.bralador.mobile3.app.QuoteSubscriber;
import com.bralador.mobile3.benzinga.BenzingaLogoInteractor;
import com.bralador.mobile3.dialog.MaterialAlertDialogFragment;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.mutualfunds.interactor.MutualFundInteractor;
import com.bralador.mobile3.mutualfunds.models.MutualFundDetails;
import com.bralador.mobile3.presenter.MutualFundStaticDelegate;
import com.bralador.mobile3.presenter.balances.DefinitionsContract;
import com.bralador.mobile3.security.ChartFragment;
import com.bralador.mobile3.security.LevelIIFragment;
import com.bralador.mobile3.trade.FundInformationActivity;
import com.bralador.mobile3.trade.OptionPickerFragment;
import com.bralador.mobile3.util.DarkModeUtils;
import com.bralador.mobile3.util.Utils;
import com.bralador.xplat.core.AssetType;
import com.bralador.xplat.core.MarketSession;
import com.bralador.xplat.core.MarketSessionType;
import com.bralador.xplat.core.views.YearRangeDrawable;

import java.util.Calendar;
import java.util.List;

public class QuoteDetailsFragment extends BaseListContentFragment
        implements QuoteSubscriber.QuoteListener, MessageDialogFragment.OnMessageDialogClick,
        MaterialAlertDialogFragment.MaterialAlertDialogListener {
    /**
     * Public tag constants; QUOTE_DETAILS_TAG_PREFIX starts every analytics name this class builds
     * for the overview.
     */
    public static final String TAG = "QuoteDetails";
    public static final String TAG_STANDARDIZED_RETURN = "standardizedReturn";
    public static final String QUOTE_DETAILS_TAG_PREFIX = "android:phone:quote:details:";
    public static final String CRYPTO_PREFIX = "android:phone:trade:equity:review:";

    private static final String TAG_INFO_DIALOG = "INFO_DIALOG";
    private static final String SMART_TEXT_KEY = "SmartTextKey";
    private static final String LOGO_URL_KEY = "LogoKey";

    /**
     * Implemented by the host activity so this fragment can register and unregister
     * itself for quote updates.
     */
    public interface onSubscribeQuote {
        void addQuoteListener(QuoteSubscriber.QuoteListener listener);

        void removeQuoteListener(QuoteSubscriber.QuoteListener listener);
    }

    /**
     * Set in onAttach only when the host activity implements onSubscribeQuote; while it is null,
     * quote registration in onResume and onPause is skipped.
     */
    private onSubscribeQuote mListener;
    private DayFinancialChartView mChart;
    /**
     * Null until the first quote whose ticker matches; many methods branch on it, for example
     * getAssetType and initialize.
     */
    private Symbol symbol;
    private Quote underlyingQuote;
    private String ticker;
    /**
     * Filled by onMarketSession; initialize does nothing until both this and symbol are set.
     */
    private MarketSessionType session;
    private QuoteDetailAdapter mDetailAdapter;
    private QuoteDetailsHeader quoteDetailsHeader;
    /**
     * Lets onQuote rebuild the data once per market-session response, when the trade-occurred flag
     * turns true outside regular hours.
     */
    private boolean isTradeOccuredInitialized;


    private QuoteDataUtil quoteDataUtil;
    private SettingsManager sm;
    private MutualFundDetails symbolDetails;

    private MutualFundInteractor mutualFundInteractor;
    /**
     * Smart text and logo results are kept across recreation through onSaveInstanceState, so the
     * fetch paths that check for null can skip a second request.
     */
    private SmartTextDO smartTextDO;
    private LogoUrl logoUrl;
    /**
     * Ticker used for logo and smart-text requests. It starts as the screen's ticker and is
     * switched to the underlying ticker when the first matching underlying quote arrives.
     */
    private String logoTicker;
    /**
     * Set by the refresh runnable and cleared by getView, so the chart row is re-bound after a
     * session change even when its view is recycled.
     */
    private boolean marketSessionChanged;
    /**
     * Milliseconds until the current market session should be fetched again; zero or less
     * schedules no refresh.
     */
    private long validDuration;
    private Handler handler = new Handler();

    /**
     * The atomic started flag lets only the first caller that finds it false start a job, so
     * login, resume and session events that overlap start a single combined logo-and-smart-text
     * fetch.
     */
    private final BenzingaLogoInteractor benzingaLogoInteractor = new BenzingaLogoInteractor() {
        @Override
        public void initJob() {
            if(isLoggedIn() && getHasStarted().compareAndSet(false,true)){
                createNewJob();
                fetchBenzingaData(logoTicker);
            }
        }

        @Override
        public void cancelJob() {
            // Cancelling also shows the content again, so any loading state tied to the job is
            // cleared.
            getJob().cancel(null);
            setContentShown(true);
        }
    };

    /**
     * Runs when the session's valid duration ends. The response comes back through
     * onMarketSession, which schedules this runnable again, so refreshes chain for as long as the
     * fragment stays resumed.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            marketSessionChanged = true;
            ApiFactory.getInstance().getXplatApi().getMarketSession(getAssetType());
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = requireActivity();
        // The ticker comes from the host activity's intent, not from fragment arguments, so every
        // tab of that activity shares it.
        ticker = activity.getIntent().getStringExtra("extraSymbol");
        logoTicker = ticker;
        // Cleared so that the first matching quote in onQuote sets the symbol and triggers
        // initialize.
        symbol = null;
        sm = Base.getSettingsManager();
        mDetailAdapter = new QuoteDetailAdapter(getActivity());
        setListAdapter(mDetailAdapter);
        // The list view may not exist yet, so the id and zero divider are applied only when it
        // does.
        if (getListView() != null) {
            getListView().setId(R.id.quote_overview_list);
            getListView().setDividerHeight(0);
        }
        setLoadingText(getString(R.string.overview_loading));
        setEmptyText("");
    }

    /**
     * Synchronized because onMarketSession and onQuote both call it; whichever of the session and
     * the first quote arrives second is the call that builds the data. Fragments started with the
     * OVERVIEW_TAB_ONLY_KEY argument set to true never build it.
     */
    private synchronized void initialize(AssetType assetType, boolean isTradeOccured) {
        if (session != null && symbol != null && (getArguments() == null || ! getArguments().getBoolean("OVERVIEW_TAB_ONLY_KEY"))) {
            // The last argument tells QuoteDataUtil whether smart text is already available when
            // the data is built.
            quoteDataUtil = new QuoteDataUtil(session, assetType, isTradeOccured, symbol, getContext(), smartTextDO != null);
            // Starts or reuses the logo and smart-text fetch before the list is filled, so a
            // result that is already cached shows up on the first build.
            updateBenzingaData();
            setData();
        }
    }

    private boolean isLoggedIn(){
        return Base.getAccountManager().isLoggedIn();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves the fetched smart text and logo so a recreated fragment does not fetch them again.
        bundle.putParcelable(SMART_TEXT_KEY,smartTextDO);
        bundle.putParcelable(LOGO_URL_KEY,logoUrl);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle bundle) {
        super.onViewStateRestored(bundle);
        if(bundle != null) {
            // Restores whatever was saved; either value may be null if its fetch never finished.
            smartTextDO = bundle.getParcelable(SMART_TEXT_KEY);
            logoUrl = bundle.getParcelable(LOGO_URL_KEY);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers for the event-bus methods marked @Subscribe; onPause removes the registration,
        // so no events are handled while paused.
        Base.getSubscriptionManager().subscribe(this);

        if (mListener != null) {
            mListener.addQuoteListener(this);
        }

        // The reply arrives as a MarketHoursResponseEvent in onMarketSession, which builds the
        // data and schedules the next refresh.
        ApiFactory.getInstance().getXplatApi().getMarketSession(getAssetType());

        if (mDetailAdapter != null) {
            // Re-binds the chart view when the chart row has already been created; initializeChart
            // returns early otherwise.
            mDetailAdapter.initializeChart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Base.getSubscriptionManager().unsubscribe(this);

        if (mListener != null) {
            mListener.removeQuoteListener(this);
        }

        // Pauses the chart that onResume resumed through initializeChart.
        if (mChart != null) {
            mChart.onPause();
        }

        // Stops a pending session refresh, so no request fires while the fragment is paused.
        handler.removeCallbacks(runnable);

        // The fund-details interactor exists only after the fees link was tapped once, hence the
        // null check.
        if(mutualFundInteractor != null){
            mutualFundInteractor.cancelJob();
        }
        benzingaLogoInteractor.cancelJob();
    }

    @Subscribe
    public void onMarketSession(MarketHoursResponseEvent event) {
        // A missing response or session falls back to regular market with a five-minute refresh
        // (300,000 ms), so the screen still builds and retries later.
        if (event != null && event.response != null && event.response.getMarketSession() != null) {
            session = event.response.getMarketSession().getSession();
            validDuration = getSessionDuration(event.response.getMarketSession());
        } else {
            session = MarketSessionType.REGULAR_MARKET;
            validDuration = DateUtils.MINUTE_IN_MILLIS * 5;
        }

        // A fresh Handler is created for each response before the next refresh is posted; onPause
        // removes the runnable from the current one.
        handler = new Handler();
        if(validDuration > 0) {
            handler.postDelayed(runnable, validDuration);
        }
        // Reset so onQuote can rebuild once more if a trade is reported during this session.
        isTradeOccuredInitialized = false;
        initialize(getAssetType(), getIsTradeOccured());
    }

    @Subscribe
    public void onBenzingaLogoEvent(BenzingaLogoEvent benzingaLogoEvent){
        // Only logos for the current logoTicker are applied, so a reply for the screen's own
        // ticker that arrives after the switch to the underlying is dropped.
        if(benzingaLogoEvent.logoUrl != null && benzingaLogoEvent.ticker != null && benzingaLogoEvent.ticker.equals(logoTicker)){
            logoUrl = benzingaLogoEvent.logoUrl;
            quoteDetailsHeader.updateLogoView(getContext(), getThemedLogoUrl(logoUrl));
        }
    }

    /**
     * Returns the URL that matches the current theme, or null when that URL is empty; it does not
     * fall back to the other theme's URL. The dark-mode check uses the host activity, held as
     * mListener, as its Context.
     */
    private String getThemedLogoUrl(LogoUrl logoUrl){
        boolean isDarkMode = DarkModeUtils.isDarkModeEnabled((Context) mListener);
        if(logoUrl != null) {
            if (!isDarkMode && !Strings.isNullOrEmpty(logoUrl.getLightModeUrl())) {
                return logoUrl.getLightModeUrl();
            } else if(isDarkMode && !Strings.isNullOrEmpty(logoUrl.getDarkModeModeUrl())){
                return logoUrl.getDarkModeModeUrl();
            }
        }
        return null;
    }

    /**
     * Starts from the session's own valid duration and shortens it only in the pre-market case.
     */
    private long getSessionDuration(MarketSession marketSession) {
        long duration = marketSession.getValidDuration();

        // in pre-market before 8:00, let the session expire at 8:00 today
        if (marketSession.getSession() == MarketSessionType.PRE_MARKET) {
            Calendar eightAm = Util.getCalendar();
            // Example: at 06:30 the result is 8:00 minus now, about 5,400,000 ms (90 minutes).
            // From 8:00 on, the server's duration is kept.
            if (eightAm.get(Calendar.HOUR_OF_DAY) < 8) {
                Util.removeTime(eightAm);
                eightAm.set(Calendar.HOUR_OF_DAY, 8);
                duration = eightAm.getTimeInMillis() - System.currentTimeMillis();
            }
        }
        return duration;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement the interface leaves mListener null, and this fragment
        // then gets no streaming quotes.
        if (activity instanceof onSubscribeQuote) {
            mListener = (onSubscribeQuote) activity;
        }
    }

    @Override
    public void onQuote(Quote quote, Quote underlyingQuote) {
        // Quotes are ignored until the adapter exists, because updateViews and setData write into
        // it.
        if (quote != null && mDetailAdapter != null) {
            // Only quotes for this screen's ticker update the views; any quote still clears the
            // loading state below.
            if (quote.getTicker().equalsIgnoreCase(ticker)) {
                if (symbol == null) {
                    symbol = quote.getSymbol();
                    // The first matching quote supplies the symbol. If the session is already
                    // known, this call builds the data list.
                    initialize(getAssetType(), getIsTradeOccured());
                }
                // Outside regular hours the header and data differ once a trade has happened. The
                // first quote that reports one rebuilds the data, and the flag keeps later quotes
                // from rebuilding again.
                if(session != MarketSessionType.REGULAR_MARKET && !isTradeOccuredInitialized && getIsTradeOccured()){
                    isTradeOccuredInitialized = true;
                    initialize(getAssetType(), getIsTradeOccured());
                }
                updateViews(quote);
            }

            setContentShown(true);
        }

        if (underlyingQuote != null && mDetailAdapter != null) {
            // Only the first underlying quote whose ticker matches the symbol's underlying is
            // kept; later ones are ignored by the null check.
            if (symbol != null && symbol.getUnderlyingSymbol().equalsIgnoreCase(underlyingQuote.getTicker()) && this.underlyingQuote == null) {
                this.underlyingQuote = underlyingQuote;
                if (quoteDataUtil != null) {
                    quoteDataUtil.underlyingQuote = this.underlyingQuote;
                }
                // switch logoTicker from ticker to underlying symbol's value
                logoTicker = underlyingQuote.getTicker();
                // Only equities fetch a logo for the underlying here; the fetch uses the
                // logoTicker that was just switched.
                if(getAssetType() == AssetType.EQUITY){
                    getLogo();
                }
                // The data is rebuilt so rows that use the underlying quote can show it; before
                // initialize runs there is nothing to rebuild.
                if (quoteDataUtil != null) {
                    setData();
                }
            }

            setContentShown(true);
        }
    }

    private void getLogo() {
        //logo
        if (isLoggedIn() && logoUrl == null && benzingaLogoInteractor.getHasStarted().compareAndSet(false,true)) {
            benzingaLogoInteractor.createNewJob();
            benzingaLogoInteractor.fetchLogoForSymbol(logoTicker);
        }
    }

    /**
     * Equity path: when both the logo and smart text are cached it only turns smart text on and
     * rebuilds; otherwise initJob fetches both for logoTicker.
     */
    private void getBenzingaData() {
        //smart text and logo
        if (logoUrl != null && smartTextDO != null) {
            if (isLoggedIn() && (smartTextDO != null)) {
                if (quoteDataUtil != null) {
                    quoteDataUtil.showSmartText = true;
                    setData();
                }
            }
        } else {
            benzingaLogoInteractor.initJob();
        }

    }

    @Subscribe
    public void onAsmLogin(LoginEvent event) {
        // Runs only after a successful login, because the logo and smart text are fetched only for
        // logged-in users.
        if (isLoggedIn() && !event.isError()) {
            if (quoteDetailsHeader != null) {
                if (logoUrl != null)
                    quoteDetailsHeader.updateLogoView(getContext(), getThemedLogoUrl(logoUrl));
                // Posted to the header view so the fetch starts after the current UI work, on the
                // main thread.
                quoteDetailsHeader.post(() -> updateBenzingaData());
            }
        }
    }

    @Override
    @Subscribe
    public void onLogout(LogoutEvent event) {
        // Hides the smart-text row after logout by rebuilding the list with showSmartText off.
        if (quoteDataUtil != null) {
            quoteDataUtil.showSmartText = false;
            setData();
        }
    }

    @Subscribe
    public void onMarkitLookupEvent(MarkitLookUpEvent event){
        // Rebuilds the list when a lookup finishes for this symbol, provided the data has already
        // been built.
        if (symbol != null && event.ticker.equalsIgnoreCase(symbol.getTicker()) && mDetailAdapter != null && quoteDataUtil != null) {
            setData();
        }
    }

    @Override
    public void onQuoteNotFound(String symbol) {
    }

    /**
     * Sends one quote to the header, the data util and the streaming chart, then redraws the list;
     * each target is skipped while it does not exist yet.
     */
    private void updateViews(Quote quote) {
        if (quoteDetailsHeader != null) {
            quoteDetailsHeader.onQuoteUpdate(quote);
        }

        // quote data util
        if (quoteDataUtil != null) {
            quoteDataUtil.updateQuote(quote);
        }

        // add to streaming chart
        if (mChart != null) {
            Quote updatedQuote = quote;
            // The chart receives the symbol, last price, close, volume and trade timestamp of each
            // streaming quote.
            mChart.addStreaming(updatedQuote.getSymbol().getSymbol(), updatedQuote.getLast(), updatedQuote.getClose(), updatedQuote.getVolume(), updatedQuote.getTradeTimestamp());
        }
        mDetailAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onHighLowUpdate(HighLowUpdateEvent event) {
        // Writes straight into the chart row's views, without rebuilding the data list.
        mDetailAdapter.updateHighLow(event.high, event.low);
    }

    /**
     * Requires quoteDataUtil and mDetailAdapter to be set. It replaces the adapter's whole list
     * with a fresh one from createDataList and then redraws.
     */
    private void setData() {

        // Copies the cached underlying quote again, because initialize may have replaced
        // quoteDataUtil after that quote arrived.
        if (underlyingQuote != null) {
            quoteDataUtil.underlyingQuote = underlyingQuote;
        }

        mDetailAdapter.mDataList = quoteDataUtil.createDataList();
        setContentShown(true);
        mDetailAdapter.notifyDataSetChanged();
    }

    /**
     * Before the first quote, the asset type is guessed from the ticker text; after it, the
     * quote's own type is used.
     */
    private AssetType getAssetType() {
        if (symbol == null) {
            return SymbolUtils.getAssetTypeFromSymbol(ticker);
        }

        return SymbolUtils.getAssetTypeFromQuoteType(symbol.getQuote().getQuoteType());
    }

    private boolean getIsTradeOccured() {
        // test builds may override the market session and the trade-occurred flag
        if (Util.TEST_BUILD && CoreSettings.isMarketSessionOverride()) {
            if (isEquityETF()) {
                return CoreSettings.getTradeOccurred();
            }
        }

        if (symbol == null) {
            return false;
        }

        // Example: an ETF in PRE_MARKET returns isTradeOccurredInPreMarket; in POST_MARKET or
        // AFTER_MARKET it returns isTradeOccured. Regular market and all other asset types return
        // false.
        if (isEquityETF()) {
            if (session == MarketSessionType.POST_MARKET || session == MarketSessionType.AFTER_MARKET) {
                return symbol.getQuote().isTradeOccured();
            } else if (session == MarketSessionType.PRE_MARKET) {
                return symbol.getQuote().isTradeOccurredInPreMarket();
            }
        }

        return false;
    }

    private boolean isEquityETF() {
        return getAssetType() == AssetType.EQUITY || getAssetType() == AssetType.ETF;
    }

    /**
     * The dialog targets this fragment, so its button click comes back to onClick below, which
     * dismisses it.
     */
    public void showInfoDialog(String adLabel, String adTitle) {
        MessageDialogFragment dialog = MessageDialogFragment.newConfirmation(adTitle, adLabel, R.string.dialog_ok);
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), TAG_INFO_DIALOG);
    }

    @Override
    public void onClick(@NonNull MessageDialogFragment dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onDialogPositiveButtonClicked(@NonNull String tag) {

    }

    @Override
    public void onDialogNegativeButtonClicked(@NonNull String tag) {

    }

    @Override
    public void onDialogNeutralButtonClicked(@NonNull String tag) {

    }

    @Override
    public void onDialogDismissed(@NonNull String tag) {

    }

    @Subscribe
    public void onSymbolDetailsEvent(MutualFundInteractor.SymbolDetailsEvent symbolDetailsEvent) {
        setContentShown(true);
        if (symbolDetailsEvent.getSymbolDetails() != null && getActivity()!=null) {
            symbolDetails = symbolDetailsEvent.getSymbolDetails();
            Tracker.track(new Tag(4, QUOTE_DETAILS_TAG_PREFIX + "mutualfunds_fundinfo"));
            Tracker.track(new Action(QUOTE_DETAILS_TAG_PREFIX + "mutualfunds_fundinfo", VendorType.ANALYTICS));
            Tracker.track(new ViewState(QUOTE_DETAILS_TAG_PREFIX + "mutualfunds_fundinfo", VendorType.LOCALYTICS));
            // Uses symbol without a null check; this event follows the fees link, which is shown
            // only for funds.
            startActivity(FundInformationActivity.Companion.createIntent(getActivity(),
                    new MutualFundStaticDelegate().getMutualFundInformationAndFees(symbol.getSymbol(), (Quote.MutualFund) symbol.getQuote(), symbolDetails)));
        }
    }

    /**
     * ETF path: smart text only. It fetches when logged in with nothing cached and the started
     * flag is free; if smart text is cached, it only turns it on and rebuilds.
     */
    private void fetchSmartText() {
        if (isLoggedIn() && smartTextDO == null && logoTicker != null && benzingaLogoInteractor.getHasStarted().compareAndSet(false, true)) {
            benzingaLogoInteractor.createNewJob();
            benzingaLogoInteractor.fetchSmartTextForSymbol(logoTicker);
        } else if (isLoggedIn() && smartTextDO != null) {
            if (quoteDataUtil != null) {
                quoteDataUtil.showSmartText = true;
                setData();
            }
        }
    }

    @Subscribe
    public void onBenzingaDataEvent(BenzingaLogoInteractor.BenzingaDataEvent benzingaDataEvent) {
        // Smart text is accepted without checking the ticker, while a logo must match logoTicker
        // below.
        if (benzingaDataEvent.getSmartTextData() != null) {
            reportAnalytics("android:phone:smart text:display");
            smartTextDO = benzingaDataEvent.getSmartTextData();
            if (quoteDataUtil != null) {
                quoteDataUtil.showSmartText = true;
                setData();
            }
        }

        LogoUrl logoUrlRequest = benzingaDataEvent.getLogoUrl();
        if(logoUrlRequest != null && benzingaDataEvent.getSymbol().equals(logoTicker)){
            logoUrl = logoUrlRequest;
            // The header is updated straight away; getThemedLogoUrl picks the URL for the current
            // theme.
            quoteDetailsHeader.updateLogoView(getContext(), getThemedLogoUrl(logoUrl));
        }
    }

    /**
     * Sends one event as an action to all vendors and as a view state to the LOCALYTICS vendor.
     */
    private void reportAnalytics(String analyticsTag){
        Tracker.track(new Action(analyticsTag, VendorType.ALL));
        Tracker.track(new ViewState(analyticsTag, VendorType.LOCALYTICS));
    }

    /**
     * Equities fetch a logo and smart text, ETFs fetch only smart text, and other asset types
     * fetch neither.
     */
    private void updateBenzingaData() {
        AssetType assetType = getAssetType();
        if (assetType == AssetType.EQUITY) {
            getBenzingaData();
        } else if (assetType == AssetType.ETF) {
            fetchSmartText();
        }
    }


    /**
     * Builds the list rows from mDataList, whose entry types choose the layout, and acts as the
     * click listener for most views inside the rows.
     */
    private class QuoteDetailAdapter extends BaseAdapter implements View.OnClickListener {

        /**
         * Ids looked up by ViewHolder.resolveViewHolder for each row; any id a row layout reads
         * through a holder has to be listed here.
         */
        private final int[] viewIds = {
                R.id.name_value_section,
                R.id.title_label,
                R.id.imageViewExpandCollapse,
                R.id.sectionContent,
                R.id.fund_prospectus_text,
                R.id.fund_prospectus_link,
                R.id.fund_disclosure_link,
                R.id.right_label,
                R.id.quote_detail_header_section,
                R.id.show_option_chain,
                android.R.id.progress,
                R.id.day_low_value,
                R.id.day_high_value,
                R.id.day_low_label,
                R.id.day_high_label,
                R.id.financial_chart,
                R.id.one_day_chart_layout,
                R.id.imageViewExpandCollapse,
                R.id.chart_empty_text_view,
                R.id.expandCollapseLayout,
                R.id.textDivider,
                R.id.fund_standardized_return_link,
                R.id.fund_info_and_fees_link

        };

        /**
         * Replaced as a whole by setData; a null list means an empty adapter.
         */
        private List<QuoteDataUtil.QuoteData> mDataList;
        private final LayoutInflater inflater;
        /**
         * Holders for the single header, chart and prospectus rows, kept so that later updates
         * such as updateHighLow and initializeChart can reach those views.
         */
        private ViewHolder quoteHolder;
        private ViewHolder chartHolder;
        private ViewHolder prospectusHolder;

        QuoteDetailAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemViewType(int position) {
            // The row type comes straight from the data entry and selects the branch in getView.
            return getItem(position).type;
        }

        @Override
        public int getViewTypeCount() {
            // Types must stay below this count, or the list view's recycling fails; getView
            // handles types 0 to 13.
            return 15;
        }

        @Override
        public int getCount() {
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public QuoteDataUtil.QuoteData getItem(int i) {
            // Out-of-range positions and a missing list give null instead of throwing.
            if (mDataList == null || i < 0 || i >= mDataList.size()) {
                return null;
            }

            return mDataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows are never selectable; all interaction goes through listeners on the views
            // inside them.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            QuoteDataUtil.QuoteData item = getItem(position);
            switch (getItemViewType(position)) {
                case 0: // header
                    if (v == null) {
                        v = inflater.inflate(R.layout.fragment_quote_details, parent, false);
                        // Only a newly inflated header resolves its holder; a recycled header
                        // keeps the holder from its first inflation.
                        quoteHolder = ViewHolder.resolveViewHolder(v, viewIds);
                    }
                    initializeQuoteHeader(item);
                    break;
                case 1: // smart text
                    if (v == null) {
                        v = inflater.inflate(R.layout.quote_details_smart_text, parent, false);
                    }
                    handleSmartTextLayout(v, item);
                    // Smart text binds its expand state on every call, unlike the data and
                    // prospectus rows, which bind it only when inflated.
                    setExpandCollapseState(item.tag, v);
                    break;
                case 2: // chart
                    // A recycled chart view is re-bound when the market session changed, so the
                    // chart is rebuilt for the new session.
                    if (v == null || marketSessionChanged) {
                        marketSessionChanged = false;
                        if(v == null) {
                            v = inflater.inflate(R.layout.item_security_chart_new, parent, false);
                        }
                        chartHolder = ViewHolder.resolveViewHolder(v, viewIds);
                        setExpandCollapseState(item.tag, v);
                        initializeChart();
                    }
                    // High and low labels are refreshed on every bind, including recycled ones.
                    setHighLow();
                    break;
                case 3:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                // Expand state is bound only on inflation, because the toggle in onClick updates a
                // live view directly.
                case 10: // data sections
                    if (v == null) {
                        v = inflater.inflate(R.layout.quote_details_data_section, parent, false);
                        setExpandCollapseState(item.tag, v);
                    }
                    initializeDataSection(item, v);
                    break;
                case 4:
                case 11:
                case 12: // fund prospectus
                    if (v == null) {
                        v = inflater.inflate(R.layout.quote_details_fund_prospectus, parent, false);
                        prospectusHolder = ViewHolder.resolveViewHolder(v, viewIds);
                        setExpandCollapseState(item.tag, v);
                    }
                    initializeFundProspectus(item);
                    break;
                case 13: // disclosure
                    if (v == null) {
                        // The disclosure row has no data; it is inflated once and reused as it is.
                        v = showEtfDisclosure(parent);
                    }
                    break;
            }
            return v;
        }

        private View showEtfDisclosure(ViewGroup parent) {
            View v = inflater.inflate(R.layout.quote_details_disclosure, parent, false);
            // The disclosure link resolves its URL through the content-server API at tap time and
            // opens it in WebViewActivity with a title shown.
            InstrumentationCallbacks.setOnClickListenerCalled(v.findViewById(R.id.disclosure_link), view -> {
                Tracker.track(new Action(QUOTE_DETAILS_TAG_PREFIX + "LeverageInverseETF", VendorType.CLICKSTREAM));
                String url = ApiFactory.getInstance().getContentServerApi().getContentServerUrlData(getString(R.string.url_leverage_disclosure));
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("extraKey", url);
                intent.putExtra("showTitle", true);
                startActivity(intent);
            });
            return v;
        }

        private void initializeQuoteHeader(QuoteDataUtil.QuoteData item) {
            InstrumentationCallbacks.setOnClickListenerCalled(quoteHolder.getTextView(R.id.show_option_chain), this);
            quoteDetailsHeader = (QuoteDetailsHeader) quoteHolder.getView(R.id.quote_detail_header_section);
            // Passes the expanded-node flags from the fragment arguments to the header.
            quoteDetailsHeader.setExpandedNode(getArguments().getBooleanArray("expandedNodes"));
            // Set before the fields, so the header knows whether a trade occurred when it lays
            // them out.
            quoteDetailsHeader.setTradeOccured(getIsTradeOccured());
            quoteDetailsHeader.setQuoteHeaderFields(item.header, symbol, getAssetType());
            quoteDetailsHeader.updateLogoView(getContext(), getThemedLogoUrl(logoUrl));
        }

        /**
         * Pauses the chart currently held before binding the one in chartHolder. onResume and a
         * chart-row bind both call this, so the same chart can be paused and resumed again.
         */
        public void initializeChart() {
            if (chartHolder == null) {
                return;
            }

            if (mChart != null) {
                mChart.onPause();
            }

            mChart = (DayFinancialChartView) chartHolder.getView(R.id.financial_chart);
            if (mChart != null) {
                mChart.mEmptyText = chartHolder.getTextView(R.id.chart_empty_text_view);
                mChart.oneDayChartLayout = chartHolder.getLinearLayout(R.id.one_day_chart_layout);
                InstrumentationCallbacks.setOnClickListenerCalled(mChart, this);
                // The cache is cleared before the symbol is set, so the chart loads its data again
                // for this ticker.
                mChart.clearCache();
                mChart.setSymbol(ticker, false);
                mChart.onResume();
            }
        }

        public void setHighLow() {
            // Funds show five-year labels, and their values are not written here; other types show
            // today's high and low from the quote.
            chartHolder.setTextViewText(R.id.title_label, symbol.isFund() ? R.string.five_year : R.string.one_day);
            chartHolder.setTextViewText(R.id.day_high_label, symbol.isFund() ? R.string.five_year_high : R.string.days_high);
            chartHolder.setTextViewText(R.id.day_low_label, symbol.isFund() ? R.string.five_year_low : R.string.days_low);
            if (!symbol.isFund()) {
                chartHolder.setTextViewText(R.id.day_high_value, Format.formatNumberBasedOnNum(symbol.getQuote().getHigh()));
                chartHolder.setTextViewText(R.id.day_low_value, Format.formatNumberBasedOnNum(symbol.getQuote().getLow()));
            }
        }

        /**
         * Resolves a holder on each call, because data-section rows are recycled between different
         * sections.
         */
        private void initializeDataSection(QuoteDataUtil.QuoteData item, View v) {
            ViewHolder holder = ViewHolder.resolveViewHolder(v, viewIds);
            ViewGroup viewGroup = holder.getViewGroup(R.id.name_value_section);
            // Clears rows left by the section this view showed before, since the rows below are
            // added again on every bind.
            viewGroup.removeAllViews();
            holder.setTextViewText(R.id.title_label, item.title);
            holder.setViewVisible(R.id.right_label, item.hasRightLabel);
            if (item.hasRightLabel) {
                holder.setTextViewText(R.id.right_label, item.rightLabelText);
                InstrumentationCallbacks.setOnClickListenerCalled(holder.getTextView(R.id.right_label), this);
                holder.getTextView(R.id.right_label).setTag(item.rightLabelTag);
            }

            if (!item.hideData) {
                // one two-column row per entry of the section
                for (int i = 0; i < item.getDataList().size(); i++) {

                    View dataItem;
                    if (item.getDataList().get(i).showYearGraph) {
                        dataItem = inflater.inflate(
                                R.layout.item_generic_two_column_with_divider_graph, viewGroup,
                                false);
                        // In both row layouts the first child is the divider, but the roots differ
                        // (LinearLayout for the graph row, RelativeLayout otherwise), so each cast
                        // must match its layout.
                        View leftDivider = ((LinearLayout) dataItem).getChildAt(0);
                        leftDivider.setVisibility(item.getDataList().get(i).hideDivider ? View.GONE : View.VISIBLE);
                        updateYearRange(dataItem);
                    } else {
                        dataItem = inflater.inflate(
                                R.layout.item_generic_two_column_with_divider, viewGroup, false);
                        View leftDivider = ((RelativeLayout) dataItem).getChildAt(0);
                        leftDivider.setVisibility(item.getDataList().get(i).hideDivider ? View.GONE : View.VISIBLE);
                        // Sub-items of type-10 sections get a secondary text style and background;
                        // the label is the root's second child in that layout.
                        if (item.type == 10 && item.getDataList().get(i).isSubItem) {
                            TextView label = ((TextView) ((ViewGroup) dataItem).getChildAt(1));
                            TextViewCompat.setTextAppearance(label, R.style.Body2Text_Primary);
                            dataItem.setBackgroundResource(R.color.tertiaryViewGroupBackground);
                        }
                        // add right label button
                        TextView rightLabel = dataItem.findViewById(R.id.item_generic_two_column_with_divider_right_label);

                        // icon or button if added
                        rightLabel.setVisibility(item.getDataList().get(i).hasRightLabel ? View.VISIBLE : View.GONE);
                        View rLabelSpacerView = dataItem.findViewById(R.id.item_generic_two_column_with_divider_right_label_spacer);
                        rLabelSpacerView.setVisibility(item.getDataList().get(i).hasRightLabel ? View.VISIBLE : View.GONE);

                        if (item.getDataList().get(i).hasRightLabel) {
                            InstrumentationCallbacks.setOnClickListenerCalled(rightLabel, this);
                            rightLabel.setText(item.getDataList().get(i).rightLabelText);
                            // The tag identifies the button for onClick; for example "ADR" opens
                            // the ADR fees dialog.
                            rightLabel.setTag(item.getDataList().get(i).rightLabelTag);
                        }
                    }

                    TextView label = (TextView) dataItem.findViewById(android.R.id.text1);
                    TextView value = (TextView) dataItem.findViewById(android.R.id.text2);
                    label.setText(item.getDataList().get(i).label);
                    // Applied after the label text is set, so a row with a description becomes a
                    // tappable link.
                    setDescription(item.getDataList().get(i), label);
                    value.setText(item.getDataList().get(i).value);
                    viewGroup.addView(dataItem);
                }
            }
        }

        /**
         * A description resource id of zero means there is no definition. Otherwise the label
         * becomes a link that tracks the tap and opens a dialog titled with the label's string.
         */
        private void setDescription(QuoteDataUtil.QuoteData item, TextView label) {
            // Description dialog
            if (item.description != 0) {
                final int description = item.description;
                final int title = item.label;
                label.setTextAppearance(R.style.Body1Text_Link);
                InstrumentationCallbacks
                        .setOnClickListenerCalled(label,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Tracker.track(new Action(QUOTE_DETAILS_TAG_PREFIX + "definitions:" + getString(title), VendorType.ANALYTICS));
                                        showInfoDialog(getString(description), getString(title));
                                    }
                                });
            }
        }

        protected void updateYearRange(View dataItem) {
            if (symbol == null) {
                return;
            }

            ImageView imageView = (ImageView) dataItem.findViewById(R.id.year_graph);
            if (imageView != null) {
                // The drawable is cached in the view's tag, so a recycled row reuses it instead of
                // creating another.
                YearRangeDrawable yearRangeDrawable = (YearRangeDrawable) imageView.getTag(R.id.TAG_GRAPH);
                if (yearRangeDrawable == null) {
                    yearRangeDrawable = new YearRangeDrawable(getContext());
                    imageView.setTag(R.id.TAG_GRAPH, yearRangeDrawable);
                }

                // Draws the last price against the 52-week range: year low, last price, year high.
                yearRangeDrawable.setValues(symbol.getQuote().getYearLow(), symbol.getQuote().getLast(), symbol.getQuote().getYearHigh());
                imageView.setImageDrawable(yearRangeDrawable);
            }
        }

        private void initializeFundProspectus(QuoteDataUtil.QuoteData item) {
            if (item.hasProspectusLink) {
                prospectusHolder.setViewVisible(R.id.fund_prospectus_link, true);
                // The link text is HTML; LinkMovementMethod makes its link tappable, and the cast
                // to Spannable relies on the text keeping its spans.
                prospectusHolder.setTextViewText(R.id.fund_prospectus_link, Html.fromHtml(getContext().getString(R.string.overview_prospectus, item.prospectusLink)));
                prospectusHolder.getTextView(R.id.fund_prospectus_link).setMovementMethod(LinkMovementMethod.getInstance());
                Utils.removeUnderlines((Spannable) prospectusHolder.getTextView(R.id.fund_prospectus_link).getText());
            } else {
                prospectusHolder.setViewVisible(R.id.fund_prospectus_link, false);
            }

            // Every entry writes the same two views; for an entry list of length one this fills
            // the title and body.
            for (int i = 0; i < item.getDataList().size(); i++) {
                prospectusHolder.setTextViewText(R.id.fund_prospectus_text, item.getDataList().get(i).value);
                prospectusHolder.setTextViewText(R.id.title_label, item.getDataList().get(i).label);
            }

            // The mutual-fund disclosure link is shown only for quotes of type TYPE_FUND.
            prospectusHolder.setViewVisible(R.id.fund_disclosure_link, symbol.getQuote().getQuoteType() == Quote.TYPE_FUND);
            prospectusHolder.setTextViewText(R.id.fund_disclosure_link, Html.fromHtml(getContext().getString(R.string.overview_mutual_fund)));
            prospectusHolder.getTextView(R.id.fund_disclosure_link).setMovementMethod(LinkMovementMethod.getInstance());
            Utils.removeUnderlines((Spannable) prospectusHolder.getTextView(R.id.fund_disclosure_link).getText());

            prospectusHolder.setViewVisible(R.id.fund_standardized_return_link, symbol != null && symbol.isFund());
            InstrumentationCallbacks.setOnClickListenerCalled(prospectusHolder.getTextView(R.id.fund_standardized_return_link), this);
            // The fees link also needs a logged-in user, because its fetch uses the selected
            // account.
            prospectusHolder.setViewVisible(R.id.fund_info_and_fees_link, (symbol != null && symbol.isFund() && isLoggedIn()));
            InstrumentationCallbacks.setOnClickListenerCalled(prospectusHolder.getTextView(R.id.fund_info_and_fees_link), this);
        }

        /**
         * Stores the section tag and content view in a TagObject on the toggle area, so onClick
         * can switch the section without looking views up again.
         */
        private void setExpandCollapseState(String tag, View v) {

            ViewHolder holder = ViewHolder.resolveViewHolder(v, viewIds);
            ImageView imageView = holder.getImageView(R.id.imageViewExpandCollapse);
            View content = holder.getView(R.id.sectionContent);
            holder.getLinearLayout(R.id.expandCollapseLayout).setTag(new TagObject(tag, content));

            InstrumentationCallbacks
                    .setOnClickListenerCalled(
                            holder.getLinearLayout(R.id.expandCollapseLayout),
                            QuoteDetailAdapter.this);

            // restore the saved expanded/collapsed state of the section
            imageView
                    .setImageResource(sm.getQuoteSectionVisibility(tag) ? R.drawable.ic_chevron_circle_down : R.drawable.ic_chevron_circle_right);
            holder.setViewVisible(R.id.sectionContent, sm.getQuoteSectionVisibility(tag));
        }

        /**
         * Builds the analytics name from the overview prefix, the asset type's text and the
         * suffix, for example ":options chain".
         */
        private void getAnalyticsTag(String tag) {
            Tracker.track(new Action(QUOTE_DETAILS_TAG_PREFIX + SymbolUtils.getStringForAssetType(getAssetType()) + tag, VendorType.ANALYTICS));
        }

        private void scrollToSection(final int section) {
            // Posted so the scroll runs after the list has laid out the rows changed by
            // notifyDataSetChanged.
            getListView().post(new Runnable() {
                @Override
                public void run() {
                    getListView().smoothScrollToPosition(section);
                }
            });
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.expandCollapseLayout:
                    // The arrow is taken as the first child of the toggle area, so that layout
                    // must keep it in first position.
                    TagObject content = (TagObject) v.getTag();
                    LinearLayout expandCollapseWrapper = (LinearLayout) v;
                    ImageView imageArrow = (ImageView) expandCollapseWrapper.getChildAt(0);

                    // The stored setting, not the view's visibility, decides the direction, so the
                    // setting is written in the same branch that changes the view.
                    if (sm.getQuoteSectionVisibility(content.tag)) {
                        content.view.setVisibility(View.GONE);
                        imageArrow.setImageResource(R.drawable.ic_chevron_circle_right);
                        getAnalyticsTag(":" + content.tag + " collapse");
                        sm.setQuoteSectionVisibility(content.tag, false);
                    } else {
                        content.view.setVisibility(View.VISIBLE);
                        imageArrow.setImageResource(R.drawable.ic_chevron_circle_down);
                        getAnalyticsTag(":" + content.tag + " expand");
                        sm.setQuoteSectionVisibility(content.tag, true);
                        // Only expanding scrolls, bringing the opened section into view.
                        scrollToSection(getListView().getPositionForView(content.view));
                    }
                    // Redraws the list so its row heights follow the changed visibility.
                    mDetailAdapter.notifyDataSetChanged();
                    break;

                case R.id.show_option_chain:
                    if (getActivity() instanceof SecurityDetailActivity) {
                        getAnalyticsTag(":options chain");
                        ((SecurityDetailActivity) getActivity()).setSelectedTab(OptionPickerFragment.class);
                    }
                    break;

                case R.id.fund_standardized_return_link:
                    // Opens the standardized-return dialog for this ticker; tapping outside or OK
                    // closes it.
                    StandardizedReturnDialogFragment dialog = new StandardizedReturnDialogFragment();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setButtonDismiss(2, R.string.dialog_ok, true);
                    dialog.setValue(ticker);
                    dialog.show(getFragmentManager(), TAG_STANDARDIZED_RETURN);
                    break;

                case R.id.fund_info_and_fees_link:
                    // The interactor is created once, on the first tap. Each tap reuses details
                    // cached for the same symbol; otherwise it fetches them for the selected
                    // account and shows loading until onSymbolDetailsEvent.
                    if (mutualFundInteractor == null) {
                        mutualFundInteractor = new MutualFundInteractor() {
                            @Override
                            public void initJob() {
                                if (symbolDetails != null && symbol.getSymbol().equals(symbolDetails.getSymbol())) {
                                    onSymbolDetailsEvent(new MutualFundInteractor.SymbolDetailsEvent(symbolDetails));
                                } else {
                                    fetchSymbolDetailsData(symbol.getSymbol(), Base.getAccountManager().getSelectedAccount().getId());
                                    setContentShown(false);
                                }
                            }

                            @Override
                            public void cancelJob() {
                                getJob().cancel(null);
                                setContentShown(true);
                            }
                        };
                    }

                    mutualFundInteractor.initJob();
                    break;

                case R.id.financial_chart:
                    if (getActivity() instanceof SecurityDetailActivity) {
                        getAnalyticsTag(":chart access");
                        ((SecurityDetailActivity) getActivity()).setSelectedTab(ChartFragment.class);
                    }
                    break;

                case R.id.item_generic_two_column_with_divider_right_label:
                    String tag = (String) v.getTag();
                    // Only the "ADR" tag has an action; the dialog reports its buttons back to
                    // this fragment, whose handlers do nothing.
                    if (tag.equalsIgnoreCase("ADR")) {
                        Tracker.track(new ViewState(QUOTE_DETAILS_TAG_PREFIX + "adr_fees", VendorType.ALL));
                        MaterialAlertDialogFragment adrBottomSheetDialog = MaterialAlertDialogFragment.Companion.newInstance(
                                getString(R.string.adr_fees_dialog_title),
                                getString(R.string.adr_fees_dialog_message),
                                getString(R.string.dialog_ok),
                                null,
                                null,
                                QuoteDetailsFragment.this
                        );
                        adrBottomSheetDialog.show(getChildFragmentManager(), "ADR");
                    }
                    break;
                case R.id.right_label:
                    String label = (String) v.getTag();
                    // "Level2" switches the host SecurityDetailActivity to the Level II tab.
                    if (label.equalsIgnoreCase("Level2")) {
                        getAnalyticsTag(":level 2 quotes");
                        ((SecurityDetailActivity) getActivity()).setSelectedTab(LevelIIFragment.class);
                    }
                    break;
            }
        }

        /**
         * Writes straight into the chart row, so it needs the chart row to have been bound once.
         */
        public void updateHighLow(double day_high, double day_low) {
            chartHolder.setTextViewText(R.id.day_high_value, Format.formatNumberBasedOnNum(day_high));
            chartHolder.setTextViewText(R.id.day_low_value, Format.formatNumberBasedOnNum(day_low));
        }

        /**
         * Fills the smart-text row from the cached smartTextDO; the info button opens a
         * definitions list for smart text.
         */
        private void handleSmartTextLayout(View convertView, QuoteDataUtil.QuoteData item) {
            TextView titleLabel = convertView.findViewById(R.id.title_label);
            TextView title = convertView.findViewById(R.id.quote_details_smart_text_title);
            TextView time = convertView.findViewById(R.id.quote_details_smart_text_timestamp);
            TextView author = convertView.findViewById(R.id.quote_details_smart_text_source);

            titleLabel.setText(item.title);
            title.setText(smartTextDO.getTitle());
            time.setText(smartTextDO.getFormattedDate());
            author.setText(smartTextDO.getAuthor());
            InstrumentationCallbacks.setOnClickListenerCalled(convertView.findViewById(R.id.quote_details_smart_text_info), infoBtn -> {
                reportAnalytics("android:phone:smart text:definitions");
                Intent intent = DefinitionActivity.Companion.createIntent(infoBtn.getContext(), DefinitionsContract.DefinitionViewsLayout.QUOTE_DETAILS_SMART_TEXT.toString(), DefinitionsContract.DefinitionViewType.LIST.toString());
                startActivity(intent);
            });
        }

        /**
         * Pairs a section's tag with its content view; setExpandCollapseState attaches one to each
         * toggle area for onClick.
         */
        public class TagObject {
            public String tag;
            public View view;

            public TagObject(String tag, View view) {
                this.tag = tag;
                this.view = view;
            }
        }
    }
}
