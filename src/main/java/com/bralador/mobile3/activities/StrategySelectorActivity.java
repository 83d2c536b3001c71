/*
 * Shows a StrategySelectorFragment whose arguments are the intent extras, which carry the
 * StrategyDO under "strategy". On back, the fragment's result data is returned as RESULT_OK, and a
 * view-state analytics event named after the strategy's label is tracked.
 */
package com.bralador.mobile3.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bralador.mobile.model.StrategySelectorList;
import com.bralador.mobile.tdacommon.UiUtils;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile3.R;
import com.bralador.mobile3.trade.StrategySelectorFragment;

public class StrategySelectorActivity extends BaseActivity {
    public static Intent createIntent(Context context, StrategySelectorList.StrategyDO strategyDO){
        Intent intent = new Intent(context,StrategySelectorActivity.class);
        intent.putExtra("strategy",strategyDO);
        return intent;
    }
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        UiUtils.setMainFragment(this, StrategySelectorFragment.class, getIntent().getExtras(), R.id.fragment_container);
        getAppActionBar().addDisplayFlags(1);
    }

    @Override public void onBackPressed() {
        // setResult has to come before super.onBackPressed, because a result set after the
        // activity finishes does not reach the caller.
        setResult(Activity.RESULT_OK,((StrategySelectorFragment)UiUtils.getMainFragment(this,R.id.fragment_container)).getResultData());
        super.onBackPressed();
        StrategySelectorList.StrategyDO strategyDO =getIntent().getParcelableExtra("strategy");

        Tracker.track(new ViewState("android:phone:strategy_selector:" + strategyDO.getLabel(),
                VendorType.ANALYTICS));
    }
}
