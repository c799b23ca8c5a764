/*
 * Thin Gson wrappers that create a new Gson on each call; toJson returns null if serialization
 * throws, while fromJson lets exceptions propagate.
 */
package com.calmevex.stu.util;

import com.google.gson.Gson;

public class JsonUtils {
    /**
     * 通用的json解析
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return new Gson().fromJson(json, clazz);
    }


    public static String toJson(Object src){
        try {
            return new Gson().toJson(src);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

}
