/*
 * Exercises two dashboard modules on the home screen. The first is the account picker, whose
 * choice must become the app's selected account and drive the balances module. The second is the
 * customize button, which opens a column picker; hiding a module there must remove it from the
 * dashboard and from the saved column list. openDashboard is the shared entry point. It logs in
 * only when no session exists, so the second test to run reuses the first one's session, and it
 * returns only once the picker lists its three rows.
 */
package com.bralador.mobile3.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.bralador.mobile.Base;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.CustomColumnPickerActivity;
import com.bralador.mobile3.activities.HomeActivity;
import com.bralador.mobile3.home.CustomColumnPickerFragment;
import com.bralador.mobile3.settings.AccountSettings;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.standin.server.BackEndServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The dashboard's account picker and module customization. */
@RunWith(RobolectricTestRunner.class)
public class DashboardModulesTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    /** Opens the home screen on the dashboard tab, logging in the first time only. */
    private static ActivityController<HomeActivity> openDashboard() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The account manager is reached statically and this class never logs out, so a session
        // from an earlier test in the same run is kept.
        if (!Base.getAccountManager().isLoggedIn()) StandInLogIn.logIn("demo", "demo123");
        ViewPager2 pager = controller.get().findViewById(R.id.activity_home_viewpager);
        pager.setCurrentItem(0, false);
        // the account picker lists the combined entry and the two accounts
        StandInLogIn.waitFor(() -> {
            Fragment dashboard = dashboard(controller.get());
            Fragment picker = dashboard == null ? null : dashboard.getChildFragmentManager().findFragmentByTag(DashboardFragment.FRAGMENT_TAG_ACCOUNT_PICKER);
            Spinner spinner = picker == null || picker.getView() == null ? null : picker.getView().findViewById(R.id.dashboard_account_spinner);
            // Three rows means the combined entry plus demo's two accounts have loaded; anything
            // less keeps the poll going.
            return spinner != null && spinner.getAdapter() != null && spinner.getAdapter().getCount() == 3;
        });
        return controller;
    }

    private static Fragment dashboard(HomeActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DashboardFragment) return f;
        }
        return null;
    }

    @Test
    public void pickedAccountIsSelectedAndItsBalanceShown() throws Exception {
        ActivityController<HomeActivity> controller = openDashboard();
        HomeActivity activity = controller.get();
        Fragment dashboard = dashboard(activity);
        assertNotNull(dashboard);
        Fragment picker = dashboard.getChildFragmentManager().findFragmentByTag(DashboardFragment.FRAGMENT_TAG_ACCOUNT_PICKER);
        Fragment balances = dashboard.getChildFragmentManager().findFragmentByTag(DashboardFragment.FRAGMENT_TAG_BALANCES);
        Spinner spinner = picker.requireView().findViewById(R.id.dashboard_account_spinner);
        // two accounts: row 0 is the combined entry, rows 1 and 2 the accounts
        assertEquals(3, spinner.getAdapter().getCount());
        // The same TextView is read after each pick, so its text must change with the selected
        // account.
        TextView total = balances.requireView().findViewById(R.id.account_value);

        spinner.setSelection(1);
        StandInLogIn.texts(activity.getWindow().getDecorView());
        // Advances the main looper's clock by 300 ms, so work the selection posted with a delay of
        // up to that much has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Row 1 maps to account 490000001. The poll ends once that account is selected and its
        // total is on screen.
        StandInLogIn.waitFor(() -> "490000001".equals(Base.getAccountManager().getSelectedAccount().getId())
                && total.getText().length() > 0);
        // Kept to prove that the next account shows a different total.
        String first = total.getText().toString();

        spinner.setSelection(2);
        StandInLogIn.texts(activity.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        StandInLogIn.untilPasses(() -> {
            assertEquals("490000002", Base.getAccountManager().getSelectedAccount().getId());
            // Picking a single account row must also turn the combined-accounts mode off.
            assertFalse(Base.getAccountManager().isCombinedAccounts());
            String second = total.getText().toString();
            assertFalse("balance shown: " + second, second.isEmpty());
            assertNotEquals("each account shows its own total", first, second);
        });
        controller.pause().stop().destroy();
    }

    @Test
    public void hiddenModuleIsSavedAndLeavesTheDashboard() throws Exception {
        ActivityController<HomeActivity> controller = openDashboard();
        HomeActivity activity = controller.get();
        Fragment dashboard = dashboard(activity);
        assertNotNull(dashboard.getChildFragmentManager().findFragmentByTag(DashboardFragment.FRAGMENT_TAG_MARKET_NEWS));
        Fragment customize = dashboard.getChildFragmentManager().findFragmentByTag(DashboardFragment.FRAGMENT_TAG_CUSTOMIZE_MODULES);
        customize.requireView().findViewById(R.id.customize_modules_button).performClick();
        // The customize button starts CustomColumnPickerActivity. Its intent is reused to build
        // that screen, so the screen gets the same extras.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomColumnPickerActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<CustomColumnPickerActivity> pickerController =
                Robolectric.buildActivity(CustomColumnPickerActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        CustomColumnPickerFragment picker = (CustomColumnPickerFragment) pickerController.get()
                .getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ListView list = picker.getListView();
        String label = activity.getString(R.string.label_market_news);
        View row = null;
        // Builds each row through the adapter and stops at the first whose column label equals the
        // market news label. If none matches, row stays null and the assert fails.
        for (int i = 0; i < list.getAdapter().getCount() && row == null; i++) {
            View v = list.getAdapter().getView(i, null, list);
            TextView column = v.findViewById(R.id.column);
            if (column != null && label.contentEquals(column.getText())) row = v;
        }
        assertNotNull("market news row listed", row);
        // Tapping the row's container is what changes the module's state; the assertions below
        // expect market news to be gone.
        row.findViewById(R.id.column_container).performClick();
        pickerController.get().onBackPressed();
        pickerController.pause().stop().destroy();

        // Pauses and resumes home, as on a return from the picker. By then the dashboard must have
        // dropped market news and kept balances.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dashboard.getChildFragmentManager().findFragmentByTag(DashboardFragment.FRAGMENT_TAG_MARKET_NEWS));
        assertNotNull(dashboard.getChildFragmentManager().findFragmentByTag(DashboardFragment.FRAGMENT_TAG_BALANCES));
        String saved = AccountSettings.getColumns("dashboard", "");
        // The saved value is checked by substring, so the keys market_news and balances must
        // appear in it as written.
        assertFalse("saved: " + saved, saved.contains("market_news"));
        assertTrue("saved: " + saved, saved.contains("balances"));
        controller.pause().stop().destroy();
    }
}
