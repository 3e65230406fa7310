/*
 * Checks how a screen reads a reply that the service sends compressed inside an EventBusModel. A
 * normal reply decompresses to its data and code, and a refusal with null data gives an empty
 * record that keeps its code. Code 405, with or without data, gives null, clears auto-login and
 * starts login on a cleared task. The app is reset before each test so that preferences and
 * started activities begin empty.
 */
package com.fennovel.app.entitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fennovel.app.AppHost;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ZipUtils;
import com.fennovel.app.modules.user.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How a reply carried by the chain (zipped in the service, unzipped by the screen) is read. */
@RunWith(RobolectricTestRunner.class)
public class EventBusModelTest {

    @Before
    public void fresh() throws Exception {
        AppHost.fresh();
    }

    /**
     * Wraps a JSON reply as the service would send it, compressed into the json field, so that
     * getData must decompress and parse it.
     */
    private static EventBusModel reply(String json) throws Exception {
        EventBusModel model = new EventBusModel("x");
        model.json = ZipUtils.compress(json);
        return model;
    }

    @Test
    public void aZippedReplyReadsBackAsSent() throws Exception {
        String json = "{\"code\":0,\"msg\":\"\",\"data\":\"Ünïcode ✓\"}";
        // The round trip must keep non-ASCII characters, so compression and decompression must use
        // the same character encoding.
        assertEquals(json, ZipUtils.uncompress(ZipUtils.compress(json)));
        PackageModel model = reply(json).getData();
        assertEquals(0, model.code);
        assertEquals("Ünïcode ✓", model.getData());
        assertFalse(model.isNullRecord);
    }

    @Test
    public void aRefusalWithNullDataIsAnEmptyRecordWithItsCode() throws Exception {
        EventBusModel model = reply("{\"code\":20001,\"msg\":\"wrong\",\"data\":null}");
        PackageModel data = model.getData();
        assertEquals(20001, data.code);
        // A null data field still yields a PackageModel, marked as a null record, rather than
        // null, and the model's own getCode agrees.
        assertTrue(data.isNullRecord);
        assertEquals(20001, model.getCode());
    }

    @Test
    public void anExpiredSessionGoesBackToLogin() throws Exception {
        SharedPre sp = SharedPre.getInstance(RuntimeEnvironment.getApplication());
        sp.saveAutoLogin(true);
        // 405 means the session has expired: getData returns null, clears auto-login and starts
        // LoginActivity from the application context.
        assertNull(reply("{\"code\":405,\"msg\":\"\",\"data\":\"\"}").getData());
        assertFalse(sp.getAutoLogin());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK has to be set so that login replaces every screen already open.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // a reply that carries no data at all expires the session the same way
        sp.saveAutoLogin(true);
        assertNull(reply("{\"code\":405,\"msg\":\"\"}").getData());
        assertFalse(sp.getAutoLogin());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
