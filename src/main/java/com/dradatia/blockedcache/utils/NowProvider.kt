/*
 * Abstracts the clock: current time as epoch milliseconds and as Instant.
 */
package com.dradatia.blockedcache.utils

import kotlin.time.Instant

interface NowProvider {
    fun now(): Long

    fun currentInstant(): Instant
}
