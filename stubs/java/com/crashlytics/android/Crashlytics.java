// Stand-in for Crashlytics (the Fabric SDK is retired and not served; its servers are gone): a Kit that collects nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
