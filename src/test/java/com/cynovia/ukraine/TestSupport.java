package com.cynovia.ukraine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.BindException;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Helpers for the tests: the API replacement server and waiting for Volley's answers.
 */
public class TestSupport {

    /**
     * Starts the stub server once per JVM (a port already taken means one is running: it is left
     * alone) and resets its data, so each test starts from data.json.
     */
    public static void startServer() {
        try {
            StubServer.start();
        } catch (BindException e) {
            // another server holds the ports
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        StubServer.reset();
    }

    /**
     * Idles the main looper every 20 ms until the condition holds; an exception from it counts as
     * not yet. Fails after 20 s.
     */
    public static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 20000;
        Exception last = null;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                last = null;
            } catch (Exception e) {
                last = e;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met in 20 s", last);
    }
}
