/*
 * Hosts the check deposit screen. On first creation it adds a CheckDepositFragment to the content
 * frame and passes it the launching intent's extras as arguments. As that fragment's OnDeposit
 * listener, choice 0 opens CreateCheckDepositActivity and choice 1 slides a pending-deposits
 * fragment over it on the back stack. Finishing resets CreateCheckDepositFragment's static
 * sign-confirm flag and unloads checking data from the cash manager.
 */
package com.bralador.mobile3.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;

import com.bralador.mobile.Base;
import com.bralador.mobile3.R;
import com.bralador.mobile3.actionbar.ActionBar;
import com.bralador.mobile3.checking.CheckDepositFragment;
import com.bralador.mobile3.checking.CheckPendingFragment;
import com.bralador.mobile3.checking.CreateCheckDepositFragment;

public class CheckDepositActivity extends BaseActivity implements CheckDepositFragment.OnDeposit {
	public static final String TAG = CheckDepositActivity.class.getSimpleName();
	public static final String TAG_PENDING_DEPOSITS = "tagPendingDeposits";

	private ActionBar mActionBar;
	private CheckDepositFragment mFragment;
	
	public static Intent createIntent(Context context) {
		return new Intent(context, CheckDepositActivity.class);
	}
	
	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		mActionBar = getAppActionBar();
		mActionBar.addDisplayFlags(1);
		
		setTitle(R.string.checking_deposit_check);
		
		// On recreation the fragment manager restores the fragment it already holds, so only a
		// fresh start looks up or adds one.
		if (state == null) {
			mFragment = (CheckDepositFragment) getSupportFragmentManager()
					.findFragmentById(android.R.id.content);
			
			if (mFragment == null) {
				mFragment = new CheckDepositFragment();
				mFragment.setArguments(getIntent().getExtras());
	
				getSupportFragmentManager()
						.beginTransaction()
						.add(android.R.id.content, mFragment, "CheckDeposit")
						.commit();
			}
		}
		
	}
	
	@Override
	public void finish() {
		// Runs before super.finish() on every exit, so the next deposit flow starts with the flag
		// set to true.
		CreateCheckDepositFragment.displaySignConfirm = true;
		Base.getCashManager().unloadChecking();
		super.finish();
	}

	@Override
	public void onDepositClick(String type, int idx) {
		// The type argument is not read; any index other than 0 or 1 does nothing.
		switch(idx) {
		case 0:
			startActivity(CreateCheckDepositActivity.createIntent(this));
			break;
		case 1:
			setTitle(R.string.checking_pending);
			CheckPendingFragment frag = CheckPendingFragment
					.newInstance(Base.getAccountManager().getSelectedAccount().getId());
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			
			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
			// Putting the transaction on the back stack means Back pops the pending list and shows
			// the deposit fragment again, instead of finishing.
			ft.replace(android.R.id.content, frag, TAG_PENDING_DEPOSITS)
					.addToBackStack(TAG_PENDING_DEPOSITS);
			ft.commit();
			break;
		}
	}
}
