/*
 * Lets a cache report data, nothing, or a failed fetch's error, with one case for each outcome.
 */
package com.dradatia.blockedcache

/**
 * What a cache hands out: its data, nothing, or the error of a failed fetch.
 */
sealed class CacheResult<out T : Any> {
    data class Success<out T : Any>(val data: T) : CacheResult<T>()

    data object Empty : CacheResult<Nothing>()

    data class Error(val error: FetcherResult.Error) : CacheResult<Nothing>()
}
