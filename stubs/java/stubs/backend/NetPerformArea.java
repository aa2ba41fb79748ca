package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the backend's network-measurement services (the real servers can't be had): the account's
 * NetPerform consents (settings/permissions/netperform/{type}/{activate|deactivate}) as the app last set them, and,
 * on a port of its own (the backend's next one, where the app's NetPerform configuration points), the SDK's report
 * URL and speed-test server: it keeps the messages posted to /Services/StoreMessage/ and answers with the length it
 * received, serves a test file of the size its name gives (testvec_002M.bin: 2 MB, testvec_00512.bin: 512 KB),
 * counts what is uploaded, and answers any other request (the HTTP ping, the connection test) with a short body.
 */
public final class NetPerformArea implements BackendServer.Area {

    private static final String PREFIX = "mva/settings/permissions/netperform/";
    private static final Pattern TEST_FILE = Pattern.compile(".*/testvec_(\\d+)(M?)\\.bin");

    /** consent type (optin, ...) -> granted */
    public final Map<String, Boolean> consents = new LinkedHashMap<>();
    /** The messages posted to the report URL, each with its header (msg{t{OPT_IN}...}) first. */
    public final List<String> messages = new CopyOnWriteArrayList<>();
    /** The bytes uploaded by speed tests. */
    public final AtomicLong uploaded = new AtomicLong();
    private HttpServer server;
    private ExecutorService threads;

    @Override
    public Map<String, Object> answer(String path, Map<String, String> params, BackendServer.Account account) {
        if (!path.startsWith(PREFIX)) {
            return null;
        }
        String[] parts = path.substring(PREFIX.length()).split("/");
        if (parts.length != 2 || !(parts[1].equals("activate") || parts[1].equals("deactivate"))) {
            return BackendServer.status(3);
        }
        synchronized (consents) {
            consents.put(parts[0], parts[1].equals("activate"));
        }
        return BackendServer.status(BackendServer.OK);
    }

    void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.createContext("/", this::measure);
        threads = Executors.newCachedThreadPool();
        server.setExecutor(threads);  // a speed test runs its streams side by side
        server.start();
    }

    void stop() {
        if (server != null) {
            server.stop(0);
            threads.shutdownNow();
            server = null;
        }
    }

    private void measure(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean report = path.startsWith("/Services/StoreMessage/");
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        long received = 0;
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[65536];
            for (int n; (n = in.read(buffer)) > 0; pause()) {
                received += n;
                if (report) {
                    message.write(buffer, 0, n);
                }
            }
        }
        byte[] out;
        long length;
        Matcher file = TEST_FILE.matcher(path);
        if (report) {
            messages.add(message.toString(StandardCharsets.UTF_8));
            out = ("{\"status\":200,\"length\":" + received + "}").getBytes(StandardCharsets.UTF_8);
            length = out.length;
        } else {
            uploaded.addAndGet(received);
            out = new byte[65536];
            length = file.matches() ? Long.parseLong(file.group(1)) * (file.group(2).isEmpty() ? 1000 : 1000_000) : 2;
        }
        for (int i = 0; i < 3; i++) {
            pause();  // a round trip of some milliseconds: the engine takes 0 ms as no measurement
        }
        exchange.sendResponseHeaders(200, length);
        try (OutputStream body = exchange.getResponseBody()) {
            for (long left = length; left > 0; left -= out.length) {
                body.write(out, 0, (int) Math.min(out.length, left));
                pause();
            }
        } catch (IOException ignored) {
            // the engine closes a download when its time or volume is up
        }
    }

    /** About 64 KB a millisecond each way, as a link of some speed would carry. */
    private static void pause() {
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
