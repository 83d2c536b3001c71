package com.bralador.xplat.core;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * A websocket that the platform provides to the core. open connects and reports to the callback;
 * sendMessage and close act on the open connection.
 */
public abstract class Websocket {
    public abstract void open(@Nonnull String url, @CheckForNull WebsocketCallback callback);

    public abstract void sendMessage(@Nonnull String message);

    public abstract void close();

}
