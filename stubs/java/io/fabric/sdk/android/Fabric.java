// Stand-in for Fabric (Fabric is retired and not served; its servers are gone): keeps the kits it was started with; nothing is reported anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static Fabric sInstance;
    private final List<Kit> kits;

    private Fabric(Kit[] kits) {
        this.kits = Collections.unmodifiableList(Arrays.asList(kits));
    }

    /** The first call sets the kits; later calls return the same instance. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric(kits == null ? new Kit[0] : kits.clone());
        }
        return sInstance;
    }
}
