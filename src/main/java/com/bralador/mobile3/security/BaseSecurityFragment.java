/*
 * Base for screens about one security: it creates a QuoteSubscriber in onCreate, subscribes this
 * fragment to the symbol given under "extraSymbol" in its arguments once the activity exists, and
 * unsubscribes in onDestroy. A quote-not-found callback hides the content.
 */
package com.bralador.mobile3.security;

import android.os.Bundle;

import com.bralador.mobile.util.TDALog;
import com.bralador.mobile3.app.BaseListContentFragment;
import com.bralador.mobile3.app.QuoteSubscriber;

public abstract class BaseSecurityFragment extends BaseListContentFragment implements
        QuoteSubscriber.QuoteListener {

    private static final String TAG = BaseSecurityFragment.class.getSimpleName();
    protected QuoteSubscriber mQuoteSubscriber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQuoteSubscriber = new QuoteSubscriber();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments must be set; without the symbol the error is logged and the host activity
        // finishes.
        if (getArguments().containsKey("extraSymbol")) {
            mQuoteSubscriber.subscribeToSymbol(
                    getArguments().getString("extraSymbol"), this);
        } else {
            TDALog.e(TAG, "invalid parameter");
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        mQuoteSubscriber.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onQuoteNotFound(String symbol) {
        setContentShown(false);
    }
}
