package com.bralador.mobile3.app;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.events.LoginEvent;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile3.activities.BaseActivity;

public class BaseFragment extends Fragment {
    private static final String STATE_IDENTIFIER = "19917";

    /**
     * Set once this fragment's state has been saved. If the state was never saved, the fragment will not be
     * restored, so {@link #onUnload()} is called when it is destroyed.
     */
    private boolean mStateWasSaved = false;

    // UI

    protected void supportInvalidateOptionsMenu() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.supportInvalidateOptionsMenu();
        }
    }

    // Lifecycle

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(STATE_IDENTIFIER, true);
        // Cleared again in onResume, since a resumed fragment may still be destroyed for good.
        mStateWasSaved = true;
        super.onSaveInstanceState(outState);
    }

    // Helpers

    public final BaseActivity getBaseActivity() {
        final FragmentActivity activity = getActivity();
        if (activity == null)
            throw new IllegalStateException("Fragment not attached to Activity");
        if (!(activity instanceof BaseActivity))
            throw new IllegalStateException("Activity must inherit from BaseActivity");
        return (BaseActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        mStateWasSaved = false;
        // Subscribed only between onResume and onPause; login and logout events while paused do
        // not reach onLoginStateChanged.
        Base.subscribe(this);
    }

    @Override
    public void onPause() {
        Base.unsubscribe(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // onUnload runs only for a fragment whose state was never saved, since only that one will
        // not be restored.
        if (!mStateWasSaved) {
            onUnload();
        }
        super.onDestroy();
    }

    // Events

    @Subscribe
    public void onLogin(LoginEvent event) {
        // Failed logins do not notify subclasses.
        if (event.isError()) {
            return;
        }

        onLoginStateChanged(true);
    }

    @Subscribe
    public void onLogout(LogoutEvent event) {
        onLoginStateChanged(false);
    }

    public void onLoginStateChanged(boolean loggedIn) {

    }

    public void onUnload() {

    }
}
