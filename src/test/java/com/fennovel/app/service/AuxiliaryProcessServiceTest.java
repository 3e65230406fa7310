package com.fennovel.app.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuxiliaryProcessServiceTest {

    @Test
    public void startingTheKeepAliveServiceStartsTheNetworkService() {
        Robolectric.buildService(AuxiliaryProcessService.class, new Intent(AuxiliaryProcessService.ACTION)).create().startCommand(0, 1);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AssistProcessService.ACTION, started.getAction());
    }
}
