/*
 * Checks a plain launcher start. Building Main with a MAIN/LAUNCHER intent is expected to open
 * PasswordActivity with the app's own package as packageToActive, and to start the ActiveGuard
 * service. Each result is taken once from the shadow application's started-activity and
 * started-service queues.
 */
package com.zaldavo.applockplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void launcherStartOpensLockScreenAndStartsGuard() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.zaldavo.applockplus", Main.class.getName());
        Robolectric.buildActivity(Main.class, launch).setup();

        Application app = RuntimeEnvironment.getApplication();
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("com.zaldavo.applockplus", lock.getStringExtra("packageToActive"));
        assertEquals(ActiveGuard.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
