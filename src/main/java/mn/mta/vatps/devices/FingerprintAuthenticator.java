package mn.mta.vatps.devices;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Holds the cipher that binds a fingerprint authentication to a key of the AndroidKeyStore.
 */
public class FingerprintAuthenticator {

    private static final FingerprintAuthenticator authenticator = new FingerprintAuthenticator();

    private static final String KEY_NAME = "vatps_fingerprint";

    private Cipher cipher;

    private FingerprintAuthenticator() {
    }

    public static FingerprintAuthenticator getInstance() {
        return authenticator;
    }

    /**
     * Makes a fresh key that needs the user's fingerprint and readies the cipher for encryption
     * with it. False when the key store or the cipher is not available.
     */
    public boolean cipherInit() {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();

            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public Cipher getCipher() {
        return cipher;
    }
}
