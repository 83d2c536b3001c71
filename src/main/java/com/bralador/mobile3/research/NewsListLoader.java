/*
 * Loads pages of news headlines for a background loader and hands each caller a snapshot of
 * everything cached so far. The arguments bundle carries a nested parameter bundle (symbols,
 * sources, category, sort, timestamp) together with an index and count. loadInBackground reads the
 * shared NewsList singleton and calls the research API only when the requested window runs past
 * what is cached. Results are appended to that shared list, so later loaders see earlier pages.
 * Passing USE_CACHE as the count skips fetching altogether.
 */
package com.bralador.mobile3.research;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.bralador.mobile.Base;
import com.bralador.mobile.api.ApiError;
import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile.api.MarkitApi;
import com.bralador.mobile.api.model.NewsDocumentsDO;
import com.bralador.mobile3.app.GenericAsyncTaskLoader;

import java.util.ArrayList;

public class NewsListLoader extends GenericAsyncTaskLoader<NewsDocumentsDO>
{
   /**
    * Negative on purpose: loadInBackground fetches only when the count is above zero, so this
    * value makes the loader return whatever NewsList already holds.
    */
   public static final int USE_CACHE = -9;
   private static final String ARG_INDEX = "argIndex";
   private static final String ARG_COUNT = "argCount";
   public static final int FIRST_COUNT = 20;
   public static final int MORE_COUNT = 20;
   public static final int PAGER_MORE_COUNT = 10;

   public static final String TAG = NewsListLoader.class.getSimpleName();
   /**
    * Filter and sort settings are read once in the constructor and sent with every API request
    * this loader makes.
    */
   private final NewsListParams mParams;
   private final int mIndex;
   private final int mCount;

   public NewsListLoader(Context context, Bundle args)
   {
      super(context);
      mParams = NewsListParams.getFromBundle(args);
      mIndex = args.getInt(ARG_INDEX);
      mCount = args.getInt(ARG_COUNT);
   }

   public static Bundle createArguments(NewsListParams params, int index, int count)
   {
      // The parameters go into a nested bundle, and the index and count sit beside it in the same
      // outer bundle.
      return updateOffset(params.putIntoBundle(new Bundle()), index, count);
   }

   /**
    * Mutates and returns the same bundle, so a caller can change the window on arguments it
    * already holds and restart the loader with them.
    */
   public static Bundle updateOffset(Bundle args, int index, int count)
   {
      args.putInt(ARG_INDEX, index);
      args.putInt(ARG_COUNT, count);
      return args;
   }

   @Override
   public NewsDocumentsDO loadInBackground()
   {
      try
      {
         // NewsList is a process-wide singleton, so every loader instance reads and appends to the
         // same cached headlines.
         NewsList newsList = NewsList.getInstance();
         if (mIndex >= 0 && mCount > 0)
         {
            // Fetches when nothing is cached or the window overshoots the cache. Example: 20
            // cached, index 15, count 10 gives 25 > 20, so a load runs; index 5 with count 10
            // gives 15, which is served from cache.
            if ((newsList.getCount() == 0) || (mIndex + mCount) > newsList.getCount())
            {
               // The requested count is padded by the duplicate count that NewsList reports from
               // its last add.
               int desiredCount = mCount + newsList.getLastDuplicates();
               loadNews(newsList, desiredCount);
            }
         }
         // Built from the whole cached list, not just the requested window, so RowCount is the
         // cached total and Matches comes from the last API reply.
         NewsDocumentsDO newsData = new NewsDocumentsDO();
         newsData.Documents = newsList.getHeadlines();
         newsData.RowCount = newsList.getCount();
         newsData.Matches = newsList.getMatches();
         return newsData;
      }
      catch (Exception e)
      {
         // Any failure is logged and turns into a null result, not a thrown exception.
         Log.e(TAG, "Content Loading Exception: " + e.getMessage(), e);
      }
      return null;
   }

   /**
    * This is a utility method to load News Headlines into the given list.
    * @param count  Number of news to be loaded
    * @throws ApiError  Thrown if failed to load from API
    */
   private void loadNews(NewsList newsList, int count) throws ApiError
   {
      // The offset passed to the API is the number of headlines already cached, so each call asks
      // for the next run after them.
      NewsDocumentsDO newsData =
            ApiFactory.getInstance().getResearchApi().getNewsDocuments(
                  Base.getAccountManager().isLoggedIn(), mParams.getSymbols(),
                  mParams.getSources(), mParams.getCategory(), newsList.getCount(),
                  count, 730, mParams.getTimeStamp(), mParams.getSort());

      if (newsData.Documents != null)
      {
         newsList.addNews(newsData.Documents);
         // If the last add reports as many duplicates as documents returned, a second request is
         // made from the new cached count, asking for 20 more than before.
         if (newsList.getLastDuplicates() == newsData.Documents.size())
         {
            newsData = ApiFactory.getInstance().getResearchApi()
                  .getNewsDocuments(Base.getAccountManager().isLoggedIn(),
                        mParams.getSymbols(), mParams.getSources(),
                        mParams.getCategory(), newsList.getCount(), count + 20,
                        730, mParams.getTimeStamp(), mParams.getSort());
            newsList.addNews(newsData.Documents);
         }

         // Matches is set only when the first reply had documents; otherwise the list and its
         // match count are left untouched.
         newsList.setMatches(newsData.Matches);
      }
   }

   /**
    * Immutable holder for the news filter, able to round-trip through a Bundle.
    */
   public static class NewsListParams
   {
      private static final String ARG_SYMBOLS = "argSymbols";
      private static final String ARG_SOURCES = "argSources";
      private static final String ARG_CATEGORY = "argCategory";
      private static final String ARG_SORT = "argSort";
      private static final String ARG_PARAMS = "argParams";
      private static final String ARG_TIMESTAMP = "argTimestamp";

      private final ArrayList<String> mSymbols;
      private final ArrayList<MarkitApi.NewsSource> mSources;
      private final MarkitApi.NewsCategory mCategory;
      private final String mSort;
      private final long mTimestamp;

      public static long now()
      {
         // Current time in whole seconds since the epoch, not milliseconds.
         return System.currentTimeMillis() / 1000;
      }

      public static NewsListParams getFromBundle(Bundle args)
      {
         // Expects the nested bundle written by putIntoBundle under ARG_PARAMS.
         Bundle params = args.getBundle(ARG_PARAMS);
         MarkitApi.NewsCategory category = params.getParcelable(ARG_CATEGORY);
         ArrayList<String> symbols = params.getStringArrayList(ARG_SYMBOLS);
         ArrayList<MarkitApi.NewsSource>
               sources = params.getParcelableArrayList(ARG_SOURCES);
         String sort = params.getString(ARG_SORT);
         long timestamp = params.getLong(ARG_TIMESTAMP);
         return new NewsListParams(symbols, sources, category, sort, timestamp);
      }

      /**
       * Leaves every filter null and the timestamp at 0.
       */
      public NewsListParams()
      {
         mSymbols = null;
         mSources = null;
         mSort = null;
         mCategory = null;
         mTimestamp = 0;
      }

      public NewsListParams(ArrayList<String> symbols,
                            ArrayList<MarkitApi.NewsSource> sources,
                            MarkitApi.NewsCategory category, String sort, long timeStamp)
      {
         mSymbols = symbols;
         mSources = sources;
         mSort = sort;
         mCategory = category;
         mTimestamp = timeStamp;
      }

      public Bundle putIntoBundle(Bundle args)
      {
         Bundle params = new Bundle();
         params.putParcelable(ARG_CATEGORY, mCategory);
         params.putStringArrayList(ARG_SYMBOLS, mSymbols);
         params.putParcelableArrayList(ARG_SOURCES, mSources);
         params.putString(ARG_SORT, mSort);
         params.putLong(ARG_TIMESTAMP, mTimestamp);
         // Nesting under a single key keeps these entries apart from the outer bundle's own keys,
         // such as the loader's index and count or the pager's offset.
         args.putBundle(ARG_PARAMS, params);
         return args;
      }

      public ArrayList<String> getSymbols()
      {
         return mSymbols;
      }

      public ArrayList<MarkitApi.NewsSource> getSources()
      {
         return mSources;
      }

      public MarkitApi.NewsCategory getCategory()
      {
         return mCategory;
      }

      public String getSort()
      {
         return mSort;
      }

      public long getTimeStamp()
      {
         return mTimestamp;
      }
   }
}
