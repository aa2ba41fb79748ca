package com.tm.speedtest;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/** Speed-test server on 127.0.0.1: serves test files of a set size, takes uploads and pings, logs each request. */
public final class SpeedServer implements AutoCloseable {

    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final AtomicLong uploaded = new AtomicLong();
    private final HttpServer server;

    public SpeedServer(int fileBytes) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[65536];
                for (int n; (n = in.read(buf)) > 0; pause()) uploaded.addAndGet(n);
            }
            boolean file = exchange.getRequestURI().getPath().endsWith(".bin");
            for (int i = 0; i < 3; i++) pause();  // a round trip of some milliseconds: the engine takes 0 ms as no measurement
            exchange.sendResponseHeaders(200, file ? fileBytes : 2);
            try (OutputStream out = exchange.getResponseBody()) {
                byte[] chunk = new byte[65536];
                for (long left = file ? fileBytes : 2; left > 0; left -= chunk.length) {
                    out.write(chunk, 0, (int) Math.min(chunk.length, left));
                    pause();
                }
            } catch (java.io.IOException ignored) {
                // the engine closes a download when its time or volume is up
            }
        });
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    /** About 64 KB a millisecond each way, so that the figures reflect what is served. */
    private static void pause() {
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
