package com.obmevo.android.ttc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obmevo.android.ttc.app.MyVolley;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import transit.StandInServer;

/**
 * Starts the stand-in server for a test class and points the app at it.
 */
public final class TestServer {
    private static HttpServer server;

    private TestServer() {
    }

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = StandInServer.start(0, Paths.get("stubs/server/data"));
        }
        System.setProperty(MyVolley.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Runs the main looper until the condition holds, as answers come back from the server. The
     * looper's clock moves on with real time, so that delayed messages (as Picasso's) run.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
