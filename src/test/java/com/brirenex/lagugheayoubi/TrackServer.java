/*
 * Serves a 50000-byte track to tests over loopback HTTP, with the path choosing the answer: paths
 * under /missing get 404, paths under /slow stall halfway until released, and paths ending .html
 * are labelled as pages. close releases any stalled response before stopping, so a waiting handler
 * never holds the server open.
 */
package com.brirenex.lagugheayoubi;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** An HTTP server on this machine's loopback that serves tracks to the tests. */
final class TrackServer implements AutoCloseable {
    static final byte[] TRACK = new byte[50000];
    /** Holds the second half of /slow.mp3 back until it is counted down. */
    final CountDownLatch release = new CountDownLatch(1);
    private final HttpServer server;

    TrackServer() throws IOException {
        // Port 0 takes a free port; url reads the real one back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean page = path.endsWith(".html");
            exchange.getResponseHeaders().set("Content-Type", page ? "text/html" : "audio/mpeg");
            if (path.startsWith("/missing")) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // The full length is declared before the body goes out in two halves; the first is
            // flushed so a client has half the track before any stall.
            exchange.sendResponseHeaders(200, TRACK.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(TRACK, 0, TRACK.length / 2);
                out.flush();
                if (path.startsWith("/slow")) {
                    // Waits ten seconds at most; if not released, the rest is sent anyway.
                    release.await(10, TimeUnit.SECONDS);
                }
                out.write(TRACK, TRACK.length / 2, TRACK.length - TRACK.length / 2);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the response then ends short of its declared
                // length.
                Thread.currentThread().interrupt();
            }
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        // Counting down first lets a handler waiting in /slow finish before the server stops.
        release.countDown();
        server.stop(0);
    }
}
