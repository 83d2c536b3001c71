package com.bralador.mobile3.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile3.R;
import com.bralador.mobile3.trade.TradeCalculatorFragment;

public class TradeCalculatorActivity extends BaseActivity {

    /**
     * Builds the launch intent. The extra keys here must match the keys read in onCreate, or the
     * calculator gets the default values.
     */
    public static Intent createIntent(Context context, String symbol, int accountQuantity, double accountPrice,
                                      double bsTotalAmount) {
        return new Intent(context, TradeCalculatorActivity.class)
                .putExtra("symbol", symbol)
                .putExtra("quantity", accountQuantity)
                .putExtra("price", accountPrice)
                .putExtra("total", bsTotalAmount);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        // Runs only on a fresh start. After recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            TradeCalculatorFragment calculatorFragment =
                    (TradeCalculatorFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.fragment_container);
            if (calculatorFragment == null) {
                final Intent intent = getIntent();
                // Missing extras fall back to 0 and 0.0, and the symbol may be null, so the
                // fragment must accept those values.
                final String symbol = intent.getStringExtra("symbol");
                final int quantity = intent.getIntExtra("quantity", 0);
                final double share = intent.getDoubleExtra("price", 0.0);
                final double buyStop = intent.getDoubleExtra("total", 0.0);
                calculatorFragment = TradeCalculatorFragment
                        .newInstance(symbol, quantity, share, buyStop);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, calculatorFragment)
                        .commit();
            }
        }

        getAppActionBar().setDisplayFlags(5);
        getAppActionBar().setTitle(R.string.label_trade_calculator);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Closes the screen if the session ended while it was in the background.
        if (!Base.getAccountManager().isLoggedIn()) {
            finish();
        }
    }

    /**
     * Called to have the activity inflate its action menu.
     *
     * @param menu     The menu to populate
     * @param inflater MenuInflater used by the activity to inflate items
     * @return True if the activity inflated items into the menu
     */
    @Override
    public boolean onCreateActionMenu(Menu menu, MenuInflater inflater) {
        super.onCreateActionMenu(menu, inflater);
        return true;
    }

    /**
     * Called to notify an action item has been selected
     *
     * @param item The action menu item that was selected
     * @return True if the activity handled the action
     */
    @Override
    public boolean onActionItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_cancel) {

            finish();

            return true;
        }
        return super.onActionItemSelected(item);
    }

    /**
     * Closes the screen as soon as a logout event is posted on the bus, even while it is in the
     * foreground.
     */
    @Subscribe
    public void onLogOut(LogoutEvent event) {
        finish();
    }
}
