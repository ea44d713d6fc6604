/*
 * Encodes bytes to Base64 text, three bytes to four symbols, padding a short final group. Decodes
 * by dropping trailing pad, then packing six bits per symbol and emitting a byte each time eight
 * bits build up.
 */
package com.sellavia.bake.utils.aes.base64;

/**
 * Standard Base64 with '=' padding, on the alphabet in Shared.
 */
/*package-private*/ class Base64Coder {

    static String encode(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i += 3) {
            // Packs up to three bytes into the low 24 bits of n. For example, bytes 0x4D, 0x61
            // give n = 0x4D6100.
            int n = (data[i] & 0xff) << 16;
            if (i + 1 < data.length) n |= (data[i + 1] & 0xff) << 8;
            if (i + 2 < data.length) n |= data[i + 2] & 0xff;
            // Each symbol is one six-bit group of n. For 0x4D6100 the groups are 19, 22 and 4, and
            // the fourth slot becomes pad because only two bytes were present.
            sb.append(Shared.chars.charAt(n >> 18 & 63)).append(Shared.chars.charAt(n >> 12 & 63));
            sb.append(i + 1 < data.length ? Shared.chars.charAt(n >> 6 & 63) : Shared.pad);
            sb.append(i + 2 < data.length ? Shared.chars.charAt(n & 63) : Shared.pad);
        }
        return sb.toString();
    }

    static byte[] decode(String text) {
        // Only whitespace at the ends is trimmed; any inside fails the alphabet check below.
        String s = text.trim();
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == Shared.pad) end--;
        // Whole bytes only. For example, three symbols after pad removal give 18 bits, which is 2
        // bytes, and the leftover 2 bits are dropped.
        byte[] out = new byte[end * 6 / 8];
        int bits = 0, n = 0, pos = 0;
        for (int i = 0; i < end; i++) {
            int v = Shared.chars.indexOf(s.charAt(i));
            if (v < 0) throw new IllegalArgumentException("Not Base64: " + s.charAt(i));
            // Old bits shifted past the top of n do not matter, because each output byte takes
            // just the 8 bits above the current bits count.
            n = n << 6 | v;
            bits += 6;
            if (bits >= 8) {
                bits -= 8;
                out[pos++] = (byte) (n >> bits);
            }
        }
        return out;
    }
}
