/*
 * Stand-in for Google Play's billing service (a billing service is not rebuilt here). It holds the
 * key pair that signs its purchases; the game-server stand-in's goolepayinfo reply carries the public
 * half, as the real server carries the app's Play licence key.
 */
package standin;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

public class PlayBilling {
    private static KeyPair keyPair;

    static synchronized KeyPair keyPair() {
        if (keyPair == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                keyPair = generator.generateKeyPair();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return keyPair;
    }

    public static String publicKeyBase64() {
        return Base64.encodeToString(keyPair().getPublic().getEncoded(), Base64.NO_WRAP);
    }
}
