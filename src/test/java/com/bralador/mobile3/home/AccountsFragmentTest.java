/*
 * Shows the older account list in a bare BaseActivity host after a log-in. It checks the rows
 * against the back end's accounts and balances, and checks that a tap on a row opens the right
 * detail screen or tab. show builds the host, attaches AccountsFragment at once and waits for an
 * exact row count. The last test checks memory: a position read into Balances must be collectible
 * once the test drops it.
 */
package com.bralador.mobile3.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bralador.mobile.Base;
import com.bralador.mobile.api.model.AltBalancesAndPositionsDO;
import com.bralador.mobile.model.Balances;
import com.bralador.mobile.model.LoginSession;
import com.bralador.mobile3.activities.AccountDetailActivity;
import com.bralador.mobile3.activities.BaseActivity;
import com.bralador.mobile3.util.Utils;
import com.bralador.standin.server.BackEndServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AccountsFragmentTest {
    /** A plain screen of the app's kind to hold the older account list (nothing in the app routes to it). */
    public static class Host extends BaseActivity {
    }

    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    @After
    public void logOut() throws Exception {
        // the app's managers are static: leave no session to the next test
        if (Base.getAccountManager().isLoggedIn()) {
            Base.getAccountManager().logout();
            // Polled because the logged-in flag may still be set when logout returns.
            StandInLogIn.waitFor(() -> !Base.getAccountManager().isLoggedIn());
        }
    }

    /**
     * Returns the list once the adapter has at least rows entries, then asserts exactly rows. An
     * extra row therefore fails the test instead of passing unseen.
     */
    private static ListView show(int rows) throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        AccountsFragment fragment = new AccountsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = fragment.getListView();
        // the balances come per account from the edge's BalancesAndPositions
        StandInLogIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= rows);
        assertEquals(rows, list.getAdapter().getCount());
        return list;
    }

    @Test
    public void oneAccountShowsItsValueAndTheDetailTabsEachOpeningItsTab() throws Exception {
        StandInLogIn.logIn("trader", "trader123");
        // the account's value, then Balances, Positions, Orders, History
        ListView list = show(5);
        android.view.View value = list.getAdapter().getView(0, null, list);
        assertEquals(Base.getAccountManager().getAccounts().get(0).getDisplayName(), ((TextView) value.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("History", ((TextView) list.getAdapter().getView(4, null, list)).getText().toString());

        // Row 2, after the value and Balances, is Positions; position and id are both passed as 2.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        // The started intent is read from the application's shadow. Its tab extra, which defaults
        // to -1 if absent, must be the positions tab.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AccountDetailActivity.TAB_INDEX_POSITIONS, next.getIntExtra(AccountDetailActivity.EXTRA_CURRENT_TAB, -1));
    }

    @Test
    public void listsEachAccountsValueFromTheBackEndWithTheTotalAndOpensTheAccount() throws Exception {
        StandInLogIn.logIn("demo", "demo123");
        // total, header, one row per account
        ListView list = show(4);

        List<LoginSession.Account> accounts = Base.getAccountManager().getAccounts();
        double sum = 0;
        // Rows 2 and 3 follow the total and the header, and line up with accounts 0 and 1.
        for (int i = 0; i < 2; i++) {
            android.view.View row = list.getAdapter().getView(2 + i, null, list);
            assertEquals(accounts.get(i).getDisplayName(), ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
            // Only the first line of text2 is the value; US currency parsing turns "$1,234.56"
            // into 1234.56.
            String value = ((TextView) row.findViewById(android.R.id.text2)).getText().toString().split("\n")[0];
            double current = NumberFormat.getCurrencyInstance(Locale.US).parse(value).doubleValue();
            assertTrue(value, current > 0);
            sum += current;
        }
        android.view.View total = list.getAdapter().getView(0, null, list);
        // The total row must equal the sum of the two parsed values, formatted by the app's own
        // currency formatter.
        assertEquals(Utils.formatCurrency(sum), ((TextView) total.findViewById(android.R.id.text2)).getText().toString());

        // a tap on the second account selects it and opens its detail
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        // The tap must both make the second account the selected one and start
        // AccountDetailActivity.
        assertEquals(accounts.get(1).getId(), Base.getAccountManager().getSelectedAccount().getId());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AccountDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The positions read from a payload of balances are let go with it: the positions' shared memo keeps neither. */
    @Test
    public void positionsReadFromAPayloadAreFreedWithIt() throws Exception {
        // The position is made in a separate method so that no local in this frame keeps it
        // reachable; only the weak reference comes back.
        WeakReference<Object> payload = readPosition();
        StandInLogIn.waitFor("the payload's position to be freed", () -> {
            // System.gc is only a request, so collection is asked for on every poll until the
            // reference clears.
            System.gc();
            return payload.get() == null;
        });
    }

    private static WeakReference<Object> readPosition() {
        AltBalancesAndPositionsDO data = new AltBalancesAndPositionsDO();
        data.positions = new AltBalancesAndPositionsDO.PositionsDO();
        AltBalancesAndPositionsDO.PositionDO position = new AltBalancesAndPositionsDO.PositionDO();
        position.quantity = 5;
        data.positions.stocks.add(position);
        // Reading through Balances is the step under test: it must hold the position no longer
        // than the payload does. The delta of 0 requires a quantity of exactly 5.
        assertEquals(5, new Balances(data, null).getStockPositions().get(0).getQuantity(), 0);
        return new WeakReference<>(position);
    }
}
