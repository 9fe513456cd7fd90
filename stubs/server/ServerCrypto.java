/*
 * Stand-in for the backend's side of the app's crypto (done on the device by the vendor's native
 * library before, by AwsCredentialSource, RsaUtil, ConfigValueReader and RequestSigner now). JDK only.
 * See /work/notes/crypto.md for the protocol.
 *
 * API (all methods thread-safe; the keys are made in the constructor and never change):
 *   new ServerCrypto()            one key set, number 1 (new ServerCrypto(n): sets 1..n, the last is handed out)
 *   int currentNum()              number of the key set the pre-config hands out
 *   Map<String,Object> preConfig(String vestId)
 *                                 the key material of getConfig.do's data, JSON-ready:
 *                                 {"awsK": E(awsK), "awsNum": E("<n>"), "publicKey": ..., "privateKey": ...}
 *                                 E = vestEncode under the app's vestId (the request's vestId parameter)
 *   String awsK(int num)          plain signing key of a set (what Dart may hold as plainAwsK), null if none
 *   static String vestEncode(String plain, String vestId) / vestDecode(String encoded, String vestId)
 *                                 Base64(AES/ECB/PKCS5Padding) under the vest key; vestDecode gives null on failure
 *   String decrypt(String cipher) what the app RSA-encrypted (the phone, cipherTxt), tried with every set;
 *                                 null when no key opens it
 *   String encryptForApp(String plain, int num)
 *                                 for a response {"isEncrypt":true,"data":"<this>"}: the app opens it with set num
 *   int checkSign(String cipherTxt, String sign)
 *                                 the set whose awsK gives sign = MD5(cipherTxt + awsK), or 0
 *   Map<String,String> verify(Map<String,String> params)
 *                                 for the decoded parameters of a signed request (query and form together):
 *                                 checks sign, opens cipherTxt and checks that every non-empty parameter sent
 *                                 (but cipherTxt and sign) is among the signed pairs with the same trimmed
 *                                 value; returns the signed pairs (with "bizCodeAbc" = the app's udid), or
 *                                 null when unsigned or not matching.
 *                                 Requests made before the app holds a key set carry cipherTxt="" and sign="".
 *   static String md5(String)     lower-case hex
 */
package server;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class ServerCrypto {
    private static final String RSA = "RSA/ECB/PKCS1Padding";
    private static final String AES = "AES/ECB/PKCS5Padding";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** One numbered key set: the app encrypts to `request`, the server encrypts responses to `response`. */
    private static final class KeySet {
        final int num;
        final String awsK;
        final KeyPair request;
        final KeyPair response;

        KeySet(int num, KeyPairGenerator generator) {
            this.num = num;
            this.awsK = String.format("%032x", new BigInteger(128, RANDOM));
            this.request = generator.generateKeyPair();
            this.response = generator.generateKeyPair();
        }
    }

    private final List<KeySet> sets;

    public ServerCrypto() {
        this(1);
    }

    public ServerCrypto(int count) {
        if (count < 1) throw new IllegalArgumentException("count < 1");
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048, RANDOM);
            List<KeySet> made = new ArrayList<>();
            for (int num = 1; num <= count; num++) made.add(new KeySet(num, generator));
            sets = Collections.unmodifiableList(made);
        } catch (Exception e) {
            throw new IllegalStateException("RSA key generation failed", e);
        }
    }

    public int currentNum() {
        return sets.get(sets.size() - 1).num;
    }

    public Map<String, Object> preConfig(String vestId) {
        KeySet set = sets.get(sets.size() - 1);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("awsK", vestEncode(set.awsK, vestId));
        data.put("awsNum", vestEncode(String.valueOf(set.num), vestId));
        data.put("publicKey", Base64.getEncoder().encodeToString(set.request.getPublic().getEncoded()));
        data.put("privateKey", Base64.getEncoder().encodeToString(set.response.getPrivate().getEncoded()));
        return data;
    }

    public String awsK(int num) {
        KeySet set = set(num);
        return set == null ? null : set.awsK;
    }

    /** The vest id without a leading "key=", cut or right-padded with '0' to 16 characters. */
    static String vestKey(String vestId) {
        String id = vestId == null ? "" : vestId.trim();
        if (id.startsWith("key=")) id = id.substring(4).trim();
        if (id.isEmpty()) throw new IllegalArgumentException("no vestId");
        StringBuilder key = new StringBuilder(id);
        while (key.length() < 16) key.append('0');
        return key.substring(0, 16);
    }

    public static String vestEncode(String plain, String vestId) {
        try {
            Cipher cipher = Cipher.getInstance(AES);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(vestKey(vestId).getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("AES failed", e);
        }
    }

    public static String vestDecode(String encoded, String vestId) {
        try {
            Cipher cipher = Cipher.getInstance(AES);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(vestKey(vestId).getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(base64(encoded)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public String decrypt(String cipherText) {
        for (KeySet set : sets) {
            String plain = decryptWith(set, cipherText);
            if (plain != null) return plain;
        }
        return null;
    }

    public String encryptForApp(String plain, int num) {
        KeySet set = set(num);
        if (set == null) throw new IllegalArgumentException("no key set " + num);
        try {
            Key key = set.response.getPublic();
            return Base64.getEncoder().encodeToString(
                    run(Cipher.ENCRYPT_MODE, key, plain.getBytes(StandardCharsets.UTF_8), blockBytes(key) - 11));
        } catch (Exception e) {
            throw new IllegalStateException("RSA failed", e);
        }
    }

    public int checkSign(String cipherTxt, String sign) {
        if (cipherTxt == null || cipherTxt.isEmpty() || sign == null || sign.isEmpty()) return 0;
        for (KeySet set : sets) {
            if (md5(cipherTxt + set.awsK).equalsIgnoreCase(sign.trim())) return set.num;
        }
        return 0;
    }

    public Map<String, String> verify(Map<String, String> params) {
        String cipherTxt = params.get("cipherTxt");
        int num = checkSign(cipherTxt, params.get("sign"));
        if (num == 0) return null;
        String plain = decryptWith(set(num), cipherTxt);
        if (plain == null) return null;
        // plain is "k=v&" for each signed pair, sorted by key, then "bizCodeAbc=<udid>&". Every
        // non-empty value the request carries must be there as a whole pair; pairs signed but not
        // sent are allowed (a caller may sign more than it sends).
        String text = "&" + plain;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue() == null ? "" : entry.getValue().trim();
            if (value.isEmpty() || entry.getKey().equals("cipherTxt") || entry.getKey().equals("sign")) continue;
            if (!text.contains("&" + entry.getKey() + "=" + value + "&")) return null;
        }
        // A value holding '&' splits into two entries here; the check above does not depend on it.
        Map<String, String> signed = new LinkedHashMap<>();
        for (String pair : plain.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) signed.put(pair.substring(0, index), pair.substring(index + 1));
        }
        return signed;
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private KeySet set(int num) {
        for (KeySet set : sets) if (set.num == num) return set;
        return null;
    }

    private static String decryptWith(KeySet set, String cipherText) {
        if (set == null || cipherText == null || cipherText.isEmpty()) return null;
        try {
            Key key = set.request.getPrivate();
            return new String(run(Cipher.DECRYPT_MODE, key, base64(cipherText), blockBytes(key)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Tolerates the app's line breaks, and a '+' that a form decoder turned into a space. */
    private static byte[] base64(String text) {
        return Base64.getMimeDecoder().decode(text.trim().replace(' ', '+'));
    }

    private static int blockBytes(Key key) {
        return (((RSAKey) key).getModulus().bitLength() + 7) / 8;
    }

    private static byte[] run(int mode, Key key, byte[] data, int blockSize) throws Exception {
        Cipher cipher = Cipher.getInstance(RSA);
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += blockSize) {
            out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
        }
        return out.toByteArray();
    }
}
