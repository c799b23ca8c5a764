package app.share.wechat

class InstanceCache {
    companion object CacheCompanion {
        private val cache = HashMap<String, Any>()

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
