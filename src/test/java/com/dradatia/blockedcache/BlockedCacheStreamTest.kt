/*
 * Checks the stream layer over BlockedCache: whether each Fetch kind fetches, that an updateData
 * handler set after build still receives entries, that Fetcher.of turns a throw into an error, and
 * that BlockedCollectionCache keeps one cache per key. Each stream wraps a cache holding "old"
 * with expiry 100 on a clock fixed at 1_000, so only creationTime sets the entry's age.
 */
package com.dradatia.blockedcache

import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.test.runTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotSame
import kotlin.test.assertSame

class BlockedCacheStreamTest {
    private var fetches = 0
    private val old = CacheResult.Success("old")

    private fun builder(creationTime: Long) = BlockedCacheStreamBuilder.from(
        BlockedCache(100, BlockedCacheData("old", creationTime), FixedNow(1_000)),
        BlockedCacheStreamBuilder.Fetcher.of { "v${++fetches}" },
    )

    /**
     * Collects the whole stream and keeps its final emission, which is the result after any fetch
     * has run.
     */
    private suspend fun BlockedCacheStream<String>.last(fetch: Fetch) = stream(fetch).toList().last()

    @Test
    fun eachFetchKindDecidesWhetherToFetch() = runTest {
        val stale = builder(creationTime = 0).build()
        assertEquals(old, stale.last(Fetch.NoFetch))
        assertEquals(old, stale.last(Fetch.Cache(ignoreExpiration = true)))
        val fresh = builder(creationTime = 950).build()
        // The entry is 50 old, under minimumDelay 100, so nothing is fetched; with minimumDelay 50
        // the age reaches the limit and the fetch runs.
        assertEquals(old, fresh.last(Fetch.Force(minimumDelay = 100)))
        assertEquals(CacheResult.Success("v1"), fresh.last(Fetch.Force(minimumDelay = 50)))
        assertEquals(CacheResult.Success("v2"), fresh.last(Fetch.Force()))
        assertEquals(CacheResult.Success("v3"), fresh.last(Fetch.Cache()))
    }

    @Test
    fun handlerGivenAfterBuildReceivesFetchedEntry() = runTest {
        val builder = builder(creationTime = 0)
        val stream = builder.build()
        val saved = mutableListOf<BlockedCacheData<String>>()
        // The handler is set only after build, yet it receives the fetched entry stamped with the
        // clock's 1_000.
        builder.updateData { saved += it }
        stream.stream().toList()
        assertEquals(listOf(BlockedCacheData("v1", 1_000L)), saved)
    }

    @Test
    fun fetcherOfTurnsThrownExceptionIntoError() = runTest {
        val failure = IllegalStateException()
        assertEquals(FetcherResult.Error.Exception(failure), BlockedCacheStreamBuilder.Fetcher.of { throw failure }.fetcher())
    }

    @Test
    fun collectionGivesOneCachePerKey() = runTest {
        val collection = BlockedCollectionCache<String, String> { BlockedCache(100) }
        assertSame(collection.cache("a"), collection.cache("a"))
        assertNotSame(collection.cache("a"), collection.cache("b"))
    }
}
