/*
 * Opens a socket.io websocket to the configured render master URL and returns a jdeferred promise
 * that resolves to true on the first connect, or is rejected on a connection error or a setup
 * exception. Connection failures are also reported to the session's listener, and server "ping"
 * events are answered with "pong". sendImage emits a screen frame as JSON and, when the server
 * acknowledges it, posts a message to the caller's Handler. disconnect removes all listeners and
 * closes the socket.
 */
package lorbelio.io.screenshare.androidsdk;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.json.JSONObject;

class RcrsvRenderMasterSocket {
    private Socket socket = null;
    private RcrsvSession session;


    RcrsvRenderMasterSocket(RcrsvSession session) {
        this.session = session;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    Promise<Boolean, Exception, Void> connect() {
        Log.d("Rcrsv_Debug", "Connecting to render master");
        Deferred<Boolean, Exception, Void> def = new DeferredObject<>();
        Promise<Boolean, Exception, Void> promise = def.promise();

        try {
            IO.Options options = new IO.Options();
            // Websocket transport only, a new manager on every connect, and automatic reconnection
            // left to socket.io.
            options.transports = new String[]{"websocket"};
            options.reconnection = true;
            options.forceNew = true;

            this.socket = IO.socket(this.session.rcrsvConfiguration.getRenderMasterUrl(), options);
            // Before the first connect, a connection error reports sessionFailed and rejects the
            // pending promise with the first event argument as its message.
            final Emitter.Listener onConnectionError = args -> {
                Log.d("Rcrsv_Debug", "Render Master socket is disconnected");
                String message = args[0].toString();

                this.session.listener.sessionFailed("Rcrsv Render Master Socket failed to connect.");

                if (def.isPending()) {
                    def.reject(new Exception(message));
                }
            };

            final Emitter.Listener onDisconnect = args -> {
                Log.d("Rcrsv_Debug", "Render master disconnected.");
                String message = args[0].toString();

                this.session.listener.socketServerHasDisconnected("Render Master Socket disconnected.");

                if (def.isPending()) {
                    def.reject(new Exception(message));
                }
            };

            final Emitter.Listener onConnect = args -> {
                Log.d("Rcrsv_Debug", "Render Master socket connected");

                // After connecting, connect errors go to onDisconnect instead, which reports
                // socketServerHasDisconnected; the promise is settled by then, so the isPending
                // guards stop a second resolve or reject.
                this.socket.off(Socket.EVENT_CONNECT_ERROR, onConnectionError);
                this.socket.off(Socket.EVENT_CONNECT_ERROR, onDisconnect);
                this.socket.on(Socket.EVENT_CONNECT_ERROR, onDisconnect);

                if (def.isPending()) {
                    def.resolve(true);
                }
            };

            final Emitter.Listener onReconnecting = args -> {
                Log.d("Rcrsv_Debug", "Render Master socket reconnecting");
            };

            final Emitter.Listener onPing = args -> {
                // Answers the server's "ping" with "pong" and an empty JSON string.
                this.socket.emit("pong", "{}");
            };

            this.socket
                    .on(Socket.EVENT_CONNECT, onConnect)
                    .on("reconnect", onReconnecting)
                    .on(Socket.EVENT_CONNECT_ERROR, onConnectionError)
                    .on("ping", onPing);

            // connect() returns at once; the promise is settled later from the listeners above.
            this.socket.connect();
        } catch (Exception e) {
            Log.d("Rcrsv_Debug", "Error initializing Socket Master connection");
            e.printStackTrace();

            if(def.isPending()) {
                def.reject(e);
            }
        }

        return promise;
    }

    public void disconnect() {
        Log.d("Rcrsv_Debug", "Disconnecting render master");

        if(this.socket != null) {
            // Listeners are removed first so none fire while the socket closes; with the field set
            // to null, a second call does nothing.
            this.socket.off();
            this.socket.close();
            this.socket.disconnect();
            this.socket = null;
        }
    }

    void sendImage(final StringBuilder encodedImage, final long timeStamp, final int originWidth, final int originHeight, final Handler handler) throws Exception {
        // Locking on this makes concurrent callers emit their frames one at a time.
        synchronized (this) {
            JSONObject toSend = new JSONObject();
            toSend.put("screenId", this.session.sessionId);
            toSend.put("timestamp", timeStamp);
            toSend.put("imageData", encodedImage.toString());
            toSend.put("docWidth", originWidth);
            toSend.put("docHeight", originHeight);
            toSend.put("imageData", encodedImage.toString());

            // Needs connect() to have run; the ack posts an empty message to the handler, which is
            // how the caller learns the server took the frame.
            this.socket.emit("direct_image", toSend, new Ack() {
                @Override
                public void call(Object... args) {
                    Message msg = handler.obtainMessage();
                    handler.sendMessage(msg);
                }
            });
        }
    }
}
