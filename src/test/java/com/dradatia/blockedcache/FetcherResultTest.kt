/*
 * Checks FetcherResult's helpers: map and flatMap change only Data, with map keeping its second
 * field, and both hand an Error back unchanged. isEmpty is true for Data holding an empty list and
 * false for a non-empty list or an Error, and throwable gives an Exception's cause or null for a
 * Message.
 */
package com.dradatia.blockedcache

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

class FetcherResultTest {
    private val failure = IllegalStateException("down")
    private val error = FetcherResult.Error.Exception(failure, 500)

    @Test
    fun helpersTransformDataAndPassErrorsOn() {
        assertEquals(FetcherResult.Data("2", "net"), FetcherResult.Data(1, "net").map { "${it + 1}" })
        assertEquals(FetcherResult.Data(2), FetcherResult.Data(1).flatMap { FetcherResult.Data(it + 1) })
        // The cast gives map an Int receiver type, and assertEquals<Any> compares the result with
        // an error of a different declared type.
        assertEquals<Any>(error, (error as FetcherResult<Int>).map { "$it" })
        assertEquals<Any>(error, (error as FetcherResult<Int>).flatMap { FetcherResult.Data(it) })
        assertTrue(FetcherResult.Data(emptyList<Int>()).isEmpty())
        assertFalse(FetcherResult.Data(listOf(1)).isEmpty())
        assertFalse(error.isEmpty())
        assertSame(failure, error.throwable)
        assertNull(FetcherResult.Error.Message("no").throwable)
    }
}
