/*
 * Turns text into a single self-contained Base64 string and back: encrypt draws a fresh IV on
 * every call and stores it with the cipher bytes, so decrypt needs only the same key to recover
 * the text. Neither method keeps any state, and every failure is logged and returned as null
 * rather than thrown.
 */
package cn.evtelix.support.encryption.aes;

import android.util.Base64;

import cn.evtelix.gamesdk.base.utils.Logger;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) over text. The key's UTF-8 bytes are the AES key, so it must be 16, 24
 * or 32 bytes long. The cipher text is Base64 (one line) of a random 16-byte IV followed by the
 * encrypted UTF-8 bytes. The key comes first, as SessionUtils calls it.
 */
public class AesUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /** The Base64 cipher text, or null when it cannot be made (e.g. a key of a wrong length). */
    public static String encrypt(String key, String data) {
        try {
            // A new IV per call means encrypting the same text twice gives different output;
            // decrypt reads the IV back from the first 16 bytes.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // copyOf pads the IV out to the full length, then the body is copied in after it: IV
            // at bytes 0 to 15, cipher bytes from 16 on.
            byte[] out = Arrays.copyOf(iv, iv.length + body.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.e("AesUtils encrypt failed: " + e.getMessage());
            return null;
        }
    }

    /** The plain text, or null when the text is not cipher text of this key. */
    public static String decrypt(String key, String data) {
        try {
            // Input that decodes to fewer than 16 bytes cannot hold an IV, so it ends in the catch
            // and returns null.
            byte[] in = Base64.decode(data, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.e("AesUtils decrypt failed: " + e.getMessage());
            return null;
        }
    }

    private static SecretKeySpec keySpec(String key) {
        return new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
    }
}
