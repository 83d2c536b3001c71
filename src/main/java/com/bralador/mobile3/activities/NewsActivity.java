/*
 * Hosts the news screens in one fragment container and picks the fragment from an integer
 * "extraMode" extra: 1 is a headline list, 2 a pager over a list's articles starting at a
 * position, 3 a single article, and anything else the news home. The create methods build the
 * intent for each mode, and init reads it on first creation and again on every new intent. A
 * "news" data parameter switches init to mode 3. Tapping a headline in a list calls
 * onNewsHeadlineClick, which tracks the tap and starts this activity in pager mode. The action-bar
 * flags init sets are set again on back.
 */
package com.bralador.mobile3.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.bralador.mobile.api.MarkitApi;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.events.Tag;
import com.bralador.mobile3.R;
import com.bralador.mobile3.actionbar.ActionBar;
import com.bralador.mobile3.app.BaseContentFragment;
import com.bralador.mobile3.research.NewsArticleFragment;
import com.bralador.mobile3.research.NewsHomeFragment;
import com.bralador.mobile3.research.NewsListFragment;
import com.bralador.mobile3.research.NewsListLoader;
import com.bralador.mobile3.research.NewsPagerFragment;
import com.bralador.mobile3.util.Utils;

public class NewsActivity extends BaseActivity implements NewsListFragment.OnNewsHeadline {

    public static Intent createIntent(Context context) {
        return new Intent(context, NewsActivity.class);
    }

    /**
     * The list parameters travel in the extras through putIntoBundle and are read back with
     * getFromBundle in init.
     */
    public static Intent createNewsListIntent(Context context, NewsListLoader.NewsListParams params) {
        return new Intent(context, NewsActivity.class)
                .putExtra("extraMode", 1)
                .putExtras(params.putIntoBundle(new Bundle()));
    }

    /**
     * Pager mode carries the same list parameters plus the starting position, which init reads
     * with a default of 0.
     */
    public static Intent createNewsPagerIntent(Context context, NewsListLoader.NewsListParams params, int position) {
        return new Intent(context, NewsActivity.class)
                .putExtra("extraMode", 2)
                .putExtra(EXTRA_NEWS_POS, position)
                .putExtras(params.putIntoBundle(new Bundle()));
    }

    /**
     * The cast picks the Parcelable putExtra overload. The cusip string is stored under the
     * display extra, and init passes it to the article fragment as its name argument.
     */
    public static Intent createNewsStoryIntent(Context context, MarkitApi.NewsSource source, String cusip, String id) {
        return new Intent(context, NewsActivity.class)
                .putExtra("extraMode", 3)
                .putExtra(EXTRA_NEWS_KEY, id)
                .putExtra(EXTRA_NEWS_SOURCE, (Parcelable) source)
                .putExtra(EXTRA_NEWS_SOURCE_DISPLAY, cusip);
    }

    private static final String EXTRA_NEWS_KEY = "extraNewsKey";

    private static final String EXTRA_NEWS_SOURCE = "extraNewsSource";

    private static final String EXTRA_NEWS_SOURCE_DISPLAY = "extraNewsSourceDisplay";

    private static final String EXTRA_NEWS_POS = "extraNewsPos";

    private ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news);
        init(getIntent(), savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        init(intent, null);
    }

    private void init(Intent intent, Bundle bundle) {

        // A "news" data parameter forces mode 3, overriding any mode extra, and its value becomes
        // the article key when no key extra is present.
        String data = Utils.getDataParam(intent, "news");
        if (data != null) {
            intent.putExtra("extraMode", 3);
        }

        setTitle(R.string.research_news);

        // Enable up navigation.
        mActionBar = getAppActionBar();
        mActionBar.removeDisplayFlags(8);
        mActionBar.addDisplayFlags(5);

        // With saved state the fragment manager restores the earlier fragments, so nothing new is
        // added. onNewIntent passes null, so every new intent builds a fragment.
        if (bundle == null) {

            BaseContentFragment fragment = null;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // A missing mode reads as 0 and falls to the news home.
            switch (intent.getIntExtra("extraMode", 0)) {

                case 1:
                    findViewById(R.id.actionbar_split_shadow).setVisibility(View.GONE);
                    NewsListLoader.NewsListParams params = NewsListLoader.NewsListParams.getFromBundle(intent.getExtras());
                    fragment = NewsListFragment.newInstance(params);
                    break;

                case 2:
                    findViewById(R.id.actionbar_split_shadow).setVisibility(View.GONE);
                    int pos = intent.getIntExtra(EXTRA_NEWS_POS, 0);
                    params = NewsListLoader.NewsListParams.getFromBundle(intent.getExtras());
                    fragment = NewsPagerFragment.newInstance(params, pos);
                    break;

                case 3:
                    String newsKey;
                    // The key extra wins over the data parameter; with neither present, newsKey is
                    // null.
                    if (intent.hasExtra(EXTRA_NEWS_KEY)) {
                        newsKey = intent.getStringExtra(EXTRA_NEWS_KEY);
                    } else {
                        newsKey = data;
                    }

                    // source and name stay null when their extras are absent, and the article
                    // fragment receives them that way.
                    MarkitApi.NewsSource source = null;
                    if (intent.hasExtra(EXTRA_NEWS_SOURCE)) {
                        source = intent.getParcelableExtra(EXTRA_NEWS_SOURCE);
                    }

                    String name = null;
                    if (intent.hasExtra(EXTRA_NEWS_SOURCE_DISPLAY)) {
                        name = intent.getStringExtra(EXTRA_NEWS_SOURCE_DISPLAY);
                    }

                    fragment = NewsArticleFragment.newInstance(source, newsKey, name);
                    break;

                default:
                    findViewById(R.id.actionbar_split_shadow).setVisibility(View.GONE);
                    fragment = new NewsHomeFragment();
                    break;
            }

            if (fragment != null) {
                // When the container already holds a fragment, the new one replaces it on the back
                // stack, so back returns to the previous screen. The first fragment is added
                // without a back-stack entry.
                if (getSupportFragmentManager().findFragmentById(R.id.news_fragment_container) != null) {
                    transaction.replace(R.id.news_fragment_container, fragment).addToBackStack(null);
                } else {
                    transaction.add(R.id.news_fragment_container, fragment);
                }
            }

            // An empty transaction is not committed.
            if (!transaction.isEmpty()) {
                transaction.commit();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Restore action bar flags on back pressed.
        mActionBar.removeDisplayFlags(8);
        mActionBar.addDisplayFlags(5);

        // Invoke standard behavior.
        super.onBackPressed();
    }

    @Override
    public boolean onCreateActionMenu(Menu menu, MenuInflater menuInflater) {

        // Add top level menu items.
        menuInflater.inflate(R.menu.action_trade, menu);
        menuInflater.inflate(R.menu.action_login_top, menu);

        // Re-invoke callback to toggle various menu item visibility.
        super.onCreateActionMenu(menu, menuInflater);

        // Always true, so the menu is shown whatever the base class returned.
        return true;
    }

    @Override
    public void onNewsHeadlineClick(NewsListLoader.NewsListParams params, int position) {
        // The tag includes the list's category in lower case, so a category named TOP gives
        // "android:phone:news:top:article".
        Tracker.track(new Tag(4, "android:phone:news:" + params.getCategory().name().toLowerCase() + ":article"));
        // Opens the pager at the tapped position with the same list parameters.
        startActivity(createNewsPagerIntent(this, params, position));
    }
}
