/*
 * Builds the research news home screen from three parts: a top-headlines block filled by a
 * background loader, a "my news" section shown to logged-in users, and a list of category buttons
 * that each open a full news list. On every resume or login change the loader is rebuilt. Creating
 * it calls preData, which shows the spinner and picks the top source, and its result goes to
 * setData, which draws at most three headline rows and then destroys the loader. Clickable views
 * carry their NewsCategory as a tag, and onClick reads that tag to build list parameters and a
 * tracking tag. The chosen "my sources" are kept in settings as a pipe-separated id string;
 * getNewsSources and the selector dialog read it, and the dialog's save button writes it.
 */
package com.bralador.mobile3.research;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.collect.Lists;
import com.bralador.mobile.Base;
import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile.api.MarkitApi;
import com.bralador.mobile.api.model.NewsDocumentsDO;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Tag;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.NewsActivity;
import com.bralador.mobile3.app.BaseContentFragment;
import com.bralador.mobile3.app.GenericAsyncTaskLoader;
import com.bralador.mobile3.dialog.ListDialogFragment;
import com.bralador.mobile3.dialog.MessageDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewsHomeFragment extends BaseContentFragment implements View.OnClickListener, MessageDialogFragment.OnMessageDialogClick, ListDialogFragment.OnListDialogMulti, NewsHeadlineAdapter.NewsHeadlineHandler {

    /**
     * Fragment tag of the sources dialog; both dialog callbacks compare against it so they only
     * act on that dialog.
     */
    private static final String TAG_MYSOURCES_DIALOG = "MySourcesDialog";
    private static final int LOADER_ID = 0;
    /**
     * Cap on headlines, used both for the API request in TopNewsLoader and for the rows drawn in
     * setData.
     */
    private static final int MAX_TOP_HEADLINES = 3;

    /**
     * Views that are looked up through mViewHolder after the news layout is inflated.
     */
    private int[] VIEW_IDS = { R.id.news_top, R.id.news_top_label, R.id.news_top_details, R.id.news_top_empty, android.R.id.progress, R.id.news_mynews, R.id.news_mynews_sources,
            R.id.news_mynews_pos, R.id.news_mynews_watch, R.id.news_mynews_latest, R.id.news_categories, R.id.news_categories_local, R.id.news_categories_local_div,
            R.id.news_categories_mktpulse, R.id.news_categories_mktpulse_div, R.id.news_categories_list };

    private ViewHolder mViewHolder;
    private LayoutInflater mInflater;
    /**
     * Creating the loader resets the top block to its loading state. Finishing passes the result
     * to setData and then destroys the loader, so a later initLoader builds a new loader instead
     * of handing back the cached result.
     */
    private final LoaderManager.LoaderCallbacks<NewsDocumentsDO> newsCallbacks = new LoaderManager.LoaderCallbacks<NewsDocumentsDO>() {

        @Override
        public Loader<NewsDocumentsDO> onCreateLoader(int i, Bundle bundle) {
            // Runs before the loader exists, so the views must already be inflated; onResume comes
            // after onCreateView, which guarantees this.
            preData();
            return new TopNewsLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<NewsDocumentsDO> loader, NewsDocumentsDO documentsDO) {
            setData(documentsDO);
            getLoaderManager().destroyLoader(LOADER_ID);
        }

        @Override
        public void onLoaderReset(Loader<NewsDocumentsDO> loader) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for inflating the category buttons in onCreateView.
        mInflater = LayoutInflater.from(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = getActivity();
        // The base class builds the outer layout that is returned. The news layout is inflated on
        // its own and put into it with setContentView at the end.
        final View layout = super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_news_home, container, false);

        mViewHolder = new ViewHolder(view, VIEW_IDS);
        // Registers this fragment as the click listener of each fixed clickable view, so every
        // click reaches onClick.
        InstrumentationCallbacks.setOnClickListenerCalled(mViewHolder.getView(R.id.news_top_label), this);
        InstrumentationCallbacks.setOnClickListenerCalled(mViewHolder.getView(R.id.news_mynews_sources), this);
        InstrumentationCallbacks.setOnClickListenerCalled(mViewHolder.getView(R.id.news_mynews_pos), this);
        InstrumentationCallbacks.setOnClickListenerCalled(mViewHolder.getView(R.id.news_mynews_watch), this);
        InstrumentationCallbacks.setOnClickListenerCalled(mViewHolder.getView(R.id.news_mynews_latest), this);
        InstrumentationCallbacks.setOnClickListenerCalled(mViewHolder.getView(R.id.news_categories_local), this);
        InstrumentationCallbacks.setOnClickListenerCalled(mViewHolder.getView(R.id.news_categories_mktpulse), this);
        // onClick casts these tags and passes them to handleNewsSection. news_top_label gets its
        // tag later in preData, because its category depends on login and entitlements.
        mViewHolder.getView(R.id.news_mynews_pos).setTag(MarkitApi.NewsCategory.POSITIONS);
        mViewHolder.getView(R.id.news_mynews_watch).setTag(MarkitApi.NewsCategory.SERVER_WATCH_LISTS);
        mViewHolder.getView(R.id.news_mynews_latest).setTag(MarkitApi.NewsCategory.LATEST_NEWS);
        mViewHolder.getView(R.id.news_categories_local).setTag(MarkitApi.NewsCategory.LOCAL_WATCH_LISTS);
        mViewHolder.getView(R.id.news_categories_mktpulse).setTag(MarkitApi.NewsCategory.MARKET_PULSE);
        mViewHolder.setTextViewText(R.id.news_categories_mktpulse, MarkitApi.NewsCategory.MARKET_PULSE.display);

        final ViewGroup categories = mViewHolder.getViewGroup(R.id.news_categories_list);
        // Drops any children the layout declares, then adds one button for each category from
        // MarkitApi.getCategories.
        categories.removeAllViews();
        for (MarkitApi.NewsCategory category : MarkitApi.getCategories()) {
            addCategoryButton(context, mInflater, categories, category);
        }

        setContentView(view);
        return layout;
    }

    /**
     * Inflates one include_news_button row into root. Its TextView (id news_button) gets the
     * category's display text and the category as its tag, so onClick treats it like the fixed
     * category views.
     */
    protected void addCategoryButton(Context context, LayoutInflater inflater, ViewGroup root, MarkitApi.NewsCategory category) {
        View view = inflater.inflate(R.layout.include_news_button, root, false);
        TextView button = (TextView) view.findViewById(R.id.news_button);
        button.setText(category.display);
        InstrumentationCallbacks.setOnClickListenerCalled(button, this);
        button.setTag(category);
        root.addView(view);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the content while paused; onResume shows it again after restarting the load.
        setContentShown(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing true destroys any existing loader, so the top headlines are fetched again on
        // every resume.
        updateContents(true);
        setContentShown(true);
    }

    @Override
    public void onLoginStateChanged(boolean isLoggedIn) {
        // A login change alters both the top source and which sections are visible, so the loader
        // is rebuilt.
        updateContents(true);
    }

    /**
     * With rebuildLoaders false, initLoader reuses an existing LOADER_ID loader. It only creates
     * one, and so only calls preData, when none exists.
     */
    protected void updateContents(boolean rebuildLoaders) {
        if (rebuildLoaders && getLoaderManager().getLoader(LOADER_ID) != null) {
            getLoaderManager().destroyLoader(LOADER_ID);
        }
        getLoaderManager().initLoader(LOADER_ID, null, newsCallbacks);
    }

    protected void preData() {
        // The top source is DOW_JONES_TOP when the user is logged in and entitled to it, and
        // MARKET_PULSE otherwise. TopNewsLoader makes the same choice in the background, so the
        // label matches the fetched headlines.
        boolean isLoggedIn = Base.getAccountManager().isLoggedIn();
        boolean hasDowJones = isLoggedIn && Base.getEntitlementsManager().hasNews(MarkitApi.NewsSource.DOW_JONES_TOP);
        MarkitApi.NewsCategory topSource = hasDowJones ? MarkitApi.NewsCategory.DOW_JONES_TOP : MarkitApi.NewsCategory.MARKET_PULSE;

        mViewHolder.getTextView(R.id.news_top_label).setText(topSource.display);
        mViewHolder.getView(R.id.news_top_label).setTag(topSource);
        // Until setData runs, the top block shows only the spinner.
        mViewHolder.setViewVisible(R.id.news_top_details, false);
        mViewHolder.setViewVisible(R.id.news_top_empty, false);
        mViewHolder.setViewVisible(android.R.id.progress, true);
        // Logged-in users see My News and the Market Pulse button; logged-out users see the local
        // watch list button instead. Each button's divider follows it.
        mViewHolder.setViewVisible(R.id.news_mynews, isLoggedIn);
        mViewHolder.setViewVisible(R.id.news_categories_local, !isLoggedIn);
        mViewHolder.setViewVisible(R.id.news_categories_local_div, !isLoggedIn);
        mViewHolder.setViewVisible(R.id.news_categories_mktpulse, isLoggedIn);
        mViewHolder.setViewVisible(R.id.news_categories_mktpulse_div, isLoggedIn);
    }

    /**
     * Rebuilds the top headline rows from the loader result, taking views straight from
     * NewsHeadlineAdapter.getView and putting a horizontal divider between rows. Three headlines
     * therefore give five children. An empty Documents list, which TopNewsLoader returns on any
     * failure, shows the empty view instead.
     */
    protected void setData(NewsDocumentsDO object) {
        final ViewGroup details = mViewHolder.getViewGroup(R.id.news_top_details);
        details.removeAllViews();

        if (object.Documents.size() > 0) {
            NewsHeadlineAdapter top = new NewsHeadlineAdapter(getActivity(), object, true, this);
            // For example, ten documents draw three rows and two documents draw two.
            int count = Math.min(top.getCount(), MAX_TOP_HEADLINES);
            for (int i = 0; i < count; i++) {
                if (i > 0) {
                    details.addView(new View(getActivity(), null, R.attr.dividerHorizStyle));
                }
                details.addView(top.getView(i, null, details));
            }
        }
        mViewHolder.setViewVisible(R.id.news_top_details, object.Documents.size() > 0);
        mViewHolder.setViewVisible(R.id.news_top_empty, object.Documents.size() == 0);
        mViewHolder.setViewVisible(android.R.id.progress, false);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The sources link opens the selector dialog; every
        // other case reads the NewsCategory tag set in onCreateView, addCategoryButton or preData.
        switch (v.getId()) {
            case R.id.news_mynews_sources:
                showNewsSourceSelector(R.string.news_mynews, R.string.news_mysources_pref, TAG_MYSOURCES_DIALOG);
                break;

            // category buttons open the news list and then fall through to track the selected category
            case R.id.news_top_label:
            case R.id.news_mynews_pos:
            case R.id.news_mynews_watch:
            case R.id.news_mynews_latest:
            case R.id.news_categories_local:
            case R.id.news_categories_mktpulse:
            case R.id.news_button:
                handleNewsSection((MarkitApi.NewsCategory) v.getTag());
            default:
                // The tracking tag uses the lowercased enum name, so POSITIONS gives
                // android:phone:research:news:positions.
                Tracker.track(new Tag(4, "android:phone:research:news:" + ((MarkitApi.NewsCategory)v.getTag()).name().toLowerCase()));
                break;
        }
    }

    /**
     * Opens the news list activity for one category. It passes the category's sources, a
     * "popularity" filter only for DOW_JONES_TOP, and the current time from NewsListParams.now().
     */
    private void handleNewsSection(MarkitApi.NewsCategory category) {
        ArrayList<MarkitApi.NewsSource> sources = getNewsSources(category);
        String filter = (category == MarkitApi.NewsCategory.DOW_JONES_TOP ? "popularity" : null);
        NewsListLoader.NewsListParams params = new NewsListLoader.NewsListParams(null, sources, category, filter, NewsListLoader.NewsListParams.now());
        getActivity().startActivity(NewsActivity.createNewsListIntent(getActivity(), params));
    }

    /**
     * Works out which sources a category lists. POSITIONS, SERVER_WATCH_LISTS and LATEST_NEWS use
     * the saved pipe-separated ids, so "a|b" gives two sources through getFromId; any other
     * category uses its single fixed source. If the list is still empty, whether from a null
     * category, an unset preference or a category with no source, every source available for the
     * current login state is used.
     */
    public static ArrayList<MarkitApi.NewsSource> getNewsSources(MarkitApi.NewsCategory category) {
        ArrayList<MarkitApi.NewsSource> sources = new ArrayList<MarkitApi.NewsSource>();
        if (category != null) {
            if (category == MarkitApi.NewsCategory.POSITIONS || category == MarkitApi.NewsCategory.SERVER_WATCH_LISTS || category == MarkitApi.NewsCategory.LATEST_NEWS) {
                String sourceText = Base.getSettingsManager().getStringSetting(R.string.news_mysources_pref, "", false);
                if (sourceText.length() > 0) {
                    // The pipe is escaped because split takes a regular expression.
                    for (String sourceId : sourceText.split("\\|")) {
                        sources.add(MarkitApi.NewsSource.getFromId(sourceId));
                    }
                }
            } else if (category.source != null) {
                sources.add(category.source);
            }
        }
        if (sources.size() == 0) {
            sources.addAll(MarkitApi.getSources(Base.getAccountManager().isLoggedIn()));
        }
        return sources;
    }

    @Override
    public void onNewsHeadlineClick(NewsDocumentsDO.NewsHeadlineDO headline) {
        boolean hasNewsEntitlement = Base.getAccountManager().isLoggedIn()
                && Base.getEntitlementsManager().hasNews(MarkitApi.NewsSource.DOW_JONES_TOP);
        MarkitApi.NewsSource newsSource = hasNewsEntitlement ? MarkitApi.NewsSource.DOW_JONES_TOP : MarkitApi.NewsSource.CBS_MARKET_WATCH;

        Tracker.track(new Tag(4, "android:phone:news:" + newsSource.name().toLowerCase() + ":article"));
        getActivity().startActivity(NewsActivity.createNewsStoryIntent(getActivity(), newsSource, newsSource.display, headline.DocumentKey));
    }

    /**
     * Builds a multi-choice dialog. Row 0 is "All Sources" and rows 1..n are the sources for the
     * current login state, in the same order used later when saving. Button 0 is save and button 1
     * is cancel, which matches the which == 0 test in the dialog onClick.
     */
    private void showNewsSourceSelector(int sourceName, int prefKey, String tag) {
        ListDialogFragment dialog = new ListDialogFragment();
        dialog.setTitle(String.format("%s | %s", getString(R.string.news_select_sources), getString(sourceName)));
        dialog.setMessage(R.string.news_select_sources_note);
        dialog.setButtonDismiss(1, R.string.dialog_cancel, true);
        dialog.setButtonDismiss(0, R.string.dialog_save, true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setTargetFragment(this, 0);

        List<String> selected = null;
        String sourceText = Base.getSettingsManager().getStringSetting(prefKey, "", false);
        if (sourceText.length() > 0) {
            selected = Arrays.asList(sourceText.split("\\|"));
        }

        List<MarkitApi.NewsSource> sources = MarkitApi.getSources(Base.getAccountManager().isLoggedIn());
        // The arrays are one longer than the source list, to make room for the All Sources row at
        // index 0.
        CharSequence[] items = new CharSequence[sources.size() + 1];
        boolean[] checked = new boolean[sources.size() + 1];
        items[0] = getString(R.string.news_all_sources);
        checked[0] = true;
        int i = 0;
        for (MarkitApi.NewsSource source : sources) {
            i++;
            items[i] = source.display;
            // With no saved preference every row starts checked. Otherwise a source is checked
            // only if its id is in the saved list, and any unchecked source clears row 0. For
            // example, saved "x|y" with sources x, y, z gives [false, true, true, false].
            checked[i] = (selected == null || selected.contains(source.id));
            if (!checked[i]) {
                checked[0] = false;
            }
        }
        dialog.setMultiItems(items, checked);
        dialog.setRequireChoice(true);
        dialog.show(getFragmentManager(), tag);
    }


    @Override
    public void onItemClick(ListDialogFragment dialog, AdapterView<?> parent, View view, int position, long id, boolean checked) {
        if (dialog != null) {
            if (TAG_MYSOURCES_DIALOG.equals(dialog.getTag())) {
                // determine if the "All Sources" option was checked
                if (position == 0) {
                    if (checked) {
                        dialog.selectAll();
                    } else {
                        dialog.deselectAll();
                    }
                } else {
                    // if one source is deselected, then deselect "All Sources"
                    boolean[] checkedItems = dialog.getCheckedItems();
                    boolean allChecked = true;
                    for (int i = 1; i < checkedItems.length; i++) {
                        if (!checkedItems[i]) {
                            allChecked = false;
                            break;
                        }
                    }
                    dialog.setChecked(0, allChecked);
                }
            }
        }
    }

    @Override
    public void onClick(MessageDialogFragment dialog, int which) {
        if (dialog == null) {
            return;
        }
        // Only button 0 (save) stores anything; cancel leaves the saved choice as it was.
        if (which == 0) {
            if (TAG_MYSOURCES_DIALOG.equals(dialog.getTag())) {
                boolean[] checkedItems = ((ListDialogFragment) dialog).getCheckedItems();
                // When All Sources is checked the preference is removed. Readers treat that as no
                // filter: getNewsSources falls back to every source, and the selector opens fully
                // checked.
                if (checkedItems[0]) {
                    // if All sources was selected then remove the preference from the settings manager
                    Base.getSettingsManager().removeSetting(R.string.news_mysources_pref, false);
                } else {
                    // save all selections to preferences
                    StringBuilder sources = new StringBuilder();
                    List<MarkitApi.NewsSource> sourceList = MarkitApi.getSources(Base.getAccountManager().isLoggedIn());
                    // Index i walks dialog rows from 1 while j walks sourceList from 0, so the
                    // login state must match the one the dialog was built with. For example, rows
                    // [false, true, false, true] save the ids of sources 0 and 2 as "id0|id2".
                    for (int i = 1, j = 0; i < checkedItems.length; i++, j++) {
                        if (checkedItems[i]) {
                            if (sources.length() > 0) {
                                sources.append("|");
                            }
                            sources.append(sourceList.get(j).id);
                        }
                    }
                    // If an empty string is saved, both readers treat it the same as having no
                    // preference.
                    Base.getSettingsManager().putStringSetting(R.string.news_mysources_pref, sources.toString(), false);
                }
            }
        }
    }

    @Override
    public boolean isContentEmpty() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The page view is tracked once each time the view is created, not on every resume.
        Tracker.track(new ViewState("android:phone:research:news", VendorType.ALL));
    }

    /**
     * Loads the top headlines in the background. It repeats preData's source choice and asks the
     * research API for at most MAX_TOP_HEADLINES documents, with a "popularity" filter for
     * DOW_JONES_TOP. It passes the category as the request only when the category defines one, and
     * turns any exception into an empty NewsDocumentsDO so setData shows the empty view.
     */
    private static class TopNewsLoader extends GenericAsyncTaskLoader<NewsDocumentsDO> {

        public TopNewsLoader(Context context) {
            super(context);
        }

        @Override
        public NewsDocumentsDO loadInBackground() {
            boolean isLoggedIn = Base.getAccountManager().isLoggedIn();
            boolean hasDowJones = isLoggedIn && Base.getEntitlementsManager().hasNews(MarkitApi.NewsSource.DOW_JONES_TOP);
            MarkitApi.NewsCategory topSource = hasDowJones ? MarkitApi.NewsCategory.DOW_JONES_TOP : MarkitApi.NewsCategory.MARKET_PULSE;

            ArrayList<MarkitApi.NewsSource> sources = topSource.source != null ? Lists.newArrayList(topSource.source) : null;
            String filter = (topSource == MarkitApi.NewsCategory.DOW_JONES_TOP ? "popularity" : null);
            MarkitApi.NewsCategory request = topSource.request != null ? topSource : null;

            try {
                return ApiFactory.getInstance().getResearchApi().getNewsDocuments(isLoggedIn, null, sources, request, 0, MAX_TOP_HEADLINES, MAX_TOP_HEADLINES,
                        NewsListLoader.NewsListParams.now(), filter);
            } catch (Exception ex) {
                return new NewsDocumentsDO();
            }
        }
    }
}
