/*
 * Checks that the app's remote config wrapper reports the bundled defaults at first. It then
 * checks that values placed in the shared FirebaseRemoteConfig, followed by a fetch, post one
 * FirebaseDataUpdateEvent on the Base event bus and replace what the getters return. A fetch only
 * completes once the main looper is idled, so every fetch here is followed by idle() before
 * anything is read. The @After step puts the default values back and fetches again, because the
 * config instance outlives each test.
 */
package com.bralador.mobile.remoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralador.mobile.Base;
import com.bralador.mobile.event.FirebaseDataUpdateEvent;
import com.google.common.eventbus.Subscribe;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseRemoteConfigTest {

    /**
     * Once registered with Base.subscribe, the bus hands each FirebaseDataUpdateEvent to onUpdate,
     * so events.size() counts announcements made while it is subscribed.
     */
    public static class Recorder {
        final List<FirebaseDataUpdateEvent> events = new ArrayList<>();

        @Subscribe
        public void onUpdate(FirebaseDataUpdateEvent event) {
            events.add(event);
        }
    }

    /** The remote config is one per process: put the bundled defaults back for other tests. */
    @After
    public void restoreDefaults() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        config.putFetched("use_smart_text", "true");
        config.putFetched("eula_version", "1");
        config.putFetched("xray", "{\"enabled\":true,\"message\":\"\",\"timeout_seconds\":60}");
        // Fetching and idling applies the restored values, and the wrapper's cached xray parse is
        // read again, so the next test starts from the defaults.
        new MyFirebaseRemoteConfig(true).fetchRemoteConfigData();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bundledDefaultsUntilAFetchThenTheFetchedValuesAreAnnounced() {
        // the defaults of res/xml/remote_config_defaults, set when the app starts (whose own
        // fetch completes first)
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MyFirebaseRemoteConfig.Companion.useSmartText());
        assertEquals("1", MyFirebaseRemoteConfig.getEulaVersion());
        assertTrue(MyFirebaseRemoteConfig.Companion.xray().getEnabled());

        // Subscribed only after the first idle, so the start-up fetch's event is not recorded and
        // exactly one event is expected below.
        Recorder recorder = new Recorder();
        Base.subscribe(recorder);
        FirebaseRemoteConfig.getInstance().putFetched("use_smart_text", "false");
        FirebaseRemoteConfig.getInstance().putFetched("eula_version", "2");
        FirebaseRemoteConfig.getInstance().putFetched("xray", "{\"enabled\":false,\"message\":\"Down for maintenance\",\"timeout_seconds\":0}");
        new MyFirebaseRemoteConfig(true).fetchRemoteConfigData();
        shadowOf(Looper.getMainLooper()).idle();

        // One fetch gives one announcement, so a count of 2 would mean the update event is posted
        // twice per fetch.
        assertEquals(1, recorder.events.size());
        assertFalse(MyFirebaseRemoteConfig.Companion.useSmartText());
        assertEquals("2", MyFirebaseRemoteConfig.getEulaVersion());
        // the parsed JSON cache was dropped, so the new xray config is read
        assertFalse(MyFirebaseRemoteConfig.Companion.xray().getEnabled());
        assertEquals("Down for maintenance", MyFirebaseRemoteConfig.Companion.xray().getMessage());
        // a timeout below 1 second falls back to the default
        assertEquals(60, MyFirebaseRemoteConfig.Companion.xray().getTimeoutSeconds());
        Base.unsubscribe(recorder);
    }

    @Test
    public void malformedFetchedJsonFallsBackToTheBundledDefault() {
        // Unparseable JSON: xray() must return the bundled config (enabled true) rather than throw
        // or keep the broken value.
        FirebaseRemoteConfig.getInstance().putFetched("xray", "{enabled: false,");
        new MyFirebaseRemoteConfig(true).fetchRemoteConfigData();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(MyFirebaseRemoteConfig.Companion.xray().getEnabled());
    }
}
