// Stand-in for ShareSDK 2.x (Mob's SDK is not served from a public registry): the SinaWeibo platform and its NAME.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    @Override
    public String getName() {
        return NAME;
    }
}
