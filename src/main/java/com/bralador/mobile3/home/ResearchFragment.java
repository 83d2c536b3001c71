/*
 * Shows a research overview screen: a news headline, three market tabs whose content slides in a
 * ViewSwitcher, four event counts, and the highest and lowest sector. OverviewLoaderHelper is
 * built in onCreate and started in onActivityCreated; its ResearchOverviewLoader fetches the
 * overview off the main thread, and onLoadFinished passes the result to setData, which fills the
 * views, builds one adapter per tab and calls updateCurrentTab. Before the market opens each tab
 * lists a group of quotes; otherwise each tab shows one index with a chart and a summary text.
 * Between onResume and onPause the fragment is subscribed to streaming level-one quotes for the
 * three indices, and onQuoteUpdate rewrites the matching tab label.
 */
package com.bralador.mobile3.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.SubscriptionManager;
import com.bralador.mobile.api.MarkitApi;
import com.bralador.mobile.api.model.ResearchOverviewDO;
import com.bralador.mobile.events.LoginEvent;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile.events.QuoteUpdateEvent;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.util.Util;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.AlertActivity;
import com.bralador.mobile3.activities.NewsActivity;
import com.bralador.mobile3.activities.ResearchActivity;
import com.bralador.mobile3.activities.VideoActivity;
import com.bralador.mobile3.adapters.ViewHolderFactory;
import com.bralador.mobile3.analytics.AnalyticFactory;
import com.bralador.mobile3.app.BaseContentFragment;
import com.bralador.mobile3.app.LoaderHelper;
import com.bralador.mobile3.app.LoaderId;
import com.bralador.mobile3.util.ToastHelper;
import com.bralador.mobile3.util.Utils;
import com.bralador.mobile3.views.NewsHeadlineView;
import com.bralador.mobile3.views.SecurityChart;
import com.bralador.mobile3.widget.IcsLinearLayout;

import java.io.IOException;
import java.util.List;

public class ResearchFragment extends BaseContentFragment implements View.OnClickListener, ViewSwitcher.ViewFactory {
    public static final String TAG = ResearchFragment.class.getSimpleName();

    /**
     * Each placeholder (%1, %2, …) becomes one styled part, so every format has as many
     * placeholders as the style array it is used with has entries: two for the quote, event and
     * sector formats and four for TAB_FMT.
     */
    private static final String QUOTE_FMT = "%1\n%2";
    private static final String EVENT_COUNT_FMT = "%1\n%2";
    private static final String TAB_FMT = "%1\n%2\n%3 (%4)";
    private static final String SECTOR_FMT = "%1\n%2";

    /**
     * Handed to the ViewHolder along with the inflated layout; it holds every id that this
     * fragment later asks mViewHolder for.
     */
    private static final int[] VIEW_IDS = {
            R.id.research_news,

            R.id.research_tab1,
            R.id.research_tab2,
            R.id.research_tab3,

            R.id.research_tab_content,

            R.id.research_event_earnings,
            R.id.research_event_dividends,
            R.id.research_event_splits,
            R.id.research_event_ipos,

            R.id.research_top,
            R.id.research_bottom,

            R.id.btn_news,
            R.id.btn_indices,
            R.id.btn_calendar,
            R.id.btn_movers,
            R.id.btn_sectors,
            R.id.btn_videos
    };

    /**
     * A tab's position in this array is its tab index everywhere else: in mTabAdapters,
     * mTabCurrent, INDICES and SUMMARIES. These arrays must keep the same length and order.
     */
    private static final int[] TAB_VIEWS = {
            R.id.research_tab1,
            R.id.research_tab2,
            R.id.research_tab3
    };

    /**
     * Used when the tab's change is below zero; TAB_STYLE_POS is used otherwise, including for a
     * change of exactly zero.
     */
    private static final int[] TAB_STYLE_NEG = {
            R.style.TextAppearance_App_L5,      // first part
            R.style.TextAppearance_App_T8,      // second part
            R.style.TextAppearance_App_T7_R,    // third part
            R.style.TextAppearance_App_T8_R     // forth part
    };

    private static final int[] TAB_STYLE_POS = {
            R.style.TextAppearance_App_L5,      // first part
            R.style.TextAppearance_App_T8,      // second part
            R.style.TextAppearance_App_T7_G,    // third part
            R.style.TextAppearance_App_T8_G     // forth part
    };

    /**
     * Pre-market row styles, chosen by the sign of the quote's ChangePct in PreMarketTabAdapter.
     */
    private static final int[] QUOTE_STYLE_NEG = {
        R.style.TextAppearance_App_T5_R,    // first part
        R.style.TextAppearance_App_T6_R     // second part
    };

    private static final int[] QUOTE_STYLE_POS = {
            R.style.TextAppearance_App_T5_G,    // first part
            R.style.TextAppearance_App_T6_G     // second part
    };

    private static final int[] EVENT_COUNT_STYLE = {
            R.style.TextAppearance_App_T8,
            R.style.TextAppearance_App_T7
    };

    /**
     * EVENT_VIEWS, EVENT_PREFIXES and EVENT_KEYS are parallel. Entry i fills view i with label i
     * and the count stored under key i of EventCounts.
     */
    private static final int[] EVENT_VIEWS = {
            R.id.research_event_earnings,
            R.id.research_event_dividends,
            R.id.research_event_splits,
            R.id.research_event_ipos
    };

    private static final int[] EVENT_PREFIXES = {
            R.string.research_event_earnings,
            R.string.research_event_dividends,
            R.string.research_event_splits,
            R.string.research_event_ipos
    };

    private static final String[] EVENT_KEYS = {
            "Earnings",
            "Dividends",
            "Splits",
            "IPOs"
    };

    /**
     * Also parallel with TAB_VIEWS: index i is looked up in the Indices quote list for tab i, and
     * getSymbols turns these into the streaming symbols.
     */
    private static final ResearchOverviewDO.IndexDO[] INDICES = {
            ResearchOverviewDO.DJIA,
            ResearchOverviewDO.SP500,
            ResearchOverviewDO.NASDAQ
    };

    /**
     * Keys into the overview's Summary map, one per tab in the same order as INDICES.
     */
    private static final String[] SUMMARIES = {
            "DJIA",
            "SPX",
            "NASDAQ"
    };

    private static final int[] SECTOR_STYLE = {
            R.style.TextAppearance_App_L7_W,    // first part
            R.style.TextAppearance_App_L8_W     // second part
    };

    /**
     * Kept for makeView, which the ViewSwitcher calls without passing an inflater.
     */
    private LayoutInflater mInflater;

    private OverviewLoaderHelper mLoaderHelper;

    /**
     * The last result given to setData. It stays null until a load succeeds, and isContentEmpty
     * reports the screen as empty while it is null.
     */
    private ResearchOverviewDO mData;

    private ViewHolderFactory.ViewHolder mViewHolder;
    private ViewSwitcher mTabContent;

    /**
     * -1 means no tab has been shown yet. updateCurrentTab then slides from the right and
     * deselects no earlier tab.
     */
    private int mTabCurrent = -1;
    /**
     * One adapter per tab, rebuilt on every setData. A null entry leaves that tab's panel empty.
     */
    private ListAdapter[] mTabAdapters = new ListAdapter[TAB_VIEWS.length];

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mInflater = LayoutInflater.from(getActivity());

        // The helper is only built here. init waits for onActivityCreated, so the views from
        // onCreateView exist before any result arrives.
        mLoaderHelper = new OverviewLoaderHelper();
    	setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The view from super is what gets returned; the research layout is installed inside it
        // through setContentView.
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        final View content = inflater.inflate(R.layout.fragment_research, container, false);
        mViewHolder = new ViewHolderFactory.ViewHolder(content, VIEW_IDS);
        mViewHolder.getView(R.id.btn_news).setOnClickListener(this);
        mViewHolder.getView(R.id.btn_indices).setOnClickListener(this);
        mViewHolder.getView(R.id.btn_calendar).setOnClickListener(this);
        mViewHolder.getView(R.id.btn_movers).setOnClickListener(this);
        mViewHolder.getView(R.id.btn_sectors).setOnClickListener(this);
        mViewHolder.getView(R.id.btn_videos).setOnClickListener(this);
        // The videos button is shown only to a logged-in user. onResume and the login and logout
        // events keep this in step later.
        mViewHolder.setViewVisible(R.id.btn_videos, Base.getAccountManager().isLoggedIn());

        mViewHolder.getView(R.id.research_tab1).setOnClickListener(this);
        mViewHolder.getView(R.id.research_tab2).setOnClickListener(this);
        mViewHolder.getView(R.id.research_tab3).setOnClickListener(this);

        mTabContent = (ViewSwitcher)mViewHolder.getView(R.id.research_tab_content);
        // The switcher creates its two children through makeView. updateCurrentTab casts the
        // hidden one to LinearLayout, so item_research_tab must have a LinearLayout root.
        mTabContent.setFactory(this);

        setContentView(content);

        return view;
    }

    @Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
				        
        setEmptyText(getBaseActivity().getString(R.string.research_empty));
        setLoadingText(getBaseActivity().getString(R.string.research_loading));
        
        mLoaderHelper.init();
	}
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads when the page becomes visible after the fragment is resumed. A hint that arrives
        // before resume is ignored, and the first load comes from init instead.
        if (isVisibleToUser && isResumed()) {
        	mLoaderHelper.restart();
        }
    }

    /**
     * Any exception in the body is swallowed by the catch. For example, a missing map key or count
     * throws partway through and leaves the later views unchanged.
     */
    private void setData(ResearchOverviewDO result) {
        try {
            // Stored before the checks, so a null result makes isContentEmpty true and shows the
            // empty text.
            this.mData = result;

            if (getActivity() == null || mData == null) {
                return;
            }

            if (mData.News != null && !TextUtils.isEmpty(mData.News.Headline)) {
                NewsHeadlineView view = (NewsHeadlineView) mViewHolder.getView(R.id.research_news);
                view.setDocument(mData.News, true);
                mViewHolder.setViewVisible(R.id.research_news, true);
            } else {
                mViewHolder.setViewVisible(R.id.research_news, false);
            }

            // Every tab is first made visible again, because the post-market branch below may have
            // hidden one on an earlier load.
            for (int tab : TAB_VIEWS) {
                mViewHolder.setViewVisible(tab, true);
            }

            // Before the open, the tab labels are fixed strings and each tab lists a whole quote
            // group: Indices, Futures or Global.
            if (isPreMarket()) {
                mViewHolder.setTextViewText(TAB_VIEWS[0], R.string.research_previous);
                mViewHolder.setTextViewText(TAB_VIEWS[1], R.string.research_futures);
                mViewHolder.setTextViewText(TAB_VIEWS[2], R.string.research_global);

                mTabAdapters[0] = new PreMarketTabAdapter(getActivity(), mData.Quotes.get("Indices"));
                mTabAdapters[1] = new PreMarketTabAdapter(getActivity(), mData.Quotes.get("Futures"));
                mTabAdapters[2] = new PreMarketTabAdapter(getActivity(), mData.Quotes.get("Global"));
            } else {
                // After the open, tab i shows INDICES[i]'s name, last price, change and absolute
                // percent. The sign is carried by the style, e.g. ChangePct -0.8 gives "0.8" in
                // the NEG styles.
                List<ResearchOverviewDO.ResearchQuoteDO> quotes = mData.Quotes.get("Indices");

                for (int i = 0; i < INDICES.length; i++) {
                    int idx = quotes.indexOf(INDICES[i]);
                    if (idx >= 0) {
                        ResearchOverviewDO.ResearchQuoteDO quote = quotes.get(idx);
                        mViewHolder.setTextViewText(TAB_VIEWS[i], Utils.simpleFormatWithTextApperances(
                                getActivity(), TAB_FMT,
                                new String[] {
                                        ResearchOverviewDO.symbolToName(quote.Symbol),
                                        Utils.formatNumber(quote.Last),
                                        Utils.formatChange(quote.Change, quote.Last, true),
                                        Utils.formatChangePct(Math.abs(quote.ChangePct), false)
                                },
                                quote.ChangePct < 0.0 ? TAB_STYLE_NEG : TAB_STYLE_POS
                        ));

                        mTabAdapters[i] = new PostMarketTabAdapter(getActivity(), quote, Utils.trim(mData.Summary.get(SUMMARIES[i])));
                    } else {
                        // An index missing from the list hides its tab and clears its adapter, so
                        // selecting that tab index shows an empty panel.
                        mViewHolder.setViewVisible(TAB_VIEWS[i], false);
                        mTabAdapters[i] = null;
                    }
                }
            }

            // Keeps the tab the user chose across reloads; only the first load falls back to tab
            // 0.
            updateCurrentTab(mTabCurrent == -1 ? 0 : mTabCurrent);

            for (int i = 0; i < EVENT_VIEWS.length; i++) {
                mViewHolder.setTextViewText(EVENT_VIEWS[i], Utils.simpleFormatWithTextApperances(
                        getActivity(), EVENT_COUNT_FMT,
                        new String[]{
                                getString(EVENT_PREFIXES[i]),
                                mData.EventCounts.get(EVENT_KEYS[i]).toString()
                        },
                        EVENT_COUNT_STYLE
                ));
            }

            // The "High" sector fills research_top and the "Low" sector fills research_bottom,
            // each as percent change over name.
            ResearchOverviewDO.ResearchSectorDO sector = mData.Sectors.get("High");
            mViewHolder.setTextViewText(R.id.research_top, Utils.simpleFormatWithTextApperances(
                    getActivity(), SECTOR_FMT,
                    new String[]{
                            Utils.formatChangePct(sector.ChangePct, true),
                            sector.Name
                    },
                    SECTOR_STYLE
            ));

            sector = mData.Sectors.get("Low");
            mViewHolder.setTextViewText(R.id.research_bottom, Utils.simpleFormatWithTextApperances(
                    getActivity(), SECTOR_FMT,
                    new String[]{
                            Utils.formatChangePct(sector.ChangePct, true),
                            sector.Name
                    },
                    SECTOR_STYLE
            ));
        } catch (Exception e) {
            Util.devNull(e);
        }
    }

    private boolean isPreMarket() {
        return (MarkitApi.getMarketState() == MarkitApi.MarketState.PRE);
    }

    /**
     * Ignored before the open, because the tab labels then are fixed strings. Otherwise the first
     * index whose streaming symbol equals the quote's ticker gets its label rewritten.
     */
    @Subscribe
    public void onQuoteUpdate(QuoteUpdateEvent event) {
        if (!isPreMarket()) {
            for (int i = 0; i < INDICES.length; i++) {
                if (ResearchOverviewDO.symbolToSymbol(INDICES[i].Symbol).equals(event.getQuote().getTicker())) {
                    updateTabQuote(i, event.getQuote());
                    return;
                }
            }
        }
    }

    /**
     * Builds the same four-part label as setData, but from the streaming quote. Here the style
     * follows the sign of getChange, not of the change percent.
     */
    private void updateTabQuote(int i, Quote quote) {
        mViewHolder.setTextViewText(TAB_VIEWS[i], Utils.simpleFormatWithTextApperances(
                getActivity(), TAB_FMT,
                new String[] {
                        ResearchOverviewDO.symbolToName(INDICES[i].Symbol),
                        Utils.formatNumber(quote.getLast()),
                        Utils.formatChange(quote.getChange(), quote.getLast(), true),
                        Utils.formatChangePct(Math.abs(quote.getChangePercent()), false)
                },
                quote.getChange() < 0.0 ? TAB_STYLE_NEG : TAB_STYLE_POS
        ));
    }

	/**
	 * Fills the switcher's hidden child with every row of the chosen tab's adapter, then flips to
	 * it. A null adapter leaves the child empty.
	 */
	private void updateCurrentTab(int tabIndex) {
		LinearLayout next = (LinearLayout)mTabContent.getNextView();
        next.removeAllViews();

        ListAdapter adapter = mTabAdapters[tabIndex];
        for (int j = 0; adapter != null && j < adapter.getCount(); j++) {
            // No convertView is passed, so each row is inflated fresh on every tab change.
            next.addView(adapter.getView(j, null, next));
        }

        // With mTabCurrent at -1 on the first call, this always runs and slides from the right,
        // and no earlier tab is deselected. Reselecting the current tab refills the hidden child
        // and flips to it.
        if (tabIndex != mTabCurrent) {
            // The slide direction follows the index. For example, going from tab 2 to tab 0 slides
            // in from the left, and going from 0 to 1 slides in from the right.
            if (tabIndex >= mTabCurrent) {
                mTabContent.setInAnimation(getActivity(), R.anim.slide_in_right);
                mTabContent.setOutAnimation(getActivity(), R.anim.slide_out_left);
                mTabContent.showNext();
            } else {
                mTabContent.setInAnimation(getActivity(), R.anim.slide_in_left);
                mTabContent.setOutAnimation(getActivity(), R.anim.slide_out_right);
                mTabContent.showNext();
            }

            if (mTabCurrent >= 0) {
                mViewHolder.getView(TAB_VIEWS[mTabCurrent]).setSelected(false);
            }
            mTabCurrent = tabIndex;
            mViewHolder.getView(TAB_VIEWS[mTabCurrent]).setSelected(true);
        } else {
            mTabContent.showNext();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View makeView() {
        // No parent is passed because the ViewSwitcher attaches the returned view itself; the lint
        // suppression above covers this.
        return mInflater.inflate(R.layout.item_research_tab, null);
    }

    @Override
    public boolean isContentEmpty() {
        // The base class uses this to decide whether to show the empty text rather than the
        // content.
        return (mData == null);
    }

    @Override
    public void onClick(final View v) {
        // Stays 0 for tab clicks and for the news and videos buttons. Values 1 to 4 select the
        // ResearchActivity mode for indices, calendar, movers and sectors.
        int researchMode = 0;
        switch (v.getId()) {
            case R.id.research_tab1:
                updateCurrentTab(0);
                break;
            case R.id.research_tab2:
                updateCurrentTab(1);
                break;
            case R.id.research_tab3:
                updateCurrentTab(2);
                break;

            case R.id.btn_news:
                AnalyticFactory.getAnalytics().sendTag(4, "android:phone:research:news");
                startActivity(NewsActivity.createIntent(getActivity()));
                break;

            case R.id.btn_indices:
                AnalyticFactory.getAnalytics().sendTag(4, "android:phone:research:indices");
                researchMode = 1;
                break;
            case R.id.btn_calendar:
                AnalyticFactory.getAnalytics().sendTag(4, "android:phone:research:calendar");
                researchMode = 2;
                break;
            case R.id.btn_movers:
                AnalyticFactory.getAnalytics().sendTag(4, "android:phone:research:movers");
                researchMode = 3;
                break;
            case R.id.btn_sectors:
                AnalyticFactory.getAnalytics().sendTag(4, "android:phone:research:sectors");
                researchMode = 4;
                break;

            case R.id.btn_videos:
                AnalyticFactory.getAnalytics().sendTag(4, "android:phone:research:videos");
                startActivity(VideoActivity.createIntent(getActivity()));
                break;
        }

        // A single launch point for the four research modes, so each case above only sends its
        // analytics tag and picks a mode.
        if (researchMode != 0) {
            startActivity(ResearchActivity.Companion.createIntent(getActivity(), researchMode));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnalyticFactory.getAnalytics().sendViewState(getActivity(), "android:phone:research");
    }

    @Override
    public void onResume() {
        // Login state may have changed while the fragment was paused, so the videos button is
        // refreshed here.
        super.onResume();

        if (mViewHolder != null) {
            mViewHolder.setViewVisible(R.id.btn_videos, Base.getAccountManager().isLoggedIn());
        }

        // Registers for bus events and for level-one quotes on the three index symbols. onPause
        // undoes exactly these calls, so the two methods must stay balanced.
        SubscriptionManager sm = Base.getSubscriptionManager();
        sm.subscribe(this);
        // getStreamingData is called after the symbol set changes, both here and in onPause.
        sm.addLevel1(this, getSymbols());
        sm.getStreamingData();
    }

    @Override
    public void onPause() {
        super.onPause();

        SubscriptionManager sm = Base.getSubscriptionManager();
        sm.unsubscribe(this);
        sm.removeLevel1(this, getSymbols());
        sm.getStreamingData();
    }

    /**
     * Returns one streaming symbol per index, in INDICES order.
     */
    private String[] getSymbols() {
        String[] list = new String[INDICES.length];
        for (int i = 0; i < INDICES.length; i++) {
            list[i] = ResearchOverviewDO.symbolToSymbol(INDICES[i].Symbol);
        }

        return list;
    }

    @Override
    @Subscribe
    public void onLogin(LoginEvent event) {
        updateLoginState(true);
    }

    @Override
    @Subscribe
    public void onLogout(LogoutEvent event) {
        updateLoginState(false);
    }

    private void updateLoginState(boolean state) {
        // A login or logout event can arrive before onCreateView has built the holder, so a null
        // holder is skipped.
        if (mViewHolder != null) {
            mViewHolder.setViewVisible(R.id.btn_videos, state);
        }
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Creating an alert requires a login and shows a toast otherwise. Viewing alerts has no
		// such check. Any other id goes to the superclass, whose answer is returned.
		boolean consumed = true;
		switch (item.getItemId()) {
            case R.id.action_alert_submenu:
            {
                if (Base.getAccountManager().isLoggedIn()) {
                	final Intent intent = AlertActivity.newCreateIntent(getActivity(), null, 0);
                	startActivity(intent);
                } else {
                	ToastHelper.showToastShort(getActivity(), "You must log in to create Alerts");
                }
            	
                break;
            }
            case R.id.action_view_alert_submenu:
            {
                final Intent intent = AlertActivity.newViewIntent(getActivity());
                startActivity(intent);
                break;
            }

            default:
	            consumed = super.onOptionsItemSelected(item);
	        	break;
		}
		
		return consumed;
	}	
    
    /*****************************************************************************************************************
    /* 
    /* OverviewLoaderHelper
    /* 
    /*****************************************************************************************************************/
    
    private class OverviewLoaderHelper extends LoaderHelper<ResearchOverviewDO> {

        public OverviewLoaderHelper() {
            // Uses the fragment's own LoaderManager under the research overview id, so it must be
            // built only after the fragment exists, as in onCreate.
            super(LoaderId.RESEARCH_OVERVIEW, ResearchFragment.this.getLoaderManager());
        }
        
        @Override public Loader<ResearchOverviewDO> onCreateLoader(int id, Bundle args) {
            return new ResearchOverviewLoader(getActivity());
        }
        
        /**
         * The result, null included, goes to setData first. The content is then shown, with
         * animation only while the fragment is resumed.
         */
        @Override public void onLoadFinished(Loader<ResearchOverviewDO> loader, ResearchOverviewDO data) {
            setData(data);
            if (isResumed()) {
                setContentShown(true);
            } else {
                setContentShownNoAnimation(true);
            }
        }
        
    }
    
    /**
     * Static, so the loader keeps no reference to the fragment. It caches the last successful
     * result in mData.
     */
    private static class ResearchOverviewLoader extends AsyncTaskLoader<ResearchOverviewDO> {

        private ResearchOverviewDO mData;

        public ResearchOverviewLoader(Context context) {
            super(context);
        }

        /**
         * On ApiError, null is delivered, so setData leaves the fragment empty. mData keeps the
         * previous successful result.
         */
        @Override public ResearchOverviewDO loadInBackground() {
            try {
                mData = com.bralador.mobile.api.ApiFactory.getInstance().getResearchApi().getResearchOverview();
                return mData;
            } catch (com.bralador.mobile.api.ApiError e) {
                Log.e(TAG, "Content Loading Exception: " + e.getMessage(), e);
            }
            return null;
        }

        @Override protected void onStartLoading() {
            // Hands the cached result over at once. A fetch starts only when content has changed
            // or nothing is cached yet.
            if (mData != null) {
                deliverResult(mData);
            }
            if (takeContentChanged() || mData == null) {
                forceLoad();
            }
            super.onStartLoading();
        }

        @Override protected void onStopLoading() {
            // Attempt to cancel the current load task if possible.
            cancelLoad();
        }

        /**
         * Cancels any running load and drops the cache, so the next start fetches again.
         */
        @Override protected void onReset() {
            super.onReset();

            onStopLoading();

            if (mData != null) {
                mData = null;
            }
        }

    }

    // Layout with a chart display followed by a summary text
    private static class PostMarketTabAdapter extends BaseAdapter {

        private final ResearchOverviewDO.ResearchQuoteDO mQuote;
        private final String mSummary;
        private final LayoutInflater mInflater;

        public PostMarketTabAdapter(Context context, ResearchOverviewDO.ResearchQuoteDO quote, String summary) {
            mInflater = LayoutInflater.from(context);
            mQuote = quote;
            mSummary = summary;
        }

        @Override public int getItemViewType(int position) {
            return position;
        }

        @Override public int getViewTypeCount() {
            return 2;
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @Override public Object getItem(int position) {
            return position;
        }

        @Override public int getCount() {
            return 2;
        }

        @Override public View getView(int position, View view, ViewGroup parent) {
            if (position == 0) {
                // Clears the divider flags of the IcsLinearLayout tab container, so chart and
                // summary sit without dividers.
                if (parent instanceof IcsLinearLayout) {
                    ((IcsLinearLayout)parent).setShowDividers(0);
                }
                if (view == null) {
                    view = mInflater.inflate(R.layout.item_security_chart, parent, false);
                }
				SecurityChart chart = (SecurityChart) view;
                // The chart gets the streaming form of the symbol, the same one used for the quote
                // subscription.
                chart.setSymbol(ResearchOverviewDO.symbolToSymbol(mQuote.Symbol), false);
            } else {
                if (view == null) {
                    view = mInflater.inflate(R.layout.item_research_summary, parent, false);
                }

                TextView text = (TextView) view;
				text.setText(mSummary);
            }

            return view;
        }

    }

    // Tabular view of quote data using a custom ListAdapter implementation
    private static class PreMarketTabAdapter extends BaseAdapter {

        private final ViewHolderFactory mViewHolderFactory;
        private final List<ResearchOverviewDO.ResearchQuoteDO> mQuotes;
        private final LayoutInflater mInflater;

        public PreMarketTabAdapter(Context context, List<ResearchOverviewDO.ResearchQuoteDO> quotes) {
            mViewHolderFactory = new ViewHolderFactory(
                    R.id.research_quote_symbol,
                    R.id.research_quote_last,
                    R.id.research_quote_change,
                    R.id.research_quote_chart
            );
            mInflater = LayoutInflater.from(context);
            mQuotes = quotes;
        }

        @Override
        public long getItemId(int position) {
            // The item id comes from the symbol's hash, so two rows with the same symbol share an
            // id.
            return mQuotes.get(position).Symbol.hashCode();
        }

        @Override
        public ResearchOverviewDO.ResearchQuoteDO getItem(int position) {
            return mQuotes.get(position);
        }

        @Override
        public int getCount() {
            return mQuotes.size();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = mInflater.inflate(R.layout.item_research_quote, parent, false);
            }

            // The holder is taken from the row view, so ids from the factory resolve inside this
            // row.
            ViewHolderFactory.ViewHolder holder = mViewHolderFactory.resolveViewHolder(view);

            ResearchOverviewDO.ResearchQuoteDO quote = getItem(position);

            holder.setTextViewText(R.id.research_quote_symbol, ResearchOverviewDO.symbolToName(quote.Symbol));
            holder.setTextViewText(R.id.research_quote_last, Utils.formatNumber(quote.Last));
            // The change column shows the change over its percent, both styled by the sign of
            // ChangePct; zero counts as positive.
            holder.setTextViewText(R.id.research_quote_change, Utils.simpleFormatWithTextApperances(
                    parent.getContext(), QUOTE_FMT,
                    new String[] {
                            Utils.formatNumber(quote.Change),
                            Utils.formatPercentage(quote.ChangePct)
                    },
                    quote.ChangePct < 0.0 ? QUOTE_STYLE_NEG : QUOTE_STYLE_POS
            ));

            SecurityChart chart = (SecurityChart)holder.getView(R.id.research_quote_chart);
			chart.setSymbol(ResearchOverviewDO.symbolToSymbol(quote.Symbol), false);

            return view;
        }

    }
}
