/*
 * Serializable cached value and creation time; a null value means nothing is cached.
 */
package com.dradatia.blockedcache

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

data class BlockedCacheStream<T : Any>(
    private val cache: BlockedCache<T>,
    private val fetcher: BlockedCacheStreamBuilder.Fetcher<T>,
    private val updateData: (BlockedCacheData<T>) -> Unit,
    private val condition: Flow<Boolean>,
) {
    /**
     * Keeps the cache's default expireAfter check.
     */
    fun stream(forceRefresh: Boolean = false): Flow<CacheResult<T>> =
        cache.getData(
            forceRefresh = forceRefresh,
            fetch = fetcher.fetcher,
            updateData = updateData,
            condition = condition,
        )

    /**
     * Fetch.NoFetch makes every condition value false, so each value only emits the held entry,
     * while Fetch.Force fetches unless minimumDelay has not yet passed since creation.
     */
    fun stream(fetch: Fetch): Flow<CacheResult<T>> =
        cache.getData(
            forceRefresh = fetch is Fetch.Force,
            minimumDelay = (fetch as? Fetch.Force)?.minimumDelay,
            // Cached data only counts as expired when the fetch does not ask to ignore expiration
            expiration = { _, _ -> if (fetch is Fetch.Cache) !fetch.ignoreExpiration else true },
            fetch = fetcher.fetcher,
            updateData = updateData,
            condition = condition.map { it && fetch != Fetch.NoFetch },
        )
}
