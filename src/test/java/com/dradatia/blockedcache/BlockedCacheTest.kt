/*
 * Checks BlockedCache on a clock that moves only when set: fetching into an empty entry, staleness
 * timing, a failed fetch, one fetch shared by two collectors, fetching held back by a network
 * condition, and a JSON round trip of an entry. The fetch lambda suspends for 10 and returns "v"
 * plus a running count, so fetches counts every fetch that ran.
 */
package com.dradatia.blockedcache

import com.dradatia.blockedcache.utils.NowProvider
import com.dradatia.blockedcache.utils.network.NetworkStatus
import com.dradatia.blockedcache.utils.network.NetworkStatusMonitor
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.test.runTest
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.time.Instant

/**
 * NowProvider whose time is a settable field, so a test moves the clock by assigning now;
 * currentInstant reads that same value as epoch milliseconds.
 */
class FixedNow(var now: Long) : NowProvider {
    override fun now() = now
    override fun currentInstant() = Instant.fromEpochMilliseconds(now)
}

class BlockedCacheTest {
    private val clock = FixedNow(1_000)
    private var fetches = 0
    private val fetch: suspend () -> FetcherResult<String> = { delay(10); FetcherResult.Data("v${++fetches}") }
    private val old = CacheResult.Success("old")
    private val v1 = CacheResult.Success("v1")

    /**
     * With no creationTime the entry has null data and a null time, so the cache starts empty;
     * otherwise it holds "old" created at that time.
     */
    private fun cache(creationTime: Long? = null) =
        BlockedCache(100, BlockedCacheData(creationTime?.let { "old" }, creationTime), clock)

    @Test
    fun emptyEntryIsFetchedStoredAndHandedToUpdateData() = runTest {
        val updated = mutableListOf<BlockedCacheData<String>>()
        assertEquals(listOf(CacheResult.Empty, v1), cache().getData(fetch = fetch, updateData = { updated += this }).toList())
        assertEquals(listOf(BlockedCacheData("v1", 1_000L)), updated)
    }

    @Test
    fun entryIsFetchedOnlyOnceExpired() = runTest {
        val cache = cache(creationTime = 950)
        assertEquals(listOf(old), cache.getData(fetch = fetch).toList())
        // At 1_000 the entry is 50 old and is only emitted; at 1_050 it is 100 old and stale, so a
        // fetch follows it.
        clock.now = 1_050
        assertEquals(listOf(old, v1), cache.getData(fetch = fetch).toList())
    }

    @Test
    fun failedFetchReachesCallerAndKeepsEntry() = runTest {
        val cache = cache(creationTime = 0)
        val error = FetcherResult.Error.Message("down", 503)
        assertEquals(listOf(old, CacheResult.Error(error)), cache.getData(fetch = { error }).toList())
        // The second collection still starts with "old", so the failed fetch left the stored entry
        // as it was.
        assertEquals(listOf(old, v1), cache.getData(fetch = fetch).toList())
    }

    @Test
    fun twoCollectorsOfAStaleCacheShareOneFetch() = runTest {
        val cache = cache(creationTime = 0)
        val first = async { cache.getData(fetch = fetch).toList() }
        assertEquals(listOf(old, v1), cache.getData(fetch = fetch).toList())
        assertEquals(listOf(old, v1), first.await())
        assertEquals(1, fetches)
    }

    @Test
    fun networkStatusHoldsFetchBackUntilAvailable() = runTest {
        NetworkStatusMonitor.update(NetworkStatus.UNAVAILABLE)
        // The monitor is set through its object name, so its status is shared; the condition stays
        // false until the monitor reports AVAILABLE.
        val condition = NetworkStatusMonitor.networkStatus.map { it == NetworkStatus.AVAILABLE }
        val results = async { cache().getData(fetch = fetch, condition = condition).take(3).toList() }
        delay(100)
        assertEquals(0, fetches)
        NetworkStatusMonitor.update(NetworkStatus.AVAILABLE)
        assertEquals(listOf(CacheResult.Empty, CacheResult.Empty, v1), results.await())
    }

    @Test
    fun entrySurvivesJsonRoundTrip() {
        val entry = BlockedCacheData("v1", 1_000L)
        assertEquals(entry, Json.decodeFromString(BlockedCacheData.serializer(String.serializer()), Json.encodeToString(entry)))
    }
}
