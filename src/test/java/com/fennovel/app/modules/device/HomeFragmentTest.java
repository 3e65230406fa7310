package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.map.GMap;
import com.fennovel.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    static List<?> markers(MainActivity main) throws Exception {
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        Field map = HomeFragment.class.getDeclaredField("mMap");
        map.setAccessible(true);
        Field markers = GMap.class.getDeclaredField("mMarkers");
        markers.setAccessible(true);
        return (List<?>) markers.get(map.get(home));
    }

    @Test
    public void theDemoUsersDevicesShowOnTheMap() throws Exception {
        MainActivity main = AppHost.demo(server);
        assertTrue(AppHost.waitFor(() -> {
            try {
                return markers(main).size() > 0;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
        assertEquals(5, markers(main).size());
    }
}
