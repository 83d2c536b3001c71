package com.bralador.mobile.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bralador.mobile.Base;
import com.bralador.mobile.api.model.QuoteListDO;
import com.bralador.mobile3.activities.HomeActivity;
import com.bralador.standin.server.BackEndServer;
import com.bralador.xplat.core.XplatCoreLib;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ApiFactoryTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    /**
     * Launches the home screen from the package's launch intent with the env extra added, runs it
     * through setup and lets the main looper finish what the start posted.
     */
    private static void launchHome(String env) {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launch.putExtra("env", env);
        Robolectric.buildActivity(HomeActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void envExtraPointsTheCoreAndEveryApiAtThatEnvironment() throws Exception {
        launchHome("apis-ste01");

        assertEquals("apis-ste01", Base.getSettingsManager().getSavedEnvironment());
        // The core receives the name after the "apis-" prefix, so "apis-ste01" becomes "ste01".
        assertEquals("ste01", ((com.bralador.xplat.standin.StandInCore) XplatCoreLib.getXplatCore()).getConfigValue("environment", null));
        // The consumer API's base URL is the edge service URL from the core followed by
        // "/apps/100/".
        assertEquals(XplatCoreLib.getXplatCore().getServiceUrl("edge") + "/apps/100/", Api.CONSUMER().getUrl().toString());

        QuoteListDO quotes = ApiFactory.getInstance().getEdgeApi().getQuotes(Arrays.asList("AAPL"), false);
        assertEquals(1, quotes.quoteList.size());
        assertEquals("AAPL", quotes.quoteList.get(0).symbol);
    }

    @Test
    public void anEnvironmentNotInTheListIsIgnored() {
        com.bralador.xplat.standin.StandInCore core = (com.bralador.xplat.standin.StandInCore) XplatCoreLib.getXplatCore();
        String savedBefore = Base.getSettingsManager().getSavedEnvironment();
        String configBefore = core.getConfigValue("environment", null);

        // Not a listed environment, so both the saved value and the core setting read the same as
        // before the launch.
        launchHome("apis-elsewhere");

        assertEquals(savedBefore, Base.getSettingsManager().getSavedEnvironment());
        assertEquals(configBefore, core.getConfigValue("environment", null));
    }

    @Test
    public void aFailAnswerBecomesTheMatchingApiError() throws Exception {
        // logged out: the edge service answers FAIL "Invalid Session"
        try {
            ApiFactory.getInstance().getEdgeApi().getWatchLists(null, null);
            fail("expected ApiError.InvalidSession");
        } catch (ApiError.InvalidSession e) {
            // Both the result code and the error text of the answer are kept on the exception.
            assertEquals("FAIL", e.result);
            assertEquals("Invalid Session", e.error);
        }
        assertFalse(Base.getAccountManager().isLoggedIn());
    }
}
