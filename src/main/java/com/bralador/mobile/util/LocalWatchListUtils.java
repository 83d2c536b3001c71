/*
 * Keeps local watch lists as UTF-8 JSON files under a "watchlists" directory in the app's files
 * directory. Each list gets its own folder named by its id, holding a file named by its
 * URL-encoded name. Loading walks every folder and reads the first file that listFiles returns,
 * sets the list id from the folder name and adds each parsed list to the caller's AccountLists.
 * Saving and deleting work out the same folder and file path from the list's id and name. The base
 * directory is resolved lazily and cached.
 */
package com.bralador.mobile.util;

import com.bralador.mobile.Base;
import com.bralador.mobile.WatchListManager;
import com.bralador.mobile.api.ApiError;
import com.bralador.mobile.model.LocalWatchlist;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;

public class LocalWatchListUtils {
    private static File watchListDirectory;
    private static final String TAG = "WLMgr";
    private static final String ENCODING = "utf-8";
    
    /**
     * Returns how many lists were parsed and added. Folders with no files, and files where
     * fromJson returns null, are skipped. An IOException stops the loop partway, and any lists
     * already added stay in localLists.
     */
    public static int loadLocalWatchLists(WatchListManager.AccountLists localLists) throws IOException {
        TDALog.d(TAG, "Loading local watch lists");
        localLists.clearServerLists();
        int loadedLists = 0;
        File[] listFolders = getWatchListDir().listFiles();
        if (listFolders != null) {
            for (File listFolder : listFolders) {
                File[] files = listFolder.listFiles();
                if (files != null && files.length != 0) {
                    InputStreamReader listReader = new InputStreamReader(new FileInputStream(files[0]), ENCODING);
                    try {
                        LocalWatchlist list = LocalWatchlist.fromJson(listReader);
                        if (list != null) {
                            list.id = listFolder.getName(); // make sure that the ID is correct according to the folder
                            localLists.add(list);
                            loadedLists++;
                        }
                    } finally {
                        listReader.close();
                    }
                }
            }
        }
        return loadedLists;
    }
    
    /**
     * Overwrites any existing file for this id and name, creating the list's folder first if
     * needed; IO failures are rethrown as ApiError.
     */
    public static void saveLocalWatchList(LocalWatchlist localList) throws ApiError {
      try {
          TDALog.d(TAG, "Saving local watchlist: "+localList.getName());
          File watchListFile = getWatchListFile(localList);
          // Fails only when the folder is still missing after mkdirs, so a folder that already
          // exists passes.
          if (!watchListFile.getParentFile().exists() && !watchListFile.getParentFile().mkdirs()) {
              throw new ApiError("FAIL", "Unable to create directory to save local watchlist");
          }
          OutputStreamWriter writer =
              new OutputStreamWriter(new FileOutputStream(watchListFile, false), ENCODING);
          try {
              writer.write(localList.toJson());
          } finally {
              writer.close();
          }
      } catch (IOException e) {
          throw new ApiError("FAIL", "Unable to save local watchlist", e);
      }
    }

    /**
     * Removes only the file and leaves the id folder behind. The loader skips that empty folder,
     * and a missing file makes delete return false, so this throws.
     */
    public static void deleteLocalWatchList(LocalWatchlist localWatchList) throws ApiError {
        if (!getWatchListFile(localWatchList).delete()) {
            throw new ApiError("FAIL", "Unable to delete local watchlist");
        }
    }
    
    /**
     * Synchronized so concurrent first calls build and cache the directory only once; the result
     * of mkdirs is not checked.
     */
    private synchronized static File getWatchListDir() {
        if (watchListDirectory == null) {
            watchListDirectory = new File(Base.getContext().getFilesDir(), "watchlists");
            if (!watchListDirectory.exists()) {
                watchListDirectory.mkdirs();
            }
        }
        return watchListDirectory;
    }

    private static File getWatchListFile(LocalWatchlist localList) {
        try {
           // URL-encoding keeps characters such as "/" out of the file name, so "My List/1"
           // becomes "My+List%2F1".
           return new File(new File(getWatchListDir(), localList.id), URLEncoder.encode(localList.getName(), ENCODING));
        } catch (IOException e) {
            // should never happen (UTF-8 support is always available)
            throw new RuntimeException(e);
        }
    }
}
