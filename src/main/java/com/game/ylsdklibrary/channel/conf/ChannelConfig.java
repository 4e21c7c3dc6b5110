/*
 * Static accessors over SdkConfig. Each getter returns the matching SdkConfig field with no
 * caching or default value, while the two file-name getters return fixed literals instead.
 */
package com.game.ylsdklibrary.channel.conf;

import app.base.sdk.config.SdkConfig;

final public class ChannelConfig {
    public static String getAppId() {
        return SdkConfig.appId;
    }
    public static String getAppKey() {
        return SdkConfig.appKey;
    }
    public static String getVersion() {
        return SdkConfig.version;
    }

    public static String getClassName() {
        return SdkConfig.channelClassName;
    }
    public static String getGameVersion() {
        return SdkConfig.gameVersion;
    }

    public static String getCodeVersion() {
        return SdkConfig.codeVersion;
    }

    public static String getChannelMark() {
        return SdkConfig.channelMark;
    }

    public static String getPartnerMark() {
        return SdkConfig.partnerMark;
    }

    public static String getWxReferer() {
        return SdkConfig.wxReferer;
    }

    public static String getApiPayUrl() {
        return SdkConfig.apiPayUrl;
    }

    public static String getApiUserUrl() {
        return SdkConfig.apiUserUrl;
    }

    public static String getApiPlatformPayUrl() {
        return SdkConfig.apiPlatformPayUrl;
    }

    public static String getApiPlatformUserUrl() {
        return SdkConfig.apiPlatformUserUrl;
    }

    /**
     * Returns a literal rather than an SdkConfig field, so this name cannot be changed through
     * SdkConfig.
     */
    public static String getYlSplashLog() {
        return "yl_splash.png";
    }

    public static String getProtocolUrl() {
        return SdkConfig.protocolUrl;
    }

    /**
     * Also a literal rather than an SdkConfig field, unlike the other getters.
     */
    public static String getYlSettingFile() {
        return "yl_setting.json";
    }

}
