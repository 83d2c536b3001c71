/*
 * Adapts the async HTTP library's websocket to the Websocket base type. open records the callback,
 * clears the close flag and starts an asynchronous connect that reports back through
 * onCompleted(Exception, WebSocket). On success this object registers itself for the socket's
 * events, stores the socket and fires onOpen. Text frames go to onReceiveText, and failure, end
 * and close all funnel into the single-argument onCompleted.
 */
package com.bralador.xplat.core;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

@SuppressWarnings({"NotNullFieldNotInitialized"})
public class WebsocketImpl extends Websocket implements AsyncHttpClient.WebSocketConnectCallback, DataCallback,
                                                        WebSocket.StringCallback, CompletedCallback {
    private static final String TAG = "Xplat:Websocket";
    // Volatile because the library's callback thread writes it while callers of sendMessage and
    // close read it. It is null until a connect succeeds and again after the first close event.
    private volatile WebSocket webSocket;
    private WebsocketCallback websocketCallback;
    private boolean closeNotified;


    public WebsocketImpl() {
    }


    @Override
    public void open(@Nonnull String url, @CheckForNull WebsocketCallback callback) {
        websocketCallback = callback;
        // Cleared here so that a later open on the same instance can report onClose again.
        closeNotified = false;
        AsyncHttpClient.getDefaultInstance().websocket(url, "json", this);
    }

    @Override
    public void sendMessage(@Nonnull String message) {
        // Read into a local once, so the null check and the call see the same value even if a
        // close event clears the field in between.
        WebSocket socket = webSocket;
        if (socket != null) {
            socket.send(message);
        }
    }

    @Override
    public void close() {
        WebSocket socket = webSocket;
        if (socket != null) {
            socket.close();
        }
    }

    @Override
    public void onCompleted(Exception ex, WebSocket webSocket) {
        if (ex != null) {
            // A failed connect is reported to the callback as onClose with the exception's
            // message, never as onOpen.
            onCompleted(ex);
        } else {
            // set callbacks
            webSocket.setDataCallback(this);
            webSocket.setStringCallback(this);
            webSocket.setEndCallback(this);
            webSocket.setClosedCallback(this);
            // Stored after the callbacks are set and before onOpen, so the callback can already
            // send from inside onOpen.
            this.webSocket = webSocket;
            if (websocketCallback != null) {
                websocketCallback.onOpen();
            }
        }
    }

    @Override
    public void onDataAvailable(DataEmitter dataEmitter, ByteBufferList byteBufferList) {
    }

    @Override
    public void onStringAvailable(String message) {
        if (websocketCallback != null) {
            websocketCallback.onReceiveText(message);
        }
    }

    @Override
    public void onCompleted(Exception ex) {
        // Handles both the end and the closed event, reporting only the first, and connect
        // failures too. A null message
        // means no exception was given. Clearing the field afterwards turns later sends and closes
        // into no-ops.
        if (closeNotified) {
            return;
        }
        closeNotified = true;
        if (websocketCallback != null) {
            websocketCallback.onClose(ex != null ? ex.getMessage() : null);
        }
        webSocket = null;
    }
}
