package com.calmevex.stu.util;

public class JsonUtils {
    /**
     * 通用的json解析
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return new f.g.b.f_2().a(json, clazz);
    }


    public static String toJson(Object obj){
        try {
            return new f.g.b.f_2().a(obj);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

}
