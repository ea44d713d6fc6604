/*
 * Console round trip: encrypts a short literal with BackAES and prints it. It then decrypts that
 * printed text with the same key and the same third argument, and prints the recovered string.
 */
package com.sellavia.bake.utils.aes.base64;

/**
 * 把一个字符串编码成密文，然后再解密得到原来的字符串。
 */

public class Test {
    public static void main( String[] args ) {

        String content = "hzp";
        String skey = "AES_KEY_16_BYTES";

        try {

            byte[] encryptResultStr = BackAES.encrypt(content, skey, 0);
            System.out.println("方法-加密后：" + new String(encryptResultStr));

            //解密
            String decryptString = BackAES.decrypt(new String(encryptResultStr), skey, 0);
            System.out.println("方法-解密后：" + decryptString);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
