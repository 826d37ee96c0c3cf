/*
 * Test helpers. One is a polling wait that keeps Robolectric's paused main looper running. The
 * other resets static fields by reflection so that singletons carry no state from one test into
 * the next.
 */
package com.lorratec;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Helpers shared by the tests and the example.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Runs the main looper until the condition holds; the config client answers from OkHttp's
     * thread and posts its callbacks to the main looper.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // A fixed ten-second limit turns a callback that never arrives into a test failure instead
        // of a hang.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            // Idling runs the tasks posted so far. Without it, callbacks posted from OkHttp's
            // thread would stay queued and the condition would never become true.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Clears static fields that outlive a test's application, such as a singleton's context.
     */
    public static void clearStatic(Class<?> type, String... names) throws ReflectiveOperationException {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // Writes null, so only reference-typed fields can be named. A primitive field makes
            // Field.set throw IllegalArgumentException.
            field.set(null, null);
        }
    }
}
