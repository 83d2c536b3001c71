/*
 * Shows the check-deposit start screen. It has an info text loaded from a raw HTML resource and
 * two buttons that pass the selected account's id and a mode to the hosting activity through
 * OnDeposit. The checking pane follows login state. It is set when the view is built and on every
 * resume, and it is updated by event-bus handlers for login, logout and deposit completion. Those
 * handlers first check that mHolder is not null, which means a view exists. The deposit button
 * checks for camera hardware first and shows a warning dialog instead of calling the host when
 * there is none.
 */
package com.bralador.mobile3.checking;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.event.CheckingEvent;
import com.bralador.mobile.events.LoginEvent;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.CheckCaptureActivity;
import com.bralador.mobile3.adapters.ViewHolderFactory;
import com.bralador.mobile3.analytics.AnalyticFactory;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.util.Utils;

public class CheckDepositFragment extends Fragment implements View.OnClickListener {
	private static final String TAG_WARNING_DIALOG = "WarningDialog";

    public static final String DEBUG_TAG = CheckDepositFragment.class.getSimpleName();
	
	private ViewHolderFactory.ViewHolder mHolder;
	
	private OnDeposit mListener;
	
	/**
	 * Ids handed to the ViewHolder so it can look these views up; each id used with mHolder in
	 * this class appears in this list.
	 */
	private static int[] mViewIds = new int[] {R.id.login_progress_bar,
			R.id.checking_fragment, android.R.id.text1, R.id.button_deposit, R.id.button_pending};
	
    /**
     * Interface for receiving deposit button clicks
     */
    public interface OnDeposit {
    	/**
    	 * Mode values passed as the second argument of onDepositClick, telling the host whether to
    	 * start a capture or show pending deposits.
    	 */
    	public static final int NEW_DEPOSIT = 0;
    	public static final int PENDING_DEPOSITS = 1;

    	public void onDepositClick(String acctId, int mode);
    }
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnDeposit) {
			// The host activity is the listener, so clicks go straight to it without any other
			// wiring.
			mListener = (OnDeposit) activity;
		} else {
			// Failing here makes a host without OnDeposit crash when the fragment attaches, not
			// later on a button click.
			throw new IllegalArgumentException("Parent must implement OnDeposit");
		}		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_check_deposit, container, false);
		getActivity().setTitle(R.string.checking_deposit_check);
				
		mHolder = new ViewHolderFactory.ViewHolder(layout, mViewIds);
		
		// Show the checking pane only when the user is logged in
		mHolder.setViewVisible(R.id.checking_fragment, Base.getAccountManager().isLoggedIn());

		// Fill in the check info pane with content text
		mHolder.setTextViewText(android.R.id.text1, Html.fromHtml(Utils.getRawAsString(getActivity(), R.raw.checking_info)));
		// Without LinkMovementMethod, links in the HTML info text would show but not respond to
		// taps.
		mHolder.getTextView(android.R.id.text1).setMovementMethod(LinkMovementMethod.getInstance());
		
		mHolder.getView(R.id.button_deposit).setOnClickListener(this);
		mHolder.getView(R.id.button_pending).setOnClickListener(this);

		return layout;
	}    
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Configure components onResume based on logged in state
		mHolder.setViewVisible(R.id.checking_fragment, Base.getAccountManager().isLoggedIn());
	}
	
	@Subscribe
	public void onLogin(LoginEvent event) {
		if(mHolder != null) mHolder.setViewVisible(R.id.checking_fragment, Base.getAccountManager().isLoggedIn());
	}

	@Subscribe
	public void onLogout(LogoutEvent event) {
		if(mHolder != null) {
			mHolder.setViewVisible(R.id.checking_fragment, false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_deposit:
			// Stays false if the hardware check throws, so an exception is treated as having no
			// camera and leads to the warning dialog.
			boolean hasCamera = false;
			try {
				hasCamera = CheckCaptureActivity.checkCameraHardware(getActivity());
			} catch (Exception e) {
				Log.e(DEBUG_TAG, "Cannot open camera.", e);
			}
			if (!hasCamera) showNoCamera();
			else if (mListener != null) 
				mListener.onDepositClick(Base.getAccountManager().getSelectedAccount().getId(), OnDeposit.NEW_DEPOSIT);
			break;
		case R.id.button_pending:
			// Pending deposits need no camera, so this button skips the hardware check.
			if (mListener != null) 
				mListener.onDepositClick(Base.getAccountManager().getSelectedAccount().getId(), OnDeposit.PENDING_DEPOSITS);
			break;
		}
	}
	
	protected void showNoCamera(){
		String title = getString(R.string.checking_back_camera_title);
		String msg = getString(R.string.checking_back_camera);
		
		MessageDialogFragment frag = MessageDialogFragment.newInstance(title, msg);
		// Only an OK button dismisses the dialog, and touches outside are ignored, so the user has
		// to acknowledge the warning.
		frag.setButtonDismiss(2, R.string.dialog_ok, true);
		frag.setCanceledOnTouchOutside(false);
		
		frag.show(getFragmentManager(), TAG_WARNING_DIALOG);
	}
	
	@Subscribe
	public void onDepositComplete(CheckingEvent e) {
		// This can only hide the pane, when a deposit event arrives after logout; it never shows
		// it.
		if (!Base.getAccountManager().isLoggedIn() && mHolder != null) 
			mHolder.setViewVisible(R.id.checking_fragment, false);
	}

	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Report the screen view to analytics
		AnalyticFactory.getAnalytics().sendViewState(getActivity(), "android:phone:check_deposit");		
	}
}
