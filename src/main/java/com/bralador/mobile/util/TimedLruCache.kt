package com.bralador.mobile.util

import android.util.LruCache

/**
 * A cache that holds strong references to a limited number of values and evicts entries
 * after the specified time period has elapsed.
 *
 * This cache is limited to only containing entries for [maxSeconds] seconds at which time they
 * will be evicted. If the [maxSize] is exceeded in that time period the least recently used entry
 * will be evicted.
 */
class TimedLruCache<K, V>(maxSize: Int, val maxSeconds: Int) {

    /**
     * Init blocks run in declaration order, so this check happens before the LruCache below is
     * built.
     */
    init {
        if (maxSize <= 0) {
            throw IllegalArgumentException("maxSize <= 0")
        } else if (maxSeconds <= 0) {
            throw IllegalArgumentException("maxSeconds <= 0")
        }
    }

    private val cache = LruCache<K, Entry<V>>(maxSize)
    /**
     * Multiplying by a Long keeps large maxSeconds from overflowing Int. For example, 3600 s gives
     * 3,600,000 ms.
     */
    private val maxMilliseconds = maxSeconds * 1000L

    /**
     * Returns the value for [key] if it is cached, or null.
     * If the value exists but is expired it is removed and returned as null.
     */
    operator fun get(key: K): V? {
        // Expired entries are removed only lazily, here. An entry is still valid at exactly its
        // expiry time; reading it doesn't extend its lifetime.
        cache[key]?.let {
            if (now() > it.expires) {
                cache.remove(key)
            }
        }
        // A second lookup returns null once the entry was removed above, and it also marks a live
        // entry as recently used.
        return cache[key]?.value
    }

    /**
     * Caches [value] for [key]. The call returns the previously cached value,
     * or null if there was no mapping for [key]. If there was an unexpired mapping,
     * the replaced value will be returned.
     */
    fun put(key: K, value: V): V? {
        // Reading through get() means an expired previous value is reported as null, not returned
        // stale.
        val oldValue = this[key]
        // Every put restarts the expiry window for the key.
        cache.put(key, Entry(value, now() + maxMilliseconds))
        return oldValue
    }

    /**
     * Returns the number of cached entries, including expired entries that
     * have not been removed yet.
     */
    fun size(): Int = cache.size()

    /**
     * Sets the size of the cache to the given number of entries. If the size is
     * being reduced entries will be evicted.
     *
     * @throws IllegalArgumentException if the size is <= 0.
     */
    fun resize(maxSize: Int) = cache.resize(maxSize)

    /**
     * Returns the maximum number of entries the cache will hold.
     */
    fun maxSize(): Int = cache.maxSize()

    /**
     * Removes the entry for [key]. The call returns the removed value,
     * or null if there was no mapping for [key].
     */
    fun remove(key: K): V? {
        // The value is returned even if its entry had already expired.
        return cache.remove(key)?.value
    }

    /**
     * Removes all entries from the cache.
     */
    fun evictAll() = cache.evictAll()

    private class Entry<out V>(val value: V, val expires: Long)

    companion object {

        /**
         * Returns a new `TimedLruCache` that holds up to [maxSize] entries.
         * The entries will expire after [maxMinutes] minutes.
         *
         * If the cache has met its size and a new one is added the last recently used one
         * will be removed. If an entry has not been added for [maxMinutes] minutes then the
         * next call will release it and return null. This cache can therefore contain
         * expired values and it should not be considered an error to call [size] when no
         * values are held.
         *
         * @throws IllegalArgumentException if [maxSize] or [maxMinutes] are <= 0.
         */
        @JvmStatic
        fun <K, V> forMinutes(maxSize: Int, maxMinutes: Int): TimedLruCache<K, V> {
            if (maxMinutes <= 0) {
                throw IllegalArgumentException("maxMinutes <= 0")
            }
            // Converted to seconds; 5 minutes becomes 300.
            return TimedLruCache<K, V>(maxSize, maxMinutes * 60)
        }

        /**
         * Returns a new `TimedLruCache` that holds up to [maxSize] entries.
         * The entries will expire after [maxHours] hours.
         *
         * If the cache has met its size and a new one is added the last recently used one
         * will be removed. If an entry has not been added for [maxHours] hours then the
         * next call will release it and return null. This cache can therefore contain
         * expired values and it should not be considered an error to call [size] when no
         * values are held.
         *
         * @throws IllegalArgumentException if [maxSize] or [maxHours] are <= 0.
         */
        @JvmStatic
        fun <K, V> forHours(maxSize: Int, maxHours: Int): TimedLruCache<K, V> {
            if (maxHours <= 0) {
                throw IllegalArgumentException("maxHours <= 0")
            }
            // Converted through minutes to seconds; 2 hours becomes 120 minutes, then 7200
            // seconds.
            return forMinutes<K, V>(maxSize, maxHours * 60)
        }

        // Wall-clock time, so a change to the system clock moves every expiry with it.
        internal fun now(): Long = System.currentTimeMillis()
    }

}
