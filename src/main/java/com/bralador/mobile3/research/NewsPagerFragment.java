/*
 * Shows cached news headlines one article per page in a ViewPager, with previous and next buttons
 * and an "n of total" label. It starts NewsListLoader in cache-only mode, so the first result is
 * whatever NewsList already holds. It then jumps to the offset it was given or had saved. As the
 * user pages near the end of the loaded headlines, the adapter rewrites the loader's index and
 * count and restarts it to fetch more. mOffset tracks the selected page and survives recreation
 * through saved state.
 */
package com.bralador.mobile3.research;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.bralador.mobile.api.MarkitApi;
import com.bralador.mobile.api.model.NewsDocumentsDO;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile.util.MessageBus;
import com.bralador.mobile3.R;
import com.bralador.mobile3.actionbar.ActionBar;
import com.bralador.mobile3.app.LoadableContentFragment;
import com.bralador.mobile3.app.LoaderId;
import com.bralador.mobile3.research.NewsListLoader.NewsListParams;
import com.bralador.mobile3.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NewsPagerFragment extends LoadableContentFragment<NewsDocumentsDO>
      implements View.OnClickListener
{
   public static final String ARG_OFFSET = "argOffset";
   public static final String ARG_SYMBOLS = "argSymbols";
   public static final String ARG_SOURCES = "argSources";

   private ViewPager mArticlePager;
   private ArticlePagerAdapter mAdapter;
   private int mOffset;
   private NewsListParams mParams;
   private View mNextArticle;
   private View mPrevArticle;
   private TextView mArticleInfo;
   public static final String TAG = NewsPagerFragment.class.getSimpleName();
   private ActionBar mActionBar;
   private int mMax;

   public static NewsPagerFragment newInstance(NewsListParams params, int offset)
   {
      NewsPagerFragment frag = new NewsPagerFragment();
      Bundle args = new Bundle();
      params.putIntoBundle(args);
      // The offset shares the outer bundle with the nested parameters that
      // NewsListParams.getFromBundle reads back.
      args.putInt(ARG_OFFSET, offset);
      frag.setArguments(args);
      return frag;
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setLoadingText(getBaseActivity().getString(R.string.news_list_loading));
      setHasOptionsMenu(true);

      Bundle args = getArguments();
      // A saved offset wins over the creation argument, so the page the user last viewed is
      // restored after recreation.
      if (savedInstanceState != null)
      {
         mOffset = savedInstanceState.getInt(ARG_OFFSET);
      }
      else
      {
         mOffset = args.getInt(ARG_OFFSET);
      }

      mParams = NewsListParams.getFromBundle(args);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState)
   {
      View rootView = super.onCreateView(inflater, container, savedInstanceState);
      View contentView =
            inflater.inflate(R.layout.fragment_news_article_pager, container, false);
      mActionBar = getBaseActivity().getAppActionBar();
      mArticlePager = (ViewPager) contentView.findViewById(R.id.news_pager);
      mPrevArticle = contentView.findViewById(R.id.news_prev);
      mNextArticle = contentView.findViewById(R.id.news_next);
      mArticleInfo = (TextView) contentView.findViewById(R.id.news_page_info);

      mAdapter = new ArticlePagerAdapter(getFragmentManager(), this);
      mArticlePager.setAdapter(mAdapter);
      // The adapter also listens for page changes, which is where the offset is tracked and
      // further loads are triggered.
      mArticlePager.setOnPageChangeListener(mAdapter);
      // Keeps three article fragments alive on each side of the current page.
      mArticlePager.setOffscreenPageLimit(3);

      InstrumentationCallbacks.setOnClickListenerCalled(mPrevArticle, this);
      InstrumentationCallbacks.setOnClickListenerCalled(mNextArticle, this);

      setContentView(contentView);

      // The title is set from the category only when one was supplied; otherwise the action bar is
      // left as it is.
      if (mParams.getCategory() != null)
      {
         mActionBar.removeDisplayFlags(8);
         mActionBar.addDisplayFlags(5);
         mActionBar.setTitle(mParams.getCategory().display);
      }

      return rootView;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState)
   {
      // Index 0 with USE_CACHE stops NewsListLoader from calling the API, so the first result is
      // the cached list.
      setLoaderArguments(NewsListLoader
            .createArguments(mParams, 0, NewsListLoader.USE_CACHE));
      super.onActivityCreated(savedInstanceState);
   }

   @Override
   public void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);
      outState.putInt(ARG_OFFSET, mOffset);
   }

   public void onClick(View view)
   {
      switch(view.getId())
      {
         case R.id.news_next:
            // Both buttons move one page; updateNextPrevButtons disables them at either end of the
            // loaded list.
            mArticlePager.setCurrentItem(mArticlePager.getCurrentItem()+1);
            break;

         case R.id.news_prev:
            mArticlePager.setCurrentItem(mArticlePager.getCurrentItem()-1);
            break;
      }
   }

   @Override
   public void onDestroyView()
   {
      super.onDestroyView();
      final FragmentManager fm = getFragmentManager();
      final int containerId = mArticlePager.getId();
      // Posted to a handler so the removal runs after the current teardown finishes. It removes
      // each fragment in the pager's container one at a time. Executing pending transactions
      // before looking again stops findFragmentById from finding the same fragment.
      // commitAllowingStateLoss lets the removal run even after state has been saved.
      MessageBus.getHandler().post(new Runnable()
      {
         public void run()
         {
            Fragment frag = fm.findFragmentById(containerId);
            while (frag != null)
            {
               fm.beginTransaction().remove(frag).commitAllowingStateLoss();
               fm.executePendingTransactions();
               frag = fm.findFragmentById(containerId);
            }
         }
      });
   }

   @Override
   public Loader<NewsDocumentsDO> createLoader(Bundle args)
   {
      return new NewsListLoader(getActivity(), args);
   }

   @Override
   public void updateContentData(NewsDocumentsDO results)
   {
      mAdapter.setData(results);
   }

   @Override
   public String getDefaultEmptyText()
   {
      return getString(R.string.news_list_empty);
   }

   @Override
   public LoaderId getLoaderId()
   {
      return LoaderId.NEWS_LIST;
   }

   private void updateNextPrevButtons()
   {
      // Next stays enabled while the offset is below the last loaded index. The label instead uses
      // mMax, the server match total, so 20 loaded with offset 0 and 135 matches reads "1 of 135".
      mPrevArticle.setEnabled(mOffset > 0);
      mNextArticle.setEnabled(mOffset < (mAdapter.getCount()-1));
      mArticleInfo.setText(Utils.formatNumber(mOffset+1) + " of " + Utils.formatNumber(mMax));
   }

   private class ArticlePagerAdapter extends FragmentStatePagerAdapter
         implements ViewPager.OnPageChangeListener
   {
      /**
       * Holds a copy of the documents from the last result, replaced in full on each setData.
       */
      private ArrayList<NewsDocumentsDO.NewsHeadlineDO> mDocuments = new ArrayList<>();
      private boolean mFirstLoad = true;
      /**
       * A weak reference so the adapter does not keep the pager fragment alive once it is gone.
       */
      private WeakReference<NewsPagerFragment> mPagerFrag;

      public ArticlePagerAdapter(FragmentManager fm, NewsPagerFragment frag)
      {
         super(fm);
         mPagerFrag = new WeakReference<>(frag);
      }

      public void setData(NewsDocumentsDO newsDocuments)
      {
         mDocuments.clear();
         mDocuments.addAll(newsDocuments.Documents);
         // Only the first result moves the pager to the saved offset; later results come from
         // paging forward and must not move the user.
         if (mFirstLoad)
         {
            mArticlePager.setCurrentItem(mOffset);
            mFirstLoad = false;
         }
         // Matches is the total the server reports, which can exceed the number of headlines
         // loaded.
         mMax = newsDocuments.Matches;
         updateNextPrevButtons();
         notifyDataSetChanged();
      }

      @Override
      public Fragment getItem(int position)
      {
         NewsDocumentsDO.NewsHeadlineDO doc = mDocuments.get(position);
         NewsArticleFragment frag =
               NewsArticleFragment.newInstance(
                     MarkitApi.NewsSource.getFromId(doc.SourceId), doc.DocumentKey, doc.Source);
         NewsPagerFragment pagerFrag = mPagerFrag.get();
         if (pagerFrag != null)
         {
            // The article fragment gets the pager as its target only while the pager is still
            // alive.
            frag.setTargetFragment(pagerFrag, 0);
         }
         return frag;
      }

      @Override
      public int getCount()
      {
         return mDocuments.size();
      }

      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
      {

      }

      public void onPageSelected(int position)
      {
         mOffset = position;
         updateNextPrevButtons();
         // Fetches more once the selected page is within PAGER_MORE_COUNT of the end. Example: 20
         // loaded, selecting page 11 gives 21 > 20, so the loader restarts with index 20 and count
         // 10; NewsListLoader sees 30 > 20 and loads more.
         if ((mOffset + NewsListLoader.PAGER_MORE_COUNT) > getCount())
         {
            int count = getCount();
            Bundle args = getLoaderArguments();
            // Rewrites index and count inside the loader's existing arguments bundle; the nested
            // parameters stay unchanged.
            NewsListLoader.updateOffset(args, count, NewsListLoader.PAGER_MORE_COUNT);
            restartLoader(args);
         }
      }

      public void onPageScrollStateChanged(int state)
      {

      }

      public void setShareIcon()
      {
      }
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState)
   {
      super.onViewCreated(view, savedInstanceState);
      // Records an analytics view-state event each time the view is created.
      Tracker.track(new ViewState("android:phone:research:newsPager", VendorType.ANALYTICS));
   }
}
