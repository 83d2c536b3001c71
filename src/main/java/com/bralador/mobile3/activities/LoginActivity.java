/*
 * Hosts a LoginFragment in the content frame and passes it the intent extras as arguments,
 * including the "argAutoLogin" boolean set by createIntent. Back only proceeds when the fragment's
 * canGoBack agrees.
 */
package com.bralador.mobile3.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bralador.mobile3.home.LoginFragment;

public class LoginActivity extends BaseActivity {
	private LoginFragment mLoginFragment;

	public static Intent createIntent(Context context, boolean autoLogin) {
		return new Intent(context, LoginActivity.class)
				.putExtra("argAutoLogin", autoLogin);
	}

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);

		getAppActionBar().addDisplayFlags(1);

		// Looking the fragment up by container id first reuses a fragment that survived recreation
		// instead of adding a second one.
		mLoginFragment = (LoginFragment) getSupportFragmentManager()
				.findFragmentById(android.R.id.content);
		if (mLoginFragment == null) {
			mLoginFragment = new LoginFragment();
			mLoginFragment.setArguments(getIntent().getExtras());

			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, mLoginFragment).commit();
		}
	}

	@Override
	public void onBackPressed() {
		if (mLoginFragment.canGoBack())
			super.onBackPressed();
	}
}
