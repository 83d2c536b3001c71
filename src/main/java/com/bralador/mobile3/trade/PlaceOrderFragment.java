/*
 * Last step of the trade ticket: asks for the trade PIN if one is saved, or else the account
 * password, then submits the order. If the trade-password timeout stamp is still ahead of the
 * current time, onCreate submits at once and onCreateView hides the form. A wrong entry lowers a
 * shared tries counter; when it reaches zero, the saved password is cleared, the account is logged
 * out and the activity is finished. The button and the keyboard's done action both go through
 * validatePassword. When no one is logged in, no setup is done and the fields stay null.
 */
package com.bralador.mobile3.trade;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.bralador.mobile.Base;
import com.bralador.mobile.SettingsManager;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile3.R;
import com.bralador.mobile3.adapters.ViewHolderFactory;
import com.bralador.mobile3.analytics.AnalyticFactory;
import com.bralador.mobile3.util.OnTextChanged;
import com.bralador.mobile3.util.ToastHelper;
import com.bralador.mobile3.widget.IcsSpinner;

public class PlaceOrderFragment extends BaseTradeFragment
        implements OnTextChanged.Listener, TextView.OnEditorActionListener {

    private static final String TAG = PlaceOrderFragment.class.getSimpleName();

    /**
     * Views registered with mHolder; getView and getTextView reach only these ids.
     */
    private static int[] mViewIds = {
            R.id.place_order_info,
            R.id.place_order_pin,
            R.id.place_order_password,
            R.id.place_order_password_button,
    };

    private ViewHolderFactory.ViewHolder mHolder;
    private SettingsManager mSettingsManager;
    /**
     * Set in onCreate; it decides which input is shown and which check validatePassword runs.
     */
    private boolean mIsPinSet;

    public void onQuoteLoaded(Quote quote) {
    	
    }

    public void onItemClick(IcsSpinner spinner, View view, int position, long id) {

    }

    @Override
    protected void onUpdateView() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings and PIN state are loaded only for a logged-in account, and onCreateView uses
        // the same check before it touches mSettingsManager.
        if(Base.getAccountManager().isLoggedIn()) {
            mSettingsManager = Base.getSettingsManager();
            mIsPinSet = !TextUtils.isEmpty(mSettingsManager.getTradePIN());
            // A positive difference means the stamp is still in the future, so the earlier entry
            // still holds and the trade is placed with no prompt.
            if (mSettingsManager.getTradePasswordTimeoutStamp() - System.currentTimeMillis() > 0) {
                placeTrade();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ticket_place_order, container, false);
        if(Base.getAccountManager().isLoggedIn()) {
            mHolder = new ViewHolderFactory.ViewHolder(view, mViewIds);
            // Exactly one of the PIN field and the password field is shown.
            mHolder.setViewVisible(R.id.place_order_pin, mIsPinSet);
            mHolder.setViewVisible(R.id.place_order_password, !mIsPinSet);
            mHolder.getView(R.id.place_order_password_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    validatePassword();
                    AnalyticFactory.getAnalytics().sendAction(getActivity(), "android:phone:event92");
                }
            });

            mHolder.setTextViewText(R.id.place_order_info, (mIsPinSet ? R.string.place_order_enter_pin : R.string.place_order_enter_password));
            mHolder.getTextView(R.id.place_order_pin).setOnEditorActionListener(this);
            mHolder.getTextView(R.id.place_order_password).setOnEditorActionListener(this);

            // Same stamp test as in onCreate; while it holds, no entry is needed, so the form is
            // hidden.
            if (mSettingsManager.getTradePasswordTimeoutStamp() > System.currentTimeMillis()) {
                view.setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnalyticFactory.getAnalytics().sendViewState(getActivity(), "android:phone:trade:place");
    }

    @Override
    public void onTextViewChanged(int reasonFlag, TextView view, String newText) {
    	if(newText != null) {
		    if(view.getId() == R.id.place_order_pin) {
		    }
    	}
    }

    protected void onQuoteUpdateView() {
    }

    protected void onQuoteChange() {
    }

    /**
     * Verifies password and if correct places trade, if not decrements the remaining password tries.
     */
	private void validatePassword() {
		// Reads from whichever input is visible, matching the check chosen below.
		TextView v = (TextView)mHolder.getView(
				mIsPinSet ? R.id.place_order_pin : R.id.place_order_password);
		
		String text = v.getText().toString();
		boolean result = false;
		
		if (mIsPinSet) {
			// The PIN is checked by exact string equality with the stored PIN.
			result = text.equals(mSettingsManager.getTradePIN());
		} else {
			result = Base.getAccountManager().validatePassword(text);
		}
		
		if (result) {
			Base.getSettingsManager().resetPasswordTries();
			placeTrade();
		} else {
			// Clears the wrong entry and refocuses the field for another try.
			v.setText("");
			v.requestFocus();

			// Only a count of exactly zero forces logout; any other value just shows an error
			// toast.
			int triesLeft = Base.getSettingsManager().decrementPasswordTries();

			if (triesLeft == 0) {
				// Logout failures are only logged, so the activity is still finished.
				try {
					SettingsManager sm = Base.getSettingsManager();
					sm.setRememberPassword(false);
					sm.setSavedPassword(null);
					Base.getAccountManager().logout();
				} catch (Exception ex) {
					Log.e(TAG, ex.getMessage(), ex);
				}

				// Force hard logout
				getActivity().finish();
				ToastHelper.showToastShort(getActivity(), R.string.settings_password_forceout);
			} else {
				ToastHelper.showToastShort(getActivity(), mIsPinSet ? R.string.settings_pin_bad : R.string.settings_password_incorrect);
			}
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the done action is handled and consumed; other actions return false so default
		// handling goes on.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			validatePassword();
			return true;
		}
		
		return false;
	}

	/**
	 * Places the trade using the trade request.
	 */
	private void placeTrade() {
		// Resets the timeout stamp, submits the current trade request, then closes the ticket.
		mSettingsManager.resetTradePasswordTimeoutStamp();
		Base.getOrderManager().submitXplatOrder(getTradeRequest());
		getActivity().finish();
	}
}
