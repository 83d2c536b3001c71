/*
 * Checks the combined balances fragment against the shared back end. After the demo log-in it
 * hosts the fragment in a plain activity and waits until the expandable list has at least four
 * groups, with at least two children in the first. It then checks that the first group's heading
 * and total agree with its two account rows. Next it taps the second account's row, ticks the
 * do-not-warn-again box on the LEAVE_PAGE dialog and goes on through its second button. Last it
 * checks the selected account, the started detail screen, the finishing host and the stored
 * warning setting.
 */
package com.bralador.mobile3.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bralador.mobile.Base;
import com.bralador.mobile.model.LoginSession;
import com.bralador.mobile3.activities.AccountDetailActivity;
import com.bralador.mobile3.activities.BaseActivity;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.mobile3.util.Utils;
import com.bralador.standin.server.BackEndServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CombinedBalancesFragmentTest {
    /** A plain screen of the app's kind to hold the older combined balances (nothing in the app routes to them). */
    public static class Host extends BaseActivity {
    }

    /**
     * Runs once before the class's test, because the demo log-in talks to this back end.
     */
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    /**
     * Reads the current text of the TextView with this id inside a row; the cast throws
     * ClassCastException if the id names another kind of view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Parses only the first line of a shown amount as US currency, so "$1,234.50\n..." gives
     * 1234.5; parse throws ParseException when that line is not in US currency form.
     */
    private static double money(String text) throws Exception {
        return NumberFormat.getCurrencyInstance(Locale.US).parse(text.split("\n")[0]).doubleValue();
    }

    @Test
    public void sumsEachBalanceOverTheAccountsAndOpensOneAccountAfterTheWarningThatCanBeTurnedOff() throws Exception {
        StandInLogIn.logIn("demo", "demo123");
        // setup() takes the host through create, start and resume, so its fragment manager can
        // commit at once.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        CombinedBalancesFragment fragment = new CombinedBalancesFragment();
        // commitNow attaches the fragment synchronously, so getListView below already returns its
        // list.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ExpandableListView list = (ExpandableListView) fragment.getListView();
        // one group per field of combined_balance_fields, once both accounts' balances came from the edge
        StandInLogIn.waitFor(() -> list.getExpandableListAdapter() != null
                && list.getExpandableListAdapter().getGroupCount() >= 4
                && list.getExpandableListAdapter().getChildrenCount(0) >= 2);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The wait accepts four or more groups; this pins the count to exactly four.
        assertEquals(4, adapter.getGroupCount());

        // A null convertView makes the adapter inflate a fresh row, which is read here without
        // being attached to the list.
        View group = adapter.getGroupView(0, false, null, list);
        assertEquals("Account Value\n2 accounts", text(group, android.R.id.text1));
        List<LoginSession.Account> accounts = Base.getAccountManager().getAccounts();
        double sum = 0;
        // Only the first two accounts are summed, matching the "2 accounts" heading, and the
        // account manager's order must match the child order.
        for (int i = 0; i < 2; i++) {
            View child = adapter.getChildView(0, i, false, null, list);
            assertEquals(accounts.get(i).getDisplayName(), text(child, android.R.id.text1));
            assertTrue(money(text(child, android.R.id.text2)) > 0);
            sum += money(text(child, android.R.id.text2));
        }
        // The app's formatting of the summed child amounts must equal the first line of the
        // group's second text, e.g. children of $100.25 and $50.50 must total "$150.75".
        assertEquals(Utils.formatCurrency(sum), text(group, android.R.id.text2).split("\n")[0]);

        // the second account's share: a warning first, then that account's balances open
        list.expandGroup(0);
        // Idling after expandGroup lets the children join the flat list, so child (0, 1) has a
        // flat position.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Turns group 0, child 1 into the flat index that performItemClick expects; with group 0
        // expanded and no header rows this is 2 (group row, first child, second child).
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
        list.performItemClick(null, position, adapter.getChildId(0, 1));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        MessageDialogFragment warning = (MessageDialogFragment) host.getSupportFragmentManager().findFragmentByTag("LEAVE_PAGE");
        // "don't warn again" ticked: the choice is kept for the next taps
        ((android.widget.CheckBox) warning.getDialog().findViewById(com.bralador.mobile3.R.id.confirm_checkbox)).setChecked(true);
        // android.R.id.button2 is the AlertDialog's negative button; the test expects it to lead
        // on to the account.
        warning.getDialog().findViewById(android.R.id.button2).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The tap must leave the second account selected in the account manager.
        assertEquals(accounts.get(1).getId(), Base.getAccountManager().getSelectedAccount().getId());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AccountDetailActivity.class.getName(), next.getComponent().getClassName());
        // With a default of true, a missing extra fails this check, so the extra must be present
        // and false.
        assertEquals(false, next.getBooleanExtra("isCombined", true));
        assertTrue(host.isFinishing());
        // Reading with a default of true shows that the ticked box was saved as false.
        assertEquals(false, Base.getSettingsManager().getCombinedBalanceWarning(true));
    }
}
