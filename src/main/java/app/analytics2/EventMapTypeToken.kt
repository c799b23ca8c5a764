package app.analytics2

// Gson 解析事件参数 Map 所用的类型令牌
internal class EventMapTypeToken : f.g.b.z.a<Map<String, String>>()
