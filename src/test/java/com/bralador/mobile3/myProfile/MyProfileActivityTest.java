/*
 * Logs in, opens MyProfileActivity and reads every text under the window's decor view to find the
 * landing rows. Tapping the account-info row swaps AccountInfoFragment into my_profile_container,
 * and its values appear only after the profile service answers. The second test shows that the
 * margin-apply intent lands directly on MarginApplyFragment.
 */
package com.bralador.mobile3.myProfile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.MyProfileActivity;
import com.bralador.mobile3.alerts.LogIn;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.standin.server.BackEndServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    @Test
    public void accountInformationComesFromTheProfileService() throws Exception {
        // The log-in comes before the activity is built, so the activity is created for a
        // logged-in session.
        LogIn.as("demo", "demo123");
        MyProfileActivity activity = Robolectric.buildActivity(MyProfileActivity.class,
                MyProfileActivity.Companion.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = StandInLogIn.texts(activity.getWindow().getDecorView());
        // Titles are compared as resolved string resources, so the test follows whatever wording
        // the resources hold.
        for (int row : new int[]{R.string.my_profile_account_info_title, R.string.my_profile_beneficiaries_title, R.string.my_profile_margin_title}) {
            assertTrue(rows.toString(), rows.contains(activity.getString(row)));
        }
        activity.findViewById(R.id.acct_info_area).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both conditions are waited for, because the fragment can be in the container before its
        // main area is shown.
        StandInLogIn.waitFor("the account information", () ->
                activity.getSupportFragmentManager().findFragmentById(R.id.my_profile_container) instanceof AccountInfoFragment
                        && activity.findViewById(R.id.main_acct_info_area) != null && activity.findViewById(R.id.main_acct_info_area).isShown());
        // untilPasses reruns the assertions until they hold, because the name, email and masked
        // account number arrive asynchronously.
        StandInLogIn.untilPasses(() -> {
            List<String> texts = StandInLogIn.texts(activity.getWindow().getDecorView());
            assertTrue(texts.toString(), texts.contains("Demo User") && texts.contains("demo@example.com") && texts.contains("•••••0001"));
            assertTrue(texts.toString(), texts.contains(activity.getString(R.string.my_profile_account_name))
                    && texts.contains(activity.getString(R.string.my_profile_primary_email)));
        });
    }

    @Test
    public void marginApplyIntentOpensTheMarginApplication() throws Exception {
        LogIn.as("demo", "demo123");
        MyProfileActivity activity = Robolectric.buildActivity(MyProfileActivity.class,
                MyProfileActivity.Companion.createMarginApplyIntent(RuntimeEnvironment.getApplication())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // No row is tapped here; the intent alone picks the fragment.
        StandInLogIn.waitFor("the margin application", () ->
                activity.getSupportFragmentManager().findFragmentById(R.id.my_profile_container) instanceof MarginApplyFragment);
    }
}
