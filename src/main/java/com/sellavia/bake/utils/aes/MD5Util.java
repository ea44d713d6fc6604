package com.sellavia.bake.utils.aes;

import java.security.MessageDigest;

public class MD5Util {

    /**
     * MD5 of the UTF-8 text as lowercase hex: 32 chars when full is true, otherwise the middle 16
     * (chars 8 to 24).
     */
    public static String GetMD5Code(String text, boolean full) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return full ? sb.toString() : sb.substring(8, 24);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
