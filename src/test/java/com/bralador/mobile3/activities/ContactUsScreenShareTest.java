/*
 * Exercises a screen-share session with the SDK's activities and service, and checks the HTTP
 * endpoints of the fixture's server. The first test begins at Contact us. It accepts the terms,
 * builds each permission activity from the intent its predecessor started, and grants screen
 * capture. It then starts the service, waits for the join code on screen and on the server, joins
 * as a guest over HTTP, and ends the session. The second test checks that the dashboard's Contact
 * us tile handles the session's events without any subscriber throwing. It catches those
 * exceptions with a logging handler on the event bus logger, and follows the floating share
 * button's menu title through the session.
 */
package com.bralador.mobile3.activities;

import static com.bralador.mobile3.activities.SearchActivityTest.find;
import static com.bralador.mobile3.home.StandInLogIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bralador.mobile.Base;
import com.bralador.mobile.event.LorbeLioEndSessionEvent;
import com.bralador.mobile.event.LorbeLioSessionEvent;
import com.bralador.mobile3.R;
import com.bralador.mobile3.cobrowse.FloatingScreenShareActionButton;
import com.bralador.mobile3.dashboard.ContactUsFragment;
import com.bralador.mobile3.dashboard.DashboardFragment;
import com.bralador.mobile3.home.StandInLogIn;
import com.google.common.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lorbelio.io.screenshare.androidsdk.FullDeviceActivity;
import lorbelio.io.screenshare.androidsdk.MicActivity;
import lorbelio.io.screenshare.androidsdk.OverlayActivity;
import lorbelio.io.screenshare.androidsdk.RcrsvFullDeviceService;
import lorbelio.io.screenshare.androidsdk.ScreenShareFixture;
import lorbelio.io.screenshare.standin.ScreenShareServer;

/** A screen-share session started from Contact us, against the screen-share stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsScreenShareTest extends ScreenShareFixture {
    private static String get(String path) throws Exception {
        // The path is appended directly to baseUrl, so callers pass paths without a leading slash.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // For statuses of 400 and above, the error stream is read instead, so the failing body
        // appears in the assertion message.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(path + ": " + body, HttpURLConnection.HTTP_OK, c.getResponseCode());
            return body;
        }
    }

    @Test
    public void sessionStartsWithAJoinCodeAGuestJoinsAndTheSessionEnds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow reports that the app may draw overlays.
        ShadowSettings.setCanDrawOverlays(true);
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        TextView code = contact.findViewById(R.id.contact_us_share_code);

        // "Share my screen", then OK on the terms dialog
        contact.findViewById(R.id.contact_us_share_screen).performClick();
        // Idling first lets the terms dialog be shown before its positive button is acted on.
        shadowOf(Looper.getMainLooper()).idle();
        contact.onDialogPositiveButtonClicked("screen_share_terms");

        // the SDK's permission chain: overlay -> microphone -> screen capture
        Intent overlay = next(contact);
        assertEquals(OverlayActivity.class.getName(), overlay.getComponent().getClassName());
        OverlayActivity o = Robolectric.buildActivity(OverlayActivity.class, overlay).setup().get();
        MicActivity m = Robolectric.buildActivity(MicActivity.class, next(o)).setup().get();
        FullDeviceActivity f = Robolectric.buildActivity(FullDeviceActivity.class, next(m)).setup().get();
        Intent capture = next(f);
        // the user accepts the screen capture; the SDK starts its service
        shadowOf(f).receiveResult(capture, Activity.RESULT_OK, new Intent());
        Intent service = nextStartedService();
        assertEquals(RcrsvFullDeviceService.class.getName(), service.getComponent().getClassName());
        // Creates the service, then sends it a start command with flags 0 and start id 1.
        Robolectric.buildService(RcrsvFullDeviceService.class, service).create().startCommand(0, 1);

        // the session connects to the server and the join code shows on Contact us
        waitFor("join code", () -> code.getText().length() > 0
                && contact.findViewById(R.id.contact_us_share_code_layout).getVisibility() == View.VISIBLE);
        // the SDK registers the code with the server in the background
        waitFor("server has the join code", () -> server.screenByJoinCode(code.getText().toString()) != null);
        // The wait above guarantees that this lookup is non-null.
        ScreenShareServer.Screen screen = server.screenByJoinCode(code.getText().toString());
        waitFor("host connected", () -> screen.hostConnected);

        // the representative joins with the code and moves the pointer
        String joined = get("guest/join?joinCode=" + code.getText() + "&name=Rep");
        // Pulls the guestId string out of the JSON reply, and group 1 holds the id. This assumes
        // the id contains no escaped quote.
        Matcher g = Pattern.compile("\"guestId\"\\s*:\\s*\"([^\"]+)\"").matcher(joined);
        assertTrue(joined, g.find());
        get("guest/pointer?guestId=" + g.group(1) + "&x=120&y=240");
        String state = get("guest/screen?screenId=" + screen.id);
        assertTrue(state, state.contains("\"name\":\"Rep\""));

        // end the session from Contact us: the server is told and the offer shows again
        contact.findViewById(R.id.contact_us_share_code_cancel).performClick();
        waitFor("session ended on the server", () -> screen.ended);
        waitFor("share offer back", () ->
                contact.findViewById(R.id.contact_us_share_screen).getVisibility() == View.VISIBLE);
    }

    @Test
    public void dashboardContactTileTakesTheSessionsEvents() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        StandInLogIn.logIn("demo", "demo123");
        ((androidx.viewpager2.widget.ViewPager2) home.findViewById(R.id.activity_home_viewpager)).setCurrentItem(0, false);
        // A one-element array lets the lambda store the fragment it finds. If several
        // DashboardFragments exist, the last one searched wins.
        Fragment[] tile = new Fragment[1];
        waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof DashboardFragment) tile[0] = f.getChildFragmentManager().findFragmentByTag(DashboardFragment.FRAGMENT_TAG_CONTACT_US);
            }
            // The wait requires the tile to be resumed, not only attached.
            return tile[0] instanceof ContactUsFragment && tile[0].isResumed();
        });
        // the bus logs what a subscriber throws
        List<Throwable> thrown = new ArrayList<>();
        Handler log = new Handler() {
            // Only records that carry a Throwable are kept, which are the subscriber exceptions
            // the bus logs.
            @Override public void publish(LogRecord record) { if (record.getThrown() != null) thrown.add(record.getThrown()); }
            @Override public void flush() {}
            @Override public void close() {}
        };
        // Guava's default EventBus logs to the logger named after its class plus ".default".
        Logger.getLogger(EventBus.class.getName() + ".default").addHandler(log);
        // the user had hidden the screen from the floating share button's menu: the button then offers to share it
        FloatingScreenShareActionButton share = find(home.getWindow().getDecorView(), FloatingScreenShareActionButton.class);
        PopupMenu menu = tap(share);
        assertEquals(home.getString(R.string.hide_screen_menu_item), menu.getMenu().getItem(0).getTitle().toString());
        // Choosing "Hide screen" switches the button into offering to share.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        assertEquals(home.getString(R.string.share_screen_menu_item), tap(share).getMenu().getItem(0).getTitle().toString());
        // the session's join code, then its end, as LorbeLioSession posts them
        Base.postEvent(new LorbeLioSessionEvent("123456"));
        Base.postEvent(new LorbeLioEndSessionEvent());
        // Runs the work queued on the main looper by the posts before the handler is detached.
        shadowOf(Looper.getMainLooper()).idle();
        // The handler is removed before asserting, so it does not stay attached when the assertion
        // fails.
        Logger.getLogger(EventBus.class.getName() + ".default").removeHandler(log);
        assertEquals(thrown.toString(), 0, thrown.size());
        // the tile's presenter set the floating button back to sharing: the next session's button offers Hide screen
        assertEquals(home.getString(R.string.hide_screen_menu_item), tap(share).getMenu().getItem(0).getTitle().toString());
        StandInLogIn.logOut();
    }

    /** Taps the floating share button: the menu it opens. */
    private static PopupMenu tap(FloatingScreenShareActionButton share) {
        // Idling shows the popup, so the latest popup menu is the one this tap opened.
        share.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowPopupMenu.getLatestPopupMenu();
    }
}
