/*
 * Builds the order review screen for one trade request: an order summary, a table of order
 * details, an account spinner, a list of positions and quantities, and a set of disclosures that
 * are either collapsible or shown only under conditions. onCreateView inflates the layout and
 * fills the summary through the single-leg or multi-leg path. It then builds the detail rows from
 * getTradeDetails and downloads the option fee disclosure on a worker thread, which posts its text
 * back through a main-thread Handler. onResume requests balance definitions (for OTC stocks only,
 * and only when none are cached) and money-market rules; the answers arrive later in the
 * @Subscribe handlers, which fill the OTC and ETF disclaimers. Most methods read mTradeRequest,
 * and outside the first check in onCreateView it is assumed non-null; a spinner change updates the
 * global selected account before positions and disclaimer text are rebuilt, because both read that
 * account.
 */
package com.bralador.mobile3.trade;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile.model.ApismBalances;
import com.bralador.mobile.model.ApismPositions;
import com.bralador.mobile.model.LoginSession;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.model.Symbol;
import com.bralador.mobile.model.TradeRequest;
import com.bralador.mobile.remoteConfig.MyFirebaseRemoteConfig;
import com.bralador.mobile.remoteConfig.model.TargetedDisclosureDO;
import com.bralador.mobile.tdacommon.LinearListView;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile.util.Format;
import com.bralador.mobile.util.MessageBus;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.PatternDayTraderLearnMoreActivity;
import com.bralador.mobile3.activities.WebViewActivity;
import com.bralador.mobile3.adapters.AccountSpinnerAdapter;
import com.bralador.mobile3.tdax.TDAXWebviewActivity;
import com.bralador.mobile3.util.Utils;
import com.bralador.xplat.core.BalancesDefinitions;
import com.bralador.xplat.core.BalancesDefinitionsResponse;
import com.bralador.xplat.core.ItemDefinition;
import com.bralador.xplat.core.MoneyMarketDefinitionsResponse;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TradeReviewFragment extends BaseReviewFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Prefix for analytics tag names; the leverage and crypto disclosure taps append a suffix to
     * it, and onViewCreated tracks it unchanged.
     */
    private static final String ORDER_REVIEW_TAG_PREFIX = "android:phone:trade:equity:review";
    /**
     * Bundle keys under which onSaveInstanceState stores the two OTC definitions and onCreate
     * reads them back.
     */
    private static final String DEFINITION_KEY = "DefinitionKey";
    private static final String PINK_SHEET_OTC_KEY = "PinkSheetOTCKey";
    /**
     * Keys into the money-market rules map: ETF_SYMBOLS holds a comma-separated symbol list, and
     * ETF_DISCLAIMER holds the text shown when the underlying symbol is in that list.
     */
    private static final String ETF_SYMBOLS = "etf_symbols";
    private static final String ETF_DISCLAIMER = "etf_redemption_disclaimer";

    /**
     * Row labels matched by index to the array getTradeDetails returns: time in force, GTD date,
     * special instruction, routing and exchange. Any label added or reordered needs the same
     * change there, or rows get the wrong label or the loop reads past the end of the details
     * array.
     */
    private static final int[] itemLabels = new int[]{
            R.string.trade_review_exp,
            R.string.trade_review_exp_date,
            R.string.trade_review_sp_inst,
            R.string.trade_review_routing,
            R.string.trade_review_exchange
    };

    /**
     * View ids the ViewHolder for the inflated review layout is built with.
     */
    private static final int[] mViewIds = {
            R.id.option_disclosure_ui_layout,
            R.id.option_fees_id,
            R.id.option_possible_fees_id,
            R.id.option_fees_disclaimer_id,R.id.trade_account_spinner,
            R.id.order_detail,
            R.id.ticket_review_equity_inner,
            R.id.ticket_review_additional_header,
            R.id.ticket_review_additional_list,
            R.id.trade_ticket_scroll_container,
            R.id.dummy_view,
            R.id.ticket_review_disclaimer_header,
            R.id.ticket_review_disclaimer,
            R.id.ticket_review_disclaimer_layout,
            R.id.fractional_disclaimer_layout,
            R.id.fractional_disclaimer_header,
            R.id.fractional_review_disclaimer,
            R.id.trade_ticket_review_message_container,
            R.id.trade_ticket_review_message,
            R.id.trade_ticket_review_message_learn_more,
            R.id.ticket_review_otc_container,
            R.id.ticket_review_otc_disclaimer,
            R.id.ticket_review_otc_header,
            R.id.ticket_review_otc_header_info,
            R.id.trade_review_otc_divider,
            R.id.ticket_review_targeted_disclosure_container,
            R.id.ticket_review_targeted_disclosure_header,
            R.id.ticket_review_targeted_disclosure,
            R.id.leverage_disclosure_ui_layout,
            R.id.leverage_disclosure_ui_title,
            R.id.leverage_disclosure_ui_navigation_icon ,
            R.id.crypto_disclosure_ui_layout,
            R.id.crypto_disclosure_ui_title,
            R.id.crypto_disclosure_ui_navigation_icon,
            R.id.crypto_disclosure_ui_title,
            R.id.crypto_disclosure_ui_navigation_icon,
            R.id.otc_disclaimer_layout,
            R.id.otc_disclaimer_text,
            R.id.etf_redemption_layout,
            R.id.etf_redemption_text

    };

    /**
     * Detail value that marks the stock as OTC; onCreateView compares every shown detail value
     * against it, ignoring case.
     */
    public  static  final String PINK_SHEET_OTC ="Pink Sheet OTC";

    private ViewHolder mHolder;
    private Spinner mAccountSpinner;
    private PositionQuantityAdapter positionQuantityAdapter;
    private AccountSpinnerAdapter mAccountAdapter;
    /**
     * Set to true in onCreateView when a detail row matches PINK_SHEET_OTC; onResume reads it
     * later to decide whether to load the OTC definitions.
     */
    private boolean isOTCStock=false;
    /**
     * Taken from the balance definitions response: itemDefinition fills the collapsible OTC
     * disclaimer and otcItemDefinition fills the linked price policy text. Both are saved in
     * instance state, so after recreation onResume can apply them without a new request.
     */
    private ItemDefinition itemDefinition;
    private ItemDefinition otcItemDefinition;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads what onSaveInstanceState stored, under the same keys; on first creation nothing is
        // read here, so mTradeRequest must already be set before onCreateView runs.
        if(savedInstanceState != null) {
            mTradeRequest = savedInstanceState.getParcelable("tradeRequest");
            itemDefinition = savedInstanceState.getParcelable(DEFINITION_KEY);
            otcItemDefinition = savedInstanceState.getParcelable(PINK_SHEET_OTC_KEY);
        }
    }

    /**
     * Converts HTML to styled text with the flags overload on API 24 and later and the
     * single-argument overload before that; a null input gives an empty spannable instead of an
     * exception.
     */
    public static Spanned fromHtml(String html) {
        if (html == null) {
            // return an empty spannable if the html is null
            return new SpannableString("");
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        else {
            return Html.fromHtml(html);
        }
    }

    /**
     * Returns the first http, https, ftp or file URL in the input, matched case-insensitively. The
     * input must contain at least one match, because result.get(0) throws
     * IndexOutOfBoundsException on an empty list; in the option fee thread that exception reaches
     * the outer catch and is printed.
     */
    private String extractUrl(String input) {
        List<String> result = new ArrayList<String>();

        String regex = "\\b((?:https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:, .;]*[-a-zA-Z0-9+&@#/%=~_|])";

        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(input);
        while (m.find()) {
            result.add(input.substring(m.start(0), m.end(0)));
        }
        return result.get(0);
    }

    /**
     * Returns the inner text of the last anchor element, or "" when there is none; the lazy group
     * ends each match at the first closing tag. Example: "See <a href='x'>terms</a> here" gives
     * "terms".
     */
    private String extractLinkText(String text) {
        final String REGEX = "<a[^>]*>(.*?)</a>";
        String linkText = "";
        Matcher matcher = Pattern.compile(REGEX).matcher(text);

        // Check all occurrences
        while (matcher.find()) {
            linkText = matcher.group(1);
        }
        return linkText;
    }

    /**
     * Turns an HTML snippet holding a link into plain text whose link text opens the extracted URL
     * in a browser, then posts the text to the given TextView through the handler. It uses only
     * the first URL and the last anchor text, and the span goes on the first occurrence of that
     * text. Example: "Read <a href='u'>fees</a> now." renders as "Read fees now.", which splits
     * into "Read " and " now.", and the span covers offsets 5 to 9.
     */
    private void getSpannableStringBuilder(String value, Handler handler, ViewHolder mHolder, int id) {
        String url = extractUrl(value);//Gets the url from the string.
        String linkText = extractLinkText(value);//extracts the link text contained with in the text.
        String secondString = "";
        String firstString = "";
        // The link text is located in this rendered, tag-free text and not in the raw HTML, so the
        // offsets match what the TextView shows.
        String html = fromHtml(value).toString();
        boolean containsLinkText = html.contains(linkText);//Checks if linkText is contained with in the original string fromHtml(value).toString()

        /**Depending on the result the string gets created
         * The two strings firstString & secondString help keep the text order same as the original string
         * use of ClickableSpan to create a custom link text span to open the Browser.
         */
        if (containsLinkText) {
            // A limit of 2 splits at the first occurrence only, and Pattern.quote makes characters
            // such as "$" or "." in the link text match literally.
            String[] outputArray = html.split(Pattern.quote(linkText), 2);
            firstString = outputArray[0];
            secondString = outputArray[1];
        }

        // When the split happened, firstString + linkText + secondString rebuilds html exactly,
        // so span offsets measured on html also fit this text.
        SpannableString linkSpannable = new SpannableString(firstString + linkText + secondString);
        // On a tap the ClickableSpan starts an ACTION_VIEW intent for the extracted URL;
        // updateDrawState keeps the base link styling but removes the underline.
        linkSpannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //Open the url in the Browser
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, html.indexOf(linkText), html.indexOf(linkText) + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //Runnable is a workaround fix to perform the required operations on the main thread.
        handler.post(() -> {
            // LinkMovementMethod passes taps on the text to the ClickableSpan; without it the span
            // is drawn but does not respond.
            mHolder.getTextView(id).setMovementMethod(LinkMovementMethod.getInstance());
        });

        //Runnable is a workaround fix to perform the required operations on the main thread.
        handler.post(() -> {
            // Runs after the movement-method runnable because both are posted to the same handler;
            // on the option fee path that handler belongs to the main thread.
            mHolder.getTextView(id).setText(linkSpannable);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mHolder is created here and read by nearly every later method, so none of them may run
        // before onCreateView.
        View mContentView = inflater.inflate(R.layout.ticket_trade_review, container, false);
        mHolder = new ViewHolder(mContentView, mViewIds);

        mAccountSpinner = mHolder.getSpinner( R.id.trade_account_spinner);
        mAccountAdapter = new AccountSpinnerAdapter(LayoutInflater.from(getContext()));

        // Clicks on these four headers reach onClick, which toggles the matching section; each
        // listener is attached through the instrumentation runtime's wrapper.
        InstrumentationCallbacks.setOnClickListenerCalled(mHolder.getView(R.id.ticket_review_additional_header), this);
        InstrumentationCallbacks.setOnClickListenerCalled(mHolder.getView(R.id.ticket_review_disclaimer_header), this);
        InstrumentationCallbacks.setOnClickListenerCalled(mHolder.getView(R.id.fractional_disclaimer_header), this);
        InstrumentationCallbacks.setOnClickListenerCalled(mHolder.getView(R.id.ticket_review_otc_header), this);
        if (mTradeRequest != null ) {
            if (mTradeRequest.isOption()) {
                mHolder.getView(R.id.option_disclosure_ui_layout).setVisibility(View.VISIBLE);
                // Looks up the content-server address of the option fee disclosure, keyed by a
                // string resource.
                String url  =  ApiFactory.getInstance().getContentServerApi().getContentServerUrlData(getString(R.string.url_option_fee_disclosure));
                // Created on the main thread, so runnables that the worker thread posts to it
                // change the views on the main thread.
                Handler handler = new Handler();
                // The download runs on its own thread because Android throws
                // NetworkOnMainThreadException for network calls made on the main thread.
                Thread thread = new Thread(() -> {
                    try {
                        URL requestUrl = new URL(url);
                        HttpURLConnection urlConnection = (HttpURLConnection) requestUrl.openConnection();
                        InstrumentationCallbacks.requestAboutToBeSent(urlConnection);
                        int responseCode;
                        try {
                            // getResponseCode sends the request; on IOException the error is
                            // reported, the connection closed and the exception rethrown to the
                            // outer catch.
                            responseCode = urlConnection.getResponseCode();
                            InstrumentationCallbacks.requestHarvestable(urlConnection);
                        } catch (IOException e) {
                            InstrumentationCallbacks.networkError(urlConnection, e);
                            urlConnection.disconnect();
                            throw e;
                        }
                        // Only a 200 response is read; readLine drops line terminators, so the
                        // lines are joined with no separators and the HTML arrives as a single
                        // line.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            try {
                                StringBuilder stringBuilder = new StringBuilder();
                                BufferedInputStream in = new BufferedInputStream(InstrumentationCallbacks.getInputStream(urlConnection));
                                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                                    stringBuilder.append(line);
                                }
                                String value= stringBuilder.toString();
                                // getSpannableStringBuilder posts the finished text to
                                // option_fees_disclaimer_id through the main-thread handler.
                                getSpannableStringBuilder(value,handler,mHolder,R.id.option_fees_disclaimer_id);
                            } finally {
                                // On the HTTP_OK path, disconnect runs even if reading or span
                                // building throws.
                                urlConnection.disconnect();
                            }
                        } else {
                            Log.d("TradeReviewFragment", "connection attempt unsuccessful!");
                            urlConnection.disconnect();
                        }
                    } catch (Exception e) {
                        // Any failure, including a body that holds no URL, is only printed, and
                        // the fee text stays as the layout defines it.
                        e.printStackTrace();
                    }
                });
                thread.start();
            } else
                mHolder.getView(R.id.option_disclosure_ui_layout).setVisibility(View.GONE);
        }

        LinearLayout disclaimerlayout = (LinearLayout) mContentView.findViewById(R.id.ticket_review_disclaimer_layout);
        // Limit, Net Credit and Net Debit orders hide the order-type disclaimer section and every
        // other type shows it; getDisclaimerText fills it only for Stop Limit, Market, Stop Market
        // and the two trailing-stop types.
        if(mTradeRequest.getOrderType().equalsIgnoreCase("Limit") || mTradeRequest.getOrderType().equalsIgnoreCase("Net Credit") || mTradeRequest.getOrderType().equalsIgnoreCase("Net Debit"))
            disclaimerlayout.setVisibility(View.GONE);
        else
            disclaimerlayout.setVisibility(View.VISIBLE);

        LinearLayout fractionalDisclaimerlayout = (LinearLayout) mContentView.findViewById(R.id.fractional_disclaimer_layout);
        if(mTradeRequest.isShowFractionalPositionDisclaimer())
            fractionalDisclaimerlayout.setVisibility(View.VISIBLE);
        else
            fractionalDisclaimerlayout.setVisibility(View.GONE);

        LinearListView accountList = (LinearListView) mHolder.getView(R.id.ticket_review_additional_list);
        // The adapter builds its rows in its constructor from the legs of mTradeRequest and the
        // positions of the currently selected account.
        positionQuantityAdapter = new PositionQuantityAdapter(getActivity());
        accountList.setAdapter(positionQuantityAdapter);

        // Binding the spinner is posted, so the adapter and the selection are applied after this
        // method returns.
        setSelectedAccount();

        // Multi-leg requests list every leg followed by the order type and price; single-leg
        // requests show one leg together with its action text.
        if (mTradeRequest.isMultiLeg()) {
            initializeMultiLegTrade();
        } else {
            initializeSingleLegTrade();
        }
        displayTargetedDisclosure();

        // Besides returning the values, this call shows or hides the leverage and crypto
        // disclosures based on the underlying symbol's quote.
        String[] tradeDetails = getTradeDetails();
        ViewGroup tradeInfo = mHolder.getViewGroup( R.id.ticket_review_equity_inner);
        // Removes any children the layout put in the container before the detail rows are added.
        tradeInfo.removeAllViews();
        for (int i = 0; i < itemLabels.length; i++) {
            // A null value means the row does not apply, such as a missing GTD date or the
            // exchange of an option, and that label is skipped.
            if (tradeDetails[i] != null) {
                View tempLayout = inflater.inflate(R.layout.item_generic_two_column, tradeInfo, false);
                TextView textStyle1 = (TextView) tempLayout.findViewById(android.R.id.text1);
                TextView textStyle2 = (TextView) tempLayout.findViewById(android.R.id.text2);
                textStyle1.setText(itemLabels[i]);
                textStyle2.setText(tradeDetails[i]);
                // Any detail value equal to PINK_SHEET_OTC marks the order as OTC and gives that
                // row the disclosure background.
                if (tradeDetails[i].equalsIgnoreCase(PINK_SHEET_OTC)) {
                    isOTCStock = true;
                    tempLayout.setBackgroundColor(requireContext().getColor(R.color.disclosure_background));
                }
                tradeInfo.addView(tempLayout);
            }
        }

        mHolder.setOnClickListener(this, R.id.trade_ticket_review_message_learn_more);
        // OTC orders show the collapsible OTC section and the price policy layout, and the info
        // button opens the OTC definitions page; both texts are filled later by
        // setOTCDisclaimerDefinition.
        if(isOTCStock) {
            mHolder.getView(R.id.ticket_review_otc_container).setVisibility(View.VISIBLE);
            mHolder.getView(R.id.otc_disclaimer_layout).setVisibility(View.VISIBLE);
            InstrumentationCallbacks.setOnClickListenerCalled(mHolder.getImageButton(R.id.ticket_review_otc_header_info), v->{
                startOTCDisclaimerDefinitions();
            });
        }

        return mContentView;
    }

    /**
     * Shows the remote-config disclosure for the order's CUSIP when the CUSIP is set and the order
     * involves stock: a multi-leg order where either leg has asset type "E", or a single-leg order
     * that is not an option. The multi-leg check needs a second leg. This method only ever makes
     * the container visible; when no enabled disclosure exists, the layout's visibility is left as
     * it is.
     */
    public void displayTargetedDisclosure (){

        if(!TextUtils.isEmpty(mTradeRequest.getCusip())
                && ((mTradeRequest.isMultiLeg()
                        && (mTradeRequest.getOrderLeg1().getAssetType().equalsIgnoreCase("E")
                        || mTradeRequest.getOrderLeg2().getAssetType().equalsIgnoreCase("E")))
                || (mTradeRequest.isSingleLeg() && !mTradeRequest.isOption()))) {
            TargetedDisclosureDO disclosure = MyFirebaseRemoteConfig.getDisclosure(mTradeRequest.getCusip());
            if(disclosure!=null && disclosure.getEnabled()){
                mHolder.getView(R.id.ticket_review_targeted_disclosure_container).setVisibility(View.VISIBLE);
                mHolder.getTextView(R.id.ticket_review_targeted_disclosure_header).setText(disclosure.getTitle());
                mHolder.getTextView(R.id.ticket_review_targeted_disclosure).setText(disclosure.getText());
            }
        }
    }

    /**
     * Shows the leverage disclosure when the quote marks the fund as leveraged; a tap tracks the
     * click and opens the leverage disclosure page in WebViewActivity with a title. Otherwise the
     * layout is hidden.
     */
    private void showHideLeveragedDisclosure(Boolean lvgMessageRequired) {

        View disclosure = mHolder.getView(R.id.leverage_disclosure_ui_layout);

        if (lvgMessageRequired) {
            disclosure.setVisibility(View.VISIBLE);
            InstrumentationCallbacks.setOnClickListenerCalled(disclosure, v -> {
                Tracker.track(new Action(ORDER_REVIEW_TAG_PREFIX + ":LeverageInverseETF", VendorType.CLICKSTREAM));
                String url  =  ApiFactory.getInstance().getContentServerApi().getContentServerUrlData(getString(R.string.url_leverage_disclosure));
                Intent openURLIntent = new Intent(getContext(), WebViewActivity.class);
                openURLIntent.putExtra("extraKey", url);
                openURLIntent.putExtra("showTitle", true);
                startActivity(openURLIntent);

            });
        } else {
            disclosure.setVisibility(View.GONE);
        }
    }


    /**
     * Works like the leverage disclosure, with its own tracking suffix and disclosure URL, for
     * funds the quote marks as crypto.
     */
    private void showHideCryptoDisclosure(Boolean CryptoMessageRequired) {

           View disclosure = mHolder.getView(R.id.crypto_disclosure_ui_layout);
           // Masks the night-mode bits of uiMode; requireNonNull throws if the fragment has no
           // context.
           int nightModeFlags = Objects.requireNonNull(getContext()).getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
           if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
          // findViewById on a view checks the view itself first, so this returns the disclosure
          // layout, and in night mode its background becomes a fixed colour parsed from a hex
          // string.
          View newview =disclosure.findViewById(R.id.crypto_disclosure_ui_layout);
               newview.setBackgroundColor(Color.parseColor("#152B39"));
           }

           if (CryptoMessageRequired) {
                disclosure.setVisibility(View.VISIBLE);
                InstrumentationCallbacks.setOnClickListenerCalled(disclosure, v -> {
                    Tracker.track(new Action(ORDER_REVIEW_TAG_PREFIX + ":cryptofunds", VendorType.CLICKSTREAM));
                    String url  =  ApiFactory.getInstance().getContentServerApi().getContentServerUrlData(getString(R.string.url_crypto_disclosure));
                    Intent openURLIntent = new Intent(getContext(), WebViewActivity.class);
                    openURLIntent.putExtra("extraKey", url);
                    openURLIntent.putExtra("showTitle", true);
                    startActivity(openURLIntent);

                });
            } else {
                disclosure.setVisibility(View.GONE);
            }
        }


    /**
     * Event-bus handler for the balance definitions requested in onResume. On success it picks the
     * OTC disclaimer and price policy entries by key and applies them; either entry may be
     * missing, and setOTCDisclaimerDefinition handles that. An error or missing definitions
     * disable the OTC header, so taps no longer toggle its text.
     */
    @Subscribe
    public void onBalanceDefinitionsReceived(BalancesDefinitionsResponse response) {
        if(response.getError() == null) {
            BalancesDefinitions balanceDefinitions = response.getBalancesDefinitions();

            if(balanceDefinitions != null) {
                itemDefinition = balanceDefinitions.getDefinitions().get("pink-sheet-otc-disclaimer");
                otcItemDefinition = balanceDefinitions.getDefinitions().get("pink-sheet-otc-price-policy");

                setOTCDisclaimerDefinition();
            } else {
                mHolder.getTextView(R.id.ticket_review_otc_header).setEnabled(false);
            }
        } else {
            mHolder.getTextView(R.id.ticket_review_otc_header).setEnabled(false);
        }
    }

    /**
     * Event-bus handler for the money-market rules requested on every onResume; when the response
     * has an error, the ETF disclaimer keeps its current state.
     */
    @Subscribe
    public void onMarketRulesRecieved (MoneyMarketDefinitionsResponse response) {
        if(response.getError() == null) {

            populateETFDisclaimer(response.getMoneyMarketValues());
        }
    }

    /**
     * Shows the ETF redemption disclaimer when the underlying symbol is in the ETF_SYMBOLS list
     * and ETF_DISCLAIMER is non-empty. Matching is exact and case-sensitive, with no trimming:
     * "ABC,DEF" matches "DEF", but "ABC, DEF" yields " DEF", which does not. Nothing here hides
     * the layout again.
     */
    private void populateETFDisclaimer(HashMap<String, String> marketRules){

        if(marketRules != null && marketRules.containsKey(ETF_SYMBOLS)){

            String symbolList = marketRules.get(ETF_SYMBOLS);
            List<String> etfsymbolList = symbolList == null? new ArrayList<String>() : Arrays.asList(symbolList.split(","));


            if(etfsymbolList.contains(getTradeRequest().getUnderlyingSymbol())){
                String etfDisclaimer =  marketRules.get(ETF_DISCLAIMER);
                if (!Strings.isNullOrEmpty(etfDisclaimer)) {
                    mHolder.getView(R.id.etf_redemption_layout).setVisibility(View.VISIBLE);
                    mHolder.getTextView(R.id.etf_redemption_text).setText(etfDisclaimer);
                }

            }

        }
    }
    /**
     * Puts itemDefinition into the collapsible OTC text, or disables the header when it is
     * missing. It then renders the price policy text with its link, which needs a URL in that
     * definition; without otcItemDefinition the price policy layout is hidden.
     */
    private void setOTCDisclaimerDefinition() {
        if (itemDefinition != null) {
            mHolder.getTextView(R.id.ticket_review_otc_disclaimer).setText(itemDefinition.getDefinition());
        } else {
            mHolder.getTextView(R.id.ticket_review_otc_header).setEnabled(false);
        }
        // new Handler() binds to the calling thread's Looper, so this method needs a thread that
        // has one.
        Handler handler = new Handler();
        if(otcItemDefinition!=null) {
            getSpannableStringBuilder(otcItemDefinition.getDefinition(), handler, mHolder, R.id.otc_disclaimer_text);
        } else {
            mHolder.getView(R.id.otc_disclaimer_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Tracks the view state and opens the OTC disclaimer page in TDAXWebviewActivity by its
     * relative path.
     */
    private void startOTCDisclaimerDefinitions() {
        Tracker.track(new ViewState("android:trade:review:otc market risk definition", VendorType.ALL));
        startActivity(TDAXWebviewActivity.Companion.newIntent(getActivity(),
                "about/otcbb_disclaimer"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("tradeRequest", mTradeRequest);
        outState.putParcelable(DEFINITION_KEY, itemDefinition);
        outState.putParcelable(PINK_SHEET_OTC_KEY, otcItemDefinition);
    }

    @Override
    public void onResume() {
        super.onResume();
        HashMap<String, String> attributes = Maps.newHashMap();
        attributes.put("security type", mTradeRequest.isOption() ? "option" : "equity");
        attributes.put("order action 1", mTradeRequest.getOrderLeg1().getActionType());
        attributes.put("order action 2", mTradeRequest.getOrderLeg2() != null ? mTradeRequest.getOrderLeg2().getActionType() : "");
        attributes.put("order type", mTradeRequest.getOrderType());
        Tracker.track(new Action("Trade Review", VendorType.LOCALYTICS, attributes, ""));

        if(isOTCStock) {
            if (itemDefinition == null) {
                // get balance definitions
                ApiFactory.getInstance().getContentServerApi().getBalancesDefinitions();
            } else {
                // set the item definition
                setOTCDisclaimerDefinition();
            }
        }

        ApiFactory.getInstance().getContentServerApi().getMoneyMarketRules();

    }

    /**
     * Builds the single-leg summary from four strings, each with its own style. The strategy is
     * empty for close orders, the option strategy for options and "STOCK" otherwise; the others
     * are the leg description, the action text and the "NS" marker. For a non-standard option the
     * description is cut before its last "NS", and the marker is passed separately with the
     * negative style.
     */
    private void initializeSingleLegTrade() {
        TextView tvOrderDetail = mHolder.getTextView(R.id.order_detail);
        String strategy = mTradeRequest.isCloseOrder() ? "" : (mTradeRequest.isOption() ? mTradeRequest.getStrategy() : "STOCK");
        TradeRequest.TradeLeg tradeLeg = mTradeRequest.getOrderLeg1();

        Symbol symbol = Symbol.createSymbol(tradeLeg.getTicker());
        String isNS ="";
        if(symbol.isNonStandardOption())
           isNS ="NS";

        // deal with NS description.
        String description = getDescription(tradeLeg);
        // Example: "XYZ Jan 10 Call NS" becomes "XYZ Jan 10 Call ", and "NS" goes in as its own
        // separately styled string.
        if (!Strings.isNullOrEmpty(isNS))
            description = description.substring( 0, description.lastIndexOf("NS"));

        tvOrderDetail.setText(Utils.simpleFormatWithTextApperances(getContext(),
                "%1\n%2%4\n%3",
                new String[]{
                        strategy,
                        description,
                        getActionTypeDescription(tradeLeg),
                        isNS},
                new int[]{
                        R.style.CaptionText_Secondary,
                        R.style.Body1Text_Primary,
                        R.style.CaptionText_Secondary,
                        R.style.Body1Text_Negative}));
    }

    public void setLoading(boolean isLoading) {
        // While loading, the edit button and the account spinner are disabled; they are enabled
        // again when loading is false.
        setShowEditButton(!isLoading);
        mHolder.setViewEnabled(R.id.trade_account_spinner, !isLoading);
    }

    /**
     * Builds the multi-leg summary: the strategy (empty for close orders), then each leg as its
     * description plus a line of action, quantity and contract label followed by a blank line,
     * then the order type. Every type except Market gets the formatted price, so a Net Debit order
     * shows "Net Debit: " followed by the currency value.
     */
    private void initializeMultiLegTrade() {
        TextView tvOrderDetail = mHolder.getTextView(R.id.order_detail);
        String strategy = mTradeRequest.isCloseOrder() ? "" : (mTradeRequest.getStrategy());
        String leg = "";
        for (TradeRequest.TradeLeg tradeLeg : mTradeRequest.getLegs()) {
            leg += getDescription(tradeLeg) + "\n"
                    + tradeLeg.getActionType() + " " + tradeLeg.getQuantityStr()
                    + " " + tradeLeg.getContractLabel() + "\n\n";
        }

        String limit = "";
        if ("Market".equalsIgnoreCase(mTradeRequest.getOrderType())) {
            limit = mTradeRequest.getOrderType();
        } else {
            limit = mTradeRequest.getOrderType() + ": "
                    + Format.formatCurrency(mTradeRequest.getPrice());
        }

        Spannable multiLegText;
        multiLegText = Utils.simpleFormatWithTextApperances(getContext(),
                "%1\n%2%3",
                new String[]{
                        strategy,
                        leg,
                        limit},
                new int[]{
                        R.style.CaptionText_Secondary,
                        R.style.Body1Text_Primary,
                        R.style.CaptionText_Primary});

        // Searches the whole rendered text and colours the first and the last "NS" with the
        // negative colour; with a single occurrence both indexes are equal, so it is coloured
        // once.
        if(leg.contains("NS")) {
            int index = multiLegText.toString().indexOf("NS");
            multiLegText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.textNegative)), index, index +2 , Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // the legs may contain a second NS.
            int endindex = multiLegText.toString().lastIndexOf("NS");
            if(index != endindex )
                multiLegText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.textNegative)), endindex, endindex +2 , Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        tvOrderDetail.setText(multiLegText);
    }

    /**
     * Options show their option description; every other leg shows its ticker.
     */
    private String getDescription(TradeRequest.TradeLeg tradeLeg) {
        return tradeLeg.isOption() ? tradeLeg.getOptionDescription()
                : tradeLeg.getTicker();
    }

    /**
     * Builds "action quantity label" and adds price text by order type. Limit gives "@ price
     * Limit" and Market gives "@ Market"; Stop Limit adds the limit price and "( Stop activation
     * )", and Stop Market gives "@ Market ( Stop activation )". Trailing stops add the dollar or
     * percent trail, and other types such as Net Credit add nothing. Example: Sell, quantity "5",
     * label L, Stop Market with activation a gives "Sell 5 L @ Market ( Stop a )", with a
     * formatted as currency.
     */
    private String getActionTypeDescription(TradeRequest.TradeLeg tradeLeg) {
        StringBuilder srtBuilder = new StringBuilder(tradeLeg.getActionType())
                .append(" ").append(tradeLeg.getQuantityStr()).append(" ")
                .append(tradeLeg.getContractLabel());
        // A switch on a String matches case-sensitively, and a null order type throws
        // NullPointerException.
        switch (mTradeRequest.getOrderType()) {
            case "Limit":
                srtBuilder.append(" @ ")
                        .append(Format.formatCurrency(mTradeRequest
                                .getAbsolutePrice())).append(" ")
                        .append(mTradeRequest.getOrderType());
                break;
            case "Market":
                srtBuilder.append(" @ ").append(mTradeRequest.getOrderType());
                break;
            case "Stop Limit":
                srtBuilder.append(" @ ")
                        .append(Format.formatCurrency(mTradeRequest
                                .getAbsolutePrice()))
                        .append(" Limit ( Stop ")
                        .append(Format.formatCurrency(
                                mTradeRequest.getActivationPrice())).append(" )");
                break;
            case "Stop Market":
                srtBuilder.append(" @ Market ( Stop ")
                        .append(Format.formatCurrency(
                                mTradeRequest.getActivationPrice())).append(" )");
                break;
            case "Trailing Stop $":
                srtBuilder.append(" @ ( TrStop ")
                        .append(Format.formatCurrency(mTradeRequest.getTStopDollar())).append(" )");
                break;
            case "Trailing Stop %":
                srtBuilder.append(" @ ( TrStop ")
                        .append(Format.formatPercentage(mTradeRequest.getTStopPercent(), true)).append(" )");
                break;
            default:
                break;
        }
        return srtBuilder.toString();
    }

    /**
     * One posted runnable applies the adapter, the selected account position and this fragment as
     * the selection listener, in that order. Edit requests disable the spinner right away, without
     * posting, so the account cannot be changed.
     */
    private void setSelectedAccount() {
        MessageBus.getHandler().post(new Runnable() {
            @Override
            public void run() {
                mAccountSpinner.setAdapter(mAccountAdapter);
                mAccountSpinner.setSelection(mAccountAdapter.getSelectedAccountPosition());
                mAccountSpinner.setOnItemSelectedListener(TradeReviewFragment.this);
            }
        });

        if(mTradeRequest!= null && mTradeRequest.isEditTradeRequest())
            mAccountSpinner.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // The positions header toggles its list and sets the left compound drawable level to 1
        // when open and 0 when closed. Opening it posts a scroll to the bottom, which runs on a
        // later pass of the message loop, after this click has been handled.
        if(v.getId() == R.id.ticket_review_additional_header){
            Tracker.track(new Action("android:phone:trade:equity:review:positions_quantities", VendorType.ALL));
            TextView textView = (TextView) v;
            mHolder.setViewVisible(R.id.ticket_review_additional_list, !mHolder.isViewVisible(R.id.ticket_review_additional_list));
            textView.getCompoundDrawables()[0].setLevel(mHolder.isViewVisible(R.id.ticket_review_additional_list) ? 1 : 0);

            if(mHolder.isViewVisible(R.id.ticket_review_additional_list)) {
                MessageBus.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        NestedScrollView scrollView = (NestedScrollView) mHolder.getView(R.id.trade_ticket_scroll_container);
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        }

        // The order-type disclaimer is cleared and refilled through getDisclaimerText on every
        // toggle, so types with no disclaimer show empty text.
        if(v.getId() == R.id.ticket_review_disclaimer_header){
            TextView textView = mHolder.getTextView( R.id.ticket_review_disclaimer_header);
            mHolder.setViewVisible(R.id.ticket_review_disclaimer, !mHolder.isViewVisible(R.id.ticket_review_disclaimer));
            textView.getCompoundDrawablesRelative()[0].setLevel(mHolder.isViewVisible(R.id.ticket_review_disclaimer) ? 1 : 0);
            // dummy_view follows the header's own visibility, not the visibility of the toggled
            // text.
            mHolder.setViewVisible(R.id.dummy_view, mHolder.isViewVisible(R.id.ticket_review_disclaimer_header));
            mHolder.setTextViewText(R.id.ticket_review_disclaimer, "");

            getDisclaimerText();

            if(mHolder.isViewVisible(R.id.ticket_review_disclaimer)) {
                MessageBus.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        NestedScrollView scrollView = (NestedScrollView) mHolder.getView(R.id.trade_ticket_scroll_container);
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        }

        // The fractional disclaimer always takes its text from a fixed string resource.
        if(v.getId() == R.id.fractional_disclaimer_header){
            TextView textView = mHolder.getTextView(R.id.fractional_disclaimer_header);
            mHolder.setViewVisible(R.id.fractional_review_disclaimer, !mHolder.isViewVisible(R.id.fractional_review_disclaimer));
            textView.getCompoundDrawablesRelative()[0].setLevel(mHolder.isViewVisible(R.id.fractional_review_disclaimer) ? 1 : 0);
            mHolder.setViewVisible(R.id.dummy_view, mHolder.isViewVisible(R.id.fractional_disclaimer_header));
            mHolder.setTextViewText(R.id.fractional_review_disclaimer, R.string.fractional_shares_content);

            if(mHolder.isViewVisible(R.id.fractional_review_disclaimer)) {
                MessageBus.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        NestedScrollView scrollView = (NestedScrollView) mHolder.getView(R.id.trade_ticket_scroll_container);
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        }
        // Opens the pattern day trading explanation from the round-trip warning shown by
        // onItemSelected.
        if(v.getId() == R.id.trade_ticket_review_message_learn_more) {
            startActivity(new Intent(getContext(), PatternDayTraderLearnMoreActivity.class));
        }

        // The OTC header uses the inverse drawable levels (0 when open, 1 when closed) and shows
        // its divider only while the disclaimer is open.
        if (v.getId() == R.id.ticket_review_otc_header) {
                TextView textView = mHolder.getTextView(R.id.ticket_review_otc_header);
                mHolder.setViewVisible(R.id.ticket_review_otc_disclaimer, !mHolder.isViewVisible(R.id.ticket_review_otc_disclaimer));
                textView.getCompoundDrawablesRelative()[0].setLevel(mHolder.isViewVisible(R.id.ticket_review_otc_disclaimer) ? 0 : 1);
                mHolder.setViewVisible(R.id.trade_review_otc_divider, mHolder.isViewVisible(R.id.ticket_review_otc_disclaimer));
                mHolder.setViewVisible(R.id.dummy_view, mHolder.isViewVisible(R.id.ticket_review_otc_header));

            if (mHolder.isViewVisible(R.id.ticket_review_otc_disclaimer)) {
                    MessageBus.getHandler().post(() -> {
                            NestedScrollView scrollView = (NestedScrollView) mHolder.getView(R.id.trade_ticket_scroll_container);
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        });
                }
            }
    }

    /**
     * Order types are compared ignoring case. For options with a Stop Market or trailing-stop
     * order, the text depends on the globally selected account, so this has to run after that
     * account is set, as onItemSelected does. Any other type leaves the text unchanged.
     */
    private void getDisclaimerText(){
         /*
         * Stop Limit    -> stop_order_limit_disclaimer
         * Market        -> market_order_limit_disclaimer
         * Stop Market, Trailing Stop $ and Trailing Stop %
         *     options: orange or green stop order disclaimer depending on the selected account
         *     stock:   stop_market_order_stock_disclaimer
         */
        if (mTradeRequest.getOrderType().equalsIgnoreCase("Stop Limit")) {
            mHolder.setTextViewText(R.id.ticket_review_disclaimer, R.string.stop_order_limit_disclaimer);
        } else if (mTradeRequest.getOrderType().equalsIgnoreCase("Market")) {
            mHolder.setTextViewText(R.id.ticket_review_disclaimer, R.string.market_order_limit_disclaimer);
        } else if (mTradeRequest.getOrderType().equalsIgnoreCase("Stop Market") || mTradeRequest.getOrderType().equalsIgnoreCase("Trailing Stop $") || mTradeRequest.getOrderType().equalsIgnoreCase("Trailing Stop %")) {
            if (mTradeRequest.isOption()) {
                if (Base.getAccountManager().getSelectedAccount().isOrange()) {
                    mHolder.setTextViewText(R.id.ticket_review_disclaimer, R.string.orange_stop_order_disclaimer);
                } else {
                    mHolder.setTextViewText(R.id.ticket_review_disclaimer, R.string.green_stop_order_disclaimer);
                }
            } else {
                mHolder.setTextViewText(R.id.ticket_review_disclaimer, R.string.stop_market_order_stock_disclaimer);
            }
        }
    }

    /**
     * Returns the detail values in itemLabels order. The GTD date is used only when a date exists
     * and TIF is GTC or GTC+EXT, prefixed by a space; an instruction of "" or "None" becomes null,
     * and the exchange is null for options. Example: TIF "GTC+EXT" with a date gives " " plus the
     * formatted date, while TIF "Day" gives null and the row is skipped.
     */
    private String[] getTradeDetails() {

        String gtd = (mTradeRequest.getGtdDate() != null && (mTradeRequest.getTifType().equalsIgnoreCase("GTC") ||
                mTradeRequest.getTifType().equalsIgnoreCase("GTC+EXT"))) ?
                " " + Format.formatStandardDate(mTradeRequest.getGtdDate()) : null;
        String insType = mTradeRequest.getInstructionType();
        insType = (insType.equals("") || insType.equals("None")) ? null : insType;

        // The underlying symbol's quote supplies the exchange name and drives both disclosure
        // toggles.
        Quote quote  = Symbol.createSymbol(mTradeRequest.getUnderlyingSymbol()).getQuote();
        String exch =  mTradeRequest.isOption() ? null :  quote.getExchangeName();
        showHideLeveragedDisclosure(quote.isLeveragedFund());
        showHideCryptoDisclosure(quote.isCryptoFund(quote.getTicker()));

        return  new String[] {
                mTradeRequest.getTifType(),
                gtd,
                insType,
                mTradeRequest.getRoutingType(),
                exch};

    }

    /**
     * Row model for the positions list: type POSITION_CHILD_HEADING (1) is a ticker header with
     * only a title, and type 0 is a titled quantity row.
     */
    public  class PositionQuantityDataOrHeader {
        public static final int POSITION_CHILD_HEADING = 1;
        private final String title;
        private double quantity;
        private int type = 0;

        public PositionQuantityDataOrHeader(String title) {
            this.type = POSITION_CHILD_HEADING;
            this.title = title;
        }
        public PositionQuantityDataOrHeader(String title, double quantity) {
            this.title = title;
            this.quantity = quantity;
        }
    }

    /**
     * Lists, for each leg, a ticker header when the leg has a symbol, a current-holdings row and
     * an estimated-after-trade row. As an inner class it reads the fragment's mTradeRequest and
     * string resources, so it must be created while the fragment is attached and holds a request.
     */
    public  class PositionQuantityAdapter extends BaseAdapter {
        private final ArrayList<PositionQuantityDataOrHeader> mData = new ArrayList<>();
        private final LayoutInflater mInflater;
        private final int[] rowViewIds = new int[]{
                android.R.id.text1,
                android.R.id.text2,
                R.id.position_quantity_item_buffer
        };

        public PositionQuantityAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            setPosition();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public PositionQuantityDataOrHeader getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Ids are row positions. They are not stable, because setPosition rebuilds the whole list
         * and notifyDataSetChanged follows.
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PositionQuantityDataOrHeader item = getItem(position);
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.item_two_column_for_position_quantity, parent, false);
            }

            ViewHolder viewHolder = ViewHolder.resolveViewHolder(convertView, rowViewIds);
            viewHolder.setTextViewText(android.R.id.text1, item.title);

            // Header rows clear the quantity column and use the primary style, and the buffer is
            // shown above every header except the one at position 0. Data rows show the quantity
            // through String.valueOf, for example "30.0" for a double value of 30.
            if(item.type == PositionQuantityDataOrHeader.POSITION_CHILD_HEADING) {
                viewHolder.setTextViewText(android.R.id.text2, "");
                viewHolder.setTextViewTextStyle(android.R.id.text1, R.style.Body1Text_Primary);
                viewHolder.setViewVisible( R.id.position_quantity_item_buffer, true && position != 0);
            } else {
                viewHolder.setTextViewText(android.R.id.text2, String.valueOf(item.quantity));
                viewHolder.setTextViewTextStyle(android.R.id.text1, R.style.CaptionText_Secondary);
            }
            return convertView;
        }

        /**
         * Looks up positions for the leg's ticker in the account that is globally selected at call
         * time, so callers must update the selection first; the symbol must not be null.
         */
        private Iterable<ApismPositions.ApismPosition> findPositions(Symbol tradeLegSymbol) {
            List<ApismPositions.ApismPosition> matches = Lists.newArrayList();
            final ApismPositions allPositions = new ApismPositions(Base.getAccountManager().getSelectedAccount().getId());
            return allPositions.getPositionsForSameSymbol(tradeLegSymbol.getTicker());
        }

        /**
         * Rebuilds the rows and adds the leg quantities to the held position. Example: a long
         * position of 50 and a short of 20 give current holdings of 30; buying 10 gives 40 after
         * the trade, and selling 10 gives 20. Shorts are subtracted by their absolute value, so
         * either stored sign works. Callers other than the constructor must follow this with
         * notifyDataSetChanged, as onItemSelected does.
         */
        public  void setPosition() {
            mData.clear();
            for(TradeRequest.TradeLeg tradeLeg : mTradeRequest.getLegs()) {
                int position = 0;
                if(tradeLeg.getSymbol() != null) {
                    mData.add(new PositionQuantityDataOrHeader(tradeLeg.getSymbol().getDisplayTicker()));
                }

                for (ApismPositions.ApismPosition apismPosition : findPositions(tradeLeg.getSymbol())) {
                    if (apismPosition.isShort()) {
                        position -= Math.abs(apismPosition.getQuantity());
                    } else {
                        position += apismPosition.getQuantity();
                    }
                }
                mData.add(new PositionQuantityDataOrHeader(getString(R.string.current_holdings), position));
                if(tradeLeg.isBuyAction()) {
                    position += tradeLeg.getQuantity();
                } else {
                    position -= tradeLeg.getQuantity();
                }
                mData.add(new PositionQuantityDataOrHeader(getString(R.string.estimated_after_trade), position));
            }
        }
    }

    /**
     * Rebinds the account spinner through the same posted path used when the view is first
     * created.
     */
    @Override
    public void onUpdateView() {
        setSelectedAccount();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Hides the soft keyboard using the view's window token, then tracks the review screen
        // view.
        super.onViewCreated(view, savedInstanceState);
        Utils.hideInputMethod(requireActivity(), requireView().getWindowToken());
        Tracker.track(new ViewState(ORDER_REVIEW_TAG_PREFIX, VendorType.ANALYTICS));

    }

    /**
     * The chosen account becomes the global selection first, because setPosition, findPositions
     * and getDisclaimerText all read it. The request's account id, the positions list and the
     * disclaimer are then updated for that account. The round-trip count for the account decides
     * the text of the pattern day trading warning, whose visibility comes from the utility's
     * check.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        LoginSession.Account selectedAccount = (LoginSession.Account) parent.getItemAtPosition(position);
        if(selectedAccount != null) {
            Base.getAccountManager().setSelectedAccount(selectedAccount);
            mTradeRequest.setAccountId(selectedAccount.getId());
            positionQuantityAdapter.setPosition();
            positionQuantityAdapter.notifyDataSetChanged();
            Tracker.track(new Action("android:phone:event56", VendorType.OMNITURE));
            getDisclaimerText();
            int roundTripCount = ApismBalances.INSTANCE.getRoundTripsCount(selectedAccount.getId());
            if (PatternDayTradingUtil.INSTANCE.shouldShowTradeReviewRoundTripWarning()) {
                mHolder.setViewVisible(true, R.id.trade_ticket_review_message_container);
                mHolder.setTextViewText(R.id.trade_ticket_review_message, PatternDayTradingUtil.INSTANCE.getRoundTripDialogMessage(roundTripCount));
            } else {
                mHolder.setViewVisible(false, R.id.trade_ticket_review_message_container);
            }
        }
    }

    /**
     * With no selection, the previous account and every view stay as they are.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
