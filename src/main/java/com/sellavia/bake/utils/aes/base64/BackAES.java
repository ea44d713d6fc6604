package com.sellavia.bake.utils.aes.base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 16/24/32-byte text key; the ciphertext travels as Base64 text. type selects the
 * cipher mode, and the only one is 0: AES/ECB/PKCS5Padding.
 */
public class BackAES {

    public static byte[] encrypt(String content, String key, int type) throws Exception {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key, type).doFinal(content.getBytes("UTF-8"));
        return Base64Coder.encode(encrypted).getBytes("UTF-8");
    }

    public static String decrypt(String content, String key, int type) throws Exception {
        byte[] plain = cipher(Cipher.DECRYPT_MODE, key, type).doFinal(Base64Coder.decode(content));
        return new String(plain, "UTF-8");
    }

    private static Cipher cipher(int mode, String key, int type) throws Exception {
        if (type != 0) {
            throw new IllegalArgumentException("unknown AES mode " + type);
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        return cipher;
    }
}
