package com.sellavia.bake.utils;

import com.google.gson.Gson;

public class JSONUtil {

    private static final Gson gson = new Gson();

    public static String toJSON(Object obj) {
        return gson.toJson(obj);
    }

    /**
     * null when json is null or cannot be read as clazz.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
