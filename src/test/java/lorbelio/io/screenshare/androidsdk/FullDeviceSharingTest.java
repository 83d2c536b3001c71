package lorbelio.io.screenshare.androidsdk;

import static com.bralador.mobile3.home.StandInLogIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.ContactUsActivity;
import com.bralador.mobile3.cobrowse.LorbeLioSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;


import java.net.HttpURLConnection;
import java.net.URL;

import lorbelio.io.screenshare.standin.ScreenShareServer;

/**
 * Screen sharing outside the app: the screen-capture permission activity, the media projection
 * service in the foreground, and the foreground watcher that holds capture while the app is off
 * the screen. Robolectric's MediaProjectionManager is a device that gives no frames.
 */
@RunWith(RobolectricTestRunner.class)
public class FullDeviceSharingTest extends ScreenShareFixture {
    private ActivityController<ContactUsActivity> contactController;
    private ActivityController<?>[] chain;

    /**
     * Contact us -> share -> terms -> overlay -> microphone: returns the capture permission screen.
     * Each screen is paused as the next one covers it, as the system does.
     */
    private FullDeviceActivity toCapturePermission() {
        ShadowSettings.setCanDrawOverlays(true);
        contactController = Robolectric.buildActivity(ContactUsActivity.class).setup();
        ContactUsActivity contact = contactController.get();
        contact.findViewById(R.id.contact_us_share_screen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        contact.onDialogPositiveButtonClicked("screen_share_terms");
        Intent overlay = next(contact);
        contactController.pause();
        ActivityController<OverlayActivity> o = Robolectric.buildActivity(OverlayActivity.class, overlay).setup();
        Intent mic = next(o.get());
        o.pause();
        ActivityController<MicActivity> m = Robolectric.buildActivity(MicActivity.class, mic).setup();
        Intent full = next(m.get());
        m.pause();
        ActivityController<FullDeviceActivity> f = Robolectric.buildActivity(FullDeviceActivity.class, full).setup();
        chain = new ActivityController<?>[]{f, m, o};
        return f.get();
    }

    /** Contact us closes too: the foreground watcher's counts are static, shared by the tests. */
    @After
    public void closeContactUs() {
        if (contactController != null) contactController.pause().stop().destroy();
    }

    /** The permission screens have finished: they go away and Contact us is on the screen again. */
    private void backToContactUs() {
        chain[0].pause();
        for (ActivityController<?> c : chain) c.stop().destroy();
        contactController.resume();
    }

    @Test
    public void refusingScreenCaptureStartsNoServiceAndIsRecorded() {
        Application app = RuntimeEnvironment.getApplication();
        FullDeviceActivity f = toCapturePermission();
        Intent capture = next(f);
        shadowOf(f).receiveResult(capture, Activity.RESULT_CANCELED, null);
        backToContactUs();
        assertNull(nextStartedService());
        assertTrue(LorbeLioSession.Companion.getScreenShareAccessDenied());
        assertTrue(f.isFinishing());
        // Contact us still offers sharing, with no code shown
        assertEquals(View.VISIBLE, contactController.get().findViewById(R.id.contact_us_share_screen).getVisibility());
    }

    @Test
    public void theServiceSharesInTheForegroundWhileTheAppIsOnScreenAndStopsWithTheSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContactUsActivity[] contact = new ContactUsActivity[1];
        FullDeviceActivity f = toCapturePermission();
        contact[0] = contactController.get();
        shadowOf(f).receiveResult(next(f), Activity.RESULT_OK, new Intent());
        backToContactUs();
        assertFalse(LorbeLioSession.Companion.getScreenShareAccessDenied());
        Intent start = nextStartedService();
        assertEquals(RcrsvFullDeviceService.class.getName(), start.getComponent().getClassName());
        ServiceController<RcrsvFullDeviceService> sc = Robolectric.buildService(RcrsvFullDeviceService.class, start).create().startCommand(0, 1);
        RcrsvFullDeviceService service = sc.get();

        // the service holds the projection in the foreground, with its notification
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertNotNull("service not in the foreground", n);
        assertEquals("mediaProjectionService", n.getChannelId());

        TextView code = contact[0].findViewById(R.id.contact_us_share_code);
        waitFor("join code", () -> code.getText().length() > 0);
        RcrsvSession session = RealtimeSession.getSessionObject();
        assertTrue("not sharing outside the app", session.shareOutsideApp);
        assertTrue(session.inSession());
        waitFor("join code on the server", () -> server.screenByJoinCode(code.getText().toString()) != null);
        ScreenShareServer.Screen screen = server.screenByJoinCode(code.getText().toString());
        waitFor("host connected", () -> screen.hostConnected);

        // a second start while the session runs is dropped: the same session goes on
        sc.startCommand(0, 2);
        assertSame(session, RealtimeSession.getSessionObject());

        // the foreground watcher (registered by the Application): capture only while the app is
        // on the screen, and not in the half second after it comes back (its timer's)
        assertTrue(RcrsvForegroundWatcher.RcrsvActivityLifecycleWatcher.isApplicationInForeground());
        waitFor("capture while the app is on the screen", session::shouldGenerateApplicationScreenshot);
        contactController.pause().stop();
        assertFalse("app left the screen", RcrsvForegroundWatcher.RcrsvActivityLifecycleWatcher.isApplicationInForeground());
        assertFalse(session.shouldGenerateApplicationScreenshot());
        long back = System.currentTimeMillis();
        contactController.start().resume();
        assertTrue(RcrsvForegroundWatcher.RcrsvActivityLifecycleWatcher.isApplicationInForeground());
        boolean captured = session.shouldGenerateApplicationScreenshot();
        // the watcher's timer runs in real time: a busy machine may have spent the half second on the resume
        if (System.currentTimeMillis() - back < 400) assertFalse("captured right on return", captured);
        waitFor("capture half a second after the return", session::shouldGenerateApplicationScreenshot);

        // ending from Contact us: the server is told and the service stops itself
        contact[0].findViewById(R.id.contact_us_share_code_cancel).performClick();
        waitFor("session ended on the server", () -> screen.ended);
        waitFor("service stopped", () -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void withoutAProjectionTheCaptureThreadEnds() throws Exception {
        FullDeviceActivity f = toCapturePermission();
        // the accepted result carries no projection token, so no projection is given
        shadowOf(f).receiveResult(next(f), Activity.RESULT_OK, new Intent());
        backToContactUs();
        ServiceController<RcrsvFullDeviceService> sc = Robolectric.buildService(RcrsvFullDeviceService.class, nextStartedService()).create().startCommand(0, 1);
        TextView code = contactController.get().findViewById(R.id.contact_us_share_code);
        waitFor("join code", () -> code.getText().length() > 0);
        waitFor("capture thread ended", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("fullDeviceScreenshotThread")));
        contactController.get().findViewById(R.id.contact_us_share_code_cancel).performClick();
        waitFor("service stopped", () -> shadowOf(sc.get()).isStoppedBySelf());
    }

    @Test
    public void aStartTheServerRefusesShowsTheErrorOnContactUs() throws Exception {
        FullDeviceActivity f = toCapturePermission();
        // a screen id the server does not know: its screen request fails
        FullDeviceSession.getConfiguration().setSessionId("no-such-screen");
        shadowOf(f).receiveResult(next(f), Activity.RESULT_OK, new Intent());
        backToContactUs();
        Robolectric.buildService(RcrsvFullDeviceService.class, nextStartedService()).create().startCommand(0, 1);
        View error = contactController.get().findViewById(R.id.contact_us_share_error);
        waitFor("the error on Contact us", () -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, contactController.get().findViewById(R.id.contact_us_share_screen).getVisibility());
    }

    @Test
    public void afterTheSocketReconnectsTheSessionStillHearsGuests() throws Exception {
        FullDeviceActivity f = toCapturePermission();
        shadowOf(f).receiveResult(next(f), Activity.RESULT_OK, new Intent());
        backToContactUs();
        Robolectric.buildService(RcrsvFullDeviceService.class, nextStartedService()).create().startCommand(0, 1);
        TextView code = contactController.get().findViewById(R.id.contact_us_share_code);
        waitFor("join code on the server", () -> code.getText().length() > 0 && server.screenByJoinCode(code.getText().toString()) != null);
        ScreenShareServer.Screen screen = server.screenByJoinCode(code.getText().toString());
        waitFor("host connected", () -> screen.hostConnected);

        // the connection drops and comes back: the host is announced again
        server.stop();
        server.start();
        waitFor("host connected again", () -> {
            synchronized (screen) {
                return screen.posts.stream().filter("/realtime/hostConnected"::equals).count() == 2;
            }
        });
        // a representative who joins now reaches the session
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "guest/join?joinCode=" + code.getText() + "&name=Rep").openConnection();
        assertEquals(HttpURLConnection.HTTP_OK, c.getResponseCode());
        RcrsvSession session = RealtimeSession.getSessionObject();
        waitFor("guest in the session", () -> session.guestList.Guests.size() == 1);

        contactController.get().findViewById(R.id.contact_us_share_code_cancel).performClick();
        waitFor("session ended on the server", () -> screen.ended);
    }
}
