/*
 * Checks the settings manager's two preference stores and the change events it posts through Base.
 * The last boolean argument of the get, put and has calls picks the secure store. Writes to the
 * default store post a PreferenceChangeEvent, and secure writes post none. Saved values such as
 * the environment and the remembered password are read back through their own getters.
 */
package com.bralador.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bralador.mobile.event.PreferenceChangeEvent;
import com.bralador.mobile3.R;
import com.google.common.eventbus.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {

    /**
     * Collects change events for one key, plus those for "secret", so that the secure write in the
     * second test would be caught if it posted anything.
     */
    public static class PrefRecorder {
        final List<PreferenceChangeEvent> events = new ArrayList<>();

        final String key;

        PrefRecorder(String key) {
            this.key = key;
        }

        /** Only the changes of the key under test: the running app changes other settings meanwhile. */
        @Subscribe
        public void onPreferenceChange(PreferenceChangeEvent event) {
            if (event.matches(key) || event.matches("secret")) {
                events.add(event);
            }
        }
    }

    @Test
    public void savedEnvironmentIsKeptAndEachChangeReachesSubscribers() {
        Context context = RuntimeEnvironment.getApplication();
        SettingsManager settings = Base.getSettingsManager();
        // Lets queued main-thread work from earlier changes finish before the recorder subscribes.
        shadowOf(Looper.getMainLooper()).idle();
        PrefRecorder recorder = new PrefRecorder(context.getString(R.string.pref_login_env));
        Base.subscribe(recorder);

        settings.setSavedEnvironment("apis-ste02");
        shadowOf(Looper.getMainLooper()).idle();

        // kept in the app's preference store
        assertEquals("apis-ste02", android.preference.PreferenceManager.getDefaultSharedPreferences(Base.getContext())
                .getString(context.getString(R.string.pref_login_env), null));
        assertFalse(recorder.events.isEmpty());
        assertTrue(recorder.events.get(0).matches(context, R.string.pref_login_env));

        // "" removes the key: the getter falls back to production, and the removal is an event too
        int before = recorder.events.size();
        settings.setSavedEnvironment("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("apis", settings.getSavedEnvironment());
        assertTrue(recorder.events.size() > before);
        Base.unsubscribe(recorder);
    }

    @Test
    public void secureSettingsMoveOnceAndPostNoEvents() {
        SettingsManager settings = Base.getSettingsManager();
        // Written to the default store (last argument false), so the secure read below finds the
        // value there and moves it.
        settings.putBooleanSetting("remember_me", true, false);
        shadowOf(Looper.getMainLooper()).idle();
        PrefRecorder recorder = new PrefRecorder("remember_me");
        Base.subscribe(recorder);

        // read as secure: moved from the default store into the secure one
        assertTrue(settings.getBooleanSetting("remember_me", false, true));
        // After the move the key exists only in the secure store.
        assertFalse(settings.hasPreference("remember_me", false));
        assertTrue(settings.hasPreference("remember_me", true));
        shadowOf(Looper.getMainLooper()).idle();
        // only the removal from the default store is an event; secure writes post none
        assertEquals(1, recorder.events.size());
        assertTrue(recorder.events.get(0).matches("remember_me"));

        settings.putStringSetting("secret", "x", true);
        shadowOf(Looper.getMainLooper()).idle();
        // Still one event: the secure write of "secret" added none, even though the recorder
        // listens for that key.
        assertEquals(1, recorder.events.size());
        Base.unsubscribe(recorder);
    }

    @Test
    public void rememberedPasswordIsStoredEncryptedAndOnePlainFromBeforeStillReads() {
        SettingsManager settings = Base.getSettingsManager();
        String key = settings.getPreferenceKey(R.string.pref_login_password);
        // Stores the password in the secure store in a form other than the plain text;
        // getSavedPassword turns it back into the password.
        settings.setSavedPassword("demo123");
        // the value in the secure store is not the password itself
        assertNotEquals("demo123", settings.getStringSetting(key, null, true));
        assertEquals("demo123", settings.getSavedPassword());

        // A plain value written straight into the secure store under the same key is still
        // returned unchanged by getSavedPassword.
        settings.putStringSetting(key, "trader123", true);
        assertEquals("trader123", settings.getSavedPassword());
        // Clears the saved password so that later tests in the same run start without one.
        settings.setSavedPassword(null);
    }
}
