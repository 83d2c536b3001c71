/*
 * Runs the flow that creates a check deposit. It hosts a CreateCheckDepositFragment under
 * TAG_NEW_CHECK and shows a cancel action until handleDepositComplete swaps in the done fragment.
 * Back and cancel both go through the fragment's confirmLeave while it is present. Finishing
 * deletes every internal-storage file whose name starts with "check_".
 */
package com.bralador.mobile3.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.bralador.mobile3.R;
import com.bralador.mobile3.checking.CreateCheckDepositDoneFragment;
import com.bralador.mobile3.checking.CreateCheckDepositFragment;

import java.io.File;

public class CreateCheckDepositActivity extends BaseActivity {
	public static final String TAG = CreateCheckDepositActivity.class.getSimpleName();
	private static final String TAG_NEW_CHECK = "CreateCheckDeposit";
	private static final String TAG_CHECK_DONE = "CheckDepositDone";
	
	private CreateCheckDepositFragment mFragment;
	/**
	 * Once true, onCreateActionMenu stops adding the cancel action.
	 */
	private boolean done = false;
	
	public static Intent createIntent(Context context) {
		return new Intent(context, CreateCheckDepositActivity.class);
	}
	
	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		
		if (state == null) {
			mFragment = (CreateCheckDepositFragment) getSupportFragmentManager()
					.findFragmentById(android.R.id.content);
			
	
			if (mFragment == null) {
				mFragment = new CreateCheckDepositFragment();
				mFragment.setArguments(getIntent().getExtras());
			}
			
			getSupportFragmentManager()
					.beginTransaction()
					.add(android.R.id.content, mFragment, TAG_NEW_CHECK)
					.commit();
		}
		
	}

	@Override
	public boolean onCreateActionMenu(Menu menu, MenuInflater inflater) {
		boolean res = super.onCreateActionMenu(menu, inflater);
		
		if(!done) {
			inflater.inflate(R.menu.action_cancel, menu);
			res = true;
		}
		
		return res;
	}
	
	@Override
	public boolean onActionItemSelected(MenuItem item) {
		boolean res;
		if(item.getItemId() == R.id.action_cancel) {
			// Cancel uses the same path as Back, so the leave confirmation below applies to both.
			onBackPressed();
			res = true;
		} else {
			res = super.onActionItemSelected(item);
		}
		return res;
	}

	public void handleDepositComplete(String amount, String account, String frontImage, String backImage, String note) {
		done = true;
		// Rebuilds the action menu now that done is true, which drops the cancel action.
		invalidateOptionsMenu();
		Fragment frag = CreateCheckDepositDoneFragment.newInstance(amount, account, frontImage, backImage, note);
		// replace removes the TAG_NEW_CHECK fragment and is not put on the back stack, so
		// afterwards onBackPressed finds no fragment and leaves without asking.
		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, frag, TAG_CHECK_DONE)
				.setCustomAnimations(0, 0, 0, 0)
				.commit();
	}

	@Override
	public void finish() {
		deleteAllImages();
		
		super.finish();
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false keeps the search UI from opening on this screen.
		return false;
	}
	
	@Override
	public void onBackPressed() {
		boolean okayToLeave = true;
		Fragment frag = getSupportFragmentManager().findFragmentByTag(TAG_NEW_CHECK);
		if (frag != null) {
			// A true result from confirmLeave keeps the activity where it is. Once the done
			// fragment has replaced the form, the lookup is null and Back proceeds.
			okayToLeave = !((CreateCheckDepositFragment) frag).confirmLeave();
		}
		
		if (okayToLeave) {
			super.onBackPressed();
		}
	}
	
	public void deleteAllImages() {
		File dir = getFilesDir();
		File[] files = dir.listFiles();
		for  (int i = 0; i < files.length; i++) {
			// Matches by prefix only: "check_front.jpg" is deleted, while "front_check.jpg" is
			// kept.
			if (files[i].getName().startsWith("check_")) {
				files[i].delete();
			}
		}
	}
}
