package com.bralador.mobile3.settings;

import android.content.Context;

import com.bralador.standin.server.BackEndServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

/** The back end and the application context of the settings tests that sit alone in their class. */
public abstract class SettingsFixture {
    static Context CONTEXT;

    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    @Before
    public void context() {
        CONTEXT = RuntimeEnvironment.getApplication();
        SettingsPreferencesTest.CONTEXT = CONTEXT;
    }
}
