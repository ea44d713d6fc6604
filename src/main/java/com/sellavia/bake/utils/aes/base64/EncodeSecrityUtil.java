/*
 * Encrypts a string with BackAES, using a key fixed in the code and a third argument of 0. The
 * resulting bytes are turned into a String with the platform default charset. Any failure is
 * swallowed and gives "".
 */
package com.sellavia.bake.utils.aes.base64;

public class EncodeSecrityUtil {


    /**
     * 加密
     *
     * @param content 加密的字符串
     */
    public static String toEncryption(String content) {
        String skey = "AES_KEY_16_BYTES";
        String estr = "";
        try {
            byte[] encryptResultStr = BackAES.encrypt(content, skey, 0);
            estr = new String(encryptResultStr);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return estr;
    }

}
