/*
 * Robolectric tests of the home screen's Accounts tab (pager page 3), logged in as the server's
 * demo user. accountsTabOfDemo() opens the home screen through Screens, logs in, switches to the
 * tab, and waits until the account list holds two items and the balance header starts with "$".
 * One test taps the second account and expects it to be selected and its detail screen started.
 * The other checks the multi-account header texts and that tapping the header starts the detail
 * screen with isCombined set. @After closes the opened screens and logs out.
 */
package com.bralador.mobile3.home.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bralador.mobile.Base;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.AccountDetailActivity;
import com.bralador.mobile3.activities.HomeActivity;
import com.bralador.mobile3.home.Screens;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.standin.server.BackEndServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountListFragmentTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        // Starts the shared server before any test of the class logs in.
        BackEndServer.startShared();
    }

    /** The home screen of the test is closed after it, as its dashboard keeps getting quotes while resumed. */
    @After
    public void logOut() throws Exception {
        Screens.closeAll(false);
        StandInLogIn.logOut();
    }

    /** The home screen's Accounts tab, logged in as demo (two accounts). */
    private static HomeActivity accountsTabOfDemo() throws Exception {
        HomeActivity activity = Screens.open(HomeActivity.class, null);
        // Runs the home screen's posted start-up work before logging in.
        shadowOf(Looper.getMainLooper()).idle();
        StandInLogIn.logIn("demo", "demo123");
        ViewPager2 pager = activity.findViewById(R.id.activity_home_viewpager);
        pager.setCurrentItem(3, false);
        // demo has two accounts: the multi-account list with both and the combined value
        StandInLogIn.waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.layout_account_multi_list);
            TextView header = activity.findViewById(R.id.layout_account_list_header_balance);
            // Both conditions are needed: the list may fill before the combined value is shown in
            // the header.
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 2 && header.getText().toString().startsWith("$");
        });
        return activity;
    }

    @Test
    public void accountsTabListsTheServersAccountsAndOpensTheDetail() throws Exception {
        HomeActivity activity = accountsTabOfDemo();

        // demo has two accounts: the multi-account list with both and the combined value
        RecyclerView list = activity.findViewById(R.id.layout_account_multi_list);
        assertNotNull(list);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView header = activity.findViewById(R.id.layout_account_list_header_balance);
        assertEquals(true, header.getText().toString().startsWith("$"));

        // Zero is an UNSPECIFIED measure spec; the layout that follows makes the RecyclerView
        // create its rows, so getChildAt(1) is the second account's row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second account's id in the server's data for demo.
        assertEquals("490000002", Base.getAccountManager().getSelectedAccount().getId());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AccountDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void twoAccountsShowTheTotalHeaderWhoseTapOpensTheCombinedView() throws Exception {
        HomeActivity activity = accountsTabOfDemo();

        // Lays the screen out and collects the visible texts that the assertions search.
        java.util.List<String> shown = StandInLogIn.texts(activity.getWindow().getDecorView());
        String total = ((TextView) activity.findViewById(R.id.layout_account_list_header_balance)).getText().toString();
        assertTrue("accounts: " + shown, shown.contains(activity.getString(R.string.account_list_header_text_multi)) && shown.contains(total) && shown.contains("2 Accounts"));
        // the single account's links are for one account only
        assertFalse("accounts: " + shown, shown.contains("Documents"));

        activity.findViewById(R.id.layout_account_list_header_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Skips other started screens up to the first AccountDetailActivity intent.
        Intent next = StandInLogIn.started(AccountDetailActivity.class);
        // The extra defaults to false, so a missing isCombined fails the check.
        assertTrue(next.getBooleanExtra("isCombined", false));
    }
}
