/*
 * Defines the calls between the research overview screen and its presenter, and the constants both
 * sides read to lay out the market tabs. The presenter pushes content to the View: news, sector
 * pairs, tab values, chart symbol, high and low, and streamed quotes. The View reports clicks back
 * with the enum values below. The enums pair each tab or market with the key used to find its
 * data: a summary key, a symbol fragment, a futures symbol or a global market symbol. SectorData
 * and PostMarketTabData carry values that are already formatted, ready to show.
 */
package com.bralador.mobile3.presenter;

import com.bralador.mobile.api.MarkitApi;
import com.bralador.mobile.api.model.ResearchOverviewDO;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile3.R;
import com.bralador.mobile3.base.Contract;

import java.util.Arrays;
import java.util.List;

/**
 * Contract between the research overview screen (home.research.ResearchFragment) and
 * ResearchFragmentPresenter: the pre-market tabs (previous close, index futures, global markets),
 * the post-market index tabs (Dow Jones, S&P 500, Nasdaq) and the sector and news sections.
 */
public interface ResearchFragmentContract {

    /**
     * The post-market tabs, INDICES and the summaries are all read by the same position.
     */
    List<ResearchOverviewDO.IndexDO> INDICES = Arrays.asList(
            ResearchOverviewDO.DJIA,
            ResearchOverviewDO.SP500,
            ResearchOverviewDO.NASDAQ
    );

    /**
     * The futures streamed while the market session is FUTURES, matched against the quote ticker.
     */
    List<ResearchOverviewDO.IndexDO> FUTURES = Arrays.asList(
            new ResearchOverviewDO.IndexDO(PreMarketFuture.DOW_JONES.displayText, PreMarketFuture.DOW_JONES.key),
            new ResearchOverviewDO.IndexDO(PreMarketFuture.NASDAQ.displayText, PreMarketFuture.NASDAQ.key),
            new ResearchOverviewDO.IndexDO(PreMarketFuture.SP500.displayText, PreMarketFuture.SP500.key)
    );

    /**
     * The presenter drives the screen through these calls. The tab methods take an index like the
     * tabIndex of the tab enums below.
     */
    interface View extends Contract.View {
        void initLoader();

        boolean isResumed2();

        void updateContentVisibility(boolean isVisible);

        void updateContentVisibilityWithNoAnimation(boolean isVisible);

        void populateNewsSection(String headerText, String timestamp, String title);

        void populatePostMarketTabData(List<PostMarketTabData> tabData);

        void populatePostMarketNews(String newsText);

        /**
         * Exactly two sectors are shown at once, each with its text and its sign.
         */
        void populateSectorsData(SectorData sector1, SectorData sector2);

        void openFooterButtonScreen(String tag);

        void openNewsArticle(MarkitApi.NewsSource newsSource, String displaySource, String docKey);

        void reportAnalyticsTag(String tag, boolean isPageView);

        void hidePreMarketTabs();

        void hidePostMarketTabs();

        /**
         * The pre-market and post-market tab rows are separate, so one is hidden when the other is
         * shown.
         */
        void showPreMarketTabs(int activeTabIndex);

        void showPostMarketTabs(int activeTabIndex);

        void showPreMarketData(List<ResearchOverviewDO.ResearchQuoteDO> quotes);

        void updateTabUnderlines(int activeTabIndex);

        void updateTabChartHighLow(String high, String low);

        void updateTabChartStreaming(Quote quote);

        void updateTabChartSymbol(String symbol);
    }

    /**
     * It is typed to the base Contract.View, not the View above, so a presenter needs this
     * contract's View type to call the research methods.
     */
    interface Presenter extends Contract.Presenter<Contract.View> {
        boolean isContentEmpty();

        void onFooterButtonClicked(String tag);

        void onNewsClicked();

        /**
         * Tab clicks arrive as enum values, and a tab's tabIndex gives its position.
         */
        void onPostMarketIndexTabClicked(PostMarketTab tab);

        void onPreMarketIndexTabClicked(PreMarketTab tab);

        void onSectorsClicked();
    }

    enum PreMarketTab {
        /**
         * tabIndex equals ordinal() here: 0, 1 and 2 in declaration order.
         */
        PREVIOUS_CLOSE(0),
        INDEX_FUTURES(1),
        GLOBAL_MARKETS(2);

        public final int tabIndex;

        PreMarketTab(int tabIndex) {
            this.tabIndex = tabIndex;
        }
    }

    /**
     * summaryKey is the key of the tab's text in ResearchOverviewDO.Summary.
     */
    enum PostMarketTab {
        /**
         * The summary key can differ from the tab name. For example, SP500 reads its text under
         * "SPX".
         */
        DOW_JONES(0, "DJIA"),
        SP500(1, "SPX"),
        NASDAQ(2, "NASDAQ");

        public final int tabIndex;
        public final String summaryKey;

        PostMarketTab(int tabIndex, String summaryKey) {
            this.tabIndex = tabIndex;
            this.summaryKey = summaryKey;
        }
    }

    /**
     * symbolKey is looked for (ignoring case) in the symbol of each previous-close index.
     */
    enum PreMarketPreviousClose {
        /**
         * Only a fragment of the symbol is matched. For example, the Nasdaq row is the index whose
         * symbol contains "COMP" in any case.
         */
        DOW_JONES("DJI", "Dow Jones"),
        NASDAQ("COMP", "Nasdaq"),
        SP500("SPX", "S&P 500");

        public final String symbolKey;
        public final String displayText;

        PreMarketPreviousClose(String symbolKey, String displayText) {
            this.symbolKey = symbolKey;
            this.displayText = displayText;
        }
    }

    /**
     * key is the streamed futures symbol.
     */
    enum PreMarketFuture {
        /**
         * Every key is a futures symbol starting with "/". FUTURES lists these as Dow, Nasdaq,
         * S&P, unlike INDICES and PostMarketTab, which go Dow, S&P, Nasdaq, so a position in one
         * list is not the same market in the other.
         */
        DOW_JONES("/YM", "Dow Futures"),
        NASDAQ("/NQ", "Nasdaq Futures"),
        SP500("/ES", "S&P 500 Futures");

        public final String key;
        public final String displayText;

        PreMarketFuture(String key, String displayText) {
            this.key = key;
            this.displayText = displayText;
        }
    }

    /**
     * imageId is the flag drawn beside the market's row.
     */
    enum GlobalMarket {
        /**
         * The symbol names the market's index, and the drawable is a resource id for its flag.
         */
        CHINA("SHCOMP", R.drawable.flag_china),
        FRANCE("CAC", R.drawable.flag_france),
        UK("FTSE", R.drawable.flag_uk);

        public final String symbol;
        public final int imageId;

        GlobalMarket(String symbol, int imageId) {
            this.symbol = symbol;
            this.imageId = imageId;
        }
    }

    /**
     * It holds both the formatted text and the raw value of the change. isPositive is passed in
     * separately, not worked out from percentChange.
     */
    class SectorData {
        public final String title;
        public final String percentChangeText;
        public final double percentChange;
        public final boolean isPositive;

        public SectorData(String title, String percentChangeText, double percentChange, boolean isPositive) {
            this.title = title;
            this.percentChangeText = percentChangeText;
            this.percentChange = percentChange;
            this.isPositive = isPositive;
        }
    }

    /**
     * It holds only display strings plus the sign flag, one instance per post-market tab.
     */
    class PostMarketTabData {
        public final String lastValue;
        public final String change;
        public final boolean isPositive;

        public PostMarketTabData(String lastValue, String change, boolean isPositive) {
            this.lastValue = lastValue;
            this.change = change;
            this.isPositive = isPositive;
        }
    }
}
