/*
 * Keeps a socket.io connection for a screen-sharing host session, sends the host's outbound
 * messages and turns server events into updates on the shared RcrsvSession. connect() opens a
 * websocket-only socket and settles a promise on the first connect or connect error. On every
 * connect, resetListeners() removes the event handlers and the keep-alive timer, then
 * setupListeners() adds them again. Each outbound method wraps its payload in a JSONObject with
 * url, method, headers and data and emits it under the single event name "post". disconnect()
 * sends hostDisconnecting once, stops the timer and drops the socket.
 */
package lorbelio.io.screenshare.androidsdk;

import android.graphics.Point;
import android.util.Log;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URL;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every payload and every inbound handler reads session fields such as sessionId and guestId, so
 * the session must hold them before messages are sent or events arrive.
 */
class RcrsvSocket {
    /**
     * Created by connect() and set back to null by disconnect(); the outbound methods that check
     * it for null do nothing while there is no connection.
     */
    private Socket socket;
    private RcrsvSession session;
    /**
     * Non-null only while listeners are installed; it fires sendActivity every five seconds and is
     * replaced on each reconnect.
     */
    private Timer activeTimer = null;

    RcrsvSocket(RcrsvSession session) {
        this.session = session;
    }

    /********************************* Connect/Disconnect Methods *******************************/

    Promise<Boolean, Exception, Void> connect() {
        // The promise resolves with true on the first successful connect, or rejects on the first
        // connect error or construction failure; isPending() guards make later events leave it
        // unchanged.
        Log.d("Rcrsv_Debug", "Connecting Socket");
        Deferred<Boolean, Exception, Void> deferred = new DeferredObject<>();
        Promise<Boolean, Exception, Void> promise = deferred.promise();

        try {
            IO.Options options = new IO.Options();
            // Limits the client to the websocket transport, so no polling fallback is tried when
            // the connection is set up.
            options.transports = new String[]{"websocket"};
            options.query = "__sails_io_sdk_version=0.11.0";
            socket = IO.socket(session.rcrsvConfiguration.getHostUrl(), options);
            Log.d("Rcrsv_Debug", session.rcrsvConfiguration.getHostUrl());
            // Used only until the first connect succeeds. It reports sessionFailed to the session
            // listener and rejects the pending promise with the text of the first event argument.
            final Emitter.Listener connectErrorListener = args -> {
                Log.d("Rcrsv_Debug", "Socket server could not connect");
                String msg = args[0].toString();
                session.listener.sessionFailed("Socket server connection failed.");
                if (deferred.isPending()) {
                    deferred.reject(new Exception(msg));
                }
            };

            // Reports socketServerHasDisconnected. Once the promise has settled, the reject branch
            // no longer applies.
            final Emitter.Listener disconnectListener = args -> {
                Log.d("Rcrsv_Debug", "Socket server disconnected");
                String msg = args[0].toString();
                session.listener.socketServerHasDisconnected("Socket Server disconnected.");
                if (deferred.isPending()) {
                    deferred.reject(new Exception(msg));
                }
            };


            socket.on(Socket.EVENT_CONNECT, args -> {
                Log.d("Rcrsv_Debug", "Socket Connected");
                // Both off calls come before the on call, so a repeated connect event still leaves
                // exactly one disconnectListener on the connect-error event.
                socket.off(Socket.EVENT_CONNECT_ERROR, connectErrorListener);
                socket.off(Socket.EVENT_CONNECT_ERROR, disconnectListener);
                socket.on(Socket.EVENT_CONNECT_ERROR, disconnectListener);

                try {
                    // Runs on every connect event, not only the first one. If installing listeners
                    // throws, the still-pending promise is rejected instead of resolved.
                    resetListeners();

                    if (deferred.isPending()) {
                        deferred.resolve(true);
                    }
                } catch (Exception e) {
                    if (deferred.isPending()) {
                        deferred.reject(e);
                    }
                }
            }).on(Socket.EVENT_RECONNECT, args -> {
                // The host is announced again on reconnect only once a session ID exists, with
                // isReconnect set to true.
                if (session.sessionId != null) {
                    try {
                        sendHostConnected(true);
                    } catch (Exception e) {
                        Log.d("Rcrsv_Debug", "error in .on(SOCKET_RECONNECTED");
                        e.printStackTrace();
                    }
                }
            }).on(Socket.EVENT_CONNECT_ERROR, connectErrorListener);

            // Handlers are registered before connect() is called, so no early connect or
            // connect-error event can fire while nothing is listening for it.
            socket.connect();

        } catch (Exception e) {
            Log.d("Rcrsv_Debug", "Failed to connect to main socket");
            e.printStackTrace();
            // Covers failures while building the socket, for example a host URL the client cannot
            // parse. The promise is rejected synchronously and the caller receives it already
            // settled.
            if (deferred.isPending()) {
                deferred.reject(e);
            }
        }

        return promise;
    }

    /**
     * Safe to call again, or after a connect that never succeeded. hostDisconnecting goes out
     * before off() and disconnect() so it is emitted on a live socket.
     */
    public void disconnect() {
        hostDisconnecting();
        if (activeTimer != null) {
            activeTimer.cancel();
            activeTimer.purge();
            activeTimer = null;
        }
        // Nothing is left to close when connect() never ran or disconnect() already ran. The timer
        // has been stopped above in either case.
        if (socket == null)
            return;
        // off() with no arguments removes every handler, including the connect and reconnect
        // handlers, so no session callbacks fire while the socket shuts down.
        socket.off();
        socket.disconnect();
        socket = null;
    }

    /********************************* Outbound Methods *****************************************/

    void hostDisconnecting() {
        // hostDisconnectSent is set only here and nothing in this class clears it, so each
        // instance emits this message at most once, even if disconnect() is called again.
        if (!hostDisconnectSent) {
            hostDisconnectSent = true;
        } else {
            return;
        }

        try {
            JSONObject msg = new JSONObject();
            msg.put("screenId", session.sessionId);
            msg.put("guestId", session.guestId);
            msg.put("id", session.guestId);
            msg.put("replayEndTimestamp", RcrsvUtil.getTimestamp());
            msg.put("replayEndURL", "https://vendor.example");
            msg.put("sendRenderRequest", true);

            JSONObject request = new JSONObject();
            request.put("url", RealTimeSocketEvents.hostDisconnecting);
            request.put("method", "post");
            request.put("headers", new JSONArray());
            request.put("data", msg);

            socket.emit("post", request);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Rcrsv_Debug", "Failed to set and send hostDisconnecting message");
        }
    }

    void trackTouchEvent(float x, float y) throws Exception {
        // Rounds to the nearest pixel before delegating; for example 10.5f becomes 11 and 10.4f
        // becomes 10.
        trackTouchEvent(Math.round(x), Math.round(y));
    }

    void trackTouchEvent(int x, int y) throws Exception {
        // One timestamp is taken and shared, so the updateCoords and click requests carry the same
        // time.
        long timestamp = RcrsvUtil.getTimestamp();

        JSONObject data = new JSONObject();
        data.put("screenId", session.sessionId);
        data.put("guestId", session.guestId);
        data.put("id", session.guestId);
        data.put("x", x);
        data.put("y", y);
        data.put("timestamp", timestamp);

        JSONObject request = new JSONObject();
        request.put("url", RealTimeSocketEvents.updateCoords);
        request.put("method", "post");
        request.put("headers", new JSONArray());
        request.put("data", data);

        if (socket != null)
            socket.emit("post", request);


        //send the click with the request

        JSONObject requestClick = new JSONObject(request.toString());
        requestClick.put("url", "/realtime/click");
        if (socket != null)
            socket.emit("post", requestClick);

        return;
    }

    /**
     * The first announcement after connecting; the EVENT_RECONNECT handler uses the private
     * overload with true.
     */
    void sendHostConnected() throws Exception {
        sendHostConnected(false);
    }

    void messageHostToGuest() throws Exception {
        Log.d("Rcrsv_Debug", "sending videoRequest.");
        JSONObject request = new JSONObject();
        
        JSONObject data = new JSONObject();
        data.put("screenId", session.sessionId);
        data.put("messageName", "host wants to video chat");

        request.put("url", RealTimeSocketEvents.messageHostToGuest);
        request.put("method", "post");
        request.put("headers", new JSONArray());
        request.put("data", data);

        // When there is no socket the invite is dropped quietly and no exception is thrown.
        if (socket != null) {
            RcrsvUtil.Log("video chat invite sent.");
            socket.emit("post", request);
        }
    }

    void togglePrivacy(boolean enabled) throws Exception {
        RcrsvUtil.Log("Setting privacy");
        JSONObject request = new JSONObject();

        JSONObject data = new JSONObject();
        data.put("screenId", session.sessionId);
        data.put("privacyEnabled", enabled);

        request.put("url", RealTimeSocketEvents.togglePrivacy);
        request.put("method", "post");
        request.put("headers", new JSONArray());
        request.put("data", data);

        if (socket != null)
            socket.emit("post", request);
    }

    /**
     * @param reconnected - Send true if this is a reconnect
     */
    private void sendHostConnected(boolean reconnected) throws Exception {
        Log.d("Rcrsv_Debug", "sending hostConnected");
        JSONObject request = new JSONObject();

        JSONObject data = new JSONObject();
        JSONObject deviceDetails = new JSONObject();
        deviceDetails.put("browserName", "Android SDK");
        deviceDetails.put("browserVers", "1.0");
        deviceDetails.put("os", "Android");
        deviceDetails.put("deviceType", "Android Native");

        data.put("screenId", session.sessionId);
        data.put("guestId", session.guestId);
        data.put("isReconnect", reconnected);
        data.put("location", "TDB");
        data.put("deviceDetails", deviceDetails);

        request.put("url", RealTimeSocketEvents.hostConnected);
        request.put("method", "post");
        request.put("headers", new JSONArray());
        request.put("data", data);

        if (socket != null) {
            Log.d("Rcrsv_Debug", "hostConnected sent");
            socket.emit("post", request);
        }
    }

    void sendURL(URL url) throws Exception {
        Log.d("Rcrsv_Debug", "Sending URL" + url.toString());

        JSONObject request = new JSONObject();

        JSONObject data = new JSONObject();
        data.put("screenId", session.sessionId);
        data.put("url", url.toString());
        data.put("timestamp", RcrsvUtil.getTimestamp());

        request.put("url", RealTimeSocketEvents.createGoThereLink);
        request.put("method", "post");
        request.put("headers", new JSONArray());
        request.put("data", data);

        // The emitted request carries the URL's string form together with the send time.
        socket.emit("post", request);

    }

    Promise<Boolean, Exception, Void> sendAudioStartTimestamp() throws Exception {
        Log.d("Rcrsv_Debug", "Sending AudioStartTimestamp");
        Deferred<Boolean, Exception, Void> deferred = new DeferredObject<>();
        Promise<Boolean, Exception, Void> promise = deferred.promise();

        JSONObject request = new JSONObject();

        JSONObject data = new JSONObject();
        data.put("screenId", session.sessionId);
        data.put("timestamp", RcrsvUtil.getTimestamp());

        request.put("url", RealTimeSocketEvents.setAudioStartTimeStamp);
        request.put("method", "post");
        request.put("headers", new JSONArray());
        request.put("data", data);

        socket.emit("post", request);

        // The promise resolves right after the emit call returns and does not wait for any server
        // reply, so callers receive it already resolved.
        deferred.resolve(true);

        return promise;
    }

    private void sendActivity() throws Exception {
        JSONObject request = new JSONObject();

        JSONObject data = new JSONObject();
        data.put("screenId", this.session.sessionId);
        data.put("guestId", session.guestId);

        request.put("url", RealTimeSocketEvents.guestActive);
        request.put("method", "post");
        request.put("headers", new JSONArray());
        request.put("data", data);

        // The guard is checked after the payload is built. Ticks that arrive while the session is
        // not in the inSession state send nothing.
        if (socket != null && session != null && session.state == RcrsvUtil.APIState.inSession) {
            socket.emit("post", request);
        }
    }

    /********************************* Inbound Listeners ********************************/

    private void setupListeners() throws Exception {
        Socket socket = this.socket;
        Log.d("Rcrsv_Debug", "setupListeners");

        //setup the timer
        activeTimer = new Timer();
        // The first keep-alive goes out five seconds after listeners are installed, then one every
        // five seconds. A fresh wrapper TimerTask is created each time because a
        // java.util.TimerTask cannot be scheduled twice, while activeTimerTask is reused.
        activeTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                activeTimerTask.run();
            }
        }, 5000, 5000);

        socket.on(RealTimeSocketEvents.sendData, sendData);
        socket.on(RealTimeSocketEvents.replay, replay);
        socket.on(RealTimeSocketEvents.expired, expired);
        socket.on(RealTimeSocketEvents.documentProcessingComplete, documentProcessingComplete);
        socket.on(RealTimeSocketEvents.guestConnected, guestConnected);
        socket.on(RealTimeSocketEvents.guestDisco, guestDisco);
        socket.on(RealTimeSocketEvents.messageGuestToHost, messageGuestToHost);
    }

    private void resetListeners() throws Exception {
        Socket socket = this.socket;
        Log.d("Rcrsv_Debug", "setupListeners");

        // The old timer is cancelled first, so a reconnect never leaves two timers sending
        // activity.
        if (activeTimer != null) {
            activeTimer.cancel();
            activeTimer.purge();
            activeTimer = null;
        }
        // off() with only the event name removes every handler for that event, so the on() calls
        // in setupListeners() do not add duplicate handlers across reconnects.
        socket.off(RealTimeSocketEvents.sendData);
        socket.off(RealTimeSocketEvents.replay);
        socket.off(RealTimeSocketEvents.expired);
        socket.off(RealTimeSocketEvents.documentProcessingComplete);
        socket.off(RealTimeSocketEvents.guestConnected);
        socket.off(RealTimeSocketEvents.guestDisco);
        socket.off(RealTimeSocketEvents.messageGuestToHost);

        // Must come after the removals; calling it on its own would stack a second set of handlers
        // and a second timer.
        setupListeners();
    }

    /********************************* Misc ********************************/

    private void endSession() {
        try {
            session.endSession();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void showMsg(String msg, Integer defaultMsgId) {
        // Toasts are skipped entirely when the configuration turns them off.
        if (session.rcrsvConfiguration.isShouldShowToastNotifications() == false) {
            return;
        }

        // An empty configured message falls back to the string resource; any other string,
        // including one made only of spaces, is shown as it is.
        if ("".equals(msg)) {
            RcrsvUtil.showToastToUser(session.currentActivity, defaultMsgId);
            return;
        }

        RcrsvUtil.showToastToUser(session.currentActivity, msg);
    }

    /**
     * Exceptions from sendActivity are logged here, so a failed tick does not escape to the Timer
     * thread and the next tick still runs.
     */
    private final TimerTask activeTimerTask = new TimerTask() {
        @Override
        public void run() {
            try {
                sendActivity();
            } catch (Exception e) {
                Log.d("Rcrsv_Debug", "error on send activity");
                e.printStackTrace();
            }
        }
    };

    void requestReplayStatusUpdate() throws Exception {
        JSONObject msg = new JSONObject();
        msg.put("screenId", session.sessionId);


        JSONObject request = new JSONObject();
        request.put("url", RealTimeSocketEvents.requestReplayStatusUpdate);
        request.put("method", "post");
        request.put("headers", new JSONArray());
        request.put("data", msg);

        // The request holds only the screen ID; the answer arrives later through the inbound
        // replay event.
        socket.emit("post", request);
    }

    void postRequestAsTicket(JSONObject message) throws Exception {
        JSONObject request = new JSONObject();
        request.put("url", RealTimeSocketEvents.integrationCRMPostTicket);
        request.put("method", "post");
        request.put("headers", new JSONArray());
        request.put("data", message);

        // The caller's message is sent unchanged as the data field.
        socket.emit("post", request);
    }

    /********************************* Handle Inbound Socket Requests ****************************/

    private Emitter.Listener sendData = args -> {
        // The first argument is parsed from its string form, so both JSON objects and JSON text
        // are accepted.
        if (args.length > 0) {


            try {
                JSONObject json = new JSONObject(args[0].toString());
                JSONArray data = json.getJSONArray("data");


                String sessionIdIncoming = json.getString("screenId");
                // Data tagged with another screen ID is ignored, although the pointer refresh
                // below still runs.
                if (sessionIdIncoming.equals(session.sessionId)) {

                    for (int i = 0; i < data.length(); i++) {

                        JSONObject obj = data.getJSONObject(i);
                        // Checked for each entry, so the loop adds nothing once the session has
                        // left the in-session state.
                        if (session.inSession()) {
                            session.guestList.addOrUpdateGuest(
                                    obj.getString("id"),
                                    obj.getString("name"),
                                    obj.getString("email"),
                                    new Point(Math.round(obj.getInt("x") * session.getDisplayMetrics().density), Math.round(obj.getInt("y") * session.getDisplayMetrics().density)),
                                    obj.getBoolean("isHost"),
                                    obj.getBoolean("hasJoined"),
                                    obj.getBoolean("isHidden")
                            );
                        }
                    }
                }

            } catch (Exception e) {
                Log.d("Rcrsv_Debug", "Failed to receive and/or parse data in SetupListeners");
                e.printStackTrace();
            }

            // Runs even after a parse failure, so the pointers redraw from whatever guest state
            // was stored before the failure.
            if (session != null && session.inSession() && session.mousePointers != null) {
                session.mousePointers.update();
            }
        } else {
            Log.d("Rcrsv_Debug", "sendData from server received but empty. Skipping message!");
        }
    };

    private Emitter.Listener replay = args -> {
        try {
            JSONObject data = ((JSONObject) args[0]).getJSONObject("data"); //todo: be sure that this returns an object, and "data" is a member of the JSONObj
            int renderProgress = data.getInt("renderProgress");
            boolean renderComplete = data.getBoolean("renderComplete");
            boolean isAvailable = data.getBoolean("renderSucceeded");

            // Both URLs are optional in the payload and become null when absent.
            String videoUrl = data.has("videoURL") ? data.getString("videoURL") : null;
            String shortenedReplayerUrl = data.has("shortenedReplayerURL") ? data.getString("shortenedReplayerURL") : null;

            if (session instanceof ReplaySession) {
                ReplaySession replaySession = (ReplaySession) session;
                replaySession.updateRenderingProgress(renderProgress, renderComplete, isAvailable);

                // Only the first non-null URL is kept; later replay events cannot replace it.
                if (replaySession.videoUrl == null && videoUrl != null) {
                    replaySession.videoUrl = videoUrl;
                }

                if (replaySession.shortenedReplayerUrl == null && shortenedReplayerUrl != null) {
                    replaySession.shortenedReplayerUrl = shortenedReplayerUrl;
                }
            }
        } catch (Exception e) {
            Log.d("Rcrsv_Debug", "Could not retrieve the objects from Socket server in 'on Replay' call");
            e.printStackTrace();
        }
    };

    private Emitter.Listener expired = args -> {
        try {
            Log.d("Rcrsv_Debug", "Receive Expired Event from Socket server");
            System.out.println(args[0]);
            Log.d("Rcrsv_Debug", args[0].toString());

            String reason = ((JSONObject) args[0]).getString("reason");
            Log.d("Rcrsv_Debug", "The reason is " + reason);

            // The session ends in both branches. Only the "finalGuest" reason, with
            // end-when-guests-leave enabled, picks the final-guest message; every other case shows
            // the timeout message.
            if (reason.equals("finalGuest") && session.rcrsvConfiguration.getShouldEndWhenGuestsLeave()) {
                session.endSession();
                showMsg(session.rcrsvConfiguration.getFinalGuestEndMsg(), R.string.session_no_guests_expired);
            } else {
                session.endSession();
                showMsg(session.rcrsvConfiguration.getSessionTimeOutMsg(), R.string.session_time_expired);
            }
        } catch (Exception e) {
            Log.d("Rcrsv_Debug", "Failed to handle expired event from socket server correctly");
            e.printStackTrace();
            // A malformed expired event still ends the session, through the wrapper that catches
            // errors from endSession.
            endSession();
        }
    };

    private Emitter.Listener documentProcessingComplete = args -> {
        try {
            Log.d("Rcrsv_Debug", "Request from server received");
            JSONObject obj = (JSONObject) args[0];
            if (obj.getString("screenId") == null) {
                return;
            }

            // Documents for other screen IDs are ignored.
            if (session.getSessionId().equals(obj.getString("screenId"))) {
                String url = obj.getString("url");
                // Percent-decodes the URL as UTF-8; for example "%2F" becomes "/" and "+" becomes
                // a space.
                String fixedURL = URLDecoder.decode(url, "UTF-8");
                // Only realtime sessions report the document to the listener.
                if (session.getSessionType() == RcrsvSessionType.Realtime) {
                    session.listener.documentShared(fixedURL);
                }

            }
        } catch (Exception e) {
            Log.d("Rcrsv_Debug", "Failed to handle document request from server");
            e.printStackTrace();
        }
    };

    private Emitter.Listener guestConnected = args -> {
        try {
            Log.d("Rcrsv_Debug", "Guest join from server received");
            JSONObject obj = ((JSONObject) args[0]).getJSONObject("data");


            String id = obj.getString("id");
            String name = obj.getString("name");
            String email = obj.getString("email");
            int xLocationOnGuestScreen = obj.getInt("x");
            int yLocationOnGuestScreen = obj.getInt("y");
            boolean isHost = obj.getBoolean("isHost");
            boolean hasJoined = obj.getBoolean("hasJoined");
            boolean isHidden = obj.getBoolean("isHidden");

            if (session.getSessionType() == RcrsvSessionType.Realtime) {
                // The coordinates are stored as received, with no density scaling, unlike the
                // sendData path.
                Point mouseLocation = new Point(xLocationOnGuestScreen, yLocationOnGuestScreen);
                RcrsvGuest guest = session.guestList.addOrUpdateGuest(id, name, email, mouseLocation, isHost, hasJoined, isHidden);
                session.listener.guestJoined(guest);
            }
        } catch (Exception e) {
            Log.d("Rcrsv_Debug", "Failed to handle guest joined from server");
            e.printStackTrace();
        }
    };

    private Emitter.Listener guestDisco = args -> {

        try {
            RcrsvUtil.Log("guest disconnecting");

            JSONObject json = (JSONObject) args[0];
            JSONObject data = json.getJSONObject("data");

            String guestId = data.getString("id");
            // Any parse or removal error is logged and otherwise ignored.
            session.guestList.removeGuest(guestId);

        } catch (Exception e) {
            RcrsvUtil.Log("Error while guest disconnecting.");
        }

    };

    /**
     * Makes hostDisconnecting send its message at most once.
     */
    private boolean hostDisconnectSent = false;


    private Emitter.Listener messageGuestToHost = args -> {
        try {

            Log.d("Rcrsv_Debug", "Message received from guest (generic)");
            JSONObject obj = (JSONObject) args[0];


            // Only the video chat message is handled; other message names fall through to the
            // default case and are ignored.
            switch (obj.getString("messageName")) {
                case "guest wants to video chat":

                    Log.d("Rcrsv_Debug", "Guest wants to video chat received from server");

                    String screenId = obj.getString("screenId");

                    JSONObject guestObj = obj.getJSONObject("fromGuest");
                    String guestId = guestObj.getString("id");
                    // The guest comes from the local guest list by the sender's ID and is passed
                    // to the listener as found.
                    RcrsvGuest guest = session.guestList.Guests.get(guestId);

                    session.listener.guestRequestingVideoChat(guest);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            Log.d("Rcrsv_Debug", "Failed to handle guest wants to video chat from server");
            e.printStackTrace();
        }

    };




    /**
     * Names without a leading slash are inbound event names used with socket.on. Names starting
     * with "/" are url values placed inside outbound "post" requests.
     */
    private static class RealTimeSocketEvents {
        static String sendData = "sendData";
        static String replay = "replay";
        static String expired = "expired";
        static String guestDisco = "guestDisco";
        static String messageGuestToHost = "messageGuestToHost";

        /********************************* Rcrsv API Socket Event Names *******************/
        static String createGoThereLink = "/realtime/createGoThereLink";
        static String integrationCRMPostTicket = "/integrations/crm/ticket";
        static String setAudioStartTimeStamp = "/realtime/setAudioStartTimestamp";
        static String updateCoords = "/realtime/updateCoords";
        static String hostConnected = "/realtime/hostConnected";
        static String hostDisconnecting = "/realtime/hostDisconnecting";
        static String guestActive = "/realtime/guestActive";
        static String guestConnected = "guestConnected";
        static String togglePrivacy = "/realtime/togglePrivacy";
        static String documentProcessingComplete = "documentProcessingComplete";
        static String messageHostToGuest = "/realtime/messageHostToGuest";
        static String requestReplayStatusUpdate = "/realtime/requestReplayStatusUpdate";
    }
}
