/*
 * Reads the system clock, giving now() in epoch milliseconds derived from currentInstant().
 */
package com.dradatia.blockedcache.utils

import kotlin.time.Clock
import kotlin.time.Instant

class DatetimeNowProvider : NowProvider {
    override fun now(): Long = currentInstant().toEpochMilliseconds()

    override fun currentInstant(): Instant = Clock.System.now()
}
