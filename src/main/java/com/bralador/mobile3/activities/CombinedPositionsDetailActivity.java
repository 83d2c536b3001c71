/*
 * Shows CombinedPositionsDetailFragment for a symbol and a query passed as the "extraSymbol" and
 * "extraQuery" extras, which the fragment receives as its arguments. The screen closes when a
 * logout event arrives or when it resumes with no logged-in account. Every finish plays a slide
 * animation.
 */
package com.bralador.mobile3.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile3.R;
import com.bralador.mobile3.accounts.CombinedPositionsDetailFragment;
import com.bralador.mobile3.actionbar.ActionBar;

public class CombinedPositionsDetailActivity extends BaseActivity {

    public static final String TAG = AccountDetailActivity.class.getSimpleName();

    private ActionBar mActionBar;
    private CombinedPositionsDetailFragment mFragment;


    public static Intent createIntent(Context context, String symbol, String query ) {
        return new Intent(context, CombinedPositionsDetailActivity.class).putExtra("extraSymbol", symbol).putExtra("extraQuery", query);
    }


    /**
     * Event bus handler that runs the base logout handling first and then closes this screen.
     */
    @Subscribe
    @Override
    public void onLogout(LogoutEvent event) {
        // will finish activity after logout
        super.onLogout(event);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!Base.getAccountManager().isLoggedIn()){
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Placed right after finish, so every exit path, including both logout cases, uses the
        // left and right slide animations.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager);

        mActionBar = getAppActionBar();
        mActionBar.addDisplayFlags(1);
        setTitle("");

        // Adds the fragment only on a fresh start. After recreation the fragment manager restores
        // the earlier fragment, so adding another would stack a duplicate.
        if (savedInstanceState == null) {

            mFragment =
                    (CombinedPositionsDetailFragment) getSupportFragmentManager()
                            .findFragmentById(android.R.id.content);

            if (mFragment == null) {
                mFragment = new CombinedPositionsDetailFragment();
                mFragment.setArguments(getIntent().getExtras());

                getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                        mFragment,
                        "CombinedPositions").commit();
            }
        }
    }


}
