/*
 * Checks that NorroviaMainActivity passes its lifecycle and activity-result events to listeners
 * registered through its static AddListener and RemoveListener. Recorder implements no interface,
 * so the activity must find the event methods by their names. Robolectric's setup drives the
 * activity through creation and resume, and the test then delivers a result by calling
 * onActivityResult directly.
 */
package com.norrovia.plugin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NorroviaMainActivityTest {

    /** A listener as a plug-in writes one: plain methods named after the events. */
    static class Recorder {
        /**
         * Events in arrival order; the assertion compares this exact list, so an extra, missing or
         * repeated call fails the test.
         */
        final List<String> events = new ArrayList<>();

        void onCreate(Activity activity, Bundle savedInstanceState) {
            events.add("onCreate");
        }

        void onResume(Activity activity) {
            events.add("onResume");
        }

        void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            // Records requestCode, resultCode and the "key" extra so the assertion checks that all
            // three arguments arrive unchanged; data must not be null here or getStringExtra
            // throws.
            events.add("onActivityResult " + requestCode + " " + resultCode + " " + data.getStringExtra("key"));
        }
    }

    private final Recorder kept = new Recorder();
    private final Recorder removed = new Recorder();

    @After
    public void tearDown() {
        // The listener registry is static and outlives the activity, so kept must be removed here
        // or it would still receive events in later tests.
        NorroviaMainActivity.RemoveListener(kept);
    }

    @Test
    public void registeredListenersGetLifecycleAndResultEvents() {
        NorroviaMainActivity.AddListener(kept);
        // Added twice on purpose: the expected list holds each event once, so a duplicate add must
        // not lead to a second delivery.
        NorroviaMainActivity.AddListener(kept);
        NorroviaMainActivity.AddListener(removed);
        NorroviaMainActivity.RemoveListener(removed);

        NorroviaMainActivity activity = Robolectric.buildActivity(NorroviaMainActivity.class).setup().get();
        activity.onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("key", "value"));

        List<String> expected = new ArrayList<>();
        expected.add("onCreate");
        expected.add("onResume");
        // Activity.RESULT_OK is -1, hence the "-1" in the recorded string.
        expected.add("onActivityResult 7 -1 value");
        assertEquals(expected, kept.events);
        assertEquals(0, removed.events.size());
    }
}
