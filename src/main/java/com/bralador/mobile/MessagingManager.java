/*
 * Manages grid messaging data for the logged-in user. A successful SSO token event starts a grid
 * login, which stores GridApi.transactionTokenID and then loads message counts and folders.
 * Counts, folders, message lists, message details, attachments and deletes each run through their
 * own task, and that task's field stays non-null while it is pending, so a second request of the
 * same kind is dropped rather than queued. Results reach listeners only through Base.postEvent.
 * Counts, folder lists and message lists are cached between calls; any exception in a grid task,
 * and logout, clears the token and those caches. In-app message and what's-new text are loaded
 * once each and replayed from cache afterwards.
 */
package com.bralador.mobile;

import android.util.Log;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.api.ApiError;
import com.bralador.mobile.api.Api;
import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile.api.R;
import com.bralador.mobile.api.util.Connection;
import com.bralador.mobile.api.util.Method;
import com.bralador.mobile.api.util.ReaderUtil;
import com.bralador.mobile.api.GridApi;
import com.bralador.mobile.api.model.AccountFolderDO;
import com.bralador.mobile.api.model.AccountMessageDO;
import com.bralador.mobile.api.model.GridAttachmentsDO;
import com.bralador.mobile.api.model.GridBaseDO;
import com.bralador.mobile.api.model.GridFolderListDO;
import com.bralador.mobile.api.model.GridMessageCountsDO;
import com.bralador.mobile.api.model.GridMessageDetailDO;
import com.bralador.mobile.api.model.GridMessageListDO;
import com.bralador.mobile.api.model.GridSsoDO;
import com.bralador.mobile.api.model.InAppMessageDO;
import com.bralador.mobile.api.model.WhatsNewDO;
import com.bralador.mobile.event.AllFolderStatusEvent;
import com.bralador.mobile.event.AllMessagesStatusEvent;
import com.bralador.mobile.event.DeleteMessageEvent;
import com.bralador.mobile.event.FolderStatusEvent;
import com.bralador.mobile.event.GridApiLoginEvent;
import com.bralador.mobile.event.InAppMessageEvent;
import com.bralador.mobile.event.MessageAttachmentEvent;
import com.bralador.mobile.event.MessageCountUpdateEvent;
import com.bralador.mobile.event.MessageDetailsEvent;
import com.bralador.mobile.event.SSOTokenEvent;
import com.bralador.mobile.event.WhatsNewEvent;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile.model.AsyncTask;
import com.bralador.mobile.model.LoginSession;
import com.bralador.mobile.util.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class MessagingManager {
    private final static String TAG = "MessageMgr";    
    
    /**
     * Non-null while a grid login is pending. loadAllFolderInfo reads it as "a token may still
     * arrive" and onSSOTokenEvent uses it to avoid starting a second login.
     */
    public MessageLoginTask messageLoginTask;
    
    /**
     * This class only ever sets this to true, once a grid login call returns without throwing;
     * nothing shown here resets it.
     */
    public static boolean showDisclaimer = false;
    
    /**
     * Static, so it is shared by every instance. GetAllFolderTask clears and refills this list on
     * the main thread once its fetch completes.
     */
    public static ArrayList<AccountFolderDO> accountFolderDO = Lists.newArrayList();
    /**
     * Message lists keyed by getKey(accountId, folderId), for example "A1_42". Forced
     * getAllMessages, logout and invalidateToken each clear every entry, not just one key.
     */
    public HashMap<String, AccountMessageDO> accountMessageDO = Maps.newHashMap();
    
    private boolean initialized = false;

    public MessagingManager() {
        if (!initialized) {
            Base.subscribe(this);
            initialized = true;
        }
    }

    public synchronized void initialize() {
        Base.subscribe(this);
    }
    

    /**
     * Does nothing while the account manager reports a grid task running. With no login pending
     * and no token it posts a failure at once, so listeners are not left waiting. Otherwise it
     * refreshes counts, then either starts a fresh fetch (force) or replays the cached static
     * list. If a fetch is already pending it posts nothing, because that task posts its own event.
     * Example: force=false, no task, empty cache gives a success event carrying an empty list.
     */
    public void loadAllFolderInfo(boolean force) {
        if(!Base.getAccountManager().isGridTaskRunning()){
           if(messageLoginTask == null && GridApi.transactionTokenID == null) {
               Base.postEvent(new AllFolderStatusEvent(new Result<List<AccountFolderDO>>(new ApiError("FAIL", "I/O exception", new Exception()))));
           }
           else {
               refreshMessageCounts();
               if (force && allFolderTask == null) {
                   allFolderTask = new GetAllFolderTask();
                   allFolderTask.exec();
               } else if (allFolderTask == null)
                   Base.postEvent(new AllFolderStatusEvent(new Result<List<AccountFolderDO>>(accountFolderDO)));
           }
       }
    }
    
    /**
     * Fetches folders only for the selected account and only when a token exists. The result is
     * posted as a FolderStatusEvent and is not stored in accountFolderDO.
     */
    public void loadFolderInfo() {
        if (GridApi.transactionTokenID != null) { // Quick check.
            refreshMessageCounts();
            if (folderInfoTask == null) {
                folderInfoTask = new GetFolderTask();
                folderInfoTask.exec();
            }
        }
    }

    /**
     * Each task field below is set when its task starts and is reset to null in that task's
     * onPostExecute and onCancelled. That reset is what lets the next request of the same kind
     * start.
     */
    private GetFolderTask folderInfoTask;
    private GetAllMessagesTask allMessagesTask;
    private MessageDetailsTask messageDetailTask;
    private DeleteMessageTask deleteMessageTask;
    private AttachmentTask attachmentTask;
    private GetAllFolderTask allFolderTask;

    /**
     * Reads the details from the selected account. The force flag does not change the behaviour: a
     * call made while a detail fetch is pending is dropped, and the caller gets only that pending
     * task's MessageDetailsEvent.
     */
    public void getMessageDetails(boolean force, long messageId) {
        if (messageDetailTask == null) {
            messageDetailTask = new MessageDetailsTask();
            messageDetailTask.exec(messageId);
        }
    }
    /**
     * Same as the other overload, but pins the account, so the task does not fall back to the
     * selected account.
     */
    public void getMessageDetails(String accountId,long messageId) {
        if(messageDetailTask == null) {
            messageDetailTask = new MessageDetailsTask(accountId);
            messageDetailTask.exec(messageId);
        }
    }
    
    /**
     * Deletes from the selected account and posts a DeleteMessageEvent. No cached list or count is
     * changed here, so callers refresh if they need to.
     */
    public void deleteMessage(boolean force, long messageId) {
        if(deleteMessageTask == null) {
            deleteMessageTask = new DeleteMessageTask();
            deleteMessageTask.exec(messageId);
        }
    }
    
    /**
     * The two ids are passed in this order because AttachmentTask reads params[0] as the message
     * id and params[1] as the attachment id.
     */
    public void getAttachment(boolean force, long messageId, long attachmentId) {
        if(attachmentTask == null) {
            attachmentTask = new AttachmentTask();
            attachmentTask.exec(messageId, attachmentId);
        }
    }

    /**
     * With no account id the task resolves the selected account in the background. Its result is
     * still cached under that account's key by onPostExecute.
     */
    public void getAllMessages(boolean force, long folderId) {
        if (allMessagesTask == null) {
            allMessagesTask = new GetAllMessagesTask();
            allMessagesTask.exec(folderId);
        }
    }
    
    /**
     * Force clears every cached list before fetching. Without force, a cache miss starts a fetch
     * and a hit replays the cached list as an AllMessagesStatusEvent. While a fetch is pending
     * neither path does anything.
     */
    public void getAllMessages(boolean force, String accountId, long folderId) {
        if (force && allMessagesTask == null) {
            accountMessageDO.clear();
            allMessagesTask = new GetAllMessagesTask(accountId, folderId);
            allMessagesTask.exec();
        }
        else if (allMessagesTask == null) {
            if(accountMessageDO.get(getKey(accountId,folderId)) == null && allMessagesTask == null){
                allMessagesTask = new GetAllMessagesTask(accountId, folderId);
                allMessagesTask.exec();
            }
            else if (accountMessageDO.get(getKey(accountId,folderId)) != null){
                Base.postEvent(new AllMessagesStatusEvent(new Result<GridMessageListDO>(accountMessageDO.get(getKey(accountId,folderId)).gridMessageList)));
            }
        }
    }

    
    /**
     * Keyed by the accountNumber values from the counts response. The "" key holds the total
     * across accounts, and in that entry only unread is filled in.
     */
    public Map<String, MessageCounts> messageCounts = Maps.newHashMap();
    
    /**
     * Example: ("A1", 42) gives "A1_42". Every read and write of accountMessageDO must build its
     * key here so the entries match.
     */
    private String getKey(String accountId, long folderId){
            return accountId+"_"+folderId;
    }
    
    /**
     * Returns 0 when logged out or when no total has been stored yet, for example before the first
     * count fetch finishes or after logout clears the map.
     */
    public int getUnreadCount() {
        MessageCounts messageCounts = null;
        if (!Base.getAccountManager().isLoggedIn()) {
            messageCounts = null;
        } else {
            messageCounts = getTotalMessageCounts();
        }
        return messageCounts == null ? 0 : messageCounts.unread;
    }
    
    
    @Nullable
    public MessageCounts getTotalMessageCounts() {
        return getMessageCounts(null);
    }
    
    /**
     * Returns a MessageCounts object for the given Account, or null if no
     * MessageCounts are available for the given account.
     * 
     * @param account the account, or null to return total counts for all accounts
     */
    @Nullable
    public MessageCounts getMessageCounts(@Nullable LoginSession.Account account){
        // A null account maps to "", the key under which MessageCountTask stores the aggregate
        // total.
        String acctId = "";
        if(account != null){
            acctId = account.getId();
        }
        return messageCounts.get(acctId);
    }
    
    /**
     * Looks up the id exactly as given, so passing "" returns the aggregate entry, the same as
     * getTotalMessageCounts.
     */
    public MessageCounts getMessageCountsByAccountId(@Nullable String accountId){
        return messageCounts.get(accountId);
    }
    
    
    private MessageCountTask messageCountTask;

    
    /**
     * Starts at most one count fetch at a time. Calls made while one is pending rely on that
     * fetch's MessageCountUpdateEvent.
     */
    public void refreshMessageCounts(){
        if (messageCountTask == null) {
            messageCountTask = new MessageCountTask();
            messageCountTask.exec();
        }
    }
    
    /**
     * Starts a grid login only for an event that has no error and does carry a token, and only
     * when no login is already pending.
     */
    @Subscribe
    public void onSSOTokenEvent(SSOTokenEvent event) {
        if(!event.result.hasError() && event.result.data != null && event.result.data.token != null && messageLoginTask == null) {
            messageLoginTask = new MessageLoginTask();
            messageLoginTask.exec();
        }
    }
    
    /**
     * Clears the token first, then empties counts and posts MessageCountUpdateEvent, so listeners
     * that call getUnreadCount now read 0. The cached in-app and what's-new values are dropped,
     * and the eight grid task fields that are set are each cancelled.
     */
    @Subscribe
    public void onLogout(LogoutEvent event) {
        // Clear all of the grid data when logging out
        GridApi.transactionTokenID = null;        
        messageCounts.clear();
        Base.postEvent(new MessageCountUpdateEvent());
        clearInAppMessage();
        clearWhatsNew();
        accountFolderDO.clear();
        accountMessageDO.clear();
        
        if (folderInfoTask != null) 
            folderInfoTask.cancel(true);
        if (allFolderTask != null)
            allFolderTask.cancel(true);
        if (allMessagesTask != null) 
            allMessagesTask.cancel(true);
        if (attachmentTask != null) 
            attachmentTask.cancel(true);
        if (messageDetailTask != null)
            messageDetailTask.cancel(true);
        if (messageLoginTask != null)
            messageLoginTask.cancel(true);
        if (deleteMessageTask != null)
            deleteMessageTask.cancel(true);
        if (messageCountTask != null)
            messageCountTask.cancel(true);
    }
    
    // In App Inbox    
    private InAppMessageLoadTask inAppMessageTask;
    /**
     * Cached value replayed by loadInAppMessage; while it is null, a call starts a new load.
     */
    private InAppMessageDO inAppMessage;
    
    
    /**
     * Replays the cached message at once if there is one. Otherwise it starts one load, unless one
     * is already pending.
     */
    public void loadInAppMessage(){
        if (inAppMessage != null) {
            Base.postEvent(new InAppMessageEvent(inAppMessage));
        }
        else if (inAppMessageTask == null) {
            inAppMessageTask = new InAppMessageLoadTask();
            inAppMessageTask.exec();
        }
    }
    
    public InAppMessageDO getInAppMessage() {
        return inAppMessage;
    }
    
    public void clearInAppMessage() {
        inAppMessage = null;
    }
    
    /**
     * Loads the in-app message from the marketing API at the URL held in a string resource. Any
     * exception becomes an error Result instead of propagating.
     */
    private class InAppMessageLoadTask extends AsyncTask<String, Void, Result<InAppMessageDO>> {

        @Override
        protected Result<InAppMessageDO> doInBackground(String... params) {
            Log.d(TAG, "Loading in-app msg");
            try {
                InAppMessageDO wn = ApiFactory.getInstance().getMarketingApi().getInAppMessage(Base.getContext().getString(R.string.url_in_app_messaging));
                return new Result<InAppMessageDO>(wn);
            }
            catch(Exception e) {
                Log.d(TAG, "No in-app msg text");
            
                return new Result<InAppMessageDO>(new ApiError("FAIL", e.getMessage(), e));
            }
        }

        @Override
        protected void onPostExecute(Result<InAppMessageDO> result) {
            Log.d(TAG, "Processing in-app msg");
                        
            // Stores result.data and posts it whether or not the Result carries an error, then
            // clears the task field so a later call can reload.
            inAppMessage = result.data;

            Base.postEvent(new InAppMessageEvent(inAppMessage));
            
            inAppMessageTask = null;
        }

    }
    
    
    // What's New    
    private WhatsNewLoadTask whatsNewTask;
    private WhatsNewDO whatsNew;
    
    
    /**
     * The tablet flag matters only for the first load. Once whatsNew is cached, later calls get
     * the cached text whatever flag they pass.
     */
    public void loadWhatsNew(boolean tablet){
        if (whatsNew != null) {
            Base.postEvent(new WhatsNewEvent(whatsNew));
        }
        else if (whatsNewTask == null) {
            whatsNewTask = new WhatsNewLoadTask(tablet);
            whatsNewTask.exec();
        }
    }
    
    public WhatsNewDO getWhatsNew() {
        return whatsNew;
    }
    
    public void clearWhatsNew() {
        whatsNew = null;
    }

    /**
     * Called from every grid task's catch block and before each login. It drops the token along
     * with counts, folders and message lists, but unlike onLogout it posts no
     * MessageCountUpdateEvent and keeps the in-app and what's-new values.
     */
    private void invalidateToken(){
        GridApi.transactionTokenID = null;        
        messageCounts.clear();
        accountFolderDO.clear();
        accountMessageDO.clear();
    }
    
    /**
     * Same load-once shape as InAppMessageLoadTask, but it reads XML from a path chosen by the
     * tablet flag given at construction.
     */
    private class WhatsNewLoadTask extends AsyncTask<String, Void, Result<WhatsNewDO>> {        
        private boolean mTablet;
        
        public WhatsNewLoadTask(boolean tablet){
            mTablet = tablet;
        }
        
        @Override
        protected Result<WhatsNewDO> doInBackground(String... params) {
            Log.d(TAG, "Loading what's new");
            try {
                // A GET on the marketing API at "whatsnew/tablet" or "whatsnew/phone", parsed into
                // WhatsNewDO; any exception becomes an error Result.
                WhatsNewDO wn = ReaderUtil.readFromXml(Api.MARKETING(), Method.GET, mTablet ? "whatsnew/tablet" : "whatsnew/phone", Connection.<String, String>map(), WhatsNewDO.class);
                
                return new Result<WhatsNewDO>(wn);
            }
            catch(Exception e) {
                Log.d(TAG, "No what's new text");

                return new Result<WhatsNewDO>(new ApiError("FAIL", e.getMessage(), e));
            }
        }

        @Override
        protected void onPostExecute(Result<WhatsNewDO> result) {
            Log.d(TAG, "Processing what's new");
                        
            whatsNew = result.data;

            Base.postEvent(new WhatsNewEvent(whatsNew));
            
            whatsNewTask = null;
        }

    }

    
   

    /**
     * Inner, non-static class, so each instance holds a reference to the MessagingManager that
     * built it. For the "" aggregate entry, urgent and important stay 0.
     */
    public class MessageCounts {
        public int unread;
        public int urgent;
        public int important;
        
        public MessageCounts(){
            
        }
        
        public MessageCounts(int unrd, int urgnt, int importnt){
            unread = unrd;
            urgent = urgnt;
            important = importnt;
        }
    }

    /**
     * Fetches per-account counts for the grid session. A thrown exception clears the token and
     * every cache through invalidateToken.
     */
    private class MessageCountTask extends AsyncTask<Void, Void, Result<GridMessageCountsDO>> {

        @Override
        protected Result<GridMessageCountsDO> doInBackground(Void... params) {

            Result<GridMessageCountsDO> result = null;
            
            try {
                GridMessageCountsDO counts = GridApi.getMessageCounts();
                result = new Result<GridMessageCountsDO>(counts);
            }
            catch (Exception ioe){
                invalidateToken();
                result = new Result<GridMessageCountsDO>(new ApiError("FAIL", "I/O Exception", ioe));
            }
            
            return result;
        }

        @Override
        protected void onPostExecute(Result<GridMessageCountsDO> result) {
            // Success needs both a Result without error and a payload that does not report one.
            // Each listed account's entry is replaced; entries for accounts missing from the
            // response stay as they were. Example: A has 3 unread and B has 2, giving "A" 3, "B" 2
            // and "" 5.
            if (!result.hasError() && !result.data.isError()) {
                
                MessageCounts aggregateMessageCount = new MessageCounts();
                int aggreageTotalUnreadMsg =0;
                
                if (result == null || result.data == null){
                    return;
                }
                    
                for (GridMessageCountsDO.GridAccountCountsDO ac : result.data.accounts) {
                    MessageCounts mc = new MessageCounts();
                    mc.unread = ac.unreadMessageCount;
                    mc.urgent = ac.urgentCount;
                    mc.important = ac.importantCount;
                    messageCounts.put(ac.accountNumber, mc);
                    aggreageTotalUnreadMsg += ac.unreadMessageCount;
                }
                aggregateMessageCount.unread = aggreageTotalUnreadMsg;
                messageCounts.put("", aggregateMessageCount);
                Base.postEvent(new MessageCountUpdateEvent());
            }
            else{
                Log.e(TAG, "Message Count update error");
            }
            
            // Cleared on both branches, so a failed fetch does not block the next
            // refreshMessageCounts call.
            messageCountTask = null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            messageCountTask = null;
        }
    }

    /**
     * Fetches one message's details. The message id arrives as params[0].
     */
    private class MessageDetailsTask extends AsyncTask<Long, Void, Result<GridMessageDetailDO>> {
        String accountId;
        public MessageDetailsTask(String accountId){
            this.accountId = accountId;
        }
        public MessageDetailsTask(){
        }
        
        @Override
        protected Result<GridMessageDetailDO> doInBackground(Long... params) {
            // The background step resolves a missing account id from the selection as it stands
            // when the task runs, not when the request was made.
            long messageId = params[0];

            Result<GridMessageDetailDO> result = null;
 
            try {
                
                if(accountId == null){
                    // fall back to the selected account
                    accountId = Base.getAccountManager().getSelectedAccount().getId();
                }
                GridMessageDetailDO message = GridApi.getMessageDetail(accountId, messageId);
                result = new Result<GridMessageDetailDO>(message);
            } catch (Exception ioe) {
                invalidateToken();
                result = new Result<GridMessageDetailDO>(new ApiError("FAIL", "I/O Exception", ioe));
            }

            return result;
        }

        @Override
        protected void onPostExecute(Result<GridMessageDetailDO> result) {
            // Posts success and failure alike, without caching, then frees the slot for the next
            // detail request.
            Base.postEvent(new MessageDetailsEvent(result));
            messageDetailTask = null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            messageDetailTask = null;
        }
    }
    /**
     * Fetches one attachment from the selected account, resolved when the task runs. Failure
     * clears the token and caches.
     */
    private class AttachmentTask extends AsyncTask<Long, Void, Result<GridAttachmentsDO>> {

        public AttachmentTask(){
        }
        
        @Override
        protected Result<GridAttachmentsDO> doInBackground(Long... params) {
            long messageId = params[0];
            long attachmentId = params[1];
            Result<GridAttachmentsDO> result = null;
 
            try {
                String accountId = Base.getAccountManager().getSelectedAccount().getId();
                GridAttachmentsDO messageAttachment = GridApi.getMessageAttachment(accountId, messageId, attachmentId);
                result = new Result<GridAttachmentsDO>(messageAttachment);
            } catch (Exception e) {
                invalidateToken();
                result = new Result<GridAttachmentsDO>(new ApiError("FAIL", "I/O Exception", e));
            }

            return result;
        }

        @Override
        protected void onPostExecute(Result<GridAttachmentsDO> result) {
            Base.postEvent(new MessageAttachmentEvent(result));
            attachmentTask = null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            attachmentTask = null;
        }
    }
    
    /**
     * Fetches one folder's message list. It is built either with an account and folder, then run
     * with no params, or with no arguments, then run with the folder id as params[0].
     */
    private class GetAllMessagesTask extends AsyncTask<Long, Void, Result<GridMessageListDO>> {
        
        String accountId;
        
        public GetAllMessagesTask(){
        }
        
        public GetAllMessagesTask(String accountId, long folderId){
           this.accountId = accountId;
           this.folderId = folderId;
        }
        /**
         * 0 means no folder id was given at construction, so doInBackground takes it from
         * params[0]. Example: getAllMessages(false, 9) runs exec(9L), the field is 0, and the
         * folder becomes 9.
         */
        long folderId = 0;
        

        @Override
        protected Result<GridMessageListDO> doInBackground(Long... params) {
            
            

            Result<GridMessageListDO> result = null;
            
            try {
                if(folderId == 0){
                    folderId = params[0];
                }

                if(accountId == null){
                    // fall back to the selected account
                    accountId = Base.getAccountManager().getSelectedAccount().getId();
                }
                GridMessageListDO gridMessageListDO = GridApi.getMessageList(accountId, folderId);
                result = new Result<GridMessageListDO>(gridMessageListDO);
            } catch (Exception error) {
                invalidateToken();
                result = new Result<GridMessageListDO>(new ApiError("FAIL", "I/O exception", error));
            }

            return result;
        }

        @Override
        protected void onPostExecute(Result<GridMessageListDO> result) {
            // Cached on the main thread before the result is posted, so a non-force call made
            // afterwards serves it without fetching.
            if (!result.hasError()) {
                // Uses the account id as resolved in doInBackground, so a fallback to the selected
                // account still yields a key that a later getAllMessages with that account id will
                // find.
                LoginSession.Account accountById = Base.getAccountManager().getAccountById(accountId);
                accountMessageDO.put(getKey(accountId, folderId),new AccountMessageDO(accountById, result.data));
            }
            Base.postEvent(new AllMessagesStatusEvent(result));
            allMessagesTask = null;
        }

        @Override
        protected void onCancelled() {
            allMessagesTask = null;
            super.onCancelled();
        }
    }

    /**
     * Deletes one message, id in messageIds[0], from the selected account and reports the server
     * reply as a DeleteMessageEvent.
     */
    private class DeleteMessageTask extends AsyncTask<Long, Void, Result<GridBaseDO>> {

        @Override
        protected Result<GridBaseDO> doInBackground(Long... messageIds) {
            long messageId = messageIds[0];
            Result<GridBaseDO> result = null;
            try{
                String accountId = Base.getAccountManager().getSelectedAccount().getId();
                GridBaseDO gridDO = GridApi.deleteMessages(accountId, messageId);
                result = new Result<GridBaseDO>(gridDO);
            } catch(Exception error) {
                invalidateToken();
                result = new Result<GridBaseDO>(new ApiError("FAIL", "I/O", error));
            }
            return result;
        }
        
        @Override
        protected void onPostExecute(Result<GridBaseDO> gridBaseDO) {
            Base.postEvent(new DeleteMessageEvent(gridBaseDO));
            deleteMessageTask = null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            deleteMessageTask = null;
        }
    }
    
/**
 * Loads folders for every account in turn. A reply that reports an error is kept with an empty
 * folder list, so each account still appears; any exception aborts the whole batch and clears the
 * caches. Example: for three accounts where the second replies with an error, there are three
 * entries and the second has no folders.
 */
private class GetAllFolderTask extends AsyncTask<Void, Void, Result<List<AccountFolderDO>>> {

        @Override
        protected Result<List<AccountFolderDO>> doInBackground(Void... params) {
            
            List<LoginSession.Account> accounts = Base.getAccountManager().getAccounts();
            Result<List<AccountFolderDO>> result = null;
            try {
                //getting list of accounts from list
                List<LoginSession.Account> accountsCopy = accounts;
                // Filled into a local list; the shared accountFolderDO is replaced on the main
                // thread once the loop is done.
                List<AccountFolderDO> folders = Lists.newArrayList();
                for (LoginSession.Account account : accountsCopy) {
                    // making grid call to get folder list
                    GridFolderListDO folderList = GridApi.getFolderList(account.getId());
                    if (folderList.isError()) {
                        folderList.folders = Lists.newArrayList();
                    }
                    folders.add(new AccountFolderDO(account, folderList));
                    
                }

                result = new Result<List<AccountFolderDO>>(folders);
            } catch (Exception e) {
                invalidateToken();
                result = new Result<List<AccountFolderDO>>(new ApiError("FAIL", "I/O exception", e));
            }

            return result;
        }

        @Override
        protected void onPostExecute(Result<List<AccountFolderDO>> result) {
            if (!result.hasError()) {
                accountFolderDO.clear();
                accountFolderDO.addAll(result.data);
                // Rewraps the result around the shared static list, so this event and later cached
                // replays from loadAllFolderInfo hand listeners the same list object.
                result = new Result<List<AccountFolderDO>>(accountFolderDO);
            }
            Base.postEvent(new AllFolderStatusEvent(result));
            allFolderTask = null;
        }

        @Override
        protected void onCancelled() {
            
            super.onCancelled();
            allFolderTask = null;
        }
    }
    /**
     * Fetches the selected account's folder list and logs the exception before turning it into an
     * error Result.
     */
    private class GetFolderTask extends AsyncTask<Void, Void, Result<GridFolderListDO>> {

        @Override
        protected Result<GridFolderListDO> doInBackground(Void... params) {

            Result<GridFolderListDO> result = null;
            try {
                String accountId = Base.getAccountManager().getSelectedAccount().getId();
                GridFolderListDO folderList = GridApi.getFolderList(accountId);
                result = new Result<GridFolderListDO>(folderList);
            } catch (Exception e) {
                invalidateToken();
                Log.e(TAG, "Error loading folder list", e);
                result = new Result<GridFolderListDO>(new ApiError("FAIL", "I/O exception", e));
            }

            return result;
        }

        @Override
        protected void onPostExecute(Result<GridFolderListDO> result) {
            Base.postEvent(new FolderStatusEvent(result));
            folderInfoTask = null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            folderInfoTask = null;
        }
    }
    /**
     * Log in to the grid api with the user's session.
     */
    public class MessageLoginTask extends AsyncTask<Void, Void, Result<GridSsoDO>> {

        /**
         * Logs in with the session's user id and the grid token from the account manager.
         */
        @Override
        protected Result<GridSsoDO> doInBackground(Void... params) {
            
            Result<GridSsoDO> result = null;
            
            try {
                // Clears the old token and every cache before the call, so data from an earlier
                // session is gone even if this login then fails.
                invalidateToken();
                String accountId = Base.getAccountManager().getSession().getUserId();
                GridSsoDO sso = GridApi.login(accountId, Base.getAccountManager().getGridToken());
                
                // Set as soon as the login call returns, before its payload is checked for an
                // error.
                showDisclaimer = true;
                
                result = new Result<GridSsoDO>(sso);
            }
            catch (Exception ioe){
                invalidateToken();
                result = new Result<GridSsoDO>(new ApiError("FAIL", "I/O Exception", ioe));
            }

            return result;
        }

        @Override
        protected void onPostExecute(Result<GridSsoDO> result) {
            // The token is stored before loading, because later loadFolderInfo calls check it.
            // loadAllFolderInfo's own refreshMessageCounts call is dropped, since the count task
            // just started is still pending.
            if (!result.hasError() && !result.data.isError()) {

                GridApi.transactionTokenID = result.data.transactionToken;

                refreshMessageCounts();
                loadAllFolderInfo(true);
            }
            // Cleared before the event is posted, so listeners reacting to GridApiLoginEvent see
            // no login pending and a new SSO event can start another.
            messageLoginTask = null;

            Base.postEvent(new GridApiLoginEvent(result));
            

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            messageLoginTask = null;
        }
    }
}
