/*
 * Runs one netty-socketio server whose pipeline gets an extra HTTP handler, placed before the
 * wrong-URL handler, so plain GET requests and socket.io traffic share one port. Each GET is sent
 * to route, which returns JSON, or JPEG bytes for the last frame. Route errors become HTTP
 * statuses: IllegalArgumentException gives 404, IllegalStateException gives 403, and any other
 * runtime error gives 500. State lives in the auth-token set and the screens map, and each Screen
 * is changed under its own lock by both the socket events and the REST routes. A token from
 * /verify is needed before session/init creates a screen, and events emitted for guests reach the
 * host only after its hostConnected post has joined it to the screen's room.
 */
package lorbelio.io.screenshare.standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the lorbelio screen-share service (it can't be had): one server on
 * 127.0.0.1:18090 that speaks what the SDK (lorbelio.io.screenshare.androidsdk) speaks to it, on
 * one origin as the SDK's host URL requires:
 * <ul>
 * <li>socket.io over websocket (Engine.IO v3, as socket.io-client 1.0.2 speaks it; netty-socketio):
 *     RcrsvSocket's "post" envelopes {url, method, headers, data} (/realtime/hostConnected joins
 *     the host to its screen, updateCoords, click, togglePrivacy, guestActive, hostDisconnecting,
 *     requestReplayStatusUpdate, ...) and RcrsvRenderMasterSocket's "direct_image" frames (acked);
 *     it emits guestConnected, sendData (guest pointers), guestDisco, expired and replay.</li>
 * <li>the SDK's REST routes (GET, JSON): verify (embed token -&gt; auth token and endpoints),
 *     session/init, screen/{id}, realtime/validateAndAddJoinCode, realtime/togglePublic,
 *     realtime/hostDisconnecting, session/privateLink, twilio/getToken, twilio/video/token.</li>
 * <li>the representative's side (a browser in the real service), for tests and the start command:
 *     guest/join?joinCode=&amp;name=&amp;email=, guest/pointer?guestId=&amp;x=&amp;y=,
 *     guest/leave?guestId=, guest/screen?screenId= (state as JSON), guest/frame?screenId= (the
 *     last shared frame as JPEG).</li>
 * </ul>
 * Start: {@code ScreenShareServer.startShared()} (tests), or {@code java -cp <test class path>
 * lorbelio.io.screenshare.standin.ScreenShareServer [port]} (runs until killed).
 */
public class ScreenShareServer {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18090;

    private static ScreenShareServer shared;
    private static final ObjectMapper JSON = new ObjectMapper();

    /** One shared screen: a session of the SDK. */
    public static class Screen {
        public final String id = UUID.randomUUID().toString().replace("-", "");
        public final String hostId = "host-" + UUID.randomUUID().toString().substring(0, 8);
        public String hostName, hostEmail, joinCode;
        public boolean isReplay, isPublic, privacy, endWhenGuestsLeave = true, hostConnected, ended;
        public final Map<String, Map<String, Object>> guests = new LinkedHashMap<>();
        public final List<String> posts = new ArrayList<>();
        public int frames, hostX, hostY, clicks;
        public Map<String, Object> lastFrame;
    }

    private final int port;
    private final Set<String> authTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Screen> screens = new ConcurrentHashMap<>();
    private SocketIOServer server;

    public ScreenShareServer() {
        this(PORT);
    }

    public ScreenShareServer(int port) {
        this.port = port;
    }

    public static synchronized ScreenShareServer startShared() {
        if (shared == null) {
            ScreenShareServer s = new ScreenShareServer();
            s.start();
            shared = s;
        }
        return shared;
    }

    public static void main(String[] args) throws InterruptedException {
        new ScreenShareServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT).start();
        System.out.println("ScreenShareServer on http://" + HOST + ":" + (args.length > 0 ? args[0] : PORT) + "/");
        Thread.currentThread().join();
    }

    public String baseUrl() {
        return "http://" + HOST + ":" + port + "/";
    }

    public synchronized void start() {
        if (server != null) return;
        Configuration c = new Configuration();
        c.setHostname(HOST);
        c.setPort(port);
        c.setAllowCustomRequests(true); // the REST routes share the origin
        c.getSocketConfig().setReuseAddress(true); // the test class before may have left the port in TIME_WAIT
        c.setMaxFramePayloadLength(32 << 20); // a frame is a whole base64 JPEG
        c.setMaxHttpContentLength(32 << 20);
        server = new SocketIOServer(c);
        server.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.addBefore(WRONG_URL_HANDLER, "rest", new SimpleChannelInboundHandler<FullHttpRequest>() {
                    @Override
                    protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest request) throws Exception {
                        QueryStringDecoder q = new QueryStringDecoder(request.uri());
                        Object body;
                        HttpResponseStatus status = HttpResponseStatus.OK;
                        byte[] bytes;
                        String type = "application/json";
                        try {
                            body = route(q.path(), q.parameters());
                        } catch (IllegalArgumentException e) {
                            status = HttpResponseStatus.NOT_FOUND;
                            body = Map.of("error", String.valueOf(e.getMessage()));
                        } catch (IllegalStateException e) {
                            status = HttpResponseStatus.FORBIDDEN;
                            body = Map.of("error", String.valueOf(e.getMessage()));
                        } catch (RuntimeException e) {
                            status = HttpResponseStatus.INTERNAL_SERVER_ERROR;
                            body = Map.of("error", String.valueOf(e));
                        }
                        if (body instanceof byte[]) {
                            bytes = (byte[]) body;
                            type = "image/jpeg";
                        } else {
                            bytes = JSON.writeValueAsBytes(body);
                        }
                        FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status, Unpooled.wrappedBuffer(bytes));
                        res.headers().set("Content-Type", type).setInt("Content-Length", bytes.length);
                        ctx.writeAndFlush(res).addListener(ChannelFutureListener.CLOSE);
                    }
                });
            }
        });
        server.addEventListener("post", Map.class, (client, envelope, ack) -> onPost(client, envelope));
        server.addEventListener("direct_image", Map.class, (client, frame, ack) -> {
            Screen s = screens.get(String.valueOf(frame.get("screenId")));
            if (s != null) {
                synchronized (s) {
                    s.frames++;
                    s.lastFrame = new LinkedHashMap<String, Object>(frame);
                }
            }
            if (ack.isAckRequested()) ack.sendAckData();
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
        synchronized (ScreenShareServer.class) {
            if (shared == this) shared = null;
        }
    }

    public Screen screen(String screenId) {
        return screens.get(screenId);
    }

    /** The live screen that registered this join code, or null. */
    public Screen screenByJoinCode(String joinCode) {
        for (Screen s : screens.values()) {
            if (!s.ended && joinCode != null && joinCode.equals(s.joinCode)) return s;
        }
        return null;
    }

    /********************************* socket.io ********************************/

    @SuppressWarnings("unchecked")
    private void onPost(SocketIOClient client, Map<String, Object> envelope) {
        String url = String.valueOf(envelope.get("url"));
        Map<String, Object> data = envelope.get("data") instanceof Map ? (Map<String, Object>) envelope.get("data") : Map.of();
        Screen s = screens.get(String.valueOf(data.get("screenId")));
        if (s == null) return;
        synchronized (s) {
            s.posts.add(url);
            switch (url) {
                case "/realtime/hostConnected":
                    client.joinRoom(s.id);
                    s.hostConnected = true;
                    break;
                case "/realtime/updateCoords":
                    s.hostX = ((Number) data.get("x")).intValue();
                    s.hostY = ((Number) data.get("y")).intValue();
                    break;
                case "/realtime/click":
                    s.clicks++;
                    break;
                case "/realtime/togglePrivacy":
                    s.privacy = Boolean.TRUE.equals(data.get("privacyEnabled"));
                    break;
                case "/realtime/hostDisconnecting":
                    s.ended = true;
                    break;
                case "/realtime/requestReplayStatusUpdate":
                    // Nothing is rendered here: a replay is "complete" with what was received.
                    client.sendEvent("replay", Map.of("screenId", s.id, "data", Map.of(
                            "renderProgress", 100, "renderComplete", true, "renderSucceeded", s.frames > 0)));
                    break;
                default:
                    break;
            }
        }
    }

    private void emit(Screen s, String event, Object data) {
        server.getRoomOperations(s.id).sendEvent(event, data);
    }

    /********************************* REST ********************************/

    private static String param(Map<String, List<String>> p, String name) {
        List<String> v = p.get(name);
        if (v == null || v.isEmpty() || v.get(0).isEmpty()) throw new IllegalArgumentException("missing " + name);
        return v.get(0);
    }

    private Screen known(Map<String, List<String>> p) {
        Screen s = screens.get(param(p, "screenId"));
        if (s == null) throw new IllegalArgumentException("no such screen");
        return s;
    }

    private void checkAuth(Map<String, List<String>> p) {
        if (!authTokens.contains(param(p, "authToken"))) throw new IllegalStateException("bad authToken");
    }

    private static Map<String, Object> screenJson(Screen s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", s.id);
        m.put("host", Map.of("id", s.hostId, "name", s.hostName, "email", s.hostEmail));
        m.put("isReplay", s.isReplay);
        return m;
    }

    private Object route(String path, Map<String, List<String>> p) {
        String base = baseUrl();
        if (path.startsWith("/screen/")) {
            checkAuth(p);
            Screen s = screens.get(path.substring("/screen/".length()));
            if (s == null) throw new IllegalArgumentException("no such screen");
            return screenJson(s);
        }
        switch (path) {
            case "/verify": {
                param(p, "token");
                String authToken = UUID.randomUUID().toString();
                authTokens.add(authToken);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("env", p.containsKey("env") ? p.get("env").get(0) : "standin");
                m.put("authToken", authToken);
                m.put("endpoints", Map.of("host", base, "renderMaster", base, "assets", base + "assets/", "replayer", base + "replayer/"));
                m.put("widgetOptions", Map.of("type", "realtime"));
                m.put("audioVideoMode", "none");
                m.put("videoMode", "agent_only");
                return m;
            }
            case "/session/init": {
                checkAuth(p);
                Screen s = new Screen();
                s.hostName = param(p, "hostName");
                s.hostEmail = param(p, "hostEmail");
                s.isReplay = Boolean.parseBoolean(param(p, "isReplay"));
                s.endWhenGuestsLeave = !p.containsKey("shouldEndWhenGuestsLeave") || Boolean.parseBoolean(p.get("shouldEndWhenGuestsLeave").get(0));
                screens.put(s.id, s);
                return screenJson(s);
            }
            case "/realtime/validateAndAddJoinCode": {
                Screen s = known(p);
                String code = param(p, "joinCode");
                Screen other = screenByJoinCode(code);
                if (other != null && other != s) throw new IllegalStateException("join code in use");
                s.joinCode = code;
                return Map.of("screenId", s.id, "joinCode", code, "valid", true);
            }
            case "/realtime/togglePublic": {
                Screen s = known(p);
                s.isPublic = Boolean.parseBoolean(param(p, "openPub"));
                return Map.of("screenId", s.id, "isPublic", s.isPublic);
            }
            case "/realtime/hostDisconnecting": {
                Screen s = known(p);
                s.ended = true;
                return Map.of("screenId", s.id, "ended", true);
            }
            case "/session/privateLink": {
                checkAuth(p);
                Screen s = known(p);
                return Map.of("inviteLink", base + "join/" + (s.joinCode != null ? s.joinCode : s.id));
            }
            case "/twilio/getToken":
            case "/twilio/video/token": {
                checkAuth(p);
                Screen s = known(p);
                return Map.of("token", "standin-" + s.id + "-" + UUID.randomUUID());
            }
            case "/guest/join": {
                Screen s = screenByJoinCode(param(p, "joinCode"));
                if (s == null) throw new IllegalArgumentException("no live session with this code");
                Map<String, Object> g = new LinkedHashMap<>();
                g.put("id", "guest-" + UUID.randomUUID().toString().substring(0, 8));
                g.put("name", param(p, "name"));
                g.put("email", p.containsKey("email") ? p.get("email").get(0) : "");
                g.put("x", 0);
                g.put("y", 0);
                g.put("isHost", false);
                g.put("hasJoined", true);
                g.put("isHidden", false);
                synchronized (s) {
                    s.guests.put((String) g.get("id"), g);
                }
                emit(s, "guestConnected", Map.of("screenId", s.id, "data", g));
                return Map.of("screenId", s.id, "guestId", g.get("id"));
            }
            case "/guest/pointer": {
                Screen s = screenOfGuest(param(p, "guestId"));
                List<Object> all;
                synchronized (s) {
                    Map<String, Object> g = s.guests.get(param(p, "guestId"));
                    g.put("x", Integer.parseInt(param(p, "x")));
                    g.put("y", Integer.parseInt(param(p, "y")));
                    all = new ArrayList<>(s.guests.values());
                }
                emit(s, "sendData", Map.of("screenId", s.id, "data", all));
                return Map.of("screenId", s.id, "guests", all.size());
            }
            case "/guest/leave": {
                String guestId = param(p, "guestId");
                Screen s = screenOfGuest(guestId);
                boolean last;
                synchronized (s) {
                    s.guests.remove(guestId);
                    last = s.guests.isEmpty();
                }
                emit(s, "guestDisco", Map.of("screenId", s.id, "data", Map.of("id", guestId)));
                if (last && s.endWhenGuestsLeave) emit(s, "expired", Map.of("screenId", s.id, "reason", "finalGuest"));
                return Map.of("screenId", s.id, "guests", s.guests.size());
            }
            case "/guest/screen": {
                Screen s = known(p);
                synchronized (s) {
                    Map<String, Object> m = new LinkedHashMap<>(screenJson(s));
                    m.put("joinCode", s.joinCode);
                    m.put("hostConnected", s.hostConnected);
                    m.put("ended", s.ended);
                    m.put("isPublic", s.isPublic);
                    m.put("privacy", s.privacy);
                    m.put("frames", s.frames);
                    m.put("hostPointer", Map.of("x", s.hostX, "y", s.hostY, "clicks", s.clicks));
                    m.put("guests", new ArrayList<>(s.guests.values()));
                    m.put("posts", new ArrayList<>(s.posts));
                    if (s.lastFrame != null) {
                        Map<String, Object> f = new LinkedHashMap<>(s.lastFrame);
                        f.put("imageData", String.valueOf(f.get("imageData")).length() + " base64 chars");
                        m.put("lastFrame", f);
                    }
                    return m;
                }
            }
            case "/guest/frame": {
                Screen s = known(p);
                synchronized (s) {
                    if (s.lastFrame == null) throw new IllegalArgumentException("no frame yet");
                    return Base64.getMimeDecoder().decode(String.valueOf(s.lastFrame.get("imageData")));
                }
            }
            default:
                throw new IllegalArgumentException("no route " + path);
        }
    }

    private Screen screenOfGuest(String guestId) {
        for (Screen s : screens.values()) {
            synchronized (s) {
                if (s.guests.containsKey(guestId)) return s;
            }
        }
        throw new IllegalArgumentException("no such guest");
    }
}
