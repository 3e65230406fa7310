// Stand-in for ShareSDK 2.x (Mob's SDK is not served from a public registry): the QQ platform and its NAME.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    @Override
    public String getName() {
        return NAME;
    }
}
