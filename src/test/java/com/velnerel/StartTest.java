/*
 * Checks that the package's launch intent targets StartActivity and that the splash then opens
 * LoginActivity with the phone-code form shown and the password form hidden.
 */
package com.velnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.velnerel.activity.LoginActivity;
import com.velnerel.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The start: the launcher's splash, then the code-login form 2 s later. */
    @Test
    public void splashOpensCodeLogin() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.velnerel");
        assertNotNull(launch);
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        Intent next = null;
        // Polls for up to 5 s of real time, sleeping between main-looper idles, so a delay that
        // passes on the wall clock or in a background thread can fire; if nothing starts in time,
        // the assertNotNull below fails.
        for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(start).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The code-login form is the one shown by default.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_by_phone).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_by_password).getVisibility());
    }
}
