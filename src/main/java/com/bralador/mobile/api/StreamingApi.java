/*
 * Defines the contract for a streaming client. It covers starting and stopping a connection, and
 * registering Listener callbacks for snapshot, stream, heartbeat, error and connection-change
 * events. It also covers pushing subscription sets and reading connection timing and server
 * details. A shared thread pool and status codes are supplied as interface constants.
 */
package com.bralador.mobile.api;

import com.bralador.mobile.SubscriptionManager;
import com.bralador.mobile.api.model.streamer.StreamerMessage;
import com.bralador.xplat.core.StreamerInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public interface StreamingApi {
    static final String TAG = "StreamingApi";
    
    /**
     * Shared threadpool for anything having to do with the Streamer API. This threadpool will
     * automatically terminate threads that have been idle for more than 60 seconds
     */
    static final ExecutorService threadpool = Executors.newCachedThreadPool(new ThreadFactory() {
        // Starts at 0 and is atomic, so threads created concurrently still get distinct numbers:
        // #0, #1, and so on.
        AtomicInteger count = new AtomicInteger();
        
        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "TDA Streamer ThreadPool #" + count.getAndIncrement());
        }
    });
    
    /**
     * These codes overlap with Listener's but mean different states. 1 is CONNECTED here and
     * CONNECTING in Listener, and 0 is CONNECTING here but DISCONNECTED there, so values from the
     * two sets must not be compared.
     */
    static final int DISCONNECTED = -1;
    static final int CONNECTING = 0;
    static final int CONNECTED = 1;
    
    public static interface Listener {
        public static final int STOPPED = -1;
        public static final int DISCONNECTED = 0;
        public static final int CONNECTING = 1;
        public static final int RECONNECTING = 2;
        public static final int CONNECTED = 3;
        
        public void onSnapshot(StreamerMessage message);
        public void onStream(StreamerMessage message);
        public void onException(Exception e, int id);
        public void onHeartbeat(long timestamp);
        public void onConnectionChange(int status);
    }
    
    void start() throws ApiError;
    void stop();
    boolean isRunning();

    void addListener(Listener listener);
    void removeListener(Listener listener);

    void updateSubscription(SubscriptionManager.SubscriberSets subscriberSets, boolean force);
    void requestAccountActivity();

    long getConnectedTime();
    long getLastMessageTime();
    
    int getConnectionStatus();
    
    String getStreamerServer();
    StreamerInfo getStreamerInfo();
}
