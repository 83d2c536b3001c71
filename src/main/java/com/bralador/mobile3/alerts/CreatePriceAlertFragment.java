/*
 * Hosts an alert editor with a stock tab and an options tab, and swaps one child fragment in its
 * container: an alert form, or an option picker when the options tab has no option yet. Static
 * factories pack the mode, the alert, the symbol, the quote type and a price-set flag into the
 * arguments. onCreate builds an empty alert when only a symbol is given, and onCreateView takes
 * the tab and symbols from that alert on first creation. The child fragments call back through
 * CreatePriceAlertActions, which keeps one draft per tab and resets state when a new symbol is
 * picked.
 */
package com.bralador.mobile3.alerts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.events.QuoteUpdateEvent;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.model.Symbol;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile.util.SymbolUtils;
import com.bralador.mobile3.R;
import com.bralador.mobile3.app.BaseFragment;
import com.bralador.mobile3.trade.OptionPickerFragment;
import com.bralador.mobile3.util.Constants;
import com.bralador.xplat.core.AssetType;
import com.bralador.xplat.core.PriceAlert;
import com.bralador.xplat.core.PriceAlertExchangeType;
import com.bralador.xplat.core.PriceAlertFieldType;
import com.bralador.xplat.core.PriceAlertOperatorType;
import com.bralador.xplat.core.PriceAlertStatusType;
import com.bralador.xplat.core.VolumeAlertThreshold;

import java.util.ArrayList;
import java.util.Date;

import javax.annotation.CheckForNull;

public class CreatePriceAlertFragment extends BaseFragment implements TabLayout.OnTabSelectedListener, CreatePriceAlertActions {

    // extra names
    private static final String TAG_CREATE_ALERT = "createStockAlert";
    private static final String TAG_OPTION_CREATE_ALERT = "createOptionAlert";
    public static final String ARG_EXPANDED_NODES = "expandedNodes";
    public static final String IS_PRICE_SET = "isPriceSet";
    private static final String ARG_SYMBOL = "symbol";
    private static final String ARG_QUOTE_TYPE = "quoteType";
    private static final String ARG_ALERT = "alert";
    private static final String ARG_IS_PRICE_SET = "isPriceSet";

    private static final String ARG_PRICE_ALERT_STOCK = "priceAlertStock";
    private static final String ARG_PRICE_ALERT_OPTION = "priceAlertOption";
    private static final String ARG_OPTION_SYMBOL = "optionSymbol";
    private static final String ARG_IS_OPTION = "isOption";

    /**
     * Asset types that get quote menu entries; only isQuotesSupported reads this list.
     */
    private static ArrayList<AssetType> supportedQuoteAssetTypes =
            Lists.newArrayList(AssetType.EQUITY, AssetType.INDEX, AssetType.MUTUAL_FUNDS, AssetType.OPTION);

    /**
     * This is a deny list: isTradeSupported is true for every asset type not listed here. So INDEX
     * and MUTUAL_FUNDS count as quote-only, while EQUITY and OPTION count as tradable.
     */
    private static ArrayList<AssetType> unsupportedTradeAssetTypes =
            Lists.newArrayList(AssetType.NONE, AssetType.INDEX, AssetType.MUTUAL_FUNDS, AssetType.FUTURE, AssetType.FOREX);

    /**
     * getMenuItemsAlert picks the cancelable variant of a menu only for these statuses.
     */
    private static ArrayList<PriceAlertStatusType> supportedCancelable =
            Lists.newArrayList(PriceAlertStatusType.ACTIVE, PriceAlertStatusType.WAIT_TRG);

    // parameters
    private int mode;

    /* PriceAlertFragment params */
    private PriceAlert mPriceAlert;
    /**
     * The stock or underlying symbol. It is set from a stock alert, from onSymbolSelected, or from
     * an option quote's underlying, and it is passed to the option picker.
     */
    private String symbol;
    /**
     * The option on the options tab. Null or empty means none is chosen yet, which makes
     * initializeFragment show the picker.
     */
    private String optionSymbol;
    private boolean isOption = false;

    /**
     * Passed to CreateAlertFragment.createInstance. It is true when the alert shown already
     * carries values: a reused draft, or an alert given to createSimilarInstance or editInstance.
     */
    private boolean isPriceSet = false;

    /**
     * Expansion state passed between the child fragments. onSymbolSelected clears it.
     */
    private boolean[] expandedNodes;

    // states
    private PriceAlert stockPriceAlert;
    /**
     * Unsaved drafts, one per tab, recorded by onAlertChange and saved across recreation.
     * initializeAlert reads them back on the next tab switch.
     */
    private PriceAlert optionPriceAlert;

    private ViewHolder viewHolder;
    /**
     * View ids that the ViewHolder binds in onCreateView.
     */
    private static final int[] mViewIds = {
            R.id.tabLayout,
            R.id.fragment_container
    };

    /**
     * MODE_CREATE_ALERT creates an alert and MODE_EDIT_ALERT edits one. Callers here pass only
     * these two values.
     */
    public static CreatePriceAlertFragment createInstance(String symbol, int quoteType) {
        return newInstance(Constants.MODE_CREATE_ALERT, null, symbol, quoteType, false);
    }

    public static CreatePriceAlertFragment createSimilarInstance(PriceAlert alert) {
        // Create mode, but the given alert's values start out marked as set.
        return newInstance(Constants.MODE_CREATE_ALERT, alert, null, 0, true);
    }

    public static CreatePriceAlertFragment editInstance(PriceAlert alert) {
        return newInstance(Constants.MODE_EDIT_ALERT, alert, null, 0, true);
    }

    /**
     * Every factory ends here. symbol and quoteType matter only when alert is null, which is the
     * only case onCreate checks them.
     */
    private static CreatePriceAlertFragment newInstance(int extraMode, PriceAlert alert, String symbol, int quoteType, boolean isPriceSet) {
        CreatePriceAlertFragment result = new CreatePriceAlertFragment();

        Bundle args = new Bundle();
        args.putInt("extraMode", extraMode);
        args.putParcelable(ARG_ALERT, alert);
        args.putString(ARG_SYMBOL, symbol);
        args.putInt(ARG_QUOTE_TYPE, quoteType);
        args.putBoolean(ARG_IS_PRICE_SET, isPriceSet);


        result.setArguments(args);
        return result;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setHasOptionsMenu(true);

        PriceAlert alert = getArguments().getParcelable(ARG_ALERT);
        String symbol = getArguments().getString(ARG_SYMBOL);

        // user has requested to create alert
        if (alert == null && symbol != null) {
            // A missing quote type reads as 0. An option quote type forces an option alert;
            // otherwise the asset type is derived from the symbol.
            AssetType assetType = SymbolUtils.findAssetType(getArguments().getInt(ARG_QUOTE_TYPE, 0));
            if (assetType == AssetType.OPTION) {
                alert = createEmptyAlert(symbol, AssetType.OPTION);
            } else {
                alert = createEmptyAlert(symbol, SymbolUtils.getAssetTypeFromSymbol(symbol));
            }
            // Writing the built alert back into the arguments lets onCreateView read it. A
            // recreated fragment then finds it there instead of building another one.
            getArguments().putParcelable(ARG_ALERT, alert);
        }

        // Per-tab drafts and symbols survive recreation here. onCreateView reads isOption and the
        // symbols from the argument alert only on first creation.
        if (savedState != null) {
            isOption = savedState.getBoolean(ARG_IS_OPTION);
            this.symbol = savedState.getString(ARG_SYMBOL);
            optionSymbol = savedState.getString(ARG_OPTION_SYMBOL);

            stockPriceAlert = savedState.getParcelable(ARG_PRICE_ALERT_STOCK);
            optionPriceAlert = savedState.getParcelable(ARG_PRICE_ALERT_OPTION);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // Mode and alert are reread from the arguments each time the view is created.
        mode = getArguments().getInt("extraMode");
        mPriceAlert = (PriceAlert) getArguments().getParcelable(ARG_ALERT);

        if (savedState == null) {
            // On first creation the tab and symbols come from the argument alert. On recreation
            // onCreate has already restored them, but the level 1 request for the option symbol
            // has to be made again.
            setSymbol(mPriceAlert);
        } else if (isOption && optionSymbol != null) {
            Base.getSubscriptionManager().addLevel1Immediately(CreatePriceAlertFragment.this, optionSymbol);
        }

        isPriceSet = getArguments().getBoolean(ARG_IS_PRICE_SET);

        View root = inflater.inflate(R.layout.fragment_new_price_alert, container, false);
        viewHolder = new ViewHolder(root, mViewIds);

        TabLayout tabLayout = root.findViewById(R.id.tabLayout);
        // The tab is selected before the listener is attached, so this selection does not run
        // handleTabClick or replace the child.
        if (isOption) {
            tabLayout.getTabAt(1).select();
        }
        tabLayout.addOnTabSelectedListener(this);

        return root;
    }

    @Override
    public void onViewCreated(View root, Bundle savedState) {
        super.onViewCreated(root, savedState);
        // On recreation the child fragment manager restores the existing child, so a new one is
        // added only the first time.
        if (savedState == null) {
            showCreateStockAlertFragment(mPriceAlert);
        }
    }

    private void showCreateStockAlertFragment(@CheckForNull PriceAlert priceAlert) {
        // Edit mode opens the form for the existing alert. Create mode also hands over the
        // expansion state and the price-set flag.
        Fragment fragment = mode == Constants.MODE_EDIT_ALERT ?
                CreateAlertFragment.editInstance(priceAlert) :
                CreateAlertFragment.createInstance(priceAlert, expandedNodes, isPriceSet);

        showInFragmentContainer(fragment, TAG_CREATE_ALERT);
    }

    private void showOptionPickerFragment() {
        Fragment fragment = initializeOptionPickerFragment();

        showInFragmentContainer(fragment, TAG_OPTION_CREATE_ALERT);
    }

    private OptionPickerFragment initializeOptionPickerFragment() {
        // The picker is set up through the extras bundle of an otherwise empty Intent.
        Intent launchIntent = new Intent()
                .putExtra("extraSymbol", symbol)
                .putExtra("isAlertDetails", true)
                .putExtra(ARG_EXPANDED_NODES, expandedNodes);

        OptionPickerFragment fragment = new OptionPickerFragment();
        fragment.setArguments(launchIntent.getExtras());
        return fragment;
    }

    private void showInFragmentContainer(Fragment fragment, String tag) {
        // replace removes whichever child is shown, so the form and the picker are never in the
        // container together. commit applies the change asynchronously.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragment, tag)
                .commit();
    }

    @Subscribe
    public void onQuoteUpdate(QuoteUpdateEvent event) {
        // Only acts on the options tab, and only for the current option. It records the option's
        // underlying as symbol, which the picker and the stock tab then use.
        if (isOption) {
            if (event.matches(optionSymbol)) {
                Quote.Option option = (Quote.Option) event.getQuote();
                symbol = option.getUnderlyingSymbol();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Event bus registration lasts only while resumed, so quote updates that arrive while
        // paused are not seen.
        Base.getSubscriptionManager().subscribe(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Base.getSubscriptionManager().unsubscribe(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves exactly what onCreate restores. The arguments already hold the mode and the
        // original alert.
        outState.putBoolean(ARG_IS_OPTION, isOption);
        outState.putString(ARG_SYMBOL, symbol);
        outState.putString(ARG_OPTION_SYMBOL, optionSymbol);
        outState.putParcelable(ARG_PRICE_ALERT_STOCK, stockPriceAlert);
        outState.putParcelable(ARG_PRICE_ALERT_OPTION, optionPriceAlert);
    }

    private void initializeFragment() {
        // initializeAlert has to run first: it picks the mPriceAlert and isPriceSet that the form
        // is built from.
        initializeAlert();

        // The options tab with no chosen option goes to the picker, and the empty alert just built
        // is not shown.
        if (isOption && Strings.isNullOrEmpty(optionSymbol)) {
            showOptionPickerFragment();
        } else {
            showCreateStockAlertFragment(mPriceAlert);
        }
    }

    private void initializeAlert() {
        // Becomes true only when a draft for the active tab is reused. For example, a stock draft
        // from onAlertChange gives mPriceAlert = that draft and isPriceSet = true, while no draft
        // gives a new empty alert with isPriceSet false.
        isPriceSet = false;

        if (isOption) {
            if (optionPriceAlert != null) {
                mPriceAlert = optionPriceAlert;
                isPriceSet = true;
            } else {
                mPriceAlert = createEmptyAlert(optionSymbol, AssetType.OPTION);
            }
        } else {
            if (stockPriceAlert != null) {
                mPriceAlert = stockPriceAlert;
                isPriceSet = true;
            } else {
                mPriceAlert = createEmptyAlert(symbol, SymbolUtils.getAssetTypeFromSymbol(symbol));
            }
        }
    }

    /**
     * A null alert changes nothing. Only the symbol that matches the alert's kind is updated, so
     * the other tab keeps its own symbol.
     */
    private void setSymbol(PriceAlert priceAlert) {
        if (priceAlert != null) {
            isOption = isOptionPriceAlert(priceAlert);
            if (isOption) {
                optionSymbol = priceAlert.getSymbol();
                if (optionSymbol != null) {
                    // Asks for a level 1 quote on the option so that onQuoteUpdate can learn its
                    // underlying symbol.
                    Base.getSubscriptionManager().addLevel1Immediately(CreatePriceAlertFragment.this, optionSymbol);
                }
            } else {
                symbol = priceAlert.getSymbol();
            }
        }
    }

    private boolean isOptionPriceAlert(PriceAlert priceAlert) {
        if (priceAlert == null) {
            return false;
        } else {
            // A non-null alert must have a non-null asset type, or the equals call throws.
            AssetType assetType = priceAlert.getAssetType();
            return assetType.equals(AssetType.OPTION);
        }
    }

    /**
     * Message calls
     **/

    @Override
    public void onCreateAlert(PriceAlert alert, boolean[] expandedNodes, boolean isOption, boolean isPriceSet) {
        // Called by the form. The isOption argument asks for the option picker; it is separate
        // from the tab flag, which setSymbol sets from the alert's asset type.
        this.expandedNodes = expandedNodes;

        // update existing symbol entry
        setSymbol(alert);
        if (isOption) {
            // trigger option search
            this.optionSymbol = null;
            this.isPriceSet = false;
            showOptionPickerFragment();
        } else {
            // Showing a stock form from this callback always uses create mode, even when this
            // fragment was opened to edit.
            mode = Constants.MODE_CREATE_ALERT;
            this.isPriceSet = isPriceSet;
            showCreateStockAlertFragment(alert);
        }
    }

    @Override
    public void onAlertChange(PriceAlert alert) {
        // Stored under the active tab, so each tab keeps its own draft.
        if (isOption) {
            optionPriceAlert = alert;
        } else {
            stockPriceAlert = alert;
        }
    }

    @Override
    public void onSymbolSelected(String symbol) {
        // A new symbol drops everything tied to the old one: the option choice, the expansion
        // state and both drafts. No child fragment is replaced here.
        mode = Constants.MODE_CREATE_ALERT;
        this.symbol = symbol;
        this.optionSymbol = null;
        this.expandedNodes = null;

        optionPriceAlert = null;
        stockPriceAlert = null;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tabs are told apart by their visible text against the string resources. A tab whose text
        // matches neither keeps the current isOption, but it still runs initializeFragment.
        String tabText = tab.getText().toString();
        handleTabClick(tabText);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // No need to handle
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // No need to handle
    }

    private void handleTabClick(String tabName) {
        if (getString(R.string.trade_tab_stock).equals(tabName)) {
            isOption = false;
            Tracker.track(new ViewState("android:alert:stock", VendorType.ANALYTICS));
        } else if (getString(R.string.trade_tab_options).equals(tabName)) {
            isOption = true;
            Tracker.track(new ViewState("android:alert:options", VendorType.ANALYTICS));
        }

        // Any tab switch leaves edit mode.
        mode = Constants.MODE_CREATE_ALERT;

        initializeFragment();
    }

    public static boolean isQuotesSupported(AssetType assetType) {
        return supportedQuoteAssetTypes.contains(assetType);
    }

    public static boolean isTradeSupported(AssetType assetType) {
        return !unsupportedTradeAssetTypes.contains(assetType);
    }

    private static boolean isCancelable(PriceAlertStatusType status) {
        return supportedCancelable.contains(status);
    }

    /**
     * The checks run in order and the first match wins. EQUITY, not an index and ACTIVE gives
     * context_alert_trade. INDEX with isIndex true skips the trade branch, because INDEX is on the
     * deny list, and gives the index menus. FUTURE is neither tradable nor quotable, so it gets
     * context_alert_cancel when cancelable and 0 otherwise.
     */
    public static int getMenuItemsAlert(PriceAlertStatusType status, boolean isIndex, AssetType assetType, String symbol) {
        boolean isCancelable = isCancelable(status);
        boolean hasTradeSupport = isTradeSupported(assetType);
        boolean hasQuoteSupport = isQuotesSupported(assetType);

        // An expired option gets only the cancel menu or nothing, whatever its other support.
        boolean isExpiredOption = (assetType == AssetType.OPTION) && Symbol.isExpiredOption(symbol);

        int menuItems;
        if (isExpiredOption) {
            menuItems = isCancelable ? R.menu.context_alert_cancel : 0;
        } else if (isIndex && hasTradeSupport) {
            menuItems = isCancelable ? R.menu.context_alert_normal : R.menu.context_alert_normal_canceled;
        } else if (isIndex && hasQuoteSupport) {
            menuItems = isCancelable ? R.menu.context_alert_index : R.menu.context_alert_index_canceled;
        } else if (hasTradeSupport) {
            menuItems = isCancelable ? R.menu.context_alert_trade : R.menu.context_alert_trade_canceled;
        } else if (hasQuoteSupport) {
            menuItems = isCancelable ? R.menu.context_alert_quote : R.menu.context_alert_quote_canceled;
        } else {
            menuItems = isCancelable ? R.menu.context_alert_cancel : 0;
        }
        return menuItems;
    }

    public static String convertPriceAlertStatusString(Context context, PriceAlertStatusType status) {
        // Assumes the string array has one label per status in enum declaration order. An ordinal
        // past the end of the array throws.
        return context.getResources().getStringArray(R.array.alerts_list_statuses)[status.ordinal()];
    }

    /**
     * A blank template: no field or operator, NONE status, zero values, quantity 1, and created
     * and updated times both set to now. uniqueid goes into the slot that copyAlert fills from
     * getSymbol.
     */
    public static PriceAlert createEmptyAlert(String uniqueid, AssetType assetType) {
        Date time = new Date();
        PriceAlert alert = new PriceAlert("",
                PriceAlertFieldType.NONE,
                PriceAlertOperatorType.NONE,
                PriceAlertExchangeType.BEST,
                PriceAlertStatusType.NONE,
                assetType,
                VolumeAlertThreshold.NONE,
                false,
                0,
                0,
                0,
                uniqueid,
                time,
                time,
                0,
                "",
                "TDA",
                "",
                "",
                1,
                false,
                "",
                true);

        return alert;
    }

    /**
     * The same template as the two-argument overload, except that the alert field is set.
     */
    public static PriceAlert createEmptyAlert(String uniqueid, AssetType assetType, PriceAlertFieldType alertField) {
        Date time = new Date();
        PriceAlert alert = new PriceAlert("",
                alertField,
                PriceAlertOperatorType.NONE,
                PriceAlertExchangeType.BEST,
                PriceAlertStatusType.NONE,
                assetType,
                VolumeAlertThreshold.NONE,
                false,
                0,
                0,
                0,
                uniqueid,
                time,
                time,
                0,
                "",
                "TDA",
                "",
                "",
                1,
                false,
                "",
                true);

        return alert;
    }

    public static PriceAlert copyAlert(PriceAlert orig,
                                       PriceAlertFieldType fieldType,
                                       PriceAlertOperatorType operatorType,
                                       boolean isOneTime,
                                       double value1, double value2, double percentage,
                                       VolumeAlertThreshold threshold) {
        PriceAlert copy;
        // Keeps the id, symbol, exchange, status, dates and descriptions from orig and replaces
        // only the condition fields. A stored quantity of 0 becomes 1, the same default
        // createEmptyAlert uses.
        copy = new PriceAlert(orig.getCdDomainId(),
                fieldType,
                operatorType,
                orig.getExchange(),
                orig.getStatus(),
                orig.getAssetType(),
                threshold,
                isOneTime,
                value1,
                value2,
                percentage,
                orig.getSymbol(),
                orig.getCreatedDateTime(),
                orig.getLastUpdatedDateTime(),
                orig.getAlertId(),
                orig.getCusip(),
                orig.getUserDomain(),
                orig.getAlertDescription(),
                orig.getLongDescription(),
                orig.getQuantity() == 0 ? 1 : orig.getQuantity(),
                orig.getMultileg(),
                orig.getShortDescription(),
                orig.getEditable());
        return copy;
    }
}
