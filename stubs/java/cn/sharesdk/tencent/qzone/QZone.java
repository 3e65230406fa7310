// Stand-in for ShareSDK 2.x (Mob's SDK is not served from a public registry): the QZone platform and its NAME.
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

    public static final String NAME = "QZone";

    @Override
    public String getName() {
        return NAME;
    }
}
