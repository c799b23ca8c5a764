/*
 * Keeps arbitrary objects in one process-wide map by string key; putting an existing key replaces
 * its earlier object.
 */
package app.share.wechat

class InstanceCache {
    companion object CacheCompanion {
        private val cache = HashMap<String, Any>()

        fun put(key: String, instance: Any) {
            cache[key] = instance
        }

        fun remove(key: String) {
            cache.remove(key) }

        fun get(key: String): Any? {
           return cache.get(key)
        }
    }
}
