package com.dradatia.blockedcache

import com.dradatia.blockedcache.utils.DatetimeNowProvider
import com.dradatia.blockedcache.utils.NowProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Holds one entry and fetches it anew when it is missing, expired or a refresh is forced,
 * one fetch at a time. Times are epoch milliseconds.
 */
class BlockedCache<T : Any>(
    private val expireAfter: Long,
    @Volatile private var data: BlockedCacheData<T> = BlockedCacheData(),
    private val nowProvider: NowProvider = DatetimeNowProvider(),
) {
    private val mutex = Mutex()

    /**
     * For each value of [condition]: emits the entry held now and, on true, fetches when due.
     * Completes when [condition] completes.
     */
    fun getData(
        forceRefresh: Boolean = false,
        minimumDelay: Long? = null,
        expiration: (creationTime: Long, now: Long) -> Boolean = { creationTime, now -> now - creationTime >= expireAfter },
        fetch: suspend () -> FetcherResult<out T>,
        updateData: BlockedCacheData<T>.() -> Unit = {},
        condition: Flow<Boolean> = flowOf(true),
    ): Flow<CacheResult<T>> = flow {
        condition.collect { allowed ->
            val seen = data
            emit(seen.asCommonDataContainer())
            if (!allowed) return@collect
            val result = mutex.withLock {
                val now = nowProvider.now()
                val current = data
                val creationTime = current.creationTime
                val due = current.data == null || creationTime == null || if (forceRefresh) {
                    minimumDelay == null || now - creationTime >= minimumDelay
                } else {
                    expiration(creationTime, now)
                }
                when {
                    due -> when (val fetched = fetch()) {
                        is FetcherResult.Data -> {
                            data = BlockedCacheData(fetched.value, now).also(updateData)
                            CacheResult.Success(fetched.value)
                        }
                        is FetcherResult.Error -> CacheResult.Error(fetched)
                    }
                    // Another collector fetched while this one waited for the lock
                    current != seen -> current.asCommonDataContainer()
                    else -> null
                }
            }
            result?.let { emit(it) }
        }
    }
}

/**
 * Null data maps to Empty, whatever creationTime holds.
 */
fun <T : Any> BlockedCacheData<T>.asCommonDataContainer(): CacheResult<T> = data?.let { CacheResult.Success(it) } ?: CacheResult.Empty
