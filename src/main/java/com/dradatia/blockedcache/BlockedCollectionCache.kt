/*
 * Hands out one BlockedCache per key, creating each on first request through cacheFactory and
 * keeping it in a map.
 */
package com.dradatia.blockedcache

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class BlockedCollectionCache<K, T : Any>(
    private val cacheFactory: (K) -> BlockedCache<T>,
) {
    private val caches = MutableStateFlow<Map<K, BlockedCache<T>>>(emptyMap())
    private val mutex = Mutex()

    suspend fun cache(key: K): BlockedCache<T> {
        // Lock-free fast path that returns an existing cache directly.
        caches.value[key]?.let { return it }
        // Check again under the lock so only one cache is created per key
        mutex.withLock {
            var cache = caches.value[key]
            if (cache == null) {
                cache = cacheFactory(key)
                // Replaces the map with a copy that adds the new entry.
                caches.value += key to cache
            }
            return cache
        }
    }
}
