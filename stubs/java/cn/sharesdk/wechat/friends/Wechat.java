// Stand-in for ShareSDK 2.x (Mob's SDK is not served from a public registry): the Wechat platform and its NAME.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    @Override
    public String getName() {
        return NAME;
    }
}
