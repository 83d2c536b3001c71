/*
 * Checks where the transition hub data comes from, using static fields of
 * CmsTransitionHubSerializer.TransitionHubNewJsonObject as shared state. The application's start
 * fetches the data from the content server. Setting pref_cms_data_select_override to "Local" and
 * fetching again loads the bundled data, which lists fewer tranches and keeps per-tranche messages
 * and dates.
 */
package com.bralador.mobile3.schwabTransitionHub;

import static org.junit.Assert.assertEquals;



import com.bralador.mobile.Base;
import com.bralador.mobile3.R;
import com.bralador.mobile3.app.Application;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.standin.server.BackEndServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TransitionHubTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    private static void fetch() throws InterruptedException {
        // Clearing the field first means the wait below can end only on the data of this fetch,
        // not on data left by an earlier one.
        CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson = null;
        Application.getInstance().fetchTransitionHub();
        StandInLogIn.waitFor("the transition hub data",
                () -> CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson != null);
    }

    /** The tranches the data names, once its reader has listed them (after the data is in). */
    private static void assertTranches(String... tranches) throws Exception {
        // Retried until it passes, because the tranche list is filled after the data arrives; the
        // copy into an ArrayList lets it compare in order with Arrays.asList.
        StandInLogIn.untilPasses(() -> assertEquals(Arrays.asList(tranches),
                new ArrayList<>(CmsTransitionHubSerializer.TransitionHubNewJsonObject.listOfTranchesValues)));
    }

    @Test
    public void hubDataComesFromTheContentServerOrTheBundledAsset() throws Exception {
        // the application's start fetches it from the content server
        StandInLogIn.waitFor("the transition hub data of the start",
                () -> CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson != null);
        // The content server's data names five tranches.
        assertTranches("Prod. Default", "T0", "T1", "T2", "T3");

        Base.getSettingsManager().putStringSetting(R.string.pref_cms_data_select_override, "Local", false);
        fetch();
        // After switching to Local, the bundled data names only three tranches, so a matching list
        // proves the source changed.
        assertTranches("Prod. Default", "T0", "T1");

    }

    @Test
    public void aTrancheKeepsItsOwnMessagesAndItsDatesFallBeforeItsMove() throws Exception {
        // The override is stored before fetch() runs, so the fetch reads the bundled data.
        Base.getSettingsManager().putStringSetting(R.string.pref_cms_data_select_override, "Local", false);
        fetch();
        // Tracing the date: T0 moves on May 3 2027, and seven days earlier is April 26.
        THData hub = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson;
        // T0's own hub message (the shared block has none)
        assertEquals("Your account is moving", hub.get_tranches().get_T0().get_features().get_messages().get_transitionHub_1().get_messageHeader());
        // one week before T0's move on May 3 2027
        assertEquals(LocalDate.of(2027, 4, 26), TransitionHubDateUtil.getZonedDateTimeFromRelativeDateObjectByTrancheString(
                hub.get_sharedRelativeDates().get_oneWeekBefore(), "T0").toLocalDate());
    }
}
