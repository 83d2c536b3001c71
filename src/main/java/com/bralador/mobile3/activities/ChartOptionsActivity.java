/*
 * Hosts one chart-option fragment, chosen by the integer "OPTION" extra that createIntent sets to
 * FREQUENCY, STYLE, INDICATORS or COMPARISON. init sets the matching title and places the fragment
 * in the window's root content container. The frequency fragment also learns through IS_MUTUAL_ARG
 * whether the security is a mutual fund. For comparisons the activity registers itself as the
 * listener and stores each chosen symbol straight into ChartSettings.
 */
package com.bralador.mobile3.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bralador.mobile.tdachart.settings.ChartSettings;
import com.bralador.mobile3.R;
import com.bralador.mobile3.actionbar.ActionBar;
import com.bralador.mobile3.security.ChartComparisonsFragment;
import com.bralador.mobile3.security.ChartFrequencyFragment;
import com.bralador.mobile3.security.ChartIndicatorFragment;
import com.bralador.mobile3.security.ChartStyleFragment;

public class ChartOptionsActivity extends BaseActivity implements ChartComparisonsFragment.OnSymbolSelectedListener {


    public static final int FREQUENCY = 1;
    public static final int STYLE = 2;
    public static final int INDICATORS = 3;
    public static final int COMPARISON = 4;

    public static final String IS_MUTUAL_ARG = "isMutual";

    /**
     * Read from the extras in onCreate before init runs, because init copies it into the frequency
     * fragment's arguments. It stays false when the intent has no extras.
     */
    private boolean mIsMutualFund;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getExtras() != null) {
            mIsMutualFund = getIntent().getExtras().getBoolean(IS_MUTUAL_ARG, false);
        }
        init();
    }

    public static Intent createIntent(Context context, int mode) {
        return new Intent(context, ChartOptionsActivity.class).putExtra("OPTION", mode);
    }



    private void init() {
        setContentView(R.layout.activity_viewpager);

        // set display flags of action bar
        ActionBar actionBar = getAppActionBar();
        actionBar.addDisplayFlags(1);

        // create placeholder fragment
        Fragment fragment = null;

        // create transaction to connect fragment to ui
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // get extras
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // set appropriate fragment
        switch (bundle.getInt("OPTION")) {
            case FREQUENCY:
                setTitle("Frequency");
                fragment = new ChartFrequencyFragment();
                Bundle args = new Bundle();
                args.putBoolean(IS_MUTUAL_ARG, mIsMutualFund);
                fragment.setArguments(args);
                break;

            case STYLE:
                setTitle("Style");
                fragment = new ChartStyleFragment();
                break;

            case INDICATORS:
                setTitle("Indicators");
                fragment = new ChartIndicatorFragment();
                break;

            case COMPARISON:
                setTitle("Comparisons");
                fragment = new ChartComparisonsFragment();
                ((ChartComparisonsFragment) fragment).setOnSymbolSelectedListener(this);
                break;
        }

        // connect fragment to ui
        if (fragment != null) {
            // Targets the window's root content container rather than a view from the layout set
            // above.
            transaction.replace(android.R.id.content, fragment);
            transaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onSymbolSelected(String symbol) {
        // Loads, updates and saves in one step, so the comparison symbol is stored the moment it
        // is picked.
        ChartSettings cs = ChartSettings.loadSettings(this);
        cs.setComparison(symbol);
        ChartSettings.saveSettings(cs, this);
    }
}
