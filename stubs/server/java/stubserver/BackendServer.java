// Stand-in for the app's back-end servers, for runs and tests: one loopback HTTP server (JDK
// com.sun.net.httpserver) that plays every host the app calls, plus the URL mapping that sends
// https://<host>/<path> to it as http://127.0.0.1:<port>/<host>/<path>.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class BackendServer {
    private static BackendServer running;
    private static boolean mappingInstalled;

    private final Store store = new Store(Path.of(System.getProperty("backend.data", "stubs/server/data")));
    private final Router router = new Router(store);
    private final List<String> calls = new ArrayList<>();
    private HttpServer http;
    private int port;

    private BackendServer() {
    }

    /**
     * Starts the server (or returns the running one) on 127.0.0.1, port from the system property
     * backend.port (0 = any free port), then sets backend.port to the actual port and maps the
     * app's http(s) hosts to it.
     */
    public static synchronized BackendServer start() {
        if (running == null) {
            BackendServer server = new BackendServer();
            try {
                try {
                    server.bind(Integer.getInteger("backend.port", 0));
                } catch (BindException e) {
                    // the port is held by a server another class loader started: take a free one
                    server.bind(0);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("backend.port", String.valueOf(server.port));
            installUrlMapping();
            running = server;
        }
        return running;
    }

    private void bind(int wanted) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wanted), 0);
        http.createContext("/", this::handle);
        http.start();
        port = http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        synchronized (BackendServer.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    public int port() {
        return port;
    }

    /** Back to the seed data. */
    public synchronized void reset() {
        store.load();
        calls.clear();
    }

    /**
     * Offline closes the listening port, so every call is refused (ConnectException), as when the
     * device cannot reach the servers; online opens the same port again with the state kept.
     */
    public synchronized void setOnline(boolean online) {
        if (!online && http != null) {
            http.stop(0);
            http = null;
        } else if (online && http == null) {
            try {
                bind(port);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** Names of the zips uploaded so far, in order of arrival. */
    public synchronized List<String> uploads() {
        return new ArrayList<>(store.uploads);
    }

    /**
     * A copy of one table: users, jobs, forms, kowa, timesheets, tasks, acks, locations, logs,
     * covid, latestUploads and the seed's look-up tables (see data/seed.json).
     */
    public synchronized JsonArray records(String table) {
        return store.table(table).deepCopy();
    }

    /** A copy of the jobs that UserJobs lists for the user. */
    public synchronized JsonArray jobsOf(String userId) {
        JsonArray jobs = new JsonArray();
        store.where("jobs", "UserID", userId).forEach(job -> jobs.add(job.deepCopy()));
        return jobs;
    }

    /** The version versionupdate.txt announces. */
    public synchronized void setVersion(String version) {
        store.settings.getAsJsonObject("version").addProperty("version", version);
    }

    /** Whether GetOldLoginData tells the sign-in screen to show the user ID and password fields. */
    public synchronized void setShowOldLogin(boolean show) {
        store.settings.addProperty("showOldLogin", show);
    }

    /** The calls received since the last reset, each as "METHOD host/path?query", in order of arrival. */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    /** Adds the record to the table, or replaces the one whose keyField has the same value. */
    public synchronized void put(String table, String keyField, JsonObject record) {
        store.put(table, keyField, record);
    }

    public synchronized void addUser(String userId, String adLogin, String password, String employeeNo) {
        JsonObject user = new JsonObject();
        user.addProperty("UserID", userId);
        user.addProperty("ADLogin", adLogin);
        user.addProperty("Password", password);
        user.addProperty("userEmail", adLogin + "@field.example");
        user.addProperty("EmployeeNo", employeeNo);
        user.addProperty("FirstName", adLogin);
        user.addProperty("LastName", "");
        user.addProperty("Auth_Mechanism", "KAL");
        user.addProperty("OptionalDashboardSections", "");
        user.addProperty("showTechCalendar", "false");
        store.put("users", "UserID", user);
    }

    /** One UserMetaData entry (as an authenticator enrolment leaves), sent with the user's sign-in answer. */
    public synchronized void addUserMetaData(String userId, String metaKey, String value) {
        JsonObject user = store.one("users", "UserID", userId);
        if (!user.has("UserMetaData")) {
            user.add("UserMetaData", new JsonArray());
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("UserID", userId);
        meta.addProperty("MetaKey", metaKey);
        meta.addProperty("Value", value);
        user.getAsJsonArray("UserMetaData").add(meta);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Router.Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            String host = "";
            int slash = path.indexOf('/', 1);
            String first = slash < 0 ? path.substring(1) : path.substring(1, slash);
            if (first.contains(".")) {
                host = first;
                path = slash < 0 ? "/" : path.substring(slash);
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            Router.Request request = new Router.Request(exchange.getRequestMethod(), host, path,
                    exchange.getRequestURI().getRawQuery(), body, exchange.getRequestHeaders().getFirst("Content-Type"));
            synchronized (this) {
                calls.add(request.method + " " + host + path + "?" + exchange.getRequestURI().getRawQuery());
                reply = router.route(request);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Router.Reply.text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type());
        exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body());
        }
    }

    /**
     * Once per JVM: every http(s) URL whose host is not 127.0.0.1/localhost opens
     * http://127.0.0.1:<backend.port>/<host>/<path>?<query>; the port is read when the connection
     * is opened. Everything else keeps the JDK's handlers.
     */
    private static void installUrlMapping() {
        if (mappingInstalled) {
            return;
        }
        mappingInstalled = true;
        try {
            URL plain = new URL("http://127.0.0.1/");
            URL secure = new URL("https://127.0.0.1/");
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") && !protocol.equals("https") ? null
                    : new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL u) throws IOException {
                            String host = u.getHost();
                            if (host.equals("127.0.0.1") || host.equalsIgnoreCase("localhost")) {
                                // same protocol as the context URL, so its JDK handler is used
                                return new URL(u.getProtocol().equals("https") ? secure : plain, u.toString()).openConnection();
                            }
                            return new URL(plain, "http://127.0.0.1:" + System.getProperty("backend.port") + "/"
                                    + host + u.getFile()).openConnection();
                        }
                    });
        } catch (MalformedURLException | Error e) {
            // a factory is already set in this JVM (by this class in another class loader)
        }
    }
}
