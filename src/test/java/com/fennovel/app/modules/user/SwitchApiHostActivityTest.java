/*
 * Checks the server picker: tapping the test entry stores its URL under the "node" preference,
 * sets Constant.API_HOST to the same value and moves the check away from the formal entry, which
 * starts checked.
 */
package com.fennovel.app.modules.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.fennovel.app.AppHost;
import com.fennovel.app.R;
import com.fennovel.app.common.SPUtil;
import com.fennovel.app.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchApiHostActivityTest {

    @Test
    public void pickingAServerStoresItAsNodeAndUsesIt() throws Exception {
        // AppHost.fresh runs before the screen is built, and the test then expects the formal
        // entry to be the checked one at start.
        AppHost.fresh();
        SwitchApiHostActivity screen = Robolectric.buildActivity(SwitchApiHostActivity.class).setup().get();
        CheckBox formal = screen.findViewById(R.id.formal_icon);
        CheckBox test = screen.findViewById(R.id.test_icon);
        assertTrue(formal.isChecked());

        test.performClick();
        assertEquals("http://staging.example:8099/", new SPUtil(screen).getString("node", ""));
        assertEquals("http://staging.example:8099/", Constant.API_HOST);
        assertTrue(test.isChecked());
        assertFalse(formal.isChecked());
    }
}
