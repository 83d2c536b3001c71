package lorbelio.io.screenshare.androidsdk;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bralador.mobile3.KeepaliveService;
import com.bralador.standin.server.BackEndServer;

import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import lorbelio.io.screenshare.standin.ScreenShareServer;

/** The screen-share tests: the back end and the screen-share stand-in, and the screens and services they start. */
public abstract class ScreenShareFixture {
    protected static ScreenShareServer server;

    @BeforeClass
    public static void startServers() throws Exception {
        BackEndServer.startShared();
        server = ScreenShareServer.startShared();
    }

    /** The screen the activity started next (one must have been started). */
    protected static Intent next(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), i);
        return i;
    }

    /** The service started next, past the keep-alive that each resumed screen binds, or null. */
    protected static Intent nextStartedService() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && KeepaliveService.class.getName().equals(next.getComponent().getClassName())) {
            // a bind, not a start
        }
        return next;
    }
}
