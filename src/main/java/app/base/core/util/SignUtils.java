/*
 * Builds request signatures and fills in common request parameters, both reading values from
 * SdkConfig. withCommonParams adds app_id, version and sign_type. Those keys are covered by sign
 * only when sign is run on the filled map, because sign includes every non-null entry it is given
 * except sign itself.
 */
package app.base.core.util;

import app.base.sdk.config.SdkConfig;

import com.dalvoza.game980xsdk.utils.Md5Util;

import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名：参数按键名排序，拼接 key=value（不含 sign 和空值参数），末尾加 &key=appKey，再取MD5
 */
public class SignUtils {

    private static final SignUtils instance = new SignUtils();

    public static SignUtils getInstance() {
        return instance;
    }

    public String sign(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        // TreeMap orders the keys ascending, so the same parameters give the same signature
        // whatever order the caller's map holds them in. For example, {b=2, a=1} becomes
        // "a=1&b=2&key=" followed by the app key.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getKey().equals("sign") || entry.getValue() == null) {
                continue;
            }
            builder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        // The key part follows the trailing & left by the loop, or stands alone when no parameter
        // remains.
        builder.append("key=").append(SdkConfig.appKey);
        return Md5Util.md5Hex(builder.toString());
    }

    /**
     * 补充公共参数，返回按键名排序的新Map
     */
    public Map<String, String> withCommonParams(Map<String, String> params) {
        Map<String, String> result = new TreeMap<>(params);
        // A value the caller already supplied wins over the default.
        if (!result.containsKey("app_id")) {
            result.put("app_id", SdkConfig.appId);
        }
        if (!result.containsKey("version")) {
            result.put("version", SdkConfig.version);
        }
        if (!result.containsKey("sign_type")) {
            result.put("sign_type", "MD5");
        }
        return result;
    }
}
