package com.bralador.mobile3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bralador.mobile.Base;
import com.bralador.mobile3.activities.HomeActivity;
import com.bralador.mobile3.alerts.LogIn;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.standin.server.BackEndServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class KeepaliveServiceTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    /** Runs what is due on every looper (the service's own thread included) after the clock moved on. */
    private static void passTime(Duration duration) {
        ShadowSystemClock.advanceBy(duration);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next bind of the keep-alive that a screen asked for, or null. */
    private static Intent nextKeepaliveBind() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (KeepaliveService.class.getName().equals(next.getComponent().getClassName())) return next;
        }
        return null;
    }

    private static boolean unbound() {
        return shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections()
                .contains(KeepaliveService.NOOP_SERVICE_CONNECTION);
    }

    @Test
    public void logsOutFortyFiveMinutesAfterTheAppIsLeftAndComingBackCancelsIt() throws Exception {
        LogIn.as("demo", "demo123");
        // the home screen resumes and binds the keep-alive; the system creates and binds the service
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Intent bind = nextKeepaliveBind();
        assertNotNull("the resumed screen binds the keep-alive", bind);
        ServiceController<KeepaliveService> service = Robolectric.buildService(KeepaliveService.class, bind).create();
        service.bind();

        // the user leaves the app: the screen pauses and unbinds
        home.pause().stop();
        assertTrue(unbound());
        service.unbind();
        passTime(Duration.ofMinutes(44));
        assertTrue(Base.getAccountManager().isLoggedIn());

        // back within the 45 minutes: the screen binds again and the countdown stops
        home.start().resume();
        assertFalse(unbound());
        service.rebind();
        passTime(Duration.ofMinutes(2));
        assertTrue("coming back cancels the countdown", Base.getAccountManager().isLoggedIn());

        home.pause().stop();
        assertTrue(unbound());
        service.unbind();
        passTime(Duration.ofMinutes(45));
        StandInLogIn.waitFor("the log-out", () -> !Base.getAccountManager().isLoggedIn());
        assertFalse(Base.getAccountManager().isLoggedIn());
    }
}
