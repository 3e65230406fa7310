/*
 * Holds app-wide string settings: server hosts, share, download, update and agreement addresses,
 * map and edition identifiers, the default language key and a sample login. The first six fields
 * are non-final statics, so any code can reassign them at runtime; the others are compile-time
 * constants that are inlined into the code that reads them.
 */
package com.fennovel.app.utils;

/**
 * 常量类
 */
public class Constant {
    /**
     * Because these are not final, readers see whatever value was last assigned, not necessarily
     * the one written here.
     */
    public static String MAP_TYPE ="google";
    public static String MEATHD_NAME = "trackDevice_abr";
    public static String API_HOST = "http://app.service-a.example/";
    public static String SHARE_TRACK_URL = "http://share.service-a.example";
    public static String SHARE_URL = "http://download.service-f.example/webDown/app";
    public static String ICON_HOST = "http://icons.service-e.example/";//固定路径

    public static final String TEST_HOST = "http://test.service-c.example:8099/";
    public static final String HK_TEST_HOST = "http://hk-test.service-d.example/";
    public static final String DEVELOP_HOST = "http://dev.service-c.example:8066/";

    public static final String EDITION_TYPE = "5";
    public static final String APP_NAME = "tracksolid";
    public static final String DEFAUL_LANGUAGE="cmts_en_ALL";
    /**
     * 体验账号
     */
    public static final String EXPERIENCEACCOUNT = "test123";
    public static final String EXPERIENCEPASSWORD = "DEMO_PASSWORD";

    /**
     * The two language paths differ only in host; the second is the test counterpart of the first.
     */
    public static final String LANGUAGE_PATH = "http://down.service-f.example/";
    public static final String LANGUAGE_PATH_TEST = "http://download.service-f.example/";
    public static final String UPDATE_PATH = "http://download.service-g.example/";
    //分享轨迹服务条款服务器
    public static final String AGREEMENT_PATH_ZH = "http://app.service-b.example/api/share?ver=2&method=traceAgreement";
    public static final String AGREEMENT_PATH = "http://share.service-a.example/api/share?ver=2&method=traceAgreement_abr";
}
