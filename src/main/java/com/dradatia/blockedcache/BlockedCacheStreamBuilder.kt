/*
 * Assembles a BlockedCacheStream from a cache, a fetcher, a data handler and a condition flow.
 * Callers start with from, can set a handler with updateData, then call build. Fetcher wraps a
 * suspending call that yields a FetcherResult, and its of factory adapts a plain value-returning
 * call into that form. The condition passed to build stays the flow emitting true, since nothing
 * here reassigns it.
 */
package com.dradatia.blockedcache

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class BlockedCacheStreamBuilder<T : Any>(
    private var cache: BlockedCache<T>,
    private var fetcher: Fetcher<T>,
) {
    data class Fetcher<T>(val fetcher: suspend () -> FetcherResult<out T>) {
        companion object {
            /**
             * Takes a call that already reports its own errors as FetcherResult, so no catching is
             * added.
             */
            fun <T> ofResult(fetcher: suspend () -> FetcherResult<out T>): Fetcher<T> {
                return Fetcher(fetcher)
            }

            /**
             * Wraps a plain fetcher so any thrown Exception becomes an error result instead of
             * escaping. Cancellation and Throwables that are not Exceptions still propagate.
             */
            fun <T> of(fetcher: suspend () -> T): Fetcher<T> {
                return Fetcher {
                    try {
                        FetcherResult.Data(fetcher())
                    } catch (error: CancellationException) {
                        throw error
                    } catch (error: Exception) {
                        FetcherResult.Error.Exception(error)
                    }
                }
            }
        }
    }

    /**
     * The default handler does nothing, so updates are dropped until updateData is called.
     */
    private var updateData: (BlockedCacheData<T>) -> Unit = {}
    /**
     * Emits true once, and every built stream receives this same flow.
     */
    private var condition: Flow<Boolean> = flowOf(true)

    /**
     * Returns the builder so calls can chain, and a streams built earlier also sees the new
     * handler.
     */
    fun updateData(updateData: (BlockedCacheData<T>) -> Unit): BlockedCacheStreamBuilder<T> {
        this.updateData = updateData
        return this
    }

    fun build(): BlockedCacheStream<T> {
        return BlockedCacheStream(
            cache = cache,
            fetcher = fetcher,
            // Reads the handler at call time, so later updateData calls still take effect
            updateData = { this.updateData.invoke(it) },
            condition = condition,
        )
    }

    companion object {
        fun <T : Any> from(cache: BlockedCache<T>, fetcher: Fetcher<T>): BlockedCacheStreamBuilder<T> {
            return BlockedCacheStreamBuilder(
                cache,
                fetcher,
            )
        }
    }
}
