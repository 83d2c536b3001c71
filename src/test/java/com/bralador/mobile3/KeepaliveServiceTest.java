package com.bralador.mobile3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralador.mobile.Base;
import com.bralador.mobile3.alerts.LogIn;
import com.bralador.standin.server.BackEndServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

    @Test
    public void logsOutFortyFiveMinutesAfterTheLastUnbindAndARebindCancelsIt() throws Exception {
        LogIn.as("demo", "demo123");
        ServiceController<KeepaliveService> service = Robolectric.buildService(KeepaliveService.class).create();
        service.bind();
        service.unbind();
        passTime(Duration.ofMinutes(44));
        assertTrue(Base.getAccountManager().isLoggedIn());

        service.rebind();
        passTime(Duration.ofMinutes(2));
        assertTrue("a rebind cancels the countdown", Base.getAccountManager().isLoggedIn());

        service.unbind();
        passTime(Duration.ofMinutes(45));
        LogIn.waitFor("the log-out", () -> !Base.getAccountManager().isLoggedIn());
        assertFalse(Base.getAccountManager().isLoggedIn());
    }
}
