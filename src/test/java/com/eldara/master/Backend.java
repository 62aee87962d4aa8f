package com.eldara.master;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eldara.carmaster.im.ImClient;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** Test support: the backend stand-in with a test's own seed, and waiting for async results. */
public class Backend {

    public static void start(String seedJson) {
        BackendServer.start(seedJson);
        // A fresh app process: the IM login an earlier test's home screen made is gone.
        ImClient.getInstance().disConnect();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Lets the fake clock run with real time, so that a pending frame (and what waits behind it) comes due.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
