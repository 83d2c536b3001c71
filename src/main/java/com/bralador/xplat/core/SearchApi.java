/*
 * Abstract symbol search API whose concrete proxy, CppProxy, forwards searchSymbol to a native
 * object named by a long handle, passing the term and an optional SymbolCallback. The proxy frees
 * the native object at most once, on an explicit destroy or during finalization.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**API for TAA core search.*/
@SuppressWarnings({"unused", "ALL", "FieldCanBeLocal"})
public abstract class SearchApi {

    /**Search for symbols and security info based on search term.*/
    public abstract void searchSymbol(
        @Nonnull
        String value,
        @CheckForNull
        SymbolCallback handler
    );

    private static final class CppProxy extends SearchApi
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected at construction, so every native call gets a nonzero
            // reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet flips the flag atomically, so only the first caller sees false and frees
            // the native object. A later destroy or finalize then does nothing.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }
        private native void nativeDestroy(long nativeRef);
        public void searchSymbol(String value, SymbolCallback handler)
        {
            native_searchSymbol(this.nativeRef,value,handler);
        }
        private native void native_searchSymbol(long _nativeRef, String value, SymbolCallback handler);
    }
}
