/*
 * Hosts the option picker screen. createIntent packs the symbol, trade request, strategy, expanded
 * tree nodes, selected tab, expiration range positions and query into extras. onCreate hands that
 * whole extras bundle as arguments to a single OptionPickerFragment in the container, so the keys
 * written here must match what the fragment reads. When the symbol extra is absent the activity
 * logs an error and closes, and on back the fragment's onSubmit runs before the default back
 * handling.
 */
package com.bralador.mobile3.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bralador.mobile.model.StrategySelectorList;
import com.bralador.mobile.model.TradeRequest;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile3.R;
import com.bralador.mobile3.trade.OptionPickerFragment;

public class OptionPickerActivity extends BaseActivity {

    private static final String TAG = OptionPickerActivity.class.getSimpleName();

    /**
     * The strategy string argument is stored under the "extraQuery" key, while the "strategy" key
     * holds strategyDO, so the fragment receives both under different names.
     */
    public static Intent createIntent(Context context, String symbol, boolean addStandard,
                                      int mode, TradeRequest request, StrategySelectorList.StrategyDO strategyDO, boolean[] expandedNodes,
                                      int selectedTab, int expirationStartDatePosition, int expirationEndDatePosition, String strategy) {
        return new Intent(context, OptionPickerActivity.class)
                .putExtra("extraSymbol", symbol)
                .putExtra("extraAddStandard", addStandard)
                .putExtra("extraMode", mode)
                .putExtra("tradeRequest", request)
                .putExtra("strategy", strategyDO)
                .putExtra("expandedNodes", expandedNodes)
                .putExtra("selected_interval", selectedTab)
                .putExtra("expirationDateStartPosition", expirationStartDatePosition)
                .putExtra("expirationDateEndPosition", expirationEndDatePosition)
                .putExtra("extraQuery", strategy);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option_picker);
        setTitle(R.string.label_option_picker);
        getAppActionBar().setDisplayFlags(5);
        if (getIntent().hasExtra("extraSymbol")) {
            // A fragment already in the container means the fragment manager restored it after
            // recreation, and adding another would place a second copy over it.
            if (getFragment() == null) {
                OptionPickerFragment fragment = new OptionPickerFragment();
                // The intent's extras are passed through as the fragment's arguments, so every key
                // set in createIntent reaches the fragment.
                fragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().add(
                    R.id.option_picker_fragment_container, fragment).commit();
            }
        } else {
            TDALog.e(TAG, "Invalid Parameters");
            finish();
        }
    }

    @Override public void onBackPressed() {
        OptionPickerFragment fragment = getFragment();
        // onSubmit is called ahead of super.onBackPressed, so whatever it does happens while the
        // activity is still running.
        fragment.onSubmit();
        super.onBackPressed();
    }

    private OptionPickerFragment getFragment() {
        return (OptionPickerFragment)getSupportFragmentManager().findFragmentById(R.id.option_picker_fragment_container);
    }

}
