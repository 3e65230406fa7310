/*
 * Checks that a language code with no pack still loads, falling back to English text, and that a
 * key missing from the pack reads as an empty string rather than null.
 */
package com.fennovel.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguageUtilTest {

    @Test
    public void aLanguageWithoutPackFallsBackToEnglishAndUnknownKeysAreEmpty() {
        // "xx" is stored under FLAG as the chosen language, one for which no pack exists.
        new SPUtil(RuntimeEnvironment.getApplication()).putString("FLAG", "xx");
        final boolean[] loaded = {false};
        LanguageUtil.getInstance().loading(new LanguageUtil.ILoadingLanguageListener() {
            @Override
            public void onSuccess() {
                loaded[0] = true;
            }

            @Override
            public void onFail() {
            }
        });
        // The check comes right after loading, so it holds only if onSuccess is called before
        // loading returns.
        assertTrue(loaded[0]);
        assertEquals("Sign in", LanguageUtil.getInstance().getString("user_login"));
        assertEquals("", LanguageUtil.getInstance().getString("no_such_key"));
    }
}
