package com.bralador.mobile;

import android.content.res.Resources;
import android.util.Log;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.api.ApiError;
import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile.api.R;
import com.bralador.mobile.api.impl.ConsumerApi;
import com.bralador.mobile.api.model.WatchListDO;
import com.bralador.mobile.api.model.WatchListsDO;
import com.bralador.mobile.event.ApismPositionsEvent;
import com.bralador.mobile.events.LoginEvent;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile.events.ManageWatchlistsEvent;
import com.bralador.mobile.events.WatchListsLoadedEvent;
import com.bralador.mobile.events.WatchlistCreateEvent;
import com.bralador.mobile.events.WatchlistDeleteEvent;
import com.bralador.mobile.events.WatchlistErrorEvent;
import com.bralador.mobile.events.WatchlistUpdateEvent;
import com.bralador.mobile.model.ApismPositions;
import com.bralador.mobile.model.AsyncTask;
import com.bralador.mobile.model.LocalWatchlist;
import com.bralador.mobile.model.LocalWatchlist.PositionWatchlist;
import com.bralador.mobile.model.LoginSession;
import com.bralador.mobile.model.LoginSession.Account;
import com.bralador.mobile.model.Watchlist;
import com.bralador.mobile.model.Watchlist.TransientWatchlist;
import com.bralador.mobile.util.LocalWatchListUtils;
import com.bralador.mobile.util.Result;
import com.bralador.mobile.util.TDALog;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * This manages the watchlists in the system. It manages both server side and local watchlist.
 */
public class WatchListManager {

    private static final String TAG = "WLMgr";

    public static final int WL_STD = 300;
    private static final int WL_LOCAL = 300;
    private static final int WL_APEX = 300;

    private static final int MAX_LISTS = 49;

    private static final String LOCAL = "_local_";

    /**
     * Flag that tells us whether we have been initialized yet.
     */
    private boolean initialized = false;

    /**
     * This keeps a ordered list of all watch lists. It includes both local and server watchlists.
     */
    private List<Watchlist> allLists = Lists.newArrayList();

    /**
     * This is the data structure that holds all watchlists. This is a map by account id. Local is mapped to
     * constant LOCAL;
     */
    private final Map<String, AccountLists> accountLists = Maps.newHashMap();

    /**
     * Indication of whether we are still loading the server lists or not.
     */
    private boolean loadingServerLists = false;

    /**
     * This keeps track of whether there is an update task in-flight or not.
     */
    private volatile boolean inFlight = false;

    /**
     * Only created from within this package.
     */
    WatchListManager() {
    }

    /**
     * This is to be called once on application startup.
     */
    synchronized void initialize() {
        if (!initialized) {
            Base.subscribe(this);

            // load local account lists
            // Loading lists happen on a background thread later, but we still need to
            // get the local ones loaded now so anything that opens immediately after
            // has something to look at. If there is not a local list setup, we will
            // load the standard initial watchlist with its standard symbols.
            loadLocalWatchLists();
            // This relies on loadLocalWatchLists having just created the LOCAL entry. A failed
            // load also leaves the count at 0, so the default list is seeded in that case too.
            if (getLocalListCount() == 0) {
                try {
                    Resources res = Base.getContext().getResources();
                    String name = res.getString(R.string.first_local_watchlist);
                    LocalWatchlist list = new LocalWatchlist(name);
                    String[] standard = res.getStringArray(R.array.first_local_watchlist_symbols);
                    for (String ticker : standard) {
                        list.addSymbol(ticker);
                    }
                    LocalWatchListUtils.saveLocalWatchList(list);
                } catch (ApiError e) {
                    Log.e(TAG, "Failed to save initial local watchlist", e);
                }

                // The saved list is read back from storage so it enters the LOCAL entry and
                // allLists. If the save failed, the count simply stays 0.
                loadLocalWatchLists();
            }
            initialized = true;
        }
        getAllLists();
    }

    /**
     * Loads local lists into the watch list manager from local disk storage.
     */
    void loadLocalWatchLists() {
        // If an IOException occurs, loaded stays 0: only the error event is posted and allLists is
        // not rebuilt. Empty storage posts no event at all.
        int loaded = 0;
        try {
            loaded = LocalWatchListUtils.loadLocalWatchLists(getAccountLists(LOCAL));
        } catch (IOException e) {
            Log.e(TAG, "Unable to load local watchlists", e);
            Base.postEvent(new WatchListsLoadedEvent(null, "Unable to load local watchlists"));
        }

        if (loaded > 0) {
            rebuildAllLists();
            Base.postEvent(new WatchListsLoadedEvent());
        }
    }

    /**
     * @return True if we are still loading server lists; False otherwise.
     */
    public boolean isLoadingServerLists() {
        return loadingServerLists;
    }

    /**
     * @return True if we are still loading server lists; False otherwise.
     */
    public boolean isLoadingServerLists(LoginSession.Account account) {
        AccountLists lists = accountLists.get(account.getId());
        return (lists != null) && (lists.loadingStatus
                == AccountLists.LOADING_DATA);
    }

    /**
     * @return An ordered list of all watch lists.
     */
    public synchronized List<Watchlist> getAllLists() {
        // The view wraps the current list object only. After rebuildAllLists replaces allLists, a
        // view taken earlier no longer reflects changes.
        return Collections.unmodifiableList(allLists);
    }

    /**
     * @return True if we are showing a single local watchlist holding only the default symbols; False otherwise.
     */
    public Boolean defaultLocalWatchListYes() {
        Boolean response = false;
        // This is true only when exactly one list exists in total. The tickers are compared as
        // sets, so order and duplicates are ignored; for example, A, B, A matches a default of B,
        // A.
        if (allLists.size() == 1) {
            response = isDefaultLocalWatchList(Arrays.asList(allLists.get(0).getTickers()));
        }
        return response;
    }

    /**
     * @param watchList List of symbols to check
     * @return True if this list matches the default list. False otherwise.
     */
    private Boolean isDefaultLocalWatchList(List<String> watchList) {
        boolean response;
        List<String> defaultWatchList = Arrays.asList(Base.getContext().getResources().
                getStringArray(R.array.first_local_watchlist_symbols));
        Set<String> listSet = new HashSet<String>(watchList);
        Set<String> defListSet = new HashSet<String>(defaultWatchList);

        response = listSet.equals(defListSet);
        return response;
    }

    /**
     * @return An copy of the ordered list of all watch lists.
     */
    public synchronized List<Watchlist> getAllListsCopy() {
        return Lists.newArrayList(allLists);
    }

    /**
     * @return List of watch lists that can be edited by the user.
     */
    public synchronized List<Watchlist> getEditableLists() {
        List<Watchlist> list = Lists.newArrayList();
        for (Watchlist localList : allLists) {
            // Local and server lists are returned and positions lists are left out, because
            // validate rejects any change to them.
            if (!(localList instanceof PositionWatchlist)) {
                list.add(localList);
            }
        }
        return list;
    }

    /**
     * Gets a list from a localId.
     */
    public Watchlist getListById(String localId) {
        for (Watchlist list : allLists) {
            // The first list with this localId wins. The result is null when none matches.
            if (list.getLocalId().equals(localId)) {
                return list;
            }
        }
        return null;
    }

    /**
     * Gets the positions list by account. Will be null if details hasn't been loaded or there
     * is no positions.
     */
    public com.bralador.mobile.model.Watchlist getPositionsListByAccount(LoginSession.Account account) {
        if (account != null) {
            AccountLists lists = accountLists.get(account.getId());
            if (lists != null) {
                return lists.positionsList;
            }
        }
        return null;
    }

    /**
     * @return number of local watchlists
     */
    public int getLocalListCount() {
        // Local lists live in the serverLists field of the LOCAL entry. The entry only exists once
        // getAccountLists(LOCAL) has run, as it does in loadLocalWatchLists, so calling this
        // earlier throws NullPointerException.
        return Objects.requireNonNull(accountLists.get(LOCAL)).serverLists.size();
    }

    /**
     * @param isLocal true if creating a local watchlist; false otherwise.
     * @return The default watch list name based on location, iterating as need be based on the pattern
     */
    public String createDefaultListName(boolean isLocal) {
        int num = 1;
        Resources res = Base.getContext().getResources();
        String name = res.getString(isLocal ? R.string.first_local_watchlist : R.string.first_server_watchlist);
        String primary = name;
        // For example, with "Name" and "Name 2" both taken, this returns "Name 3". Numbering
        // starts at 2 because num is incremented before use.
        while (isNameInUse(primary)) {
            primary = name + " " + (++num);
        }
        return primary;
    }

    /**
     * Determines if name is in use by current watch lists.
     *
     * @param name Name of watch list
     * @return True if the name exists in current watch lists, False otherwise
     */
    public boolean isNameInUse(String name) {
        for (Watchlist list : allLists) {
            // The match is case-sensitive and spans all lists of every account and location, so it
            // is stricter than validate's same-location check.
            if (list.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates a new watchlist with the passed in transient data.
     *
     * @param account The account to create the watchlist on. Null for a local watchlist.
     * @param data    The watchlist data.
     */
    public void createWatchList(LoginSession.Account account, TransientWatchlist data) throws WatchlistValidateException {
        // make watchlist from data
        Watchlist watchlist;
        if (account == null) {
            // A null account means a local list; otherwise the list is tied to the given account.
            watchlist = data.copyToLocalWatchlist();
        } else {
            watchlist = data.copyToServerWatchlist();
            watchlist.setAccount(account);
        }

        // validate the new watch list
        validate(watchlist, true);

        // fire off the change on async thread
        new WatchListCreateTask().exec(watchlist);
    }

    /**
     * Saves is the data of given watchlist to either the local file system or the server.
     *
     * @param watchlist List to save.
     */
    public void saveWatchList(Watchlist watchlist) throws WatchlistValidateException {
        // validate the new watch list
        validate(watchlist, false);

        // fire off the change on async thread
        new WatchListUpdateTask().exec(watchlist);
    }

    /**
     * Saves all of the watch lists.
     *
     * @param watchlists Watch lists to be saved
     */
    public void saveWatchList(List<Watchlist> watchlists) throws WatchlistValidateException {
        // validate the watch lists
        for (Watchlist list : watchlists) {
            // Every list is validated before any is saved, so one invalid list stops the whole
            // batch.
            validate(list, false);
        }

        // fire off the change on async thread
        new WatchListUpdateTask().exec(watchlists.toArray(new Watchlist[watchlists.size()]));
    }

    /**
     * Deletes given watchlist from either local file system or server.
     *
     * @param watchlist List to delete.
     */
    public void deleteWatchList(Watchlist watchlist) throws WatchlistValidateException {
        // validate
        if (watchlist instanceof PositionWatchlist) {
            // Only the positions check applies to deletes. There is no login, name or symbol check
            // here.
            throw new WatchlistValidateException("Positions watchlist cannot be manipulated", watchlist);
        }

        // fire off the change on async thread
        new WatchListDeleteTask().exec(watchlist);
    }

    /**
     * Processes login by starting to load all watchlists for all accounts.
     */
    @Subscribe
    public void onLogin(LoginEvent event) {
        // A failed login starts no loading.
        if (!event.isError()) {
            loadingServerLists = true;
            // The task is kept so onLogout can cancel it.
            firstLoadTask = new WatchListLoadTask();
            firstLoadTask.exec();
        }
    }

    /**
     * Clear down all server watchlists on logout.
     */
    @Subscribe
    public void onLogout(LogoutEvent event) {
        if (firstLoadTask != null) {
            // cancel(false) lets a request already running finish. onCancelled then clears the
            // field.
            firstLoadTask.cancel(false);
        }

        // since this blows away all server lists, any asynchronous work is fine to cancel
        AccountLists synced = getAccountLists(LOCAL);
        // Only the LOCAL entry survives logout. Server and positions lists of every account are
        // dropped.
        accountLists.clear();
        accountLists.put(LOCAL, synced);
        rebuildAllLists();
        Base.postEvent(new WatchListsLoadedEvent());
    }

    /**
     * When positions change, we need to generate the positions watchlist again. This will post a create or update
     * event on our event bus.
     */
    @Subscribe
    public void onPositionsChange(ApismPositionsEvent event) {
        createPositionsList();
    }

    /**
     * Creates the positions watchlist. Caller is not expected to call this. Will be called by positions change event
     * handler. Will post a WatchlistCreateEvent or WatchlistUpdateEvent for each account.
     */
    private void createPositionsList() {
        List<LoginSession.Account> accounts = Base.getAccountManager().getAccounts();
        for (LoginSession.Account account : accounts) {
            ApismPositions p = new ApismPositions(account.getId());
            Watchlist s = p.getPositionsList(account);
            // addOrReplace returns true the first time an account gets a positions list. That
            // yields a create event, and later changes yield update events.
            boolean created = getAccountLists(account.getId()).addOrReplace(s);

            Object event;
            if (created) {
                event = new WatchlistCreateEvent(s);
            } else {
                event = new WatchlistUpdateEvent(s, s.getLocalId());
            }
            // The rebuild comes before the post so subscribers find the list in getAllLists.
            rebuildAllLists();
            Base.postEvent(event); // post it on thread
        }
    }

    /**
     * This forces a reload of the local watch lists from the file system.
     */
    public void reloadLocalLists() {
        loadLocalWatchLists();
    }

    /**
     * Reloads the server lists of all accounts, even if the lists are already loaded.
     */
    public void reloadServerLists() {
        // Only the all-accounts reload sets this flag. The per-account overload below leaves it
        // alone.
        loadingServerLists = true;
        new WatchListLoadTask().exec();
    }

    /**
     * Reloads the server lists of a given account, even if the lists are already loaded.
     */
    public void reloadServerLists(LoginSession.Account account) {
        new WatchListLoadTask(account).exec();
    }

    /**
     * Reloads the contents of the provided watch list -- regardless if it is already loaded. If
     * the list is a positions list, it re-requests positions on the account which forces it to regenerate
     * the positions watch list. If local, it does nothing (since it is memory based)
     */
    public void reloadList(Watchlist watchlist) {
        if (watchlist instanceof PositionWatchlist) {
            // Positions lists are regenerated from a positions refresh, which arrives through
            // onPositionsChange.
            Base.getAccountManager().refreshBalancesAndPositions(watchlist.getAccount().getId());
        } else if (watchlist instanceof LocalWatchlist || watchlist instanceof TransientWatchlist) {
            // no action - local is memory based
        } else {
            // The single-list task constructor throws IllegalArgumentException for a list without
            // an account.
            new WatchListLoadTask(watchlist).exec();
        }
    }

    /**
     * Goes through all the lists in the list map and builds the single list.
     */
    private void rebuildAllLists() {
        List<Watchlist> list = Lists.newArrayList();

        // add positions and server lists of every account to master list
        for (AccountLists lists : accountLists.values()) {
            if (lists.positionsList != null) {
                list.add(lists.positionsList);
            }
            list.addAll(lists.serverLists);
        }

        // sort the lists
        list.sort(new DefaultWatchListComparator());
        // A new list is built and swapped in instead of mutating the old one. Views from
        // getAllLists taken earlier keep showing the old set. The sort above is needed because
        // HashMap iteration gives the accounts in no fixed order.
        allLists = list;
    }

    /**
     * Returns true if maximum server lists have been reached
     * for this account.
     */
    public boolean isMaxServerListsReached(LoginSession.Account account) {
        // A null account, meaning a local list, never hits the limit. Only server lists count, not
        // the positions list. The lookup creates an empty entry for an unseen account.
        return (account != null) && (getAccountLists(account.getId()).serverLists.size() >= MAX_LISTS);
    }

    /**
     * Validates add/update of watch list. If fails, it throws WatchlistValidateException with specific
     * reason.
     *
     * @param list   List to validate
     * @param isAdd  True if this is an add; False if an update of existing
     */
    private void validate(Watchlist list, boolean isAdd) throws WatchlistValidateException {
        // we do not allow ANY manipulation to positions watch list
        if (list instanceof PositionWatchlist) {
            throw new WatchlistValidateException("Positions watchlist cannot be manipulated", list);
        }

        if (list instanceof TransientWatchlist) {
            throw new WatchlistValidateException("Transient watchlist cannot be manipulated", list);
        }

        // if new list, enforce maximum number of watchlists
        if (isAdd) {
            // The count takes lists of the same account from allLists, leaving out positions
            // lists. It is only compared with MAX_LISTS for lists that have an account.
            int cnt = 0;

            for (Watchlist l : allLists) {
                if (Account.isSameAccount(list.getAccount(), l.getAccount())) {
                    // we omit position lists, since you cannot manipulate them
                    if (!(l instanceof PositionWatchlist)) {
                        cnt++;
                    }
                }
                // verify lists with same name doesn't already exist
                if (Objects.equals(list.getName(), l.getName()) && list.getLocation().equals(l.getLocation())) {
                    throw new WatchlistValidateException("A watch list with the same name already exists", list);
                }
            }

            // check max lists
            if (list.getAccount() != null) {

                if (cnt >= MAX_LISTS) {
                    throw new WatchlistValidateException("Too many watch lists on the selected account", list);
                }

            }
        } else {
            // verify lists with same name doesn't already exist
            for (Watchlist l : allLists) {
                // The list is excluded from the check by its own localId, so saving it with its
                // unchanged name passes.
                if (!list.getLocalId().equals(l.getLocalId()) && list.getName().equals(l.getName()) && list.getLocation().equals(l.getLocation())) {
                    throw new WatchlistValidateException("A watch list with the same name already exists", list);
                }
            }
        }

        // if server list, need to verify logged in
        if (!(list instanceof LocalWatchlist)) {
            if (!Base.getAccountManager().isLoggedIn()) {
                throw new WatchlistValidateException("You must be logged in to make this change", list);
            }
        }

        // verify we have a name
        if ((list.getName() == null) || (list.getName().length() == 0)) {
            // A name must be 1 to 25 characters: 25 passes, 26 throws the too-long exception.
            throw new WLValidateNameException(list);
        } else if (list.getName().length() > 25) {
            throw new WLValidateNameTooLongException(list);
        }

        // verify the symbols
        if ((list.getBackingData().symbolList == null) || list.getBackingData().symbolList.isEmpty()) {
            // An empty or missing symbol list is rejected for adds and updates alike.
            throw new WatchlistValidateException("You must have at least one symbol in a watch list", list);
        }

        // make sure not too many symbols
        int symbolCnt = list.getSymbols().size();
        // WL_STD, WL_LOCAL and WL_APEX are all 300 here, so the branch taken does not change the
        // limit until one of them differs. The order is local first, then isOrange, then hasApex.
        // Any other account keeps WL_STD.
        int maxSymbols = WL_STD;

        // local watchlist
        if (list instanceof LocalWatchlist) {
            maxSymbols = WL_LOCAL;
        } else if (list.getAccount() != null) {
            if(list.getAccount().isOrange()){
                maxSymbols = WL_STD;
            } else {
                if (list.getAccount().hasApex()) {
                    maxSymbols = WL_APEX;
                }
            }
        }

        // A list with exactly maxSymbols symbols passes. With the current constants, 301 symbols
        // throws.
        if (symbolCnt > maxSymbols) {
            throw new WatchlistValidateException("Too many symbols in watch list", list);
        }
    }

    // special exception types for various validation types
    public static class WatchlistValidateException extends IllegalArgumentException {

        private static final long serialVersionUID = -9019651358058379364L;
        private final Watchlist mWatchlist;

        public WatchlistValidateException(String message, Watchlist list) {
            super(message);
            mWatchlist = list;
        }

        public Watchlist getWatchlist() {
            return mWatchlist;
        }
    }

    public static class WLValidateNameException extends WatchlistValidateException {

        private static final long serialVersionUID = 4809728358961480016L;

        public WLValidateNameException(Watchlist list) {
            super("Watch list must have a name", list);
        }
    }

    public static class WLValidateNameTooLongException extends WatchlistValidateException {
        private static final long serialVersionUID = 6558954615106826159L;

        public WLValidateNameTooLongException(Watchlist list) {
            super("Watch list name too long", list);
        }
    }

    /**
     * Returns the account lists for this account, creating if needed. Note for the local
     * lists, the account id is a constant.
     *
     * @param id Account to get lists for. Cannot be null.
     */
    private AccountLists getAccountLists(String id) {
        // Any lookup with a new id adds an empty entry. rebuildAllLists iterates it, but it
        // contributes nothing.
        AccountLists lists = accountLists.get(id);
        if (lists == null) {
            lists = new AccountLists(id);
            accountLists.put(id, lists);
        }
        return lists;
    }

    /**
     * The field is volatile because doInBackground of the update task writes it on a worker thread
     * while callers read it elsewhere. It stays false between exec() and the start of the
     * background work, and it turns false again before onPostExecute has merged the saved lists
     * back in.
     */
    public boolean isUpdateInFlight() {
        return inFlight;
    }

    /**
     * A simple data structure used to organize all watch list data in a tree style hierarchy.
     */
    public static class AccountLists {
        /**
         * Type of loading status enum.
         */
        private static final int NOT_LOADING = 0;
        private static final int LOADING_DATA = 1;
        private static final int LOAD_ERROR = -1;
        public String accountId;
        public Watchlist positionsList = null;
        public List<Watchlist> serverLists = Lists.newArrayList(); // list of server lists
        public int loadingStatus = NOT_LOADING;

        public AccountLists(String accountId) {
            this.accountId = accountId;
        }

        /**
         * Adds the list to the proper location.
         *
         * @param list List to add.
         */
        public void add(Watchlist list) {
            validate(list);
            if (list instanceof PositionWatchlist) {
                // Each account holds at most one positions list, and a new one replaces the old.
                positionsList = list;
            } else {
                serverLists.add(list);
            }
        }

        /**
         * Adds the list to the proper location. If list already exists in the index, it simply
         * replaces it. If not, it adds it to the collection.
         *
         * @param list List to add.
         * @return True if this is a new list; False if replacing.
         */
        public boolean addOrReplace(Watchlist list) {
            validate(list);

            boolean isNew = false;
            if (list instanceof PositionWatchlist) {
                // positions - simple replace or add
                isNew = positionsList == null;
                positionsList = list;
            } else {
                // normal list - simple add - it doesn't duplcate
                int at = serverLists.indexOf(list);
                // The match uses Watchlist.equals, so what counts as the same list depends on that
                // method.
                if (at == -1) {
                    serverLists.add(list);
                    isNew = true;

                } else {
                    // this is a replace
                    serverLists.set(at, list);

                }
            }

            return isNew;
        }

        /**
         * Removes this list from the collections.
         *
         * @param list List to remove.
         */
        public void removeList(Watchlist list) {
            validate(list);

            // remove from the correct list type
            if (list instanceof PositionWatchlist) {
                positionsList = null;
            } else {
                // The list is removed by equals, and nothing happens if it is absent.
                serverLists.remove(list);
            }
        }

        /**
         * List validator. Throws IllegalArgumentException if not valid.
         */
        private void validate(Watchlist list) {
            if (list == null) {
                throw new IllegalArgumentException("List cannot be null");

            } else if (LOCAL.equals(accountId)) {
                if (list instanceof PositionWatchlist) {
                    throw new IllegalArgumentException("Local cannot have positions");
                } else if (!(list instanceof LocalWatchlist)) {
                    throw new IllegalArgumentException("Local can only have local lists");
                }
            } else if (list.getAccount() == null) {
                throw new IllegalArgumentException("List account cannot be null");
            } else if (!list.getAccount().getId().equals(accountId)) {
                throw new IllegalArgumentException("List doesn't belong to this account");
            }
        }

        public void clearServerLists() {
            // A fresh list is assigned rather than clearing the old one, so a reference to the
            // previous list keeps its contents.
            serverLists = Lists.newArrayList();
        }
    }

    /**
     * Default watch list sort: positions lists first, then locals, then all others; within each group by
     * name (alpha ignore case).
     */
    public static class DefaultWatchListComparator implements Comparator<Watchlist> {
        @Override
        public int compare(Watchlist o1, Watchlist o2) {
            // positions is always first
            if ((o1 instanceof PositionWatchlist) && !(o2 instanceof PositionWatchlist)) {
                // Positions lists come first, ordered by name among themselves. Local lists come
                // next, then all others by name, ignoring case.
                return -1;
            } else if (!(o1 instanceof PositionWatchlist) && (o2 instanceof PositionWatchlist)) {
                return 1;
            } else if (o1 instanceof PositionWatchlist) {
                return compareName(o1, o2);

            }

            // locals below that
            if ((o1 instanceof LocalWatchlist) && !(o2 instanceof LocalWatchlist)) {
                return -1;
            } else if (!(o1 instanceof LocalWatchlist) && (o2 instanceof LocalWatchlist)) {
                return 1;
            }

            // all others are sorted by name
            return compareName(o1, o2);
        }

        private int compareName(Watchlist o1, Watchlist o2) {
            // Equal names compare as 0. List.sort is stable, so such lists keep their relative
            // order from the unsorted list.
            return o1.getName().compareToIgnoreCase(o2.getName());
        }
    }

    private WatchListLoadTask firstLoadTask = null;

    /**
     * Loads server watch lists for all accounts, for a single account, or a single list.
     */
    private class WatchListLoadTask extends AsyncTask<String, Void, Result<Map<String, Object>>> {
        /**
         * Account to load; null to load all accounts.
         */
        private final LoginSession.Account account;
        /**
         * List to reload; null unless reloading a single list.
         */
        private final Long listId;

        public WatchListLoadTask() {
            account = null;
            listId = null;
            // Status is set during construction, on the caller's thread.
            // isLoadingServerLists(account) therefore reports true before the task actually
            // starts.
            initStatus();
        }

        /**
         * Update the given account for server lists.
         */
        public WatchListLoadTask(LoginSession.Account account) {
            this.account = account;
            this.listId = null;
            initStatus();
        }

        /**
         * Reload the given watch list.
         */
        public WatchListLoadTask(Watchlist list) {
            // Local lists cannot be reloaded from the server.
            if (list.getAccount() == null) {
                throw new IllegalArgumentException("List has no account.");
            }
            this.account = list.getAccount();
            this.listId = list.getId();
            initStatus();
        }

        private void initStatus() {
            if (account != null) {
                getAccountLists(account.getId()).loadingStatus = AccountLists.LOADING_DATA;
            } else {
                // Every known account is marked LOADING_DATA, even though the loop in
                // doInBackground can stop after the first account.
                for (LoginSession.Account a : Base.getAccountManager().getAccounts()) {
                    getAccountLists(a.getId()).loadingStatus = AccountLists.LOADING_DATA;
                }
            }
        }

        /**
         * Loads this account and put the result in the map.
         */
        private void loadList(LoginSession.Account account, Long listId, Map<String, Object> target) {
            try {
                // A null listId requests every list of the account.
                WatchListsDO lists = ApiFactory.getInstance().getEdgeApi().getWatchLists(account.getId(), listId);
                target.put(account.getId(), lists);
            } catch (ApiError e) {
                // The error is stored as its message String in the same map. onPostExecute tells
                // success from failure by the type of the value.
                target.put(account.getId(), e.getMessage());
            }
        }

        @Override
        protected Result<Map<String, Object>> doInBackground(String... strings) {
            TDALog.d(TAG, "Loading server watchlists");
            Map<String, Object> results = Maps.newHashMap();

            // load lists
            if (account == null) {
                List<LoginSession.Account> accounts = Base.getAccountManager().getAccounts();
                for (LoginSession.Account account : accounts) {
                    loadList(account, null, results);

                    // advisor clients only load the first account
                    if (Base.getEntitlementsManager().isAdvisorClient() || isCancelled()) {
                        break;
                    }
                }

            } else {
                loadList(account, listId, results);
            }

            return new Result<>(results);
        }

        @Override
        protected void onCancelled(Result<Map<String, Object>> result) {
            super.onCancelled(result);

            // clear task
            firstLoadTask = null;
        }

        @Override
        protected void onPostExecute(Result<Map<String, Object>> result) {
            // clear task
            if (firstLoadTask == this) {
                firstLoadTask = null;
            }
            AccountManager manager = Base.getAccountManager();
            TDALog.d(TAG, "Processing server watchlists");

            Iterator<String> iter = result.data.keySet().iterator();
            boolean singleAccount = account != null;
            boolean singleList = listId != null;

            // process response
            Watchlist lastList = null;
            List<Object> queued = Lists.newArrayList();
            while (iter.hasNext()) {
                String id = iter.next();
                // Results for an id the account manager no longer knows are skipped, and that id's
                // entry is left untouched.
                Account account = manager.getAccountById(id);
                if (account == null) {
                    TDALog.w(TAG, "Attempt to load lists for missing account " + id);
                    continue;
                }

                AccountLists lists = getAccountLists(id);

                // A full load drops the account's server lists and rebuilds them from the
                // response. A single-list reload keeps the others and merges just the returned
                // list.
                if (!singleList) {
                    lists.clearServerLists();
                }
                Object resp = result.data.get(id);
                if (resp instanceof WatchListsDO) {
                    // create data, do not sort because final sort rebuild will accomplish that
                    for (WatchListDO detail : ((WatchListsDO) resp).watchlists) {
                        Watchlist list = new Watchlist(detail, account);
                        lastList = list;
                        if (singleList) {
                            lists.addOrReplace(list);
                        } else {
                            // Plain add is enough here because the lists were cleared just above.
                            lists.add(list);
                        }
                    }

                    // create appropriate event and queue
                    if (singleList) {
                        if (lastList != null) {
                            queued.add(new WatchlistUpdateEvent(lastList, lastList.getLocalId()));
                        }
                    } else {
                        queued.add(new WatchListsLoadedEvent());
                    }

                    lists.loadingStatus = AccountLists.NOT_LOADING;

                } else if (resp instanceof String) {
                    // error - so we post an event and mark it as having an error
                    queued.add(new WatchListsLoadedEvent(account, "Error loading lists."));
                    lists.loadingStatus = AccountLists.LOAD_ERROR;
                }
            }

            // rebuild the broadcast lists
            rebuildAllLists();

            // Only loads that cover all accounts clear the global flag. Single-account and
            // single-list reloads leave it as it is.
            if (!singleAccount) {
                // mark some state
                loadingServerLists = false;
            }

            // send queue
            for (Object event : queued) {
                Base.postEvent(event);
            }
        }
    }

    private class WatchListDeleteTask extends com.bralador.mobile.model.AsyncTask<Watchlist, Void, Result<Watchlist>> {
        /**
         * List in process
         */
        private Watchlist mList;

        public WatchListDeleteTask() {
        }

        @Override
        protected Result<Watchlist> doInBackground(Watchlist... list) {
            // Only the first argument is deleted. It is kept in a field for onPostExecute.
            mList = list[0];

            Result<Watchlist> result;
            try {
                // local
                if (mList instanceof LocalWatchlist) {
                    LocalWatchListUtils.deleteLocalWatchList((LocalWatchlist) mList);
                } else {
                    ApiFactory.getInstance().getEdgeApi().deleteWatchList(mList.getAccount().getId(), mList.getId());
                }

                // success
                result = new Result<>(mList);

            } catch (ApiError e) {
                Log.e(TAG, "Unable to delete watchlist", e);
                result = new Result<>(e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Result<Watchlist> watchlistResult) {
            Object event = null;
            if (watchlistResult.hasError()) {
                // On failure the list stays in the collections and only the error event is posted.
                event = new WatchlistDeleteEvent(mList, watchlistResult.error.error);

            } else {
                // remove from all lists
                String id = (mList.getAccount() != null) ? mList.getAccount().getId() : LOCAL;
                AccountLists lists = getAccountLists(id);
                lists.removeList(mList);
                event = new WatchlistDeleteEvent(mList);
                rebuildAllLists();
            }

            if (event != null) {
                Base.postEvent(event);
            }
        }
    }

    private class WatchListUpdateTask extends com.bralador.mobile.model.AsyncTask<Watchlist, Void, Result<List<Result<Watchlist>>>> {

        /** The lists being saved, in the order of their save results. */
        private Watchlist[] mLists;

        public WatchListUpdateTask() {
        }

        @Override
        protected Result<List<Result<Watchlist>>> doInBackground(Watchlist... lists) {
            List<Result<Watchlist>> saveResults = Lists.newArrayList();
            mLists = lists;

            // mark update in flight
            inFlight = true;

            // save each list
            for (Watchlist list : lists) {
                // Each list is saved on its own, so one failure does not stop the rest.
                try {
                    if (list instanceof LocalWatchlist) { // local
                        LocalWatchListUtils.saveLocalWatchList((LocalWatchlist) list);
                    } else {  // ApisM
                        ApiFactory.getInstance().getEdgeApi().updateWatchList(list.getAccount().getId(), list.getBackingData());
                    }

                    saveResults.add(new Result<>(list));

                } catch (ApiError e) {
                    Log.e(TAG, "Unable to update watchlist", e);
                    saveResults.add(new Result<Watchlist>(e));
                }
            }

            // update finished
            inFlight = false;

            return new Result<>(saveResults);
        }

        @Override
        protected void onPostExecute(Result<List<Result<Watchlist>>> watchlistResult) {
            // process
            for (Result<Watchlist> save : watchlistResult.data) {
                Object event = null;
                if (save.hasData()) {
                    Watchlist list = save.data;

                    // add list back into appropriate spot
                    String id = (list.getAccount() != null) ? list.getAccount().getId() : LOCAL;
                    // The saved object replaces the matching entry, or is added if there is none.
                    getAccountLists(id).addOrReplace(list);
                    event = new WatchlistUpdateEvent(list, list.getLocalId());
                    rebuildAllLists();

                } else if (save.hasError()) {
                    Watchlist list = mLists[watchlistResult.data.indexOf(save)];
                    event = new WatchlistErrorEvent(list, list.getLocalId(), save.error);
                }

                if (event != null) {
                    Base.postEvent(event);
                }
            }

            // This is posted once per batch, whether or not any save succeeded.
            Base.postEvent(new ManageWatchlistsEvent());
        }
    }

    private class WatchListCreateTask extends AsyncTask<Watchlist, Void, Result<Watchlist>> {

        public WatchListCreateTask() {
        }

        @Override
        protected Result<Watchlist> doInBackground(Watchlist... lists) {

            Result<Watchlist> result;
            // Only the first argument is created.
            Watchlist list = lists[0];
            try {
                if (list instanceof LocalWatchlist) {
                    // save new
                    LocalWatchListUtils.saveLocalWatchList((LocalWatchlist) list);

                } else {
                    Account account = list.getAccount();

                    // Symbols are converted with ConsumerApi.symbolToTicker before being sent.
                    List<String> tickers = list.getBackingData().symbolList
                            .stream()
                            .map(ConsumerApi.symbolToTicker::apply)
                            .collect(Collectors.toList());

                    WatchListsDO.CreatedDO response = ApiFactory.getInstance().getEdgeApi().createWatchList(account.getId(), list.getName(), tickers);
                    // The server list is replaced by one built from the create response, so it
                    // carries the server's data.
                    list = new Watchlist(response.created, account);
                }

                // success
                result = new Result<>(list);

            } catch (ApiError e) {
                Log.e(TAG, "Unable to create watchlist", e);
                result = new Result<>(e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Result<Watchlist> watchlistResult) {
            Object event = null;

            // save to accounts lists and rebuild master list
            if (watchlistResult.hasData()) {
                Watchlist list = watchlistResult.data;

                String accountId = (list.getAccount() != null) ? list.getAccount().getId() : LOCAL;
                // Local lists go to the LOCAL entry, and server lists to their account's entry.
                getAccountLists(accountId).addOrReplace(list);
                event = new WatchlistCreateEvent(list);
                rebuildAllLists();

            } else if (watchlistResult.hasError()) {
                // A failed create reports only the error message.
                event = new WatchlistCreateEvent(watchlistResult.error.getMessage());

            }

            if (event != null) {
                Base.postEvent(event);
            }
        }
    }
}
