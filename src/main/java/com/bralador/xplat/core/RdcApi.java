package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/** DESCRIPTION: API for rdc web pages.
 */
public abstract class RdcApi {

    /**
     * Returns rdc information about a specific account.
     */
    public abstract void getRdcInfo(
            /**REQUIRED: Encrypted account id*/
            @Nonnull String encAcctId,
            /**REQUIRED: Unique user id*/
            @Nonnull String tampaId,
            /**REQUIRED: Callback*/
            @CheckForNull CallbackGetRdcInfo callback);

    /**
     * Accepts the terms required before deposit.
     */
    public abstract void acceptTerms(
            /**REQUIRED: Encrypted account id*/
            @Nonnull String encAcctId,
            /**REQUIRED: Callback*/
            @CheckForNull CallbackAcceptTerms callback);

    /**
     * Returns check information.
     */
    public abstract void getCheckHistory(
            /**REQUIRED: Encrypted account id*/
            @Nonnull String encAcctId,
            /**REQUIRED: The starting date to be used in querying the deposit history.*/
            @Nonnull String beginDate,
            /**REQUIRED: Callback*/
            @CheckForNull CallbackGetCheckHistory callback);

    /**
     * Submits a new deposit.
     */
    public abstract void submitDeposit(
            /**REQUIRED: Encrypted account id*/
            @Nonnull String encAcctId,
            /**REQUIRED: The amount of the check to be deposited.*/
            @Nonnull String amount,
            /**REQUIRED: The check number to be deposited.*/
            @Nonnull String checkNumber,
            /**REQUIRED: Encrypted rdd id.*/
            @Nonnull String encRddId,
            /**REQUIRED: Callback*/
            @CheckForNull CallbackSubmitDeposit callback);

    /**
     * Returns deposit status.
     */
    public abstract void getDepositStatus(
            /**REQUIRED: Encrypted account id*/
            @Nonnull String encAcctId,
            /**REQUIRED: Encrypted rdd id.*/
            @Nonnull String encRddId,
            /**REQUIRED: Callback*/
            @CheckForNull CallbackGetCheckStatus callback);


//--------------------------------------------------------------------------------------------------
// C++ PROXY
//--------------------------------------------------------------------------------------------------

    private static final class CppProxy extends RdcApi
    {
        /**
         * Handle to the native object. Every call passes it so the C++ side can find its instance.
         */
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * A zero handle is rejected here, so no proxy ever exists without a native object behind
         * it.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long _nativeRef);
        /**
         * Releases the native object. Repeated calls have no further effect.
         */
        public void destroy()
        {
            // getAndSet makes the release happen at most once: after an explicit destroy, again
            // from finalize, or when two threads call at the same time.
            boolean wasDestroyed = destroyed.getAndSet(true);
            if (!wasDestroyed) nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws Throwable
        {
            // Fallback release when the proxy is collected without destroy. The flag keeps an
            // earlier explicit destroy from releasing twice.
            destroy();
            super.finalize();
        }

        @Override
        public void getRdcInfo(String encAcctId, String tampaId, CallbackGetRdcInfo callback)
        {
            // Arguments pass to native code as given. The result is delivered through callback,
            // not returned.
            native_getRdcInfo(this.nativeRef, encAcctId, tampaId, callback);
        }
        private native void native_getRdcInfo(long _nativeRef, String encAcctId, String tampaId, CallbackGetRdcInfo callback);

        @Override
        public void acceptTerms(String encAcctId, CallbackAcceptTerms callback)
        {
            native_acceptTerms(this.nativeRef, encAcctId, callback);
        }
        private native void native_acceptTerms(long _nativeRef, String encAcctId, CallbackAcceptTerms callback);

        @Override
        public void getCheckHistory(String encAcctId, String beginDate, CallbackGetCheckHistory callback)
        {
            native_getCheckHistory(this.nativeRef, encAcctId, beginDate, callback);
        }
        private native void native_getCheckHistory(long _nativeRef, String encAcctId, String beginDate, CallbackGetCheckHistory callback);

        @Override
        public void submitDeposit(String encAcctId, String amount, String checkNumber, String encRddId, CallbackSubmitDeposit callback)
        {
            // Amount and check number travel as strings, and no parsing or range check happens on
            // the Java side.
            native_submitDeposit(this.nativeRef, encAcctId, amount, checkNumber, encRddId, callback);
        }
        private native void native_submitDeposit(long _nativeRef, String encAcctId, String amount, String checkNumber, String encRddId, CallbackSubmitDeposit callback);

        @Override
        public void getDepositStatus(String encAcctId, String encRddId, CallbackGetCheckStatus callback)
        {
            native_getDepositStatus(this.nativeRef, encAcctId, encRddId, callback);
        }
        private native void native_getDepositStatus(long _nativeRef, String encAcctId, String encRddId, CallbackGetCheckStatus callback);
    }
}
