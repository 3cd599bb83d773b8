/*
 * Setup, waiting and threading helpers for Robolectric tests of the playback screens. Each test
 * calls prepare() first, which resets the static state that tests in one sandbox would otherwise
 * share. The waits poll a condition while moving the main looper's clock forward. io() and
 * withDefaultBusy() decide which threads the work runs on.
 */
package com.dralezo.flobber.module.play;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.lifecycle.ViewModelProvider;
import com.dralezo.flobber.App;
import com.dralezo.flobber.Env;
import com.dralezo.flobber.R;
import com.dralezo.flobber.db.OfflineSourceStore;
import com.dralezo.flobber.db.SourceDB;
import com.dralezo.flobber.db.TvDatabaseHelper;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.Dispatchers;
import org.robolectric.RuntimeEnvironment;

/** What the detail, player, favourite, history and database tests share. */
public final class PlayEnv {

    private PlayEnv() {
    }

    /**
     * Starts the server and drops the per-process singletons (databases, loaders, the play-time record, the view-model
     * factory) a previous test's App left in this sandbox; the shared player is stopped. The app itself has one App per
     * process.
     */
    public static void prepare() throws Exception {
        Env.server();
        Env.forget(OfflineSourceStore.class, TvDatabaseHelper.class, SourceDB.class);
        PlaySourceLoader.Companion.clear();
        PlayTimeRecord.Companion.setInstance(null);
        App.Companion.getPlayerManager().stop();
        forgetViewModelFactory();
    }

    /** Drops lifecycle's process-wide AndroidViewModelFactory, which keeps the App it was first made with. */
    public static void forgetViewModelFactory() throws Exception {
        // The private static field is read by name, so if lifecycle renames it this throws
        // NoSuchFieldException.
        Field f = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        // With the static field null, the next AndroidViewModelFactory.getInstance call builds a
        // new factory bound to the current App.
        f.set(null, null);
    }

    public static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    public static String media(String name) {
        // For "red.m3u8" this gives the api_base_url string followed by "media/red.m3u8".
        return app().getString(R.string.api_base_url) + "media/" + name;
    }

    /** Like Env.until, but lets the clock run (delayed posts, the player's playback). */
    public static void play(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            // Each round runs the main-looper tasks due in the next 20 ms of virtual time. It then
            // sleeps 20 ms of real time so the player and network threads can move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Runs the action while every worker of the coroutines' Default dispatcher is busy, as on a loaded device: what the
     * action hands to that dispatcher starts only after it returns.
     */
    public static void withDefaultBusy(Runnable action) {
        // This matches the Default dispatcher's thread count, which is the CPU count but at least
        // two. A pool with more threads would leave some workers free.
        int workers = Math.max(2, Runtime.getRuntime().availableProcessors());
        CountDownLatch started = new CountDownLatch(workers);
        CountDownLatch release = new CountDownLatch(1);
        for (int i = 0; i < workers; i++) {
            Dispatchers.getDefault().dispatch(EmptyCoroutineContext.INSTANCE, () -> {
                started.countDown();
                await(release);
            });
        }
        // Returns only once every blocking task has started, so all the workers are taken before
        // the action runs.
        await(started);
        try {
            action.run();
        } finally {
            // Inside finally so that a failing action still frees the workers for later code.
            release.countDown();
        }
    }

    private static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs a database call off the main thread (Room refuses it there) and returns its result. */
    public static <T> T io(Callable<T> call) {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        try {
            // Blocks until the thread finishes. An exception from the call arrives wrapped and is
            // rethrown as an AssertionError, which fails the test.
            return task.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
