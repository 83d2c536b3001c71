/*
 * Keeps a long-lived binary streaming connection and sends one-shot control requests that change
 * its subscriptions. start() fetches streamer credentials and calls reconnect(), which opens the
 * stream and hands it to a StreamerReader on its own thread. That reader decodes framed messages
 * and fans them out to the registered listeners. commit() turns the pending add and remove sets
 * into a control request and reads its single reply on the calling thread. connectionStatus,
 * running, the reader thread and the listener list are shared between the caller, the reader and
 * the retry task. Changes to the listener list and listener callbacks run under this object's
 * monitor.
 */
package com.bralador.mobile.api.impl;

import android.util.Log;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.bralador.mobile.Base;
import com.bralador.mobile.SubscriptionManager;
import com.bralador.mobile.api.ApiError;
import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile.api.Streamer;
import com.bralador.mobile.api.StreamingApi;
import com.bralador.mobile.api.model.MessageKeyDO;
import com.bralador.mobile.api.model.streamer.StreamerMessage;
import com.bralador.mobile.api.model.streamer.StreamerServer;
import com.bralador.mobile.api.util.Connection;
import com.bralador.mobile.event.StreamerExceptionEvent;
import com.bralador.mobile.util.SymbolUtils;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile.util.Util;
import com.bralador.xplat.core.StreamerInfo;
import com.bralador.xplat.core.XplatCoreLib;
import com.bralador.xplat.core.util.CookieManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class StreamingApiImpl implements StreamingApi {

    /**
     * Matches a server reply whose return code is STREAM_CONNECTION_NOT_FOUND. commit() looks for
     * it in the control reply and, when it is found, rebuilds the streaming connection.
     */
    private static final Predicate<StreamerMessage> noStreamConnPredicate = new Predicate<StreamerMessage>() {
        @Override
        public boolean apply(StreamerMessage input) {
            return (input instanceof StreamerServer) && ((StreamerServer)input).returnCode == StreamerServer.ReturnCode.STREAM_CONNECTION_NOT_FOUND;
        }
    };
    
    /**
     * Decodes the byte stream in one of two modes. In streaming mode it loops on its own thread
     * and pushes every message to the listeners. In snapshot mode it reads one message into
     * messages and returns, so the caller can collect it.
     */
    class StreamerReader implements Runnable {

        private final DataInputStream in;
        /**
         * Filled only in snapshot mode; streaming mode hands messages straight to the listeners
         * and leaves this list empty.
         */
        final List<StreamerMessage> messages = Lists.newArrayList();
        private final boolean snapshot;
        
        /**
         * The DataInputStream wrapper supplies the readUTF, readInt, readShort and readLong calls
         * that the frame decoders depend on.
         */
        StreamerReader(InputStream in, boolean snapshot) {
            this.in = new DataInputStream(in);
            this.snapshot = snapshot;
        }
        
        /**
         * Used by reconnect() for the long-lived stream, so snapshot is false.
         */
        private StreamerReader(InputStream in) {
            this(in, false);
        }
        
        /**
         * Runs on the reader thread for the live stream. commit() calls it directly, so a snapshot
         * read blocks the caller until its one message arrives.
         */
        @Override
        public void run() {
        	if (snapshot) {
        		runSnapshot();
        	} else {
        		runStreaming();
        	}
        }

        private void runStreaming() {
            try {
                // Streaming mode loops on this thread until disconnect; the reader sets
                // connectionStatus CONNECTED and reports Listener.CONNECTED before the first read.
                connectedTime = System.currentTimeMillis();
                connectionStatus = StreamingApi.CONNECTED;
                connectionChange(Listener.CONNECTED);
                //Exit the loop when disconnection occurs...
                while (connectionStatus == StreamingApi.CONNECTED) {
                    try {
                        synchronized (StreamingApiImpl.this) {
                            if (connectionStatus != StreamingApi.CONNECTED) {
                                break;
                            }
                        }
                        // Each message begins with one type byte: 'S' for a streaming frame, 'H'
                        // for a heartbeat, 'N' for a snapshot frame. An unknown byte is skipped
                        // and the next byte is read as a new type, with no attempt to resync to a
                        // frame end.
                        final int in = StreamerReader.this.in.read();
                        if (in != -1) {
                            // Stamped for every type byte, heartbeats included, so
                            // getLastMessageTime() reports any traffic at all, not just data.
                            lastStreamMsgTime = System.currentTimeMillis();
                            switch ((char)in) {
                                case 'S':
                                    readStreaming();
                                    break;
                                case 'H':
                                    readHeartbeat();
                                    break;
                                case 'N':
                                    readSnapshot();
                                    break;
                                default:
                                    break;
                            }
                            // A message read after a failure restores the budget to 10. The field
                            // starts at 5, so the first recovery allows fewer retries than later
                            // ones.
                            if (reconnectionAttemptsRemaining < 10) {
                                TDALog.i(TAG, "reset connection count");
                                reconnectionAttemptsRemaining = 10;
                            }
                        }
                        else {
                            // End of stream (-1) leaves the loop with no listener report and no
                            // retry scheduled; the finally block then closes the stream.
                            break;
                        }
                    } catch (final Exception e) {
                    	// A read fails when disconnect() closes the stream. After stop() has
                    	// cleared running, this path skips the listener report and the retry and
                    	// leaves the loop, because connectionStatus is then DISCONNECTED.
                    	Log.d(TAG, e.getMessage(), e);
                    	synchronized (StreamingApiImpl.this) {
                            if (!running) {
                                continue;
                            }
                            // A disconnect() made to reconnect closed this stream: the new reader
                            // carries on, so this one leaves without a report or another retry.
                            if (connectionStatus != StreamingApi.CONNECTED || thread != Thread.currentThread()) {
                                break;
                            }
                            for (Listener listener : listeners) {
                                // The code passed is -9 when no retry is left and -1 when a retry
                                // follows.
                                listener.onException(e, reconnectionAttemptsRemaining == 0 ? -9 : -1);
                            }
                            if (reconnectionAttemptsRemaining == 0) {
                                TDALog.w(TAG, "Streamer stopped for too many reconnect attempts... ");
                                // With the retry budget spent, the stream is torn down and stays
                                // down until commit() or start() reconnects it.
                                disconnect();
                            } else {
                                // The retry runs on threadpool rather than here, because this
                                // reader must return and leave its loop; the sleep and reconnect
                                // would otherwise hold the reader thread and the monitor.
                                threadpool.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                        	TDALog.w(TAG, "Streamer stopped on exception, waiting 10 seconds... ");
                                            try {
                                                // An interrupt cuts the wait short but is swallowed,
                                                // so the retry goes ahead unless running has been
                                                // cleared.
                                                Thread.sleep(10*1000);
                                            } catch (InterruptedException e) {
                                                Util.devNull(e);
                                            }
                                            // A stop() made during the 10-second wait cancels the
                                            // retry here.
                                            synchronized (StreamingApiImpl.this) {
                                                if (!running) {
                                                    return;
                                                }
                                            }
                                            // Closes the old stream and sets DISCONNECTED before
                                            // reconnect() opens a new one, so the old reader
                                            // cannot pick up the new connection's CONNECTED
                                            // status.
                                            disconnect();
                                            connectionChange(Listener.RECONNECTING);
                                            reconnect(false);
                                            // Decremented only after reconnect() returns. When
                                            // reconnect() throws ApiError the budget is left as it
                                            // was and no further retry is scheduled.
                                            --reconnectionAttemptsRemaining;
                                        } catch (ApiError e) {
                                            synchronized (StreamingApiImpl.this) {
                                                for (Listener listener : listeners) {
                                                    // Unwraps the IOException that reconnect() wraps in
                                                    // ApiError, so listeners see the network cause; the
                                                    // code is -9 because this path schedules no retry.
                                                    listener.onException(e.getCause() instanceof Exception ? (Exception) e.getCause() : e, -9);
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                        // Any exception ends this reader's loop. Recovery, when it happens, runs
                        // on a new reader that reconnect() starts.
                        break;
                    }
                }
            } finally {
                // The stream is closed however the loop ends, including the break when another
                // thread has already closed it.
                try {
                    in.close();
                } catch (IOException e) {
                    Util.devNull(e);
                }
            }
        }
        
        /**
         * Although written as a loop, every branch clears shouldRun, so at most one message is
         * read. A heartbeat read first yields an empty list.
         */
        private void runSnapshot() {
        	boolean shouldRun = true;
            try {
            	while(shouldRun) {
            		try {
            			final int in = StreamerReader.this.in.read();
            			if (in != -1) {
            				StreamerMessage m = null;
            				switch ((char)in) {
            				case 'S':
            					m = readStreaming();
            					if (m != null) {
            						messages.add(m);
            					}
            					break;
            				case 'H':
            					readHeartbeat();
            					break;
            				case 'N':
            					m = readSnapshot();
            					if (m != null) {
            						messages.add(m);
            					}
            					break;
            				default:
            					break;
            				}
            				shouldRun = false;
            			}
            			else {
            				shouldRun = false;
            			}
            		} catch (Exception e) {
            			Log.e(TAG, e.getMessage(), e);
            			synchronized (StreamingApiImpl.this) {
            				for (Listener listener : listeners) {
            					// The code passed is -2, which marks a failure of a control reply
            					// rather than of the live stream; nothing is retried.
            					listener.onException(e, -2);
            				}
            			}
            			shouldRun = false;
            		}
            	}
            }
            finally {
            	try {
            		in.close();
            	} catch (IOException e) {
            		Util.devNull(e);
            	}
            }
        }
        
        /**
         * Frame layout: a modified-UTF service id string, a 4-byte length, that many payload
         * bytes, then 0xff and 0x0a. The payload is always read in full, so a frame whose id is
         * not all digits, or not in SID_TO_CLASS_MAP, is skipped cleanly.
         */
        private StreamerMessage readSnapshot() throws IOException {
            StreamerMessage msg = null;
            final String sid = in.readUTF();
            final int len = in.readInt();
            final byte[] buf = new byte[len];
            in.readFully(buf);
            if (sid.matches("\\d+")) {
                final int id = Integer.parseInt(sid);                    
                if (Streamer.SID_TO_CLASS_MAP.get(id) != null) {
                    try {
                        // Reflection needs a no-arg constructor. A failure becomes
                        // IllegalStateException, which the run loops catch as a general Exception.
                        msg = Streamer.SID_TO_CLASS_MAP.get(id).newInstance();
                        msg.parseFrom(ByteBuffer.wrap(buf));
                        // In snapshot mode the message is only returned, so listeners do not get
                        // the control reply a second time.
                        if (!snapshot){
                        	synchronized (StreamingApiImpl.this) {
                        		for (Listener listener : listeners) {
                        			listener.onSnapshot(msg);
                        		}
                        	}
                        }
                    } catch (InstantiationException e) {
                        throw new IllegalStateException(e);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            // Checking the trailer catches a wrong length field at once, instead of reading later
            // messages out of step.
            final int eof = in.read();
            final int lfcr = in.read();
            if (eof != 0xff) {
                throw new IllegalStateException(String.format("expected 0xff got 0x%02x", eof));
            }
            if (lfcr != 0x0a) {
                throw new IllegalStateException(String.format("expected 0x0a got 0x%02x", lfcr));
            }
            return msg;
        }

        private StreamerMessage readStreaming() throws IOException {
            StreamerMessage msg = null;
            // The 2-byte unsigned length counts the 2-byte service id as well as the payload. A
            // length field of 10 gives a 2-byte id and an 8-byte payload. A field below 2 gives a
            // negative size, and the allocation throws.
            final int len = in.readUnsignedShort() - 2;
            final short sid = in.readShort();
            final byte[] buf = new byte[len];
            in.readFully(buf);
            if (Streamer.SID_TO_CLASS_MAP.get(sid) != null) {
                try {
                    msg = Streamer.SID_TO_CLASS_MAP.get(sid).newInstance();
                    try{
                    	// Unlike readSnapshot, a parse failure here is handled locally so one bad
                    	// message does not end the stream.
                    	msg.parseFrom(ByteBuffer.wrap(buf));
                    	if (!snapshot){
                    		synchronized (StreamingApiImpl.this) {
                    			for (Listener listener : listeners) {
                    				listener.onStream(msg);
                    			}
                    		}
                    	}
                    }
                    catch (Exception e){
                    	Log.e(TAG, e.getMessage(), e);

                    	// skip to the end-of-message marker
                    	int b;
                    	// Consumes bytes until 0xff is followed by 0x0a. A 0xff followed by any
                    	// other byte consumes both and keeps scanning. Returning here skips the
                    	// trailer check below, because the scan has already passed the trailer.
                    	while (((b = in.read()) != -1) && ((b != 0xff) || (in.read() != 0x0a))){}
                    	return null;                    	
                    }
                } catch (InstantiationException e) {
                    throw new IllegalStateException(e);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                // The payload was already consumed, so an unknown id costs only this message; the
                // trailer is still checked below.
                TDALog.w(TAG, "received unrecognized sid! " + sid);
            }
            final int eof = in.read();
            final int lfcr = in.read();
            if (eof != 0xff) {
                throw new IllegalStateException(String.format("expected 0xff got 0x%02x", eof));
            }
            if (lfcr != 0x0a) {
                throw new IllegalStateException(String.format("expected 0x0a got 0x%02x", lfcr));
            }
            return msg;
        }

        private void readHeartbeat() throws IOException {
            // The byte after 'H' is always consumed. Only 'T' is followed by an 8-byte time; any
            // other value reports -1 to the listeners.
            final char sep = (char) in.read();
            long t = -1;
            if (sep == 'T') {
                t = in.readLong();
            }
            synchronized (StreamingApiImpl.this) {
                for (Listener listener : listeners) {
                    listener.onHeartbeat(t);
                }
            }
        }
    }

    private static final String TAG = "StreamingApi";
    
    /**
     * The current reader thread. The reader's error path compares itself against this field to
     * tell whether its connection has been replaced.
     */
    private Thread thread;
    private StreamerInfo info = null;
    /**
     * Fetched once by start() and kept across stop() and start(), so later connections reuse the
     * same tokens.
     */
    private List<MessageKeyDO> accountActivityKey;
    /**
     * Set by requestAccountActivity() and cleared by assembleAccountActivity() once the
     * subscription has been written into a request.
     */
    private boolean wantAccountActivity = false;
    /**
     * Set by start() and cleared by stop(); the reader and the retry task check it to decide
     * whether to recover.
     */
    private boolean running = false;
    /**
     * DISCONNECTED after disconnect(), CONNECTING while reconnect() opens the connection, CONNECTED
     * once the reader thread runs.
     */
    private int connectionStatus = StreamingApi.DISCONNECTED;
    private long connectedTime = 0;
    private long lastStreamMsgTime = 0;
    /**
     * The live stream's input, kept so disconnect() can close it and unblock the reader's read().
     */
    private InputStream streamingInput = null;
    /**
     * Guarded by this object's monitor. Every iteration and every change happens in a synchronized
     * block or method.
     */
    private ArrayList<StreamingApi.Listener> listeners = Lists.newArrayList();
    private int reconnectionAttemptsRemaining = 5;

    @Override
    public String getStreamerServer() {
        // Empty until start() has loaded the streamer info.
        if (info == null){
            return "";
        }
        return info.getBinaryUrl();
    }

    @Override
    public long getLastMessageTime() {
        return lastStreamMsgTime;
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

    /**
     * Guards start() against a second call; start() runs it first so a repeated call throws
     * IllegalStateException before any state changes.
     */
    private void checkRunning() {
        if (running) {
            throw new IllegalStateException("Already running");
        }
    }

    @Override
    public void updateSubscription(SubscriptionManager.SubscriberSets sets, boolean restart) {
        // Any messages that commit() returns are dropped here. A failure is logged and posted as a
        // StreamerExceptionEvent instead of being thrown to the caller.
        try {
            commit(sets);
        } catch (ApiError e) {
            Log.e(TAG, "Unable to commit streamer update", e);
            Base.postEvent(new StreamerExceptionEvent(e));
        }
    }

    /**
     * Builds a QUOTE VIEW command that changes the fields delivered for existing subscriptions,
     * with no symbol list. The option and futures versions below differ only in the service name.
     */
    private String assembleEquityView(String param){
        String result = "";
        Map<String,String> params = Connection.map();
        params.put("S","QUOTE");
        params.put("C","VIEW");
        params.put("T", param);
        result += Streamer.concatParams(params);
        return result;
    }

    private String assembleFuturesView(String param){
        String result = "";
        Map<String,String> params = Connection.map();
        params.put("S","LEVELONE_FUTURES");
        params.put("C","VIEW");
        params.put("T", param);
        result += Streamer.concatParams(params);
        return result;
    }

    private String assembleOptionView(String param){
        String result = "";
        Map<String,String> params = Connection.map();
        params.put("S","OPTION");
        params.put("C","VIEW");
        params.put("T", param);
        result += Streamer.concatParams(params);
        return result;
    }

    /**
     * Emits an UNSUBS command for removed symbols, then an ADD command (SUBS on restart) for added
     * ones, and clears each set it used so the next commit does not send them again. On restart
     * removals are neither sent nor cleared. Either set being empty skips its command; both empty
     * returns an empty string.
     */
    private String assembleEquityQuote(Collection<String> subscriptionAdd, Collection<String> subscriptionRemove,
    		String fieldParam, boolean fromRestart){
        String equityHandler = "";
        StringBuilder result = new StringBuilder();
        Map<String, String> params = Connection.map();
        if (!fromRestart && (subscriptionRemove.size() > 0)){
            params.clear();
            params.put("S","QUOTE");
            params.put("C","UNSUBS");
            // Symbols are joined with '+' after conversion by Streamer.symbolToStreaming. The
            // option and futures builders pass null and send symbols unconverted.
            params.put("P", SymbolUtils.convertSymbols(subscriptionRemove, "+", Streamer.symbolToStreaming));
            equityHandler = Streamer.concatParams(params);
            result.append(equityHandler);
            subscriptionRemove.clear();
        }
        if (subscriptionAdd.size() > 0){               
            params.clear();
            params.put("S","QUOTE");
            if (fromRestart){
                params.put("C","SUBS");
            }
            else{
                params.put("C","ADD");
            }
            params.put("P", SymbolUtils.convertSymbols(subscriptionAdd, "+", Streamer.symbolToStreaming));
            params.put("T", fieldParam);
            result.append(Streamer.concatParams(params));
            subscriptionAdd.clear();
        }
        return result.toString();
    }

    /**
     * Same UNSUBS-then-ADD/SUBS pattern as assembleEquityQuote, for the OPTION service.
     */
    private String assembleOptionQuote(Collection<String> subscriptionAdd, Collection<String> subscriptionRemove, String fieldParam, boolean fromRestart){

        StringBuilder result = new StringBuilder();
        Map<String, String> params = Connection.map();
        if (!fromRestart && (subscriptionRemove.size() > 0)){                    
            params.clear();
            params.put("S","OPTION");
            params.put("C","UNSUBS");
            params.put("P", SymbolUtils.convertSymbols(subscriptionRemove, "+", null));
            result.append(Streamer.concatParams(params));
            subscriptionRemove.clear();
        }
        if (subscriptionAdd.size() > 0){               
            params.clear();
            params.put("S", "OPTION");
            if (fromRestart){
                params.put("C","SUBS");
            }
            else{
                params.put("C","ADD");
            }
            params.put("P", SymbolUtils.convertSymbols(subscriptionAdd, "+", null));
            params.put("T", fieldParam);
            result.append(Streamer.concatParams(params));
            subscriptionAdd.clear();
        }
        return result.toString();
    }

    /**
     * Same pattern for the LEVELONE_FUTURES service.
     */
    private String assembleFuturesQuote(Collection<String> subscriptionAdd, Collection<String> subscriptionRemove, String fieldParam, boolean fromRestart){

        StringBuilder result = new StringBuilder();
        Map<String, String> params = Connection.map();
        if (!fromRestart && (subscriptionRemove.size() > 0)){                    
            params.clear();
            params.put("S","LEVELONE_FUTURES");
            params.put("C","UNSUBS");
            params.put("P", SymbolUtils.convertSymbols(subscriptionRemove, "+", null));
            result.append(Streamer.concatParams(params));
            subscriptionRemove.clear();
        }
        if (subscriptionAdd.size() > 0){               
            params.clear();
            params.put("S","LEVELONE_FUTURES");
            if (fromRestart){
                params.put("C","SUBS");
            }
            else{
                params.put("C","ADD");
            }
            params.put("P", SymbolUtils.convertSymbols(subscriptionAdd, "+", null));
            params.put("T", fieldParam);
            result.append(Streamer.concatParams(params));
            subscriptionAdd.clear();
        }
        return result.toString();
    }

    /**
     * Level-two version of the pattern for the TOTAL_VIEW service. Symbols pass through two
     * conversions, and the field list is fixed rather than taken from the subscriber sets.
     */
    private String assembleLevel2Nasdaq(Collection<String> subscriptionAdd, Collection<String> subscriptionRemove, boolean fromRestart){

        StringBuilder result = new StringBuilder();
        Map<String, String> params = Connection.map();
        if (!fromRestart && (subscriptionRemove.size() > 0)){                    
            params.clear();
            params.put("S","TOTAL_VIEW");
            params.put("C","UNSUBS");
            params.put("P", SymbolUtils.convertSymbols(subscriptionRemove, "+", Streamer.symbolToStreaming, Streamer.symbolToL2Nasdaq));
            result.append(Streamer.concatParams(params));
            subscriptionRemove.clear();
        }
        if (subscriptionAdd.size() > 0){               
            params.clear();
            params.put("S","TOTAL_VIEW");
            if (fromRestart){
                params.put("C","SUBS");
            }
            else{
                params.put("C","ADD");
            }
            params.put("P", SymbolUtils.convertSymbols(subscriptionAdd, "+", Streamer.symbolToStreaming, Streamer.symbolToL2Nasdaq));
            params.put("T", "0+1+2+3");
            result.append(Streamer.concatParams(params));
            subscriptionAdd.clear();
        }
        return result.toString();
    }


    /**
     * Level-two version of the pattern for NYSE_BOOK, with a fixed field list of 0+1+2.
     */
    private String assembleLevel2Nyse(Collection<String> subscriptionAdd, Collection<String> subscriptionRemove, boolean fromRestart){

        StringBuilder result = new StringBuilder();
        Map<String, String> params = Connection.map();
        if (!fromRestart && (subscriptionRemove.size() > 0)){                    
            params.clear();
            params.put("S","NYSE_BOOK");
            params.put("C","UNSUBS");
            params.put("P", SymbolUtils.convertSymbols(subscriptionRemove, "+", Streamer.symbolToStreaming));
            result.append(Streamer.concatParams(params));
            subscriptionRemove.clear();
        }
        if (subscriptionAdd.size() > 0){               
            params.clear();
            params.put("S","NYSE_BOOK");
            if (fromRestart){
                params.put("C","SUBS");
            }
            else{
                params.put("C","ADD");
            }
            params.put("P", SymbolUtils.convertSymbols(subscriptionAdd, "+", Streamer.symbolToStreaming));
            params.put("T", "0+1+2");
            result.append(Streamer.concatParams(params));
            subscriptionAdd.clear();
        }
        return result.toString();
    }

    /**
     * Level-two version of the pattern for OPRA, with a fixed field list of 0+1+2.
     */
    private String assembleLevel2Option(Collection<String> subscriptionAdd, Collection<String> subscriptionRemove, boolean fromRestart){

        StringBuilder result = new StringBuilder();
        Map<String, String> params = Connection.map();
        if (!fromRestart && (subscriptionRemove.size() > 0)){                    
            params.clear();
            params.put("S","OPRA");
            params.put("C","UNSUBS");
            params.put("P", SymbolUtils.convertSymbols(subscriptionRemove, "+", Streamer.symbolToStreaming));
            result.append(Streamer.concatParams(params));
            subscriptionRemove.clear();
        }
        if (subscriptionAdd.size() > 0){               
            params.clear();
            params.put("S","OPRA");
            if (fromRestart){
                params.put("C","SUBS");
            }
            else{
                params.put("C","ADD");
            }
            params.put("P", SymbolUtils.convertSymbols(subscriptionAdd, "+", Streamer.symbolToStreaming));
            params.put("T", "0+1+2");
            result.append(Streamer.concatParams(params));
            subscriptionAdd.clear();
        }
        return result.toString();
    }

    @Override
    public void requestAccountActivity(){
        wantAccountActivity = true;
    }

    /**
     * Streamer.distributeActives groups the keys by service name, and one command is sent for each
     * non-empty group. The params map is shared across groups; each command overwrites S, C and P,
     * and on add also T.
     */
    private String assembleActives(Collection<String> subscriptionAdd, Collection<String> subscriptionRemove, boolean fromRestart){

        StringBuilder result = new StringBuilder();
        Map<String, String> params = Connection.map();
        Map<String, List<String>> equity_groups;
        if (!fromRestart && (subscriptionRemove.size() > 0)){                    
            params.clear();
            equity_groups = Streamer.distributeActives(subscriptionRemove);
            for (String service : equity_groups.keySet()){
                if (equity_groups.get(service).size() > 0){
                    params.put("S", service);
                    params.put("C", "UNSUBS");
                    params.put("P", SymbolUtils.convertSymbols(equity_groups.get(service), "+"));
                    result.append(Streamer.concatParams(params));
                }
            }
            subscriptionRemove.clear();
        }
        if (subscriptionAdd.size() > 0){               
            params.clear();
            equity_groups = Streamer.distributeActives(subscriptionAdd);
            for (String service : equity_groups.keySet()){
                List<String> keys = equity_groups.get(service);
                if (keys.size() > 0){
                    params.put("S", service);
                    if (fromRestart){
                        params.put("C", "SUBS");
                    }
                    else{
                        params.put("C", "ADD");
                    }
                    params.put("P", SymbolUtils.convertSymbols(keys, "+"));
                    params.put("T", "0+1");
                    result.append(Streamer.concatParams(params));
                }
            }
            subscriptionAdd.clear();
        }
        return result.toString();
    }

    /**
     * Joins the message-key tokens with '+'. Keys with tokens a and b give P=a+b. Emits nothing
     * until requestAccountActivity() has been called and the keys have been loaded. This command
     * is built with Connection.assembleParameters and ends in an explicit '|', unlike the other
     * builders.
     */
    private String assembleAccountActivity(){

        if (wantAccountActivity && (accountActivityKey != null)) {
            StringBuilder buffer = new StringBuilder();
            StringBuilder params = new StringBuilder();
            for (MessageKeyDO mkdo : accountActivityKey) {
                if (params.length() > 0) {
                    params.append("+");
                }
                params.append(mkdo.token);
            }
            // Cleared once the command is built, so account activity is sent in only one request
            // per request call.
            wantAccountActivity = false;
            Map<String,String> map = Connection.map();
            map.put("S", "ACCT_ACTIVITY");
            map.put("C", "SUBS");
            map.put("P", params.toString());
            map.put("T", "0+1+2+3");
            return buffer.append(
                    Connection.assembleParameters(map)).append('|').toString();
        }
        return "";
    }

    /**
     * Account activity goes first, then level-one, level-two and actives subscriptions, then view
     * changes. The view commands are skipped on restart and are sent only when the view changed
     * and the subscription manager still holds that level-one type.
     */
    private void assembleRequests(
            SubscriptionManager.SubscriberSets subs, StringBuilder buffer, boolean forRestart) {

        String param = assembleAccountActivity();
        buffer.append(param);
        param = assembleEquityQuote(subs.equityLevel1Add, subs.equityLevel1Remove, subs.getEquityFields(), forRestart);
        buffer.append(param);
        param = assembleOptionQuote(subs.optionLevel1Add, subs.optionLevel1Remove, subs.getOptionFields(), forRestart);
        buffer.append(param);
        param = assembleFuturesQuote(subs.futuresLevel1Add, subs.futuresLevel1Remove, subs.getFutureFields(), forRestart);
        buffer.append(param);
        param = assembleLevel2Nasdaq(subs.nasdaqLevel2Add, subs.nasdaqLevel2Remove, forRestart);
        buffer.append(param);
        param = assembleLevel2Nyse(subs.listedLevel2Add, subs.listedLevel2Remove, forRestart);
        buffer.append(param);
        param = assembleLevel2Option(subs.optionLevel2Add, subs.optionLevel2Remove, forRestart);
        buffer.append(param);
        param = assembleActives(subs.activeAdd, subs.activeRemove, forRestart);
        buffer.append(param);
        if (!forRestart) {
            if (subs.equityLevel1ViewChanged && Base.getSubscriptionManager().hasEquityLevel1()) {
                param = assembleEquityView(subs.getEquityFields());
                buffer.append(param);
            }
            if (subs.optionLevel1ViewChanged && Base.getSubscriptionManager().hasOptionsLevel1()) {
                param = assembleOptionView(subs.getOptionFields());
                buffer.append(param);
            }
            if (subs.futureLevel1ViewChanged && Base.getSubscriptionManager().hasFuturesLevel1()) {
                param = assembleFuturesView(subs.getFutureFields());
                buffer.append(param);
            }
        }
    }

    /**
     * Does nothing when no user is logged in, and leaves running false so a later start() can try
     * again.
     */
    @Override
    public void start() throws ApiError {
    	TDALog.d(TAG, "start StreamingAPI");
        checkRunning();
        if (!Base.getAccountManager().isLoggedIn()) {
        	return;
        }
            
        // Set before the reader starts, because the reader's error path and the retry task stop
        // recovering once running is false.
        running = true;

        //Get streamer token, and set attributes for use to create the URL
        //connection for the stream(s).
        info = XplatCoreLib.getXplatCore().getAccountsApi().getUserPrincipal().getStreamerInfo();

        //Get a message key all of our account(s).
        if (accountActivityKey == null) {
            // Loaded only when no key is cached, so a restart after stop() skips this call.
            accountActivityKey = ApiFactory.getInstance().getEdgeApi().getMessageKey(Base.getAccountManager().getAccounts());
        }

        // Opens the live stream and starts the reader thread; connection failures surface as
        // ApiError.
        reconnect(true);
    }

    /**
     * hostname is the string from makeStreamerUrl, ending in '|', and param is appended to it
     * unchanged to form the full request URL.
     */
    private InputStream connectToServer(
            String hostname, String param, boolean refresh) throws IOException {

        URL url = new URL(hostname + param);
        // only the host is logged; the url carries the streamer credentials
        TDALog.v(TAG, "streamer url (r=" + refresh + "): " + url.getHost());
        if(refresh) {
            // Fresh connections start without stored cookies for the host; control requests pass
            // false and reuse the cookies of the current session.
            CookieManager.clearCookies(url.getHost());
        }

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        CookieManager.applyCookies(connection);
        connection.setUseCaches(false);
        connection.setDefaultUseCaches(false);
        // Caching is turned off and the SSL factory installed before the stream is obtained,
        // because those settings only take effect before the request is sent.
        Connection.installSslSocketFactory(connection);
        
        final InputStream inputStream = InstrumentationCallbacks.getInputStream(connection);
        // Cookies are stored after the stream is obtained, once the response and its headers are
        // available.
        CookieManager.storeCookies(connection);
        return inputStream;
    }

    /**
     * Also used to recover after failures. The reader it starts sets CONNECTED, so
     * getConnectionStatus() stays CONNECTING until that thread runs.
     */
    private void reconnect(boolean fromStart) throws ApiError {
        
    	TDALog.d(TAG, "reconnect streamer: start=" + fromStart);
    	
        try {
            connectionStatus = StreamingApi.CONNECTING;
            connectionChange(Listener.CONNECTING);
            final String streamerServer = makeStreamerUrl(info);

            StringBuilder params = new StringBuilder(1024);
            // Forces account activity into every new connection, since a fresh stream carries no
            // earlier subscriptions.
            requestAccountActivity();
            // The account-activity command ends in '|', so the control parameters below follow it
            // with no extra separator.
            params.append(assembleAccountActivity());
            params.append("control=false");
            params.append("|version=1.0");
            params.append("|source=").append(URLEncoder.encode(
                    Streamer.getSourceId(), "utf-8"));
            streamingInput = connectToServer(
                    streamerServer, params.toString(), true);
            
            // Replacing thread marks any older reader as superseded; its error path then leaves
            // without a report or a retry.
            thread = new Thread(new StreamerReader(streamingInput),
                    "TDA Stream Reader");
            thread.start();
        } catch (IOException e) {
            throw new ApiError("EXCEPTION", e.getMessage(), e);
        }
    }

    /**
     * Sends the pending subscription changes as a separate control request and returns that
     * request's reply messages. When the stream is down it only reconnects and returns an empty
     * list. The pending sets are then left in place for a later commit.
     */
    private List<StreamerMessage> commit(SubscriptionManager.SubscriberSets subs) throws ApiError {
        
        TDALog.d(TAG, "commit streaming changes");
        
        if (!running) { 
            throw new ApiError("FAIL", "Streamer is not running");
        }
        if (connectionStatus == StreamingApi.DISCONNECTED) {
            connectionChange(Listener.RECONNECTING);
            reconnect(false);
            TDALog.w(TAG, "Reconnecting streamer that was running, but not connected");
            return Lists.newArrayList();
        }

        try {
            StringBuilder buffer = new StringBuilder(1024);
            final String streamerServer = makeStreamerUrl(info);
            // Builds the commands and clears each add and remove set that was used.
            assembleRequests(subs, buffer, false);
            // When nothing is pending, no request is sent.
            if (buffer.length() == 0) {
                return Lists.newArrayList();
            }
            buffer.append("control=true");
            buffer.append("|source=").append(URLEncoder.encode(
                    Streamer.getSourceId(), "utf-8"));
            final InputStream in = connectToServer(
                    streamerServer, buffer.toString(), false);
            
            //Snapshot version of stream reader
            StreamerReader reader = new StreamerReader(in, true);
            // Runs on the calling thread in snapshot mode and reads one reply message.
            reader.run();
            
            Optional<StreamerMessage> optStreamerTest = Iterables.tryFind(reader.messages, noStreamConnPredicate);
            // The server replied that it has no streaming connection for this session, so the live
            // stream is rebuilt. The reply is still returned to the caller.
            if (optStreamerTest.isPresent()) {
            	// found no connection message... restart streaming
            	TDALog.i(TAG, "found no connection message... restart streaming");
            	disconnect();
            	connectionChange(Listener.RECONNECTING);
            	reconnect(false);
            }
            return reader.messages;
        }
        catch (IOException e) {
            throw new ApiError("EXCEPTION", e.getMessage(), e);
        }
    }

    @Override
    public StreamerInfo getStreamerInfo() {
        return info;
    }

    /**
     * Sets DISCONNECTED first so the reader loop stops, then interrupts the thread. The stream is
     * closed because a blocking read does not return on interrupt alone.
     */
    private synchronized void disconnect() {
        TDALog.v(TAG, "disconnect()");
        connectionStatus = StreamingApi.DISCONNECTED;
        this.connectionChange(Listener.DISCONNECTED);
        notifyAll();
        if (thread != null) {
            thread.interrupt();
        }
        try {
            if (streamingInput != null) {
                streamingInput.close();
            }
        } catch (IOException e) {
            Util.devNull(e);
        }
    }

    @Override
    public synchronized void stop() {
        TDALog.v(TAG, "stop()");
        running = false;
        disconnect();
    }

    /**
     * Requires a primary account and throws ApiError when there is none. The credentials are built
     * as a query string that is then URL-encoded as a whole.
     */
    private static String makeStreamerUrl(StreamerInfo info)
            throws UnsupportedEncodingException, ApiError {

        if (Base.getAccountManager().getPrimaryAccount() == null) {
            throw new ApiError("FAIL",
                    "Login has no associated account");
        }
        
        StringBuilder params = new StringBuilder();
        params.append("U=").append(info.getUserId());
        params.append("&W=").append(info.getToken());
        params.append("&A=").append("userid=");
        params.append(info.getUserId()).append("&token=");
        params.append(info.getToken()).append("&company=").append(
                info.getCompany()).append("&segment=").append(
                        info.getSegment()).append("&cddomain=").append(
                                info.getCdDomainId()).append("&usergroup=").append(
                                		info.getUserGroup()).append("&accesslevel=").append(
                                				info.getAccessLevel()).append("&authorized=").append(
                                						info.getAuthorized()).append("&acl=").append(
                                								info.getAcl()).append("&timestamp=").append(
                                										info.getTimestamp()).append("&appid=").append(
                                												info.getAppId());
        // Encoding escapes the separators inside the credentials, so '=' becomes %3D and '&'
        // becomes %26. The whole block travels as one path segment.
        final String param = URLEncoder.encode(params.toString(), "utf-8");

        return String.format("https://%s/%s|", info.getBinaryUrl(), "!" + param);
    }

    /**
     * Listeners run while this object's monitor is held, so a listener that blocks also blocks
     * disconnect(), stop() and the reader's notifications.
     */
    private void connectionChange(int changeType) {
        synchronized (this) {
            for (Listener listener: listeners) {
                listener.onConnectionChange(changeType);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.bralador.mobile.api.StreamingApi#addListener(com.bralador.mobile.api.StreamingApi.Listener)
     */
    @Override
    public synchronized void addListener(Listener listener) {
        // Registering the same listener twice has no effect; the check uses equals() through
        // List.contains.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
    
    /* (non-Javadoc)
     * @see com.bralador.mobile.api.StreamingApi#removeListener(com.bralador.mobile.api.StreamingApi.Listener)
     */
    @Override
    public synchronized void removeListener(Listener listener) {
        // A listener that is not registered is ignored.
        listeners.remove(listener);
    }

}
