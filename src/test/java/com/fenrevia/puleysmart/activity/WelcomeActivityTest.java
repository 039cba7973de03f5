/*
 * Checks the first-launch path. The launcher intent for the app's package resolves to
 * `WelcomeActivity`; with no saved user, that screen starts `LoginActivity`. Built from that same
 * intent, the login screen shows its two fields, its login button and its privacy checkbox, all
 * visible.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Intent;
import android.view.View;

import com.fenrevia.puleysmart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /** A fresh install: the launcher finds no saved user and opens the login screen. */
    @Test
    public void launcherOpensLoginOnFreshInstall() {
        // Restricting the MAIN/LAUNCHER query to the app's own package keeps other packages'
        // activities out of the result.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        assertEquals(WelcomeActivity.class.getName(), name);

        // `setup` runs the create, start and resume steps, so the welcome screen has already
        // chosen its next screen when the shadow is asked for it.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // Builds the login screen from the very intent the welcome screen sent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        for (int id : new int[]{R.id.etUsername, R.id.etPassword, R.id.btnLogin, R.id.cbPrivacyPolicy}) {
            assertNotNull(login.findViewById(id));
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }
    }
}
