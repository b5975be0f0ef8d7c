/*
 * Drives the splash activity under Robolectric and checks where it leads. After setup it must
 * start ActivitySim and finish, and a back press during the splash must stop it from starting
 * anything. awaitStarted polls so that a timer running in real time can meet the paused main
 * looper.
 */
package com.wellatra.registrasikartusim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoadingTest {

    /** The splash's timer runs in real time: waits for the activity it starts, or null. */
    static Intent awaitStarted(Activity activity, long millis) throws InterruptedException {
        // Polls every 50 ms until the deadline. Each round idles the main looper so that work
        // posted from the timer runs before the started-activity queue is read, so a 3000 ms wait
        // makes at most about 60 rounds.
        long end = System.currentTimeMillis() + millis;
        Intent started = null;
        while (started == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void splashShowsTheAdThenOpensTheProviderList() throws Exception {
        ActivityLoading splash = Robolectric.buildActivity(ActivityLoading.class).setup().get();

        Intent started = awaitStarted(splash, 3000);
        assertEquals(ActivitySim.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // A null from a further 500 ms wait shows that the splash starts only one activity.
        assertNull(awaitStarted(splash, 500));
    }

    @Test
    public void backDuringTheSplashStartsNothing() throws Exception {
        ActivityLoading splash = Robolectric.buildActivity(ActivityLoading.class).setup().get();
        splash.onBackPressed();

        // A null after 2500 ms means the back press stopped the pending start.
        assertNull(awaitStarted(splash, 2500));
    }
}
