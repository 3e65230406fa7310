/*
 * Runs two services under Robolectric and checks them only through what the tests can observe. The
 * first test starts AuxiliaryProcessService and reads the shadow application's record of started
 * services. The second binds AssistProcessService and calls getFileCnt through its AIDL interface.
 */
package com.fennovel.app.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fennovel.app.aidl.IAssistProcessAidl;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuxiliaryProcessServiceTest {

    @Test
    public void startingTheKeepAliveServiceStartsTheNetworkService() {
        // Create followed by startCommand with flags 0 and start id 1 stands in for the system
        // delivering a start request.
        Robolectric.buildService(AuxiliaryProcessService.class, new Intent(AuxiliaryProcessService.ACTION)).create().startCommand(0, 1);
        // The shadow application records startService intents, and this reads the oldest one not
        // yet read.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AssistProcessService.ACTION, started.getAction());
    }

    @Test
    public void theNetworkServiceCountsAFoldersFilesAtEachAsking() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "counted");
        folder.mkdirs();
        new File(folder, "a.jpg").createNewFile();
        new File(folder, "b.mp4").createNewFile();
        Intent bind = new Intent(AssistProcessService.ACTION).putExtra("assistprocess_bindcode", 1);
        // In the same process, asInterface hands back the local Stub, so calls here run directly
        // without IPC.
        IAssistProcessAidl service = IAssistProcessAidl.Stub.asInterface(
                Robolectric.buildService(AssistProcessService.class, bind).get().onBind(bind));
        assertEquals(2, service.getFileCnt(folder.getPath()));
        // A second call must also give 2, so counts must not pile up between calls.
        assertEquals(2, service.getFileCnt(folder.getPath()));
    }
}
