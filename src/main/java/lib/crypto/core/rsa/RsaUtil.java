package lib.crypto.core.rsa;

import android.content.Context;
import android.util.Base64;

import com.taldalix.vibejot.core.util.AwsCredentialSource;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA/ECB/PKCS1Padding with the keys of a key set held by AwsCredentialSource. Text longer than
 * one block (modulus bytes - 11) is cut into blocks, and the cipher blocks are joined; the result
 * is Base64 without line breaks. The backend (server.ServerCrypto) does the same.
 */
public class RsaUtil {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * Encrypts UTF-8 text with the public key of key set keyIdx.
     */
    public static String encrypt(String plain, int keyIdx) throws Exception {
        String publicKey = AwsCredentialSource.getPublicKey(keyIdx);
        if (publicKey == null) {
            throw new IllegalStateException("no public key for key set " + keyIdx);
        }
        Key key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        byte[] data = plain.getBytes(StandardCharsets.UTF_8);
        return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, key, data, blockBytes(key) - 11), Base64.NO_WRAP);
    }

    /**
     * Decrypts Base64 text that the backend encrypted with the public key of key set keyIdx, using
     * that set's private key. The context is not needed: the key comes from AwsCredentialSource.
     */
    public static String decrypt(Context context, String cipherText, int keyIdx) throws Exception {
        String privateKey = AwsCredentialSource.getPrivateKey(keyIdx);
        if (privateKey == null) {
            throw new IllegalStateException("no private key for key set " + keyIdx);
        }
        Key key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
        byte[] data = Base64.decode(cipherText, Base64.DEFAULT);
        return new String(run(Cipher.DECRYPT_MODE, key, data, blockBytes(key)), StandardCharsets.UTF_8);
    }

    private static int blockBytes(Key key) {
        return (((RSAKey) key).getModulus().bitLength() + 7) / 8;
    }

    private static byte[] run(int mode, Key key, byte[] data, int blockSize) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += blockSize) {
            out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
        }
        return out.toByteArray();
    }
}
