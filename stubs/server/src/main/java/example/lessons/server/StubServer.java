// Server stand-in: replaces the app's servers (REST API, bp analytics sink, live-class WebSocket,
// courseware XML and H5 pages) for the dev environment, on one listener for every dev host name.
package example.lessons.server;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.Fields;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.websocket.server.WebSocketUpgradeHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Start with {@link #start(Path)}; the app reaches it through its dev environment (Host = 3) and a
 * JVM hosts file that maps the dev host names to this machine's loopback address.
 */
public final class StubServer {
    private final Server jetty;
    private final State state;
    private final Api api;
    private final Live live;
    private final FileHost files;
    /** The files' Last-Modified, as an object store answers a HEAD (the OSS SDK reads it as the version). */
    private final long filesModified = System.currentTimeMillis();
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();

    private StubServer(Server jetty, State state, Api api, Live live) {
        this.jetty = jetty;
        this.state = state;
        this.api = api;
        this.live = live;
        this.files = new FileHost(state);
    }

    /**
     * Starts a server on port 80 (system property stub.port overrides) of the address that
     * dev-api.lessons.example resolves to, and on port 443 (stub.tlsPort) with the certificate
     * stub-tls.p12 that the build makes for the fixed https hosts the app names (stubs/hosts maps
     * them to the same address; the test JVM trusts that certificate). seedDir null: the built-in seed; else its files replace
     * the built-in files of the same names.
     */
    public static StubServer start(Path seedDir) throws Exception {
        State state = new State(seedDir);
        Live live = new Live(state);
        Api api = new Api(state);
        Server jetty = new Server();
        ServerConnector connector = new ServerConnector(jetty);
        connector.setHost(InetAddress.getByName("dev-api.lessons.example").getHostAddress());
        connector.setPort(Integer.getInteger("stub.port", 80));
        connector.setReuseAddress(true);
        jetty.addConnector(connector);
        jetty.addConnector(tlsConnector(jetty, connector.getHost()));
        StubServer server = new StubServer(jetty, state, api, live);
        WebSocketUpgradeHandler ws = WebSocketUpgradeHandler.from(jetty, container -> {
            container.setIdleTimeout(Duration.ofMinutes(10));
            container.addMapping("/websocket", (rq, rs, cb) -> live.newEndpoint());
        });
        ws.setHandler(new Handler.Abstract() {
            @Override
            public boolean handle(Request request, Response response, Callback callback) throws Exception {
                server.serve(request, response, callback);
                return true;
            }
        });
        jetty.setHandler(ws);
        jetty.start();
        return server;
    }

    /** One TLS context for every start in this JVM: a restarted host keeps its session keys, so a client resumes. */
    private static SSLContext tlsContext;

    private static synchronized SSLContext tlsContext() throws Exception {
        if (tlsContext == null) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = StubServer.class.getResourceAsStream("/stub-tls.p12")) {
                keys.load(in, "stubpass".toCharArray());
            }
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, "stubpass".toCharArray());
            // The JDK's own TLS: Robolectric puts Conscrypt first among the JVM's providers once a
            // test has run, and a Conscrypt server context refuses every client hello here.
            tlsContext = SSLContext.getInstance("TLS", "SunJSSE");
            tlsContext.init(managers.getKeyManagers(), null, null);
            // JSSE sets up its named groups once per JVM from the first "EC" provider; Conscrypt's
            // can't serve it (ExceptionInInitializerError), so the first engine is made without it.
            java.security.Provider first = java.security.Security.getProviders()[0];
            boolean jdkFirst = first.getName().startsWith("SUN") || first.getName().startsWith("Sun");
            if (!jdkFirst) java.security.Security.removeProvider(first.getName());
            try {
                tlsContext.createSSLEngine();
            } finally {
                if (!jdkFirst) java.security.Security.insertProviderAt(first, 1);
            }
        }
        return tlsContext;
    }

    private static ServerConnector tlsConnector(Server jetty, String host) throws Exception {
        SslContextFactory.Server tls = new SslContextFactory.Server();
        tls.setSslContext(tlsContext());
        HttpConfiguration https = new HttpConfiguration();
        https.addCustomizer(new SecureRequestCustomizer());
        ServerConnector connector = new ServerConnector(jetty, new SslConnectionFactory(tls, "http/1.1"),
                new HttpConnectionFactory(https));
        connector.setHost(host);
        connector.setPort(Integer.getInteger("stub.tlsPort", 443));
        connector.setReuseAddress(true);
        return connector;
    }

    /** Stops the server and frees its port at once. */
    public void stop() {
        try {
            live.closeAll();
            jetty.stop();
            jetty.destroy();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The in-memory state: collections by name, SMS codes, students. */
    public State state() {
        return state;
    }

    /** Host and path of each file the app uploaded (PUT) to the file hosts. */
    public java.util.Set<String> uploads() {
        return files.uploads();
    }

    /** A named collection of the state as JSON text (e.g. "class-schs", "stu-courses", "teams"). */
    public String dump(String name) {
        return state.dump(name);
    }

    /** Sends a teacher's event (msgTag 2007 page turn, 2008 choice, 2009 class over, 5003 award, 5005 kick, 5007/2011 teacher switch) to a class room. */
    public void sendTeacherEvent(String roomOrChannel, String json) {
        live.teacherEvent(roomOrChannel, J.parse(json).getAsJsonObject());
    }

    /** Test hook: the next API call "METHOD /path" (e.g. "POST /ac-client/opt-detail") answers the HTTP status given. */
    public void failNext(String call, int status) {
        failures.put(call, status);
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Path.of(args[0]) : null);
        System.out.println("server stand-in listening on " + InetAddress.getByName("dev-api.lessons.example").getHostAddress()
                + ":" + Integer.getInteger("stub.port", 80));
        server.jetty.join();
    }

    // ---- dispatch ----

    private void serve(Request request, Response response, Callback callback) throws Exception {
        String host = Request.getServerName(request);
        String path = request.getHttpURI().getPath().trim().replaceAll("^/+ *", "/");
        String method = request.getMethod();
        Map<String, String> query = new LinkedHashMap<>();
        for (Fields.Field f : Request.extractQueryParameters(request)) query.put(f.getName(), f.getValue());
        if (host.equals("api.weixin.qq.com") && path.equals("/sns/oauth2/access_token")) {
            reply(response, callback, 200, "application/json; charset=utf-8", WeChatOAuth.accessToken(query));
            return;
        }
        if (!host.endsWith(".lessons.example") || path.startsWith("/video/") || path.startsWith("/audio/")
                || path.startsWith("/download/")) {
            if (method.equals("PUT")) {
                ByteBuffer upload = Content.Source.asByteBuffer(request);
                byte[] bytes = new byte[upload.remaining()];
                upload.get(bytes);
                files.put(host, path, bytes);
                response.getHeaders().put("ETag", "\"" + Integer.toHexString(path.hashCode()) + "\"");
                reply(response, callback, 200, "text/plain", "");
            } else {
                byte[] body = files.get(host, path);
                response.setStatus(200);
                response.getHeaders().put(HttpHeader.CONTENT_TYPE, FileHost.contentType(path));
                response.getHeaders().put(HttpHeader.CONTENT_LENGTH, body.length);
                if (method.equals("HEAD")) response.getHeaders().putDate(HttpHeader.LAST_MODIFIED, filesModified);
                response.write(true, ByteBuffer.wrap(body), callback);
            }
            return;
        }
        String bodyText = Content.Source.asString(request, StandardCharsets.UTF_8);
        String token = request.getHeaders().get("access-token");

        Integer failure = failures.remove(method + " " + path);
        if (path.startsWith("/admin/")) {
            reply(response, callback, 200, "application/json; charset=utf-8", admin(method, path, query, bodyText));
        } else if (failure != null) {
            reply(response, callback, failure, "text/plain", "failed by the test hook");
        } else if (path.startsWith("/ac-") || path.startsWith("/bp/")) {
            String json = api.call(method, path, query, bodyText, token, Request.getRemoteAddr(request));
            reply(response, callback, 200, "application/json; charset=utf-8", json);
        } else if (path.startsWith("/courseware/") && path.endsWith(".xml")) {
            String xml = api.coursewareXml(path.substring("/courseware/".length(), path.length() - 4), "http://" + host);
            reply(response, callback, xml == null ? 404 : 200, "application/xml; charset=utf-8", xml == null ? "" : xml);
        } else if (path.equals("/d")) {
            // an HTTP DNS lookup: the addresses this machine resolves for the name, ";"-joined
            StringBuilder ips = new StringBuilder();
            try {
                for (InetAddress a : InetAddress.getAllByName(query.get("dn"))) ips.append(ips.length() > 0 ? ";" : "").append(a.getHostAddress());
            } catch (java.net.UnknownHostException e) {
                // no address: an empty answer
            }
            reply(response, callback, 200, "text/plain", ips.toString());
        } else if (path.startsWith("/subtitle/") && path.endsWith(".srt")) {
            String srt = api.subtitleSrt(path.substring("/subtitle/".length(), path.length() - 4));
            reply(response, callback, srt == null ? 404 : 200, "application/x-subrip; charset=utf-8", srt == null ? "" : srt);
        } else if (path.startsWith("/img/")) {
            response.setStatus(200);
            response.getHeaders().put(HttpHeader.CONTENT_TYPE, "image/png");
            response.write(true, ByteBuffer.wrap(png(path)), callback);
        } else if (method.equals("GET")) {
            reply(response, callback, 200, "text/html; charset=utf-8", api.page(host, path, query));
        } else {
            reply(response, callback, 404, "text/plain", "not found");
        }
    }

    private String admin(String method, String path, Map<String, String> query, String body) {
        String[] p = path.split("/");
        if (p.length >= 4 && p[2].equals("state")) return state.dump(p[3]);
        if (p.length >= 3 && p[2].equals("sms-code")) return J.GSON.toJson(J.o("phone", query.get("phone"), "code", state.smsCode(query.get("phone"))));
        if (p.length >= 5 && p[2].equals("rooms") && p[4].equals("events") && method.equals("POST")) {
            sendTeacherEvent(p[3], body);
            return "{\"ok\":true}";
        }
        return "{\"ok\":false}";
    }

    private static void reply(Response response, Callback callback, int status, String type, String text) {
        response.setStatus(status);
        response.getHeaders().put(HttpHeader.CONTENT_TYPE, type);
        response.write(true, ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8)), callback);
    }

    /** A plain placeholder picture: one solid colour taken from the file name, so pictures tell apart. */
    private static byte[] png(String path) throws Exception {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((path.hashCode() & 0xffff) / 65535f, 0.45f, 0.9f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
