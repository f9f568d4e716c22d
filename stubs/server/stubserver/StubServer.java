// Stand-in for the app's backend (REST under /cricket/api/, bracket pages under /cricket/brackets/,
// socket.io push under /cricket_socket/socket.io), all on one port of 127.0.0.1.
package stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server is one netty-socketio server: socket.io requests go to its own handlers, every other
 * HTTP request reaches {@link RestHandler}, which looks the path up in the route registry.
 * Paths given to {@link #on} are relative to "/cricket/api/" unless they start with "/" (e.g.
 * "/cricket/brackets/"). A path ending in "/" is a prefix: the rest of the request path is
 * {@link Request#id}.
 */
public class StubServer {

    public static final String API = "/cricket/api/";
    public static final String SOCKET_PATH = "/cricket_socket/socket.io";

    /** Answers one request with a JSONObject (sent as JSON) or a String (sent as HTML). */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        /** The registered path that matched. */
        public final String path;
        /** The part of the request path after a prefix path ("" for exact paths). */
        public final String id;
        /** The raw request body: JSON text for JSON posts, the plain string for string posts. */
        public final String body;
        private final Map<String, List<String>> query;

        Request(String method, String path, String id, String body, Map<String, List<String>> query) {
            this.method = method;
            this.path = path;
            this.id = id;
            this.body = body;
            this.query = query;
        }

        /** The body as a JSON object (empty object for an empty body). */
        public JSONObject json() throws JSONException {
            return body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
        }

        /** A query parameter, or null. */
        public String param(String name) {
            List<String> values = query.get(name);
            return values == null ? null : values.get(0);
        }
    }

    private final Store store = new Store();
    private final Map<String, Route> routes = new HashMap<>();
    private SocketIOServer io;
    private String url;

    public StubServer() {
        CoreRoutes.register(this);
        LoginRoutes.register(this);
        ProfileRoutes.register(this);
        EventListRoutes.register(this);
        CommunityRoutes.register(this);
        CreateEventRoutes.register(this);
        ManageRoutes.register(this);
        TeamsRoutes.register(this);
        ScoringRoutes.register(this);
        LiveRoutes.register(this);
    }

    /** Starts a server on a free port and points the app at it (System property "pla4.server"). */
    public static StubServer launch() throws IOException {
        StubServer server = new StubServer();
        System.setProperty("pla4.server", server.start(0));
        return server;
    }

    public void on(String path, Route route) {
        routes.put(path, route);
    }

    public Store store() {
        return store;
    }

    public String url() {
        return url;
    }

    /** Starts on 127.0.0.1:port (0 = a free port) and returns the base URL "http://127.0.0.1:<port>". */
    public String start(int port) throws IOException {
        if (port == 0) {
            try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                port = probe.getLocalPort();
            }
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setContext(SOCKET_PATH);
        config.setAllowCustomRequests(true);
        config.setHttpCompression(false);
        config.setMaxHttpContentLength(16 * 1024 * 1024);
        config.getSocketConfig().setReuseAddress(true);
        io = new SocketIOServer(config);
        io.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void initChannel(Channel ch) throws Exception {
                super.initChannel(ch);
                ch.pipeline().replace(WRONG_URL_HANDLER, "rest", new RestHandler());
            }
        });
        io.start();
        url = "http://127.0.0.1:" + port;
        return url;
    }

    public void stop() {
        if (url != null && url.equals(System.getProperty("pla4.server"))) {
            System.clearProperty("pla4.server");
        }
        io.stop();
    }

    /** Emits the event with the object to every connected socket.io client. */
    public void push(String event, JSONObject data) throws IOException {
        io.getBroadcastOperations().sendEvent(event, new ObjectMapper().readTree(data.toString()));
    }

    /** How many socket.io clients are connected (tests wait for the app's socket before pushing). */
    public int clientCount() {
        return io.getAllClients().size();
    }

    /** The usual answer shape {status, type, data}. */
    public static JSONObject answer(String status, String type, Object data) throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("status", status);
        answer.put("type", type);
        answer.put("data", data);
        return answer;
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("status", "error").put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Finds the route for a request path and runs it; null when no route matches. */
    private Object dispatch(String method, String fullPath, Map<String, List<String>> query, String body) throws Exception {
        String key = fullPath.startsWith(API) ? fullPath.substring(API.length()) : fullPath;
        String match = routes.containsKey(key) ? key : null;
        if (match == null) {
            for (String path : routes.keySet()) {
                if (path.endsWith("/") && key.startsWith(path) && (match == null || path.length() > match.length())) {
                    match = path;
                }
            }
        }
        if (match == null) {
            return null;
        }
        Request request = new Request(method, match, key.substring(match.length()), body, query);
        synchronized (store) {
            return routes.get(match).handle(request);
        }
    }

    private final class RestHandler extends SimpleChannelInboundHandler<FullHttpRequest> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest req) {
            QueryStringDecoder decoder = new QueryStringDecoder(req.uri());
            HttpResponseStatus status = HttpResponseStatus.OK;
            Object out;
            try {
                out = dispatch(req.method().name(), decoder.path(), decoder.parameters(),
                        req.content().toString(StandardCharsets.UTF_8));
                if (out == null) {
                    status = HttpResponseStatus.NOT_FOUND;
                    out = error("no route for " + decoder.path());
                }
            } catch (Exception e) {
                status = HttpResponseStatus.INTERNAL_SERVER_ERROR;
                out = error(e.toString());
            }
            byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
            FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status, Unpooled.wrappedBuffer(bytes));
            res.headers().set(HttpHeaderNames.CONTENT_TYPE,
                    out instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
            res.headers().set(HttpHeaderNames.CONTENT_LENGTH, bytes.length);
            res.headers().set(HttpHeaderNames.CONNECTION, "close");
            ctx.writeAndFlush(res).addListener(ChannelFutureListener.CLOSE);
        }
    }
}
