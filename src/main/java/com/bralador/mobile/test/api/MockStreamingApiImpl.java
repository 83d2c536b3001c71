/*
 * Stands in for the streaming connection by tracking state only. start and stop switch the running
 * flag and connectionStatus, and updateSubscription keeps one symbol list per service in step with
 * the subscription sets it is given. Listeners are kept in a list without duplicates, but nothing
 * in this class ever calls them, so no data is delivered. start does nothing unless the account
 * manager reports a login.
 */
package com.bralador.mobile.test.api;

import com.google.common.collect.Lists;
import com.bralador.mobile.Base;
import com.bralador.mobile.SubscriptionManager;
import com.bralador.mobile.api.ApiError;
import com.bralador.mobile.api.StreamingApi;
import com.bralador.xplat.core.StreamerInfo;
import com.bralador.xplat.core.XplatCoreLib;

import java.util.ArrayList;
import java.util.List;

public class MockStreamingApiImpl implements StreamingApi {

    /**
     * Listeners are registered once each. addListener checks for duplicates, and removeListener
     * takes a listener out.
     */
    private ArrayList<Listener> listeners = Lists.newArrayList();
    private boolean wantAccountActivity = false;
    private int connectionStatus = StreamingApi.DISCONNECTED;
    private boolean running = false;
    private long lastMessageTime;
    private long connectedTime;
    private StreamerInfo info;
    /**
     * One list per streaming service holds the currently subscribed symbols. These lists are
     * changed only by updateSubscription.
     */
    private List<String> equityLevel1 = Lists.newArrayList();
    private List<String> optionLevel1 = Lists.newArrayList();
    private List<String> nasdaqLevel2 = Lists.newArrayList();
    private List<String> listedLevel2 = Lists.newArrayList();
    private List<String> optionLevel2 = Lists.newArrayList();
    private List<String> actives = Lists.newArrayList();
    private List<String> timeSale = Lists.newArrayList();

    @Override
    public long getLastMessageTime() {
        return lastMessageTime;
    }

    @Override
    public int getConnectionStatus() {
        return connectionStatus;
    }

    @Override
    public long getConnectedTime() {
        return connectedTime;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public StreamerInfo getStreamerInfo() {
        return info;
    }

    @Override
    public String getStreamerServer() { return "MockStreamer"; }

    @Override
    public void updateSubscription(SubscriptionManager.SubscriberSets sets, boolean itsAllNew) {
        // With itsAllNew the incoming sets replace the whole subscription, because every list is
        // emptied before removals and additions run.
        if (itsAllNew) {
            equityLevel1.clear();
            optionLevel1.clear();
            nasdaqLevel2.clear();
            listedLevel2.clear();
            optionLevel2.clear();
            actives.clear();
            timeSale.clear();
        }
        // Removals run before additions, so a symbol in both the remove and add sets ends up
        // subscribed. For example, equity [X] with remove {X} and add {X, Y} becomes [X, Y].
        // addAll does not check for existing entries, so re-adding a present symbol stores it
        // twice.
        equityLevel1.removeAll(sets.equityLevel1Remove);
        optionLevel1.removeAll(sets.optionLevel1Remove);
        nasdaqLevel2.removeAll(sets.nasdaqLevel2Remove);
        listedLevel2.removeAll(sets.listedLevel2Remove);
        optionLevel2.removeAll(sets.optionLevel2Remove);
        actives.removeAll(sets.activeRemove);
        timeSale.removeAll(sets.timeSaleRemove);

        equityLevel1.addAll(sets.equityLevel1Add);
        optionLevel1.addAll(sets.optionLevel1Add);
        nasdaqLevel2.addAll(sets.nasdaqLevel2Add);
        listedLevel2.addAll(sets.listedLevel2Add);
        optionLevel2.addAll(sets.optionLevel2Add);
        actives.addAll(sets.activeAdd);
        timeSale.addAll(sets.timeSaleAdd);
    }

    @Override
    public void requestAccountActivity() {
        wantAccountActivity = true;
    }

    @Override
    public synchronized void start() throws ApiError {
        // When not logged in, start returns quietly, leaving running false, the status
        // DISCONNECTED and no exception raised.
        if (!Base.getAccountManager().isLoggedIn()) {
            return;
        }
        // Streamer info is taken from the user principal of the accounts API. getStreamerInfo
        // returns null until the first successful start.
        info = XplatCoreLib.getXplatCore().getAccountsApi().getUserPrincipal().getStreamerInfo();
        running = true;
        connectionStatus = StreamingApi.CONNECTED;
        // The connect time is set at each successful start. stop does not reset it.
        connectedTime = System.currentTimeMillis();
    }

    @Override
    public synchronized void stop() {
        running = false;
        connectionStatus = StreamingApi.DISCONNECTED;
    }

    @Override
    public void addListener(StreamingApi.Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }

    }

    @Override
    public synchronized void removeListener(StreamingApi.Listener listener) {
        listeners.remove(listener);
    }

}
