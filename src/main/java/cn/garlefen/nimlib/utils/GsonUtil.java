/*
 * Static JSON helpers over one shared Gson instance; fromJson takes a Type, so generic targets
 * such as a list of a class can be read.
 */
package cn.garlefen.nimlib.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtil {
    private static final Gson gson = new Gson();

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
