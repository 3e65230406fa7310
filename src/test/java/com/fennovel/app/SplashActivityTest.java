/*
 * Checks where the start screen sends the user. On a first run it opens the guide, whose Start
 * button leads to login and clears the just-installed flag. With that flag cleared and no saved
 * user it opens login, and with a saved user it opens the main screen and loads that user into
 * GlobalData. Preferences are reset before each test so every route starts from a first run.
 */
package com.fennovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.user.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The routes of the program's start. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void freshPreferences() {
        // Without this reset, a just-installed flag cleared or a user saved by an earlier test
        // would change the route.
        AppHost.freshPreferences();
    }

    /**
     * Builds Splash through setup so its start-up logic runs, then reads the class of the first
     * activity it started; if Splash starts nothing, next is null and the call throws.
     */
    private String nextScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void firstRunOpensTheGuideWhichEndsOnLogin() {
        assertEquals(GuideActivity.class.getName(), nextScreen());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.guide_start).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // Leaving the guide clears the flag, so the next start no longer treats the app as just
        // installed.
        assertFalse(SharedPre.getInstance(guide).getJustInstall());
    }

    @Test
    public void noSavedUserOpensLogin() {
        SharedPre.getInstance(RuntimeEnvironment.getApplication()).saveJustInstall(false);
        assertEquals(LoginActivity.class.getName(), nextScreen());
    }

    @Test
    public void savedUserOpensMain() {
        SharedPre sp = SharedPre.getInstance(RuntimeEnvironment.getApplication());
        sp.saveJustInstall(false);
        UserInfo user = new UserInfo();
        user.account = "demo@example.com";
        user.id = "1001";
        sp.saveUserInfo(user);
        assertEquals("com.fennovel.app.MainActivity", nextScreen());
        // Splash must also load the saved user into GlobalData, not only choose the main screen.
        assertEquals("1001", GlobalData.getUser().id);
    }
}
