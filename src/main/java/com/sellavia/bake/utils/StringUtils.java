package com.sellavia.bake.utils;

import java.util.Locale;

public class StringUtils {

    /**
     * 0 when s is null, empty or not a number.
     */
    public static float string2float(String s) {
        try {
            return Float.parseFloat(s);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int string2integer(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Price text rounded to 2 decimals, e.g. 37.5f gives "37.50".
     */
    public static String formatPrice(float price) {
        return String.format(Locale.US, "%.2f", price);
    }
}
