/*
 * Pages through transaction history details with a ViewPager. createIntent stores the list in the
 * static historyItems field and puts the selected id and loader arguments into the extras.
 * onCreate builds a DetailAdapter whose setData parses that shared list through one instance of
 * the detail fragment class, sets the page count and jumps to the page for the id. The left and
 * right buttons move one page, and updateNextPrevButtons enables them from the current position
 * and page count. createIntent has to run before the activity starts, because the adapter reads
 * historyItems rather than anything in the intent.
 */
package com.bralador.mobile3.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.viewpager.widget.ViewPager;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.bralador.mobile.Base;
import com.bralador.mobile.model.TransactionHistory;
import com.bralador.mobile3.R;
import com.bralador.mobile3.accounts.HistoryDetailFragment;
import com.bralador.xplat.core.TransactionHistoryItem;

import java.util.ArrayList;
import java.util.List;

public class ItemDetailActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = ItemDetailActivity.class.getSimpleName();

    /**
     * Static hand-off from createIntent to the adapter; each createIntent call replaces it for
     * every instance.
     */
    public static List<TransactionHistoryItem> historyItems = new ArrayList<>();

    public static Intent createIntent(Context context, String listKey, List<TransactionHistoryItem> historyList, String id, Bundle args) {

        Bundle extras = new Bundle();
        extras.putString(DetailAdapter.EXTRA_DETAIL_ID, id);
        extras.putParcelable(DetailAdapter.EXTRA_LOADER_ARGS, args);

        // Assigns the caller's list itself, so later changes the caller makes to it are visible to
        // the adapter.
        historyItems = historyList;

        return new Intent(context, ItemDetailActivity.class).putExtras(extras);
    }

    private ViewPager mPager;

    private DetailAdapter<TransactionHistory, TransactionHistoryItem> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!Base.getAccountManager().isLoggedIn()) {
            finish();
        }

        setContentView(R.layout.activity_item_detail);

        mPager = (ViewPager) findViewById(R.id.activity_viewpager);
        if (getIntent() != null && getIntent().getExtras() != null) {
            mAdapter = new DetailAdapter<>(this, mPager,
                                           HistoryDetailFragment.class.getName(),
                                           getIntent().getExtras(),
                                           getSupportFragmentManager(),
                                           getSupportLoaderManager());
        }
        mPager.setAdapter(mAdapter);
        // setData runs here synchronously on historyItems, so the pages and the starting position
        // exist before onCreate returns.
        mAdapter.setData();

        // Swiping changes pages without going through setPosition, so this listener keeps the
        // buttons in step.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updateNextPrevButtons();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //Do nothing
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //Do nothing
            }
        });

        // Direction buttons.
        InstrumentationCallbacks.setOnClickListenerCalled(findViewById(R.id.btn_left), this);
        InstrumentationCallbacks.setOnClickListenerCalled(findViewById(R.id.btn_right), this);

        // Update title and hide split action bar shadow.
        setTitle(R.string.label_app);
        findViewById(R.id.actionbar_split_shadow).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {

        // Taps are ignored until setData has finished.
        if (!mAdapter.getIsDataLoaded()) {
            return;
        }

        switch (view.getId()) {

            case R.id.btn_left:
                // ViewPager clamps positions to its page range, so a tap past either end stays on
                // the edge page.
                setPosition(mPager.getCurrentItem() - 1, true);
                break;

            case R.id.btn_right:
                setPosition(mPager.getCurrentItem() + 1, true);
                break;
        }
    }

    public void setPosition(int position, boolean smoothScroll) {
        mPager.setCurrentItem(position, smoothScroll);
        updateNextPrevButtons();
    }

    public void updateNextPrevButtons() {
        // With 5 pages, position 0 disables left and position 4 disables right; with a single page
        // both are disabled.
        findViewById(R.id.btn_left).setEnabled(mPager.getCurrentItem() > 0);
        findViewById(R.id.btn_right).setEnabled(mPager.getCurrentItem() < mAdapter.getCount() - 1);
    }

    /**
     * Uses one instance of the named fragment class as the data source for parsing, counting and
     * id lookup, and creates a fresh instance of that class for every page.
     */
    public static class DetailAdapter<T, U> extends FragmentStatePagerAdapter {

        private Context mContext;

        public static final String EXTRA_DETAIL_ID = "EXTRA_ID";

        public final static String EXTRA_LOADER_ARGS = "EXTRA_LOADER_ARGS";

        private int mSize;

        private ViewPager mViewPager;

        private DetailAdapter.DetailData<T, U> mDetailFragment;

        private Bundle mArgs;

        private boolean mDataLoaded;

        private String mFragmentClass;

        public DetailAdapter(Context context,
                             ViewPager viewPager,
                             String fragmentClass,
                             Bundle args,
                             FragmentManager fm,
                             LoaderManager loaderManager) {
            super(fm);

            mContext = context;
            mDataLoaded = false;
            mArgs = args;
            mFragmentClass = fragmentClass;
            mViewPager = viewPager;

            try {
                // The named class must implement DetailData; if it doesn't, the cast fails, is
                // logged, and the field stays null.
                mDetailFragment = ((DetailAdapter.DetailData) Fragment.instantiate(context, fragmentClass));
            } catch (ClassCastException e) {
                Log.e(TAG, "Fragment must implement DetailFragment interface", e);
            }
        }

        public void setData() {
            // The page count comes from parseResult, and notifyDataSetChanged runs before
            // setCurrentItem because the pager clamps the position to the count it knows.
            mSize = mDetailFragment.parseResult(historyItems);
            notifyDataSetChanged();

            if (mArgs != null) {
                String id = mArgs.getString(EXTRA_DETAIL_ID);
                // A missing or empty id leaves the pager where it is.
                if (id != null && id.length() > 0) {
                    mViewPager.setCurrentItem(mDetailFragment.getItemPositionForId(id), false);
                }
            }

            // The activity attaches its page-change listener only after setData returns, so the
            // buttons are refreshed here directly.
            if (mContext instanceof ItemDetailActivity) {
                ((ItemDetailActivity) mContext).updateNextPrevButtons();
            }

            mDataLoaded = true;
        }

        public boolean getIsDataLoaded() {
            return mDataLoaded;
        }

        @Override
        public Fragment getItem(int position) {

            // Instantiate fragment given class name.
            Fragment fragment = Fragment.instantiate(mContext, mFragmentClass);

            ((DetailAdapter.DetailData) fragment).setFragmentData(mDetailFragment.getItem(position));
            return fragment;
        }

        @Override
        public int getCount() {
            return mSize;
        }

        public interface DetailData<T, U> {

            int getItemPositionForId(String id);

            U getItem(int position);

            int parseResult(List<TransactionHistoryItem> items);

            void setFragmentData(U item);
        }
    }
}
