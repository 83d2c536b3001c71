package com.bralador.mobile3.activities;

import com.bralador.standin.server.BackEndServer;

import org.junit.Before;
import org.junit.BeforeClass;

/** The screen tests that read the back end: it starts with the class, and again before a test when it went away. */
public abstract class BackEndFixture {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        try {
            BackEndServer.startShared();
        } catch (java.net.BindException e) {
            // another test JVM's server is starting or ending there; see ensureServer
        }
    }

    @Before
    public void backEndUp() {
        ensureServer();
    }

    /**
     * Starts a back end here when none answers: while several test JVMs run, startShared() may
     * have found another JVM's server, which goes away when that JVM ends.
     */
    static void ensureServer() {
        if (!BackEndServer.isRunning(BackEndServer.PORT)) {
            try {
                new BackEndServer().start();
            } catch (java.io.IOException e) {
                // another JVM started one meanwhile
            }
        }
    }
}
