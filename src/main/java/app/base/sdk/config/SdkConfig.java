/*
 * Process-wide settings held in mutable static fields. Every field except version stays null until
 * it is written, so readers such as SignUtils depend on initialisation having run first.
 */
package app.base.sdk.config;

/**
 * SDK配置，YlGame.init 写入 appId/appKey，loadConfig 从 yl_setting.json 写入其余字段
 */
public class SdkConfig {
    public static String appId;
    public static String appKey;
    // 接口版本号
    public static String version = "1";

    public static String channelClassName;
    public static String partnerMark;
    public static String channelMark;
    public static String gameVersion;
    public static String codeVersion;

    public static String wxReferer;
    public static String apiUserUrl;
    public static String apiPayUrl;
    public static String apiPlatformUserUrl;
    public static String apiPlatformPayUrl;
    public static String protocolUrl;
}
