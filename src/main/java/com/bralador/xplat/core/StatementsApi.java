/*
 * Abstract API for statement documents, backed here by a private JNI proxy holding a long handle
 * to a native implementation. Three methods take an account, a date range or document identifiers,
 * and a nullable callback, and return nothing, so their results reach the caller only through that
 * callback. getFilterChoices instead returns its list directly, computed from a statement map of
 * the shape StatementResponse carries. The proxy passes every argument unchanged to a matching
 * native method along with its handle, and releases the handle at most once through destroy or
 * finalize.
 */
package com.bralador.xplat.core;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 Statements API
*/
public abstract class StatementsApi {
    /**
     Retrieve available statements for an account over a given time frame.
    */
    public abstract void getAvailableStatements(@Nonnull String accountNumber, @Nonnull Date startDate, @Nonnull Date endDate, @CheckForNull CallbackGetStatement callback);

    /**
     Retrieve available tax document statements for an account over a given time frame.
    */
    public abstract void getAvailableTaxDocuments(@Nonnull String accountNumber, @Nonnull Date startDate, @Nonnull Date endDate, @CheckForNull CallbackGetStatement callback);

    /**
     Retrieve the document file for the given account, document id and format.
    */
    public abstract void getDocumentFile(@Nonnull String accountNumber, @Nonnull String documentId, @Nonnull String format, @CheckForNull CallbackGetDocument callback);

    /**
     Build the filter choices for the given statements and document type.
    */
    @Nonnull public abstract ArrayList<String> getFilterChoices(@CheckForNull HashMap<Integer, ArrayList<Statement>> statementMapList, @Nonnull DocumentType documentType);

    private static final class CppProxy extends StatementsApi
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Refusing zero means every native call below gets a non-zero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet returns the earlier flag, so only the first of destroy or finalize calls
            // nativeDestroy; later calls on the proxy still pass the handle, since nothing here
            // checks the flag.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            // Finalization releases the native object if destroy was never called.
            destroy();
            super.finalize();
        }

        @Override
        public void getAvailableStatements(String accountNumber, Date startDate, Date endDate, CallbackGetStatement callback)
        {
            native_getAvailableStatements(this.nativeRef, accountNumber, startDate, endDate, callback);
        }
        private native void native_getAvailableStatements(long _nativeRef, String accountNumber, Date startDate, Date endDate, CallbackGetStatement callback);

        @Override
        public void getAvailableTaxDocuments(String accountNumber, Date startDate, Date endDate, CallbackGetStatement callback)
        {
            native_getAvailableTaxDocuments(this.nativeRef, accountNumber, startDate, endDate, callback);
        }
        private native void native_getAvailableTaxDocuments(long _nativeRef, String accountNumber, Date startDate, Date endDate, CallbackGetStatement callback);

        @Override
        public void getDocumentFile(String accountNumber, String documentId, String format, CallbackGetDocument callback)
        {
            // Passes the same account number, document id and format strings that a Statement
            // holds.
            native_getDocumentFile(this.nativeRef, accountNumber, documentId, format, callback);
        }
        private native void native_getDocumentFile(long _nativeRef, String accountNumber, String documentId, String format, CallbackGetDocument callback);

        @Override
        public ArrayList<String> getFilterChoices(HashMap<Integer, ArrayList<Statement>> statementMapList, DocumentType documentType)
        {
            // The only method here that returns a value: the native side builds the list and the
            // proxy hands it straight back.
            return native_getFilterChoices(this.nativeRef, statementMapList, documentType);
        }
        private native ArrayList<String> native_getFilterChoices(long _nativeRef, HashMap<Integer, ArrayList<Statement>> statementMapList, DocumentType documentType);

        private native void nativeDestroy(long nativeRef);
    }
}
