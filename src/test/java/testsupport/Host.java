/*
 * Both helpers work through Robolectric shadows: await drains the main looper between polls of its
 * condition, and launchNext builds and sets up the activity named by the last intent another
 * activity started.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * What Android and Unity do around the plug-ins under Robolectric: start the activities that the
 * code asks for, and run the main looper while replies from the stand-in server come in.
 */
public final class Host {
    private Host() {
    }

    /** Runs the main looper until the condition holds; fails after 10 seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the tasks already queued on the main looper, so replies posted there are
            // handled before the condition is checked; tasks posted later need another pass, hence
            // the loop.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The 20 ms pause lets other threads finish work and post it to the looper without
                // the loop spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts, as the system would, the activity that {@code from} asked for last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launchNext(Activity from) {
        // Robolectric consumes the intent it returns, so a second call does not launch the same
        // activity again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        try {
            // The intent must name its component, or getComponent() is null and this throws a
            // NullPointerException. The cast is unchecked: if the caller's T differs from the
            // started class, a ClassCastException comes at the call site.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // Passing the intent lets the new activity read its extras through getIntent(); setup
            // drives it through create, start and resume.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
