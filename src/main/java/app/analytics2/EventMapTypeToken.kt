package app.analytics2

// Gson 解析事件参数 Map 所用的类型令牌
internal class EventMapTypeToken : com.google.gson.reflect.TypeToken<Map<String, String>>()
