// Stand-in for ShareSDK 2.x (Mob's SDK is not served from a public registry): the WechatMoments platform and its NAME.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    @Override
    public String getName() {
        return NAME;
    }
}
