package com.dradatia.blockedcache

/**
 * Null data maps to Empty, whatever creationTime holds.
 */
fun <T : Any> BlockedCacheData<T>.asCommonDataContainer(): CacheResult<T> = data?.let { CacheResult.Success(it) } ?: CacheResult.Empty
