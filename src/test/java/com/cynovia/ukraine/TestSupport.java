package com.cynovia.ukraine;

import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import com.cynovia.ukraine.database.HelperFactory;
import com.cynovia.ukraine.utils.BusHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.squareup.otto.Bus;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Helpers for the tests: the API replacement server and waiting for Volley's answers.
 */
public class TestSupport {

    /**
     * The host's geocoding service: answers every point with the address a test sets. (Robolectric's
     * ShadowGeocoder keeps its answer per instance, and CalculateFragment asks its new one at once.)
     */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        static List<Address> answer = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return answer;
        }

        public static void answer(String... lines) {
            Address address = new Address(Locale.getDefault());
            for (int i = 0; i < lines.length; i++) {
                address.setAddressLine(i, lines[i]);
            }
            answer = new ArrayList<>();
            answer.add(address);
        }
    }

    /**
     * What a new process of the app has: the server's data as in data.json, ShellActivity's first
     * section, an event bus without the screens of earlier tests, and a database helper on this
     * test's database (ORMLite keeps the one of an earlier test otherwise).
     */
    public static void newProcess() {
        startServer();
        ReflectionHelpers.setStaticField(ShellActivity.class, "selectedPosition", 1);
        ReflectionHelpers.setField(BusHelper.INSTANCE, "bus", new Bus());
        OpenHelperManager.setHelper(null);
        HelperFactory.setHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Starts the stub server once per JVM (a port already taken means one is running: it is left
     * alone) and resets its data, so each test starts from data.json.
     */
    private static void startServer() {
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
