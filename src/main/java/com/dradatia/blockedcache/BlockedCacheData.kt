package com.dradatia.blockedcache

import kotlinx.serialization.Serializable

/**
 * Both fields default to null, so an entry holding nothing can be built and serialized.
 */
@Serializable
data class BlockedCacheData<T : Any>(
    val data: T? = null,
    val creationTime: Long? = null,
)
