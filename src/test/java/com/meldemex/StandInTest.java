package com.meldemex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import com.meldemex.standin.StandInServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** Base of the job tests: the app pointed at the server stand-in, reset to its seed data. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    @Before
    public void pointAtStandIn() throws Exception {
        // Runs before every test, so edits a test makes to the seed data do not carry over to the
        // next.
        StandInServer.start(0);
        StandInServer.reset();
        StandInServer.pointAppHere();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper, its clock moving with real time, until the condition holds (10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each turn sleeps 20 ms of real time and moves the looper clock 50 ms, so over the 10 s
        // limit the looper clock runs about two and a half times faster than real time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Runs the main looper for the given real time, so that answers on their way arrive. */
    protected static void settle(long millis) throws Exception {
        final long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** Cursor windows opened and not yet closed, as Robolectric's CloseGuard records them. */
    protected static long openCursorWindows() {
        // Each unclosed resource leaves a CloseGuard error whose stack trace holds the opening
        // frames; only those that mention CursorWindow are counted.
        return ShadowCloseGuard.getErrors().stream().filter(t -> Arrays.toString(t.getStackTrace()).contains("android.database.CursorWindow")).count();
    }

    /** Calls the pull-to-refresh listener, as the spinner's animation would at the end of a pull; Robolectric runs no such animation. */
    protected static void pull(SwipeRefreshLayout layout) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    /** Whether the action calls System.exit (MoeApplication.exitApp), which is blocked here. */
    protected static boolean exits(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        // Only exitVM is refused; every other permission check passes, so the action runs as it
        // would with no manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
                if (permission.getName().startsWith("exitVM")) throw new SecurityException("exit");
            }
        });
        try {
            action.run();
            return false;
        } catch (SecurityException exited) {
            return true;
        } finally {
            // The previous manager is restored even when the action throws.
            System.setSecurityManager(previous);
        }
    }
}
