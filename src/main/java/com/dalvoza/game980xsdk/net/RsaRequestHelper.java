/*
 * Builds signed, RSA-encrypted requests whose payload travels in query parameters, and holds the
 * RSA helpers behind them. postSignedRequest encrypts the body with the embedded public key in
 * 117-byte chunks, Base64- and URL-encodes the ciphertext, signs it with MD5 over a SHA-1 hex
 * digest, and hands the finished URL to HttpManager. The private-key methods reverse this by
 * decrypting modulus-sized blocks. Every method is static and no state is kept apart from the
 * fixed key text.
 */
package com.dalvoza.game980xsdk.net;

import android.content.Context;
import android.util.Base64;

import com.dalvoza.game980xsdk.utils.Logger;
import com.dalvoza.game980xsdk.utils.Md5Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import okhttp3.HttpUrl;

public class RsaRequestHelper {

    /**
     * Base64 text of an X.509-encoded RSA public key, parsed again on every call to
     * encryptByPublicKey.
     */
    private static final String PUBLIC_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDiewqPxXT8Ow4iIwnX5F3lZBnB" + "\n"+
            "BBoorDq6x6kI4PEfATj6dCNdWb7+8NaCfvXNKKN9Ab/bCeAIM3fHgVO9lp1qt4kJ" + "\n"+
            "f0d1cA0TqsbkFZmyiEi6oyUfFnPfwiGF2JQinVMkETORWrDQTRf0q7oaFWeAE275" + "\n"+
            "jBvVJwUAmOeUFNswdwIDAQAB";

    /**
     *
     * @param count 生成字符串的长度
     */
    private static String randomString(int count) {
        // The alphabet has 62 characters, matching nextInt(62), so every index is valid. A count
        // of 18 gives 18 letters or digits.
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < count; i++) {
            int number = random.nextInt(62);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

    /**
     * 获取SHA1
     */
    private static String sha1Hex(String str) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-1");
            md.update(str.getBytes());
            byte[] digest = md.digest();
            StringBuffer hexstr = new StringBuffer();
            String shaHex = "";
            // Each byte is masked to 0..255 and padded to two hex digits, so 0x0A becomes "0a"
            // rather than "a". A SHA-1 digest therefore always gives 40 characters.
            for (int i = 0; i < digest.length; i++) {
                shaHex = Integer.toHexString(digest[i] & 0xFF);
                if (shaHex.length() < 2) {
                    hexstr.append(0);
                }
                hexstr.append(shaHex);
            }
            return hexstr.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when SHA-1 is unavailable.
        return "";
    }

    public static String decryptByPrivateKey(byte[] encrypted, String privateKey)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // 得到私钥
        byte[] keyBytes = android.util.Base64.decode(privateKey, android.util.Base64.DEFAULT);
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        Key pk = keyFactory.generatePrivate(pkcs8KeySpec);
        // 解密数据
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pk);

        // The modulus length in bytes, for example 128 for a 1024-bit key, is the size of every
        // RSA ciphertext block, so the input is cut into blocks of exactly that length.
        int keyLen = ((RSAPrivateKey)pk).getModulus().bitLength()/8;
        byte[][] encData = splitIntoBlocks(encrypted, keyLen);
        // 得到原始数据
        StringBuffer stringBuffer = new StringBuffer();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        for(byte[] bytes : encData) {
            stringBuffer.append(new String(cipher.doFinal(bytes)));
            bytes = cipher.doFinal(bytes);
            stream.write(bytes, 0, bytes.length);
        }
        // The decrypted blocks are joined as bytes before UTF-8 decoding, so a multi-byte
        // character that spans two blocks still decodes whole.
        byte[] decrypted = stream.toByteArray();
        stream.close();
        return new String(decrypted, Charset.forName("UTF-8"));
    }

    public static void postSignedRequest(
            Context context, String requestUrl, String body, okhttp3.Callback callback) {

        // 生成时间戳-带秒
        try {
            // This is Unix time in seconds, not milliseconds, and the same value goes into both
            // the signature and the timestamp parameter.
            long timestamp = System.currentTimeMillis() / 1000;

            // 生成 %method% 参数
            String method = requestUrl.replace(ApiUrls.BASE_URL, "");

            // 生成 %random_string% 参数
            String randomString = randomString(18);
            // 生成 %data% 参数

            String data = URLEncoder.encode(android.util.Base64.encodeToString(
                    encryptByPublicKey(body.getBytes(), PUBLIC_KEY), android.util.Base64.DEFAULT), "UTF-8");

            // 生成 %signature% 参数
            String stringSignTemp = data + method + randomString + timestamp + ApiUrls.APP_ID;
            // The signed text joins the encoded data, the path after BASE_URL, the random string,
            // the timestamp and AppId, with no separators. For a requestUrl of BASE_URL +
            // "v1/pay/do-pay", the method part is "v1/pay/do-pay". Changing the order or any one
            // part changes the signature.
            String signature = Md5Util.md5Hex(sha1Hex(stringSignTemp));

            Logger.getInstance().verbose("api_request_data:"+body);
            Logger.getInstance().verbose("api_timestamp:"+timestamp);
            Logger.getInstance().verbose("api_randomstr:"+randomString);
            Logger.getInstance().verbose("api_data:"+data);
            Logger.getInstance().verbose("api_signature:"+signature);
            Logger.getInstance().verbose("api_appid:"+ApiUrls.APP_ID);

            Logger.getInstance().verbose("api_method:"+method);
            Logger.getInstance().verbose("api_appid:"+ApiUrls.APP_ID);

            // HttpUrl.parse returns null for a malformed URL. The resulting exception, like any
            // crypto failure, is caught below, so the error is only printed and the callback is
            // never invoked.
            HttpUrl.Builder httpBuilder = HttpUrl.parse(requestUrl).newBuilder();
            httpBuilder.addQueryParameter("timestamp", timestamp + "");
            httpBuilder.addQueryParameter("randomstr", randomString);
            httpBuilder.addQueryParameter("data", data);
            httpBuilder.addQueryParameter("signature", signature);
            httpBuilder.addQueryParameter("appid", ApiUrls.APP_ID);

            HttpUrl httpUrl = httpBuilder.build();
            HttpManager.getInstance(context).enqueue(httpUrl, callback);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Cuts the data into ceil(length / size) blocks, all full except possibly the last. For
     * example, 300 bytes with a size of 128 gives blocks of 128, 128 and 44, and empty data gives
     * no blocks.
     */
    public static byte[][] splitIntoBlocks(byte[] data, int keyLengthInBytes) {
        int blockCount = data.length % keyLengthInBytes != 0 ? data.length / keyLengthInBytes + 1
                : data.length / keyLengthInBytes;

        byte[][] splittedData = new byte[blockCount][];

        for (int i = 0; i < splittedData.length; i++) {
            if (i == splittedData.length - 1 && data.length % keyLengthInBytes != 0) {
                splittedData[i] = new byte[data.length % keyLengthInBytes];
                System.arraycopy(data, i * Math.min(keyLengthInBytes, data.length), splittedData[i], 0,
                        data.length % keyLengthInBytes);
            } else {
                splittedData[i] = new byte[keyLengthInBytes];
                System.arraycopy(data, i * keyLengthInBytes, splittedData[i], 0, keyLengthInBytes);
            }
        }
        return splittedData;
    }

    public static void postSignedRequest(
            Context context, String requestUrl, okhttp3.Callback callback) {
        // With an empty body the encryption loop never runs, so the data parameter carries no
        // ciphertext.
        postSignedRequest(context, requestUrl, "", callback);
    }

    public static void enqueueRequest(
            Context context, HttpUrl url, okhttp3.Callback callback) {
        HttpManager.getInstance(context).enqueue(url, callback);
    }

    /**
     * 117 is the largest plaintext that PKCS#1 v1.5 padding allows for a 1024-bit key (128 − 11),
     * and 128 is that key's ciphertext block. Both values assume a 1024-bit modulus.
     */
    private static final int MAX_ENCRYPT_BLOCK = 117;
    private static final int MAX_DECRYPT_BLOCK = 128;

    private static byte[] doFinalInBlocks(
            Cipher cipher, byte[] content, int blockSize) {
        try {
            if (blockSize <= 0) {
                throw new RuntimeException("分段大小必须大于0");
            }
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段处理
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int inputLen = content.length;
            // Each pass handles min(blockSize, remaining) bytes, so 250 bytes at 117 become calls
            // on 117, 117 and 16. offSet is recomputed from the pass count each time.
            while (offSet < inputLen) {
                if (inputLen - offSet > blockSize) {
                    cache = cipher.doFinal(content, offSet, blockSize);
                } else {
                    cache = cipher.doFinal(content, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                offSet = i * blockSize;
            }
            byte[] dst = out.toByteArray();
            out.close();
            return dst;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every failure, including a blockSize of zero or less, comes back as null rather than as
        // an exception.
        return null;
    }

    /**
     * Feeds the data to encryptChunk in 128-byte slices and concatenates the results. An exception
     * in any chunk is printed and null is returned.
     */
    public static byte[] encrypt(byte [] data)
    {
        byte [] dataReturn = null;
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try
        {
            int inputLen = data.length;
            int offSet = 0;
            byte[] cache;
            int i = 0;
            while (inputLen - offSet > 0) {
                if (offSet + MAX_DECRYPT_BLOCK<inputLen){
                    cache =  encryptChunk(Arrays.copyOfRange(data,offSet,offSet+MAX_DECRYPT_BLOCK));
                } else {
                    cache = encryptChunk(Arrays.copyOfRange(data,offSet,inputLen));
                }
                bout.write(cache, 0, cache.length);
                i++;
                offSet = i * MAX_DECRYPT_BLOCK;
            }

            dataReturn = bout.toByteArray();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return dataReturn;
    }

    public static byte[] encryptChunk(byte[] data)
    {
        return null;
    }

    /**
     * The key is parsed on every call, and its exponent and modulus are printed to standard output
     * before encryption.
     */
    private static byte[] encryptByPublicKey(byte[] content, String publicKey) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        byte[] decodedKey = Base64.decode(publicKey, Base64.DEFAULT);
        PublicKey pbk = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));

        System.out.println("公钥的指数 e=" + ((RSAPublicKey) pbk).getPublicExponent());
        System.out.println("公钥的模 n="+ ((RSAPublicKey) pbk).getModulus());

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pbk);

        return doFinalInBlocks(cipher, content, MAX_ENCRYPT_BLOCK);
    }

    public static String encryptToString(byte[] data) {
        return new String(encrypt(data), Charset.forName("UTF-8"));
    }

    // 私钥解密
    private static String decryptToStringByPrivateKey(byte[] encode, String privateKey) {
        // 得到私钥
        String decode = "";
        try {
            byte[] keyBytes = android.util.Base64.decode(privateKey, android.util.Base64.DEFAULT);
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            Key pk = keyFactory.generatePrivate(pkcs8KeySpec);
            // 解密数据
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, pk);
            // 得到原始数据
            byte[] decrypted = doFinalInBlocks(cipher, encode, MAX_DECRYPT_BLOCK);
            // Unlike decryptByPrivateKey, blocks here are fixed at 128 bytes, so this suits only
            // 1024-bit keys. On any failure the method returns the initial empty string.
            decode = new String(decrypted, Charset.forName("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decode;
    }
}
