/*
 * A single static check that both handleActivityResult and queryPurchases call before accepting a
 * purchase. Every failure, from empty input to a malformed key, becomes false, so callers only
 * branch on one boolean.
 */
package com.dalvoza.game980xsdk.googlepay;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 谷歌订单签名验证：Google Play 用应用的私钥对购买数据签名(SHA1withRSA)，用公钥(Base64的X.509)验证
 */
public class PurchaseSecurity {
    private static final String TAG = "PurchaseSecurity";

    /**
     * @param base64PublicKey Base64编码的公钥
     * @param signedData      购买数据
     * @param signature       Base64编码的签名
     * @return 签名是否有效；参数为空或出错时为false
     */
    public static boolean verify(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            // The key is decoded from Base64 into X.509 bytes and rebuilt as an RSA key on every
            // call; a malformed key throws here and is caught below.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The data is taken as UTF-8 bytes so they match the signed JSON text; another charset
            // would break the check for any non-ASCII characters.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            if (!verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
                Log.e(TAG, "Signature verification failed.");
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Purchase verification failed", e);
            return false;
        }
    }
}
