/*
 * Checks the app-wide event bus reached through Base. Objects registered with subscribe get each
 * posted event through their @Subscribe methods, on the main thread, and stop getting events after
 * unsubscribe. The tests drive delivery with Robolectric's idle() on the main looper, because
 * delivery waits for queued main-thread work.
 */
package com.bralador.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralador.mobile.events.LoginEvent;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.xplat.core.ErrorResponse;
import com.bralador.xplat.core.LifecycleState;
import com.bralador.xplat.standin.StandInCore;
import com.google.common.eventbus.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseTest {

    /**
     * Records each event it hears and the thread that ran the handler, in arrival order, so the
     * tests can check both the order and the thread.
     */
    public static class Screen {
        final List<Object> events = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();

        @Subscribe
        public void onLogin(LoginEvent event) {
            events.add(event);
            threads.add(Thread.currentThread());
        }

        @Subscribe
        public void onLogout(LogoutEvent event) {
            events.add(event);
            threads.add(Thread.currentThread());
        }
    }

    @Test
    public void failedLogInFromTheCoreReachesSubscribedScreensAsLoginErrorThenLogout() {
        Screen screen = new Screen();
        Base.subscribe(screen);

        // A canceled log-in with an error turns into two events: a LoginEvent that carries the
        // error text, then a LogoutEvent.
        StandInCore.getInstance().setLifecycleState(LifecycleState.LOGIN_CANCELED, new ErrorResponse("Bad password", null));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, screen.events.size());
        LoginEvent login = (LoginEvent) screen.events.get(0);
        assertTrue(login.isError());
        assertEquals("Bad password", login.getError());
        assertTrue(screen.events.get(1) instanceof LogoutEvent);
        assertFalse(Base.getAccountManager().isLoggedIn());

        Base.unsubscribe(screen);
        // Posted after unsubscribing, so the count staying at 2 shows that the screen no longer
        // hears events.
        Base.postEvent(new LogoutEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, screen.events.size());
    }

    @Test
    public void eventsPostedOffTheMainThreadArriveOnItAndListsArriveOneByOne() throws Exception {
        Screen screen = new Screen();
        Base.subscribe(screen);

        // A list is posted from a worker thread; the assertions below show that its elements
        // arrive one by one, in list order, and only once the main looper runs.
        Thread worker = new Thread(() -> Base.postEvent(Arrays.asList(new LoginEvent(), new LogoutEvent())));
        worker.start();
        worker.join();
        assertTrue(screen.events.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, screen.events.size());
        assertTrue(screen.events.get(0) instanceof LoginEvent);
        assertTrue(screen.events.get(1) instanceof LogoutEvent);
        assertSame(Looper.getMainLooper().getThread(), screen.threads.get(0));
        Base.unsubscribe(screen);
    }
}
