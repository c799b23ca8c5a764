package app.share.wechat

import java.util.WeakHashMap

class InstanceCache {
    companion object CacheCompanion {
        private val cache = WeakHashMap<String, Any>()

        fun put2(key: String, instance: Any) {
            cache[key] = instance
        }

        fun remove2(key: String) {
            cache.remove(key) }

        fun get2(key: String): Any? {
           return cache.get(key)
        }
    }
}
