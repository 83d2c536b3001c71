package com.bralador.mobile.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.bralador.mobile.Base;
import com.bralador.mobile.SubscriptionManager;
import com.bralador.mobile.api.ApiError;
import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile.api.StreamingApi;
import com.bralador.mobile.api.model.streamer.Actives;
import com.bralador.mobile.api.model.streamer.LevelIINasdaq;
import com.bralador.mobile.api.model.streamer.LevelIQuote;
import com.bralador.mobile.api.model.streamer.StreamerMessage;
import com.bralador.mobile.api.model.streamer.StreamerServer;
import com.bralador.mobile.event.StreamerExceptionEvent;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.util.Format;
import com.bralador.mobile3.activities.SecurityDetailActivity;
import com.bralador.mobile3.app.QuoteSubscriber;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.standin.server.BackEndServer;
import com.bralador.xplat.core.util.CookieManager;

import com.google.common.eventbus.Subscribe;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The binary streamer (StreamingApiImpl) against the streamer stand-in (HTTPS on 127.0.0.1, started
 * with BackEndServer), and its frame reader on given bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamingApiImplTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    /** Logs in once per class (each class runs in its own JVM) and waits for the streamer to connect. */
    private static StreamingApi loggedInStreamer() throws Exception {
        StandInLogIn.logInOnHome("demo", "demo123");
        assertEquals(SubscriptionManager.STREAMING_OK, Base.getSubscriptionManager().getStreamingMode());
        StreamingApi streamer = ApiFactory.getInstance().getStreamingApi();
        // The streamer connects on another thread, so the test polls until it runs and reports
        // connection status 1.
        StandInLogIn.waitFor(() -> streamer.isRunning() && streamer.getConnectionStatus() == 1);
        return streamer;
    }

    @Test
    public void quoteDetailScreenShowsTheStreamedLastTrade() throws Exception {
        StreamingApi streamer = loggedInStreamer();
        assertEquals("127.0.0.1:18443", streamer.getStreamerServer());
        Context context = RuntimeEnvironment.getApplication();
        // Opens the detail screen for one symbol through its own intent factory and runs it
        // through setup.
        SecurityDetailActivity screen = Robolectric.buildActivity(SecurityDetailActivity.class,
                SecurityDetailActivity.Companion.createIntent(context, "AAPL")).setup().get();
        // The polling lambda reads this list while quote callbacks add to it, hence the
        // synchronized list.
        List<Double> lasts = Collections.synchronizedList(new ArrayList<>());
        screen.addQuoteListener(new QuoteSubscriber.QuoteListener() {
            @Override
            public void onQuote(Quote q, Quote d) {
                // Null quotes are skipped, so the first entry is the snapshot's last price.
                if (q != null) lasts.add(q.getLast());
            }

            @Override
            public void onQuoteNotFound(String errorMessage) {
            }
        });
        // the snapshot quote first, then the streamer's ticks move the last trade
        StandInLogIn.waitFor(() -> lasts.size() > 1 && !lasts.get(lasts.size() - 1).equals(lasts.get(0)));
        // the header shows the streamed last trade (the reader thread updates the cached quote,
        // the screen follows on the main thread)
        Quote cached = Base.getSubscriptionManager().getCachedQuote("AAPL");
        // The cached quote is read again on each poll; the wait ends once its last price differs
        // from the snapshot's and the same value, formatted as currency, appears among the
        // screen's texts.
        StandInLogIn.waitFor(() -> {
            double last = cached.getLast();
            return last != lasts.get(0)
                    && StandInLogIn.texts(screen.getWindow().getDecorView()).contains(Format.formatCurrency(last, last));
        });
    }

    /** Subscription changes go to the server as commands; a connection the server lost is made anew. */
    @Test
    public void commitsAddAndRemoveKeysAndReconnectWhenTheServerLostTheConnection() throws Exception {
        StreamingApi streamer = loggedInStreamer();
        Recorder recorder = new Recorder();
        streamer.addListener(recorder);

        SubscriptionManager.SubscriberSets add = new SubscriptionManager.SubscriberSets();
        add.equityLevel1Add.add("MSFT");
        add.nasdaqLevel2Add.add("MSFT");
        add.activeAdd.add("NASDAQ-ALL");
        streamer.updateSubscription(add, false);
        // updateSubscription empties the add sets it has sent, which is why the later commit fills
        // its set again.
        assertTrue(add.equityLevel1Add.isEmpty() && add.activeAdd.isEmpty());
        StandInLogIn.waitFor(() -> recorder.streamed(LevelIQuote.class, "MSFT") && recorder.streamed(LevelIINasdaq.class, "MSFT>L2")
                && recorder.last(Actives.class) != null);
        LevelIINasdaq book = recorder.last(LevelIINasdaq.class);
        assertFalse(book.getBids().isEmpty());
        // The best bid sits below the best ask, so the two sides of the book were not swapped.
        assertTrue(book.getBids().get(0).price < book.getAsks().get(0).price);
        Actives movers = recorder.last(Actives.class);
        assertEquals("NASDAQ-ALL", movers.get(Actives.TYPE));
        assertFalse(movers.getVolumeData().isEmpty());

        SubscriptionManager.SubscriberSets remove = new SubscriptionManager.SubscriberSets();
        remove.equityLevel1Remove.add("MSFT");
        streamer.updateSubscription(remove, false);
        // the commit has been answered: a heartbeat stamped after it starts the server's first tick without MSFT
        long removed = System.currentTimeMillis();
        // The heartbeat list is copied before streaming over it, because the synchronized wrapper
        // guards single calls and not a stream that runs while another thread adds to the list.
        StandInLogIn.waitFor(() -> new ArrayList<>(recorder.heartbeats).stream().anyMatch(time -> time > removed));
        // Cleared once the removal is in effect, so quotes that streamed before it cannot count
        // against the check below.
        recorder.clear();
        StandInLogIn.waitFor(() -> recorder.streamed(LevelIINasdaq.class, "MSFT>L2"));
        assertFalse("MSFT was removed", recorder.streamed(LevelIQuote.class, "MSFT"));

        // without its cookie the server knows no streaming connection: the app connects again
        recorder.clear();
        // Dropping the cookies for the streamer's host leaves the server with no streaming
        // connection for the next commit.
        CookieManager.clearCookies("127.0.0.1");
        SubscriptionManager.SubscriberSets again = new SubscriptionManager.SubscriberSets();
        again.equityLevel1Add.add("IBM");
        streamer.updateSubscription(again, false);
        // The listener must hear statuses 2 and 3 while the app connects again, and the streamer
        // must end at status 1.
        StandInLogIn.waitFor(() -> recorder.changes.contains(2) && recorder.changes.contains(3));
        assertEquals(1, streamer.getConnectionStatus());
        // the new connection takes the commit
        again.equityLevel1Add.add("IBM");
        streamer.updateSubscription(again, false);
        StandInLogIn.waitFor(() -> recorder.streamed(LevelIQuote.class, "IBM"));
        // the old connection's reader ended quietly meanwhile: no error report, no retry that would drop the new one
        assertTrue("reported: " + recorder.exceptions, recorder.exceptions.isEmpty());
        assertEquals(1, streamer.getConnectionStatus());
    }

    @Test
    public void streamingReaderDeliversEachFrameTypeAndSkipsWhatItCannotRead() throws Exception {
        // A fresh streamer that was never connected; its reader is run directly on the test
        // thread, so every listener call has happened by the time run returns.
        StreamingApiImpl api = new StreamingApiImpl();
        Recorder recorder = new Recorder();
        api.addListener(recorder);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // server status snapshot (service 100)
        snapshot(out, "100", status(18, "server-7"));
        // an unknown type byte is skipped
        out.write('X');
        // a level I quote: symbol, last, volume
        stream(out, 1, quote("AAPL", 101.5f, 1234L));
        // heartbeat with server time, and one without
        out.write('H');
        out.write('T');
        out.writeLong(1_700_000_000_000L);
        // A heartbeat marked '-' carries no time, and the listener gets -1 for it.
        out.write('H');
        out.write('-');
        // an unknown service id: its payload is passed over
        stream(out, 77, new byte[] {1, 2, 3});
        // a payload its class cannot parse (an unknown column): dropped, the stream goes on
        stream(out, 1, new byte[] {0, 0, 1, 'Z', 120, 9, 9});
        stream(out, 1, quote("MSFT", 55.25f, 99L));

        // Reads to the end of the bytes on this thread; false makes it the streaming reader that
        // hands each message to the listeners.
        api.new StreamerReader(new ByteArrayInputStream(bytes.toByteArray()), false).run();

        // Only one connection change, 3, is heard in the whole run.
        assertEquals(Collections.singletonList(3), recorder.changes);
        assertEquals(1, recorder.snapshots.size());
        StreamerServer server = (StreamerServer) recorder.snapshots.get(0);
        assertEquals(StreamerServer.ReturnCode.STREAMER_SERVER_ID, server.returnCode);
        assertEquals("server-7", server.description);
        // Two quotes come from four 'S' frames: the unknown service and the unreadable payload
        // were both dropped, and no exception was reported.
        assertEquals(2, recorder.streams.size());
        LevelIQuote aapl = (LevelIQuote) recorder.streams.get(0);
        assertEquals("AAPL", aapl.get(LevelIQuote.SYMBOL));
        assertEquals(101.5f, aapl.get(LevelIQuote.LAST), 0.0001f);
        assertEquals(Long.valueOf(1234L), aapl.get(LevelIQuote.VOLUME));
        assertEquals("MSFT", recorder.streams.get(1).get(LevelIQuote.SYMBOL));
        assertEquals(java.util.Arrays.asList(1_700_000_000_000L, -1L), recorder.heartbeats);
        assertTrue(recorder.exceptions.isEmpty());
    }

    @Test
    public void commitReaderReadsOneMessageAndReportsABrokenOne() throws Exception {
        StreamingApiImpl api = new StreamingApiImpl();
        Recorder recorder = new Recorder();
        api.addListener(recorder);

        // a commit answer: exactly one message is read, and no listener hears of it
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // A status answer followed by a quote; the commit reader stops after the first message, so
        // the quote is never read.
        snapshot(out, "100", status(20, "No streaming connection"));
        stream(out, 1, quote("AAPL", 1f, 1L));
        StreamingApiImpl.StreamerReader reader = api.new StreamerReader(new ByteArrayInputStream(bytes.toByteArray()), true);
        reader.run();
        assertEquals(1, reader.messages.size());
        assertEquals(StreamerServer.ReturnCode.STREAM_CONNECTION_NOT_FOUND, ((StreamerServer) reader.messages.get(0)).returnCode);
        assertTrue(recorder.snapshots.isEmpty() && recorder.streams.isEmpty());

        // a frame without its 0xff 0x0a end: reported with -2, nothing kept
        bytes.reset();
        out.write('S');
        byte[] payload = quote("AAPL", 1f, 1L);
        // As in stream(), the length counts the two-byte service id as well as the payload; only
        // the end marker differs.
        out.writeShort(payload.length + 2);
        out.writeShort(1);
        out.write(payload);
        // 0x00 stands where the frame must end with 0xff, so the frame does not close properly.
        out.write(0x00);
        out.write(0x0a);
        reader = api.new StreamerReader(new ByteArrayInputStream(bytes.toByteArray()), true);
        reader.run();
        assertTrue(reader.messages.isEmpty());
        // The broken frame reaches the listeners as code -2 with an IllegalStateException, and
        // nothing goes into messages.
        assertEquals(Collections.singletonList(-2), recorder.exceptionCodes);
        assertTrue(recorder.exceptions.get(0) instanceof IllegalStateException);

        // a commit while the streamer is not running is refused and posted as an event
        List<Exception> posted = new ArrayList<>();
        Object subscriber = new Object() {
            @Subscribe
            public void on(StreamerExceptionEvent event) {
                posted.add(event.exception);
            }
        };
        Base.subscribe(subscriber);
        // The streamer was never started, so the commit is refused; the error is posted on the
        // event bus and reaches the subscriber once the main looper runs.
        api.updateSubscription(new SubscriptionManager.SubscriberSets(), false);
        shadowOf(Looper.getMainLooper()).idle();
        Base.unsubscribe(subscriber);
        assertEquals(1, posted.size());
        assertEquals("Streamer is not running", ((ApiError) posted.get(0)).getMessage());
    }

    // ---------------------------------------------------------------------------- frames

    private static byte[] quote(String symbol, float last, long volume) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        byte[] s = symbol.getBytes(StandardCharsets.UTF_8);
        out.writeByte(0);
        out.writeShort(s.length);
        out.write(s);
        out.writeByte(3);
        out.writeFloat(last);
        out.writeByte(8);
        out.writeLong(volume);
        return bytes.toByteArray();
    }

    private static byte[] status(int code, String description) throws IOException {
        // Builds a server status payload: a leading two-byte zero, then fields that each follow a
        // one-byte column number, with the return code as a two-byte number and the description as
        // a length-prefixed UTF-8 string.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        byte[] d = description.getBytes(StandardCharsets.UTF_8);
        out.writeShort(0);
        out.writeByte(0);
        out.writeShort(0);
        out.writeByte(1);
        out.writeShort(code);
        out.writeByte(2);
        out.writeShort(d.length);
        out.write(d);
        return bytes.toByteArray();
    }

    private static void stream(DataOutputStream out, int sid, byte[] payload) throws IOException {
        // Frames a streaming message: 'S', the length of service id plus payload, the two-byte
        // service id, the payload and the 0xff 0x0a end marker.
        out.write('S');
        out.writeShort(payload.length + 2);
        out.writeShort(sid);
        out.write(payload);
        out.write(0xff);
        out.write(0x0a);
    }

    private static void snapshot(DataOutputStream out, String sid, byte[] payload) throws IOException {
        // Frames a snapshot: 'N', the service id as a DataOutput UTF string, the payload length as
        // an int that, unlike in stream(), does not count the id, then the payload and the same
        // end marker.
        out.write('N');
        out.writeUTF(sid);
        out.writeInt(payload.length);
        out.write(payload);
        out.write(0xff);
        out.write(0x0a);
    }

    /** What a listener of the streamer hears. */
    private static final class Recorder implements StreamingApi.Listener {
        /**
         * Every list is synchronized because in the end-to-end tests another thread adds to the
         * lists while the test thread reads them.
         */
        final List<Integer> changes = Collections.synchronizedList(new ArrayList<>());
        final List<StreamerMessage> snapshots = Collections.synchronizedList(new ArrayList<>());
        final List<StreamerMessage> streams = Collections.synchronizedList(new ArrayList<>());
        final List<Long> heartbeats = Collections.synchronizedList(new ArrayList<>());
        final List<Exception> exceptions = Collections.synchronizedList(new ArrayList<>());
        final List<Integer> exceptionCodes = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onConnectionChange(int status) {
            changes.add(status);
        }

        @Override
        public void onHeartbeat(long serverTime) {
            heartbeats.add(serverTime);
        }

        @Override
        public void onSnapshot(StreamerMessage msg) {
            snapshots.add(msg);
        }

        @Override
        public void onStream(StreamerMessage msg) {
            streams.add(msg);
        }

        @Override
        public void onException(Exception e, int code) {
            exceptions.add(e);
            exceptionCodes.add(code);
        }

        /**
         * Looks for any streamed message of the given type for the symbol, reading the quote's or
         * the book's symbol column as the type requires; it holds the list's lock while iterating,
         * as a synchronized list requires.
         */
        boolean streamed(Class<?> type, String symbol) {
            synchronized (streams) {
                for (StreamerMessage m : streams) {
                    if (type.isInstance(m) && symbol.equals(m.get(type == LevelIQuote.class ? LevelIQuote.SYMBOL : LevelIINasdaq.SYMBOL))) {
                        return true;
                    }
                }
            }
            return false;
        }

        <T> T last(Class<T> type) {
            // Walks from the newest message back, so the most recent message of the type is
            // returned, or null if none has arrived.
            synchronized (streams) {
                for (int i = streams.size() - 1; i >= 0; i--) {
                    if (type.isInstance(streams.get(i))) return type.cast(streams.get(i));
                }
            }
            return null;
        }

        /**
         * Empties only streams and changes; heartbeats, snapshots and exceptions keep everything
         * heard since the recorder was added.
         */
        void clear() {
            streams.clear();
            changes.clear();
        }
    }
}
