/*
 * Static helpers for the Robolectric tests: starting the server at most once per sandbox, polling
 * the main looper until a condition holds or time runs out, clearing singletons by reflection, and
 * laying out a RecyclerView to reach a row. The private constructor keeps the class from being
 * instantiated.
 */
package com.dralezo.flobber;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import stubserver.ApiServer;

/** What the tests share: the stand-in API server at the app's api_base_url, and running the main looper. */
public final class Env {
    /**
     * Each Robolectric sandbox loads its own Env, so this field can be null while another
     * sandbox's server holds the port.
     */
    private static ApiServer server;

    private Env() {
    }

    /** Starts the server once per JVM; a server another Robolectric sandbox started is reused. */
    public static synchronized void server() {
        if (server == null) {
            try {
                // start throws IllegalStateException when the port is taken; server then stays
                // null and a later call tries again.
                server = ApiServer.start(18733);
            } catch (IllegalStateException alreadyRunning) {
                // Another sandbox's server answers on this port.
            }
        }
    }

    /** Runs the main looper (and lets the io threads answer) until the condition holds; fails after 10 s. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling runs queued main-thread work, results posted by io threads included, before
            // the condition is read; the 20 ms sleep gives those threads time between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            sleep(20);
        }
    }

    /** Runs the main looper for a while, for checks that something did not happen. */
    public static void settle() {
        // 25 rounds of at least 20 ms each, about half a second in all.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    /**
     * Drops the static "instance" of each class: such singletons outlive an earlier test's App in this sandbox, and a
     * new process starts without them.
     */
    public static void forget(Class<?>... types) throws Exception {
        for (Class<?> type : types) {
            // Each type needs a static field named instance; otherwise getDeclaredField throws
            // NoSuchFieldException and the setup fails.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Lays the list out and returns the row view at this position. */
    public static View row(RecyclerView list, int position) {
        // scrollToPosition takes effect only at the next layout, so the list is measured and laid
        // out at 1080 by 1920 right away to bind the row.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("row " + position);
        }
        return holder.itemView;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the callers' loops keep going and check their own
            // deadlines.
            Thread.currentThread().interrupt();
        }
    }
}
