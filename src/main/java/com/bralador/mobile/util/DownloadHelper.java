package com.bralador.mobile.util;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.io.File;

/** This class helps the download of pdf files.
 * Right now, this class supports only pdf format.
 */
public class DownloadHelper {
    private Context mContext;
    private Callback mCallback;
    private DownloadManager mDownloadManager;
    /**
     * -1 means no completion receiver is registered. Only the latest download id is tracked, so a
     * second start before the first completes leaves the first completion ignored.
     */
    private long mDownloadId = -1;

    public static final String TAG_DOWNLOAD_PDF_VEIWER = "tagDownloadPDFViewer";
    private static final String SUBPATH = "bralador";

    /** This is a callback interface to be implemented by the caller and implement
     * when the interface needs a callback to know user input.
     */
    public interface Callback {
        /** Called when no app exists to view the downloaded file,
         * so the user can be asked to install a pdf viewer.
         */
        void askToDownloadPDFViewer();
    }

    public DownloadHelper(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Check if a given url is a downloadable one.
     *
     * @param url The url which needs to be checked.
     *
     * @return true if the url is downloadable, else false.
     */
    public static boolean isDownloadable(String url) {
        // The suffix check ignores case. A url with a query string after ".pdf" returns false.
        return url != null && url.toLowerCase().endsWith(".pdf");
    }

    /**
     * Start Downloading a given file.
     */
    public void startDownload(Uri adobeUri) {

        DownloadManager.Request request = new DownloadManager.Request(adobeUri);

        String fileName = adobeUri.getLastPathSegment();
        request.setTitle(fileName);

        String path = SUBPATH;

        request.setDestinationInExternalFilesDir(mContext, path, fileName);

        // Remove a previously downloaded file of the same name,
        // to make sure, it does not conflict.
        File mFile = new File(mContext.getExternalFilesDir(path), fileName);
        if(mFile.exists()) {
            mFile.delete();
        }

        // The receiver is registered only while no download is pending, so it is never registered
        // twice.
        if(mDownloadId == -1) {
            register();
        }
        mDownloadId = mDownloadManager.enqueue(request);
    }

    private void register() {
        IntentFilter intentFilter = new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        // Only broadcasters holding this permission can deliver to the receiver.
        mContext.registerReceiver(this.onComplete, intentFilter,
                "android.permission.SEND_DOWNLOAD_COMPLETED_INTENTS",
                null);
    }

    private void unregister() {
        mContext.unregisterReceiver(this.onComplete);
        mDownloadId = -1;
    }

    /**
     * Unregisters the completion receiver of a pending download; the screen calls it when it is
     * destroyed.
     */
    public void release() {
        if(mDownloadId != -1) {
            unregister();
        }
    }

    private BroadcastReceiver onComplete = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            // Completions with any other id are ignored, and the receiver stays registered.
            if(mDownloadId == id) {
                Intent viewIntent = new Intent(android.content.Intent.ACTION_VIEW);

                Uri uri = mDownloadManager.getUriForDownloadedFile(id);
                String mimeType = mDownloadManager.getMimeTypeForDownloadedFile(id);

                viewIntent.setDataAndType(uri, mimeType);

                // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // The viewer needs read access to the content uri from DownloadManager.
                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    if(uri != null) {
                        mContext.startActivity(viewIntent);
                    }
                } catch(ActivityNotFoundException ex) {
                    // No default app exists to view the PDF file.
                    // Ask user to download a default PDF viewer.
                    if(mCallback != null) {
                        mCallback.askToDownloadPDFViewer();
                    }
                }
                // Runs whether or not a viewer opened. Resetting the id lets the next
                // startDownload register again.
                unregister();
            }
        }
    };

    /**
     * Opens the given path with a compatible viewer available in the device.
     *
     * @param filePath
     */
    public void getViewer(String filePath) {

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(filePath));

        intent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        // NEW_TASK is required when mContext is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
