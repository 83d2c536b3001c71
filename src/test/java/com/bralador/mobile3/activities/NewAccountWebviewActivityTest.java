package com.bralador.mobile3.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.bralador.mobile3.R;
import com.bralador.standin.server.BackEndServer;
import com.bralador.xplat.core.XplatCoreLib;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class NewAccountWebviewActivityTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    @Test
    public void openAccountMenuItemLoadsTheAccountOpeningPageForANewCustomer() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.Companion.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The action goes straight to the screen's handler through a fake menu item, without any
        // menu being shown.
        screen.onActionItemSelected(new RoboMenuItem(R.id.action_open_account));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Other activities may be started alongside. They are skipped until the new-account
        // screen's intent comes up, and if the queue runs out first, started is null.
        while (started != null && !NewAccountWebviewActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(NewAccountWebviewActivity.class.getName(), started.getComponent().getClassName());

        NewAccountWebviewActivity activity = Robolectric.buildActivity(NewAccountWebviewActivity.class, started).setup().get();
        // Idling lets the page load run before the last loaded URL is read from the web view's
        // shadow.
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = activity.findViewById(R.id.activity_new_acct_webview);
        // The expected URL comes from the core's service lookup by the open_acct key, not from a
        // fixed string.
        assertEquals(XplatCoreLib.getXplatCore().getServiceUrl("open_acct"), shadowOf(page).getLastLoadedUrl());
    }
}
