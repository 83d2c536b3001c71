/*
 * Starts a local HTTP server on a free loopback port that records each request's path, method,
 * X-Twilio-Token header and body in a queue, and answers 503 to paths under /down and 200 to all
 * others. The test points EventPublisher instances at that server through the event-host and
 * metrics-host entries of a map. It then calls publish, updateCapabilityToken and publishMetrics,
 * and takes each recorded request off the queue to check where and how it was sent. A publisher
 * aimed at /down checks that the failing status reaches a registered listener as an ErrorInfo.
 */
package com.twilio.client.impl.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bralador.mobile3.home.StandInLogIn;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The voice call's analytics events and metrics posted to a gateway (a local address here). */
@RunWith(RobolectricTestRunner.class)
public class EventPublisherTest {
    private HttpServer gateway;
    /**
     * The server's handler threads fill this queue and the test thread drains it. Each entry is
     * one request in arrival order: path, method, token header, body.
     */
    private final BlockingQueue<String[]> received = new LinkedBlockingQueue<>();
    private String base;

    @Before
    public void startGateway() throws Exception {
        // Port 0 lets the system pick a free port. The second 0 asks for the default backlog.
        gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(new String[]{ex.getRequestURI().getPath(), ex.getRequestMethod(),
                    ex.getRequestHeaders().getFirst("X-Twilio-Token"), body});
            // Any path starting with /down, such as /down itself, gets 503 with "gateway down";
            // every other path gets 200 with "ok".
            int code = ex.getRequestURI().getPath().startsWith("/down") ? 503 : 200;
            byte[] out = (code == 200 ? "ok" : "gateway down").getBytes(StandardCharsets.UTF_8);
            // The declared length must equal out.length, because the body is written after the
            // headers; closing the stream in the try block ends the exchange.
            ex.sendResponseHeaders(code, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        });
        gateway.start();
        base = "http://127.0.0.1:" + gateway.getAddress().getPort();
    }

    @After
    public void stopGateway() {
        // A delay of 0 stops at once, without waiting for open exchanges.
        gateway.stop(0);
    }

    private static HashMap<String, String> hosts(String event, String metrics) {
        HashMap<String, String> o = new HashMap<>();
        o.put("event-host", event);
        o.put("metrics-host", metrics);
        return o;
    }

    @Test
    public void eventsAndMetricsArePostedWithTheTokenAndErrorsReachListeners() throws Exception {
        EventPublisher publisher = new EventPublisher("twilio-js-sdk", "token-1", hosts(base + "/events", base + "/metrics"));
        JSONObject payload = new JSONObject().put("call_sid", "CA1").put("direction", "OUTGOING");
        publisher.publish(Constants.SeverityLevel.INFO, "connection", "accepted", payload);

        // poll waits up to the budget and gives null if no request arrives, so a missing post
        // fails at ev[0].
        String[] ev = received.poll(StandInLogIn.BUDGET_MS, TimeUnit.MILLISECONDS);
        assertEquals("/events", ev[0]);
        assertEquals("POST", ev[1]);
        assertEquals("token-1", ev[2]);
        JSONObject json = new JSONObject(ev[3]);
        assertEquals("twilio-js-sdk", json.getString("publisher"));
        assertEquals("connection", json.getString("group"));
        assertEquals("accepted", json.getString("name"));
        assertEquals("INFO", json.getString("level"));
        assertEquals("CA1", json.getJSONObject("payload").getString("call_sid"));

        // metrics go to the metrics host, with the token as updated
        publisher.updateCapabilityToken("token-2");
        // The token-2 expected in mt[2] comes from the update just above. The queue now holds only
        // this request, because the event request was already taken.
        publisher.publishMetrics("call-quality-stats", "network-sample",
                new JSONArray().put(new JSONObject().put("rtt", 42)));
        String[] mt = received.poll(StandInLogIn.BUDGET_MS, TimeUnit.MILLISECONDS);
        assertEquals("/metrics", mt[0]);
        assertEquals("token-2", mt[2]);
        assertTrue(mt[3], mt[3].contains("network-sample") && mt[3].contains("42"));

        // a gateway that answers other than 200 is reported to the listeners
        EventPublisher failing = new EventPublisher("twilio-js-sdk", "token-1", hosts(base + "/down", base + "/down"));
        List<ErrorInfo> errors = new ArrayList<>();
        failing.addListener(errors::add);
        failing.publish(Constants.SeverityLevel.INFO, "connection", "disconnected", new JSONObject());
        // The 503 request is taken off the queue so it cannot be mistaken for a later one. The
        // listener is told separately, so the test waits until the list is non-empty instead of
        // checking at once.
        received.poll(StandInLogIn.BUDGET_MS, TimeUnit.MILLISECONDS);
        StandInLogIn.waitFor(() -> !errors.isEmpty());
        // A single publish against a failing gateway should give exactly one error report,
        // carrying the 503 status.
        assertEquals(1, errors.size());
        assertEquals(503, errors.get(0).errorCode);
    }
}
