package com.obmevo.android.ttc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obmevo.android.ttc.app.MyVolley;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import transit.StandInServer;

/**
 * Starts the stand-in server and points the app at it; runs the main looper while answers come;
 * taps views as a finger would.
 */
public final class TestSupport {
    private static HttpServer server;

    private TestSupport() {
    }

    public static synchronized void startServer() throws IOException {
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

    /** A tap on a child of the view, as a finger would make it. */
    public static void tap(View view, View child) {
        float x = child.getLeft() + 1, y = child.getTop() + 1;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
