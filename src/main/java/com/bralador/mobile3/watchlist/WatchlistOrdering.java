/*
 * Keeps a per-user display order of watchlists as a JSON array of local ids, in a file under an
 * "ordering" directory of the app's files dir. The file is named by the session user id, or by a
 * fixed name when nobody is logged in. saveWatchlistOrder writes the ids of every non-position
 * list in the order given, and loadWatchListOrder reads them back and sorts a list in place with
 * WatchlistComparator. Position lists always sort first by name. The other lists go by saved
 * index, with unknown ids last by name, or when there is no saved order, local lists before
 * others, each by name.
 */
package com.bralador.mobile3.watchlist;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralador.mobile.Base;
import com.bralador.mobile.model.LocalWatchlist;
import com.bralador.mobile.model.Watchlist;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class WatchlistOrdering {

  public static final String TAG = WatchlistOrdering.class.getSimpleName();

  private static final String NOT_LOGGED_IN_FILENAME = "__not_logged_in__";
  /**
   * Created in the constructor; the mkdirs result is ignored, so a failure shows up only as read
   * or write errors later.
   */
  private final File mDir;

  public WatchlistOrdering(Context context) {
    mDir = new File(context.getFilesDir(), "ordering");
    //noinspection ResultOfMethodCallIgnored
    mDir.mkdirs();
  }

  public List<Watchlist> loadWatchListOrder(List<Watchlist> watchlists) {
    // Chosen exactly as in saveWatchlistOrder, so load and save use the same file for the same
    // user.
    String userName = Base.getAccountManager().isLoggedIn()
        ? Base.getAccountManager().getSession().getUserId()
        : NOT_LOGGED_IN_FILENAME;
    File file = new File(mDir, userName);

    List<String> orderedWatchlistIds = null;
    // With no file, or on an IOException, orderedWatchlistIds stays null and the comparator uses
    // its default order.
    if (file.exists()) {
      try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
        orderedWatchlistIds = new Gson().fromJson(reader, new TypeToken<List<String>>(){}.getType());
      } catch (IOException e) {
        Log.e(TAG,"Could not order watchlists, using default", e);
      }
    }
    // Sorts the caller's list itself and returns that same instance.
    watchlists.sort(new WatchlistComparator(orderedWatchlistIds));
    return watchlists;
  }

  public List<String> saveWatchlistOrder(List<Watchlist> watchlists) {
    String userName = Base.getAccountManager().isLoggedIn()
        ? Base.getAccountManager().getSession().getUserId()
        : NOT_LOGGED_IN_FILENAME;
    List<String> orderedIds = new ArrayList<>(watchlists.size());
    for (Watchlist wl : watchlists) {
      if (!(wl instanceof LocalWatchlist.PositionWatchlist)) {
        orderedIds.add(wl.getLocalId());
      }
    }
    File file = new File(mDir, userName);
    // Opened with append false, so each save replaces the previous order.
    try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file, false), StandardCharsets.UTF_8)) {
      writer.write(new Gson().toJson(orderedIds));
    } catch (IOException e) {
      Log.e(TAG,"Could not save watchlists order", e);
      // Null tells the caller nothing was written; on success the ids written are returned.
      return null;
    }
    return orderedIds;
  }

  private static class WatchlistComparator implements Comparator<Watchlist> {

    /**
     * Local id to its index in the saved order, or null when there is no saved order. If an id
     * appears twice, the later index wins.
     */
    private final HashMap<String, Integer> mOrderIds;

    public WatchlistComparator(List<String> orderIds) {
      if (orderIds == null) {
        mOrderIds = null;
      } else {
        int size = orderIds.size();
        mOrderIds = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
          mOrderIds.put(orderIds.get(i), i);
        }
      }
    }

    @Override
    public int compare(Watchlist wl1, Watchlist wl2) {
      boolean posList1 = wl1 instanceof LocalWatchlist.PositionWatchlist;
      if (posList1 && !(wl2 instanceof LocalWatchlist.PositionWatchlist)) {
        return -1;
      } else if (!posList1 && wl2 instanceof LocalWatchlist.PositionWatchlist) {
        return 1;
      } else if (posList1) {
        // both are position lists, always order by name
        return compareName(wl1, wl2);
      }
      // Default order. Example: local "beta", non-local "Alpha" and local "alpha" sort as "alpha",
      // "beta", "Alpha".
      if (mOrderIds == null) {
        boolean localList1 = wl1 instanceof LocalWatchlist;
        boolean localList2 = wl2 instanceof LocalWatchlist;
        if (localList1 && !localList2) {
          return -1;
        } else if (!localList1 && localList2) {
          return 1;
        }
        // Order by name
        return compareName(wl1, wl2);
      }

      // Example: saved ["b","a"] and lists with ids a, b, c give b (index 0), a (index 1), then c,
      // which has no index.
      Integer order1 = mOrderIds.get(wl1.getLocalId());
      Integer order2 = mOrderIds.get(wl2.getLocalId());

      // If no position, it goes at the end
      if (order1 == null && order2 != null) {
        return 1;
      } else if (order1 != null && order2 == null) {
        return -1;
      }

      if (order1 == null) { // order2 is also null
        // both not found
        return compareName(wl1, wl2);
      }

      return compareIndexes(order1, order2);
    }

    private int compareName(Watchlist wl1, Watchlist wl2) {
      // Names are compared ignoring case, so "abc" and "ABC" compare equal and keep the relative
      // order the sort leaves them in.
      return wl1.getName().compareToIgnoreCase(wl2.getName());
    }

    private int compareIndexes(int i1, int i2) {
      if (i1 < i2) {
        return -1;
      } else if (i1 > i2) {
        return 1;
      }
      return 0;
    }
  }
}
