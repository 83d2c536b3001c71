/*
 * Defines the streaming interface and backs it with a nested proxy that hands each call, together
 * with a stored native handle, to a matching native method. Callers add or remove Level 1, Level 2
 * and Actives subscriptions, choose equity and option fields, and then call commit;
 * startStreaming, setNetworkState and stopStreaming control the connection. The Java code enforces
 * no call order and keeps no subscription state, so everything passed in is held on the native
 * side. destroy and finalize share one atomic flag, so the native object is released at most once.
 */
package com.bralador.xplat.core;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The streaming API.
 */
public abstract class StreamingApi {
    /**
     * Start the streaming flow.
     */
    public abstract void startStreaming(@CheckForNull CallbackStreamerManagement callback);

    /**
     * Start streaming Level 1 data.
     */
    public abstract void addLevel1(@Nonnull HashSet<String> symbols, @CheckForNull CallbackStreamerData callback);

    /**
     * Start streaming Level 2 data for the Quote entity supplied.
     */
    public abstract void addLevel2(@Nonnull Quote quote, @CheckForNull CallbackStreamerData callback);

    /**
     * Start streaming Actives data for the supplied service/duration.
     */
    public abstract void addActives(
            @Nonnull ActivesService service,
            @Nonnull ActivesPeriod period,
            @CheckForNull CallbackStreamerData callback);

    /**
     * Stop streaming Level 1 Quotes data.
     */
    public abstract void removeLevel1(@Nonnull HashSet<String> symbols, @CheckForNull CallbackStreamerData callback);

    /**
     * Stop streaming Level 2 Book data for the supplied Quote.
     */
    public abstract void removeLevel2(@Nonnull Quote quote, @CheckForNull CallbackStreamerData callback);

    /**
     * Stop streaming Actives data for the supplied service/duration.
     */
    public abstract void removeActives(
            @Nonnull ActivesService service,
            @Nonnull ActivesPeriod period,
            @CheckForNull CallbackStreamerData callback);

    /**
     * Use this to set which equity fields we want in the result streamer data values.
     */
    public abstract void setEquityFields(@Nonnull String prefix, @Nonnull HashSet<Integer> fields);

    /**
     * Use this to set which option fields we want in the result streamer data values.
     */
    public abstract void setOptionFields(@Nonnull String prefix, @Nonnull HashSet<Integer> fields);

    /** Send the subscriptions to the server. */
    public abstract void commit();

    /**
     * Tells the streamer whether the network is available for it to connect.
     */
    public abstract void setNetworkState(boolean networkAvailableForAutoConnect);

    /** Stop streaming. */
    public abstract void stopStreaming();

    /**
     * Proxy implementation in which every override passes nativeRef and its arguments unchanged to
     * a private native counterpart. No null checks are made here, so a null callback reaches
     * native code as given.
     */
    private static final class CppProxy extends StreamingApi
    {
        /**
         * Handle to the native object. It is final and checked to be nonzero in the constructor,
         * so every native_* call receives the same nonzero value.
         */
        private final long nativeRef;
        /**
         * Starts false and is set to true once by destroy, whether that call comes from user code
         * or from finalize.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle would leave every later native call with no object to act on, so
            // construction fails instead. For example, a handle of 0 throws RuntimeException
            // before nativeRef is assigned.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // getAndSet returns the old value atomically. If two threads call destroy, only the
            // one that reads false goes on to nativeDestroy, and the other reads true and does
            // nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            // When the collector finalizes the proxy, this releases the native object only if
            // destroy was not called earlier; otherwise the flag makes it a no-op.
            destroy();
            super.finalize();
        }

        @Override
        public void startStreaming(CallbackStreamerManagement callback)
        {
            native_startStreaming(this.nativeRef, callback);
        }
        private native void native_startStreaming(long _nativeRef, CallbackStreamerManagement callback);

        @Override
        public void addLevel1(HashSet<String> symbols, CallbackStreamerData callback)
        {
            // The HashSet itself is passed through. An empty set still results in a native call,
            // and the Java side performs no de-duplication beyond what the set already guarantees.
            native_addLevel1(this.nativeRef, symbols, callback);
        }
        private native void native_addLevel1(long _nativeRef, HashSet<String> symbols, CallbackStreamerData callback);

        @Override
        public void addLevel2(Quote quote, CallbackStreamerData callback)
        {
            native_addLevel2(this.nativeRef, quote, callback);
        }
        private native void native_addLevel2(long _nativeRef, Quote quote, CallbackStreamerData callback);

        @Override
        public void addActives(ActivesService service, ActivesPeriod period, CallbackStreamerData callback)
        {
            native_addActives(this.nativeRef, service, period, callback);
        }
        private native void native_addActives(long _nativeRef, ActivesService service, ActivesPeriod period, CallbackStreamerData callback);

        @Override
        public void removeLevel1(HashSet<String> symbols, CallbackStreamerData callback)
        {
            native_removeLevel1(this.nativeRef, symbols, callback);
        }
        private native void native_removeLevel1(long _nativeRef, HashSet<String> symbols, CallbackStreamerData callback);

        @Override
        public void removeLevel2(Quote quote, CallbackStreamerData callback)
        {
            native_removeLevel2(this.nativeRef, quote, callback);
        }
        private native void native_removeLevel2(long _nativeRef, Quote quote, CallbackStreamerData callback);

        @Override
        public void removeActives(ActivesService service, ActivesPeriod period, CallbackStreamerData callback)
        {
            native_removeActives(this.nativeRef, service, period, callback);
        }
        private native void native_removeActives(long _nativeRef, ActivesService service, ActivesPeriod period, CallbackStreamerData callback);

        @Override
        public void setEquityFields(String prefix, HashSet<Integer> fields)
        {
            // prefix and fields go straight to native code. The chosen fields shape later streamer
            // data values, so set them before the data they should affect arrives.
            native_setEquityFields(this.nativeRef, prefix, fields);
        }
        private native void native_setEquityFields(long _nativeRef, String prefix, HashSet<Integer> fields);

        @Override
        public void setOptionFields(String prefix, HashSet<Integer> fields)
        {
            native_setOptionFields(this.nativeRef, prefix, fields);
        }
        private native void native_setOptionFields(long _nativeRef, String prefix, HashSet<Integer> fields);

        @Override
        public void commit()
        {
            // Only the handle is passed. Everything queued by the add and remove calls must
            // already be held by the native object for commit to send it.
            native_commit(this.nativeRef);
        }
        private native void native_commit(long _nativeRef);

        @Override
        public void setNetworkState(boolean networkAvailableForAutoConnect)
        {
            native_setNetworkState(this.nativeRef, networkAvailableForAutoConnect);
        }
        private native void native_setNetworkState(long _nativeRef, boolean networkAvailableForAutoConnect);

        @Override
        public void stopStreaming()
        {
            // Does not touch the destroyed flag, so stopping the stream does not release the
            // native object; only destroy or finalize does that.
            native_stopStreaming(this.nativeRef);
        }
        private native void native_stopStreaming(long _nativeRef);
    }
}
