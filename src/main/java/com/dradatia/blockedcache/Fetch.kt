/*
 * Lets each stream call choose whether fetching is forced, left to expiry, or skipped.
 */
package com.dradatia.blockedcache

/**
 * How a stream may fetch: forced, from the cache when it is due, or never.
 */
sealed class Fetch {
    data class Force(val minimumDelay: Long? = null) : Fetch()

    data class Cache(val ignoreExpiration: Boolean = false) : Fetch()

    data object NoFetch : Fetch()
}
