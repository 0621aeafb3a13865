package com.prinevia.zips;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as Android would: Robolectric creates ZipsApp from the
 * manifest and calls its onCreate. Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        ZipsApp app = (ZipsApp) RuntimeEnvironment.getApplication();
        assertNotNull(ZipsApp.getInstance());
        System.out.println("Started " + app.getClass().getName() + " (" + app.getPackageName() + ")");
    }
}
