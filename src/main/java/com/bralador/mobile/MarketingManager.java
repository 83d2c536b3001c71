/*
 * Caches one in-app marketing message and the two cost-basis flags it carries, fetching it in the
 * background and announcing it on Base's event bus. initialize must run once so the logout
 * subscription is active; a LogoutEvent then clears the cached message, while the cost-basis flags
 * keep their last loaded values. loadInAppMessage either reposts the cached message at once or
 * starts a single load task, whose completion fills the cache, copies the flags and posts an
 * InAppMessageEvent.
 */
package com.bralador.mobile;

import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.api.ApiError;
import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile.api.model.InAppMessageDO;
import com.bralador.mobile.event.InAppMessageEvent;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile.model.AsyncTask;
import com.bralador.mobile.util.Result;
import com.bralador.mobile.util.TDALog;

/**
 * MarketingManager manages the marketing context.
 *
 */
public class MarketingManager {
    private static final String TAG = "MarketingMgr";

    private boolean initialized = false;
    private InAppMessageDO inAppMessage;
    private InAppMessageLoadTask inAppMessageTask;
    private boolean costBasis;
    private boolean orangeCostBasis;

    // package private constructor
    MarketingManager() {
    }

    /**
     * The initialized guard makes repeated calls harmless, so the instance is subscribed to the
     * bus only once.
     */
    synchronized void initialize() {
        if (!initialized) {
            Base.subscribe(this);
            initialized = true;
        }
    }

    @Subscribe
    public void onLogout(LogoutEvent event) {
        clearInAppMessage();
    }

    public void loadInAppMessage(String inAppMessageKey) {
        // A call made while a load is in flight does nothing, and its key is ignored; at most one
        // load task exists at a time.
        if (inAppMessage != null) {
            Base.postEvent(new InAppMessageEvent(inAppMessage));
        } else if (inAppMessageTask == null) {
            inAppMessageTask = new InAppMessageLoadTask(inAppMessageKey);
            inAppMessageTask.exec();
        }
    }

    public InAppMessageDO getInAppMessage() {
        return inAppMessage;
    }

    public boolean getCostBasis() {
        return this.costBasis;
    }

    public boolean getOrangeAccountCostBasis(){
        return this.orangeCostBasis;
    }

    public void clearInAppMessage() {
        inAppMessage = null;
    }

    private class InAppMessageLoadTask extends AsyncTask<String,Void,Result<InAppMessageDO>> {

        private String mPath;
        public InAppMessageLoadTask(String path) {
            this.mPath = path;
        }

        @Override
        protected Result<InAppMessageDO> doInBackground(String... params) {
            TDALog.d(TAG, "Loading in-app msg");
            try {
                InAppMessageDO inAppMessage = ApiFactory.getInstance().getMarketingApi().getInAppMessage(mPath);
                return new Result<>(inAppMessage);
            } catch (Exception e) {
                TDALog.d(TAG, "No in-app msg text");
                // Failures are returned as an error Result rather than thrown, so onPostExecute
                // decides what to do.
                return new Result<>(new ApiError("FAIL", e.getMessage(), e));
            }
        }

        @Override
        protected void onPostExecute(Result<InAppMessageDO> result) {
            // A failed or empty load leaves the previous cache and flags untouched and posts
            // nothing.
            if (!result.hasError() && result.data != null) {
                inAppMessage = result.data;
                costBasis = inAppMessage.costBasis;
                orangeCostBasis = inAppMessage.orangeCostBasis;
                Base.postEvent(new InAppMessageEvent(inAppMessage));
            }

            // Cleared on every outcome, so the next loadInAppMessage call can retry after a
            // failure.
            inAppMessageTask = null;
        }
    }
}
