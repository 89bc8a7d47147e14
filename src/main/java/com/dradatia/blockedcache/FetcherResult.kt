package com.dradatia.blockedcache

/**
 * What a fetch returns: its data, or an error with an optional code.
 */
public sealed class FetcherResult<out T> {
    public data class Data<out T>(val value: T, val origin: String? = null) : FetcherResult<T>()

    public sealed class Error : FetcherResult<Nothing>() {
        public abstract val code: Int?

        public data class Exception(val error: Throwable, override val code: Int? = null) : Error()

        public data class Message(val message: String, override val code: Int? = null) : Error()
    }
}

/**
 * Map the [FetcherResult.Error] of a [FetcherResult]
 *
 * @return the mapped [FetcherResult.Error]
 */
public fun FetcherResult.Error.map(): FetcherResult.Error = when (this) {
    is FetcherResult.Error.Exception -> FetcherResult.Error.Exception(error, code)
    is FetcherResult.Error.Message -> FetcherResult.Error.Message(message, code)
}

/**
 * Map the [Throwable] of a [FetcherResult.Error]
 *
 * @return the [Throwable] if the [FetcherResult] is [FetcherResult.Error.Exception], null otherwise
 */
public val FetcherResult.Error.throwable: Throwable? get() = when (this) {
    is FetcherResult.Error.Exception -> this.error
    is FetcherResult.Error.Message -> null
}

/**
 * Map the [FetcherResult.Data] of a [FetcherResult]
 *
 * @param transform the transformation to apply on the [FetcherResult.Data]
 * @return the transformed [FetcherResult]
 */
public inline fun <T, R> FetcherResult<T>.map(transform: (T) -> R): FetcherResult<R> = when (this) {
    is FetcherResult.Data -> FetcherResult.Data(transform(value), origin)
    is FetcherResult.Error -> map()
}

/**
 * Flat transform the [FetcherResult.Data] of a [FetcherResult]
 *
 * @param transform the transformation to apply on the [FetcherResult.Data]
 * @return the transformed [FetcherResult]
 */
public inline fun <T, R> FetcherResult<T>.flatMap(transform: (T) -> FetcherResult<R>): FetcherResult<R> = when (this) {
    is FetcherResult.Data -> transform(value)
    is FetcherResult.Error -> map()
}

/**
 * Returns true if the [FetcherResult.Data] of a [FetcherResult] is an empty list, false in other cases
 */
public fun <T> FetcherResult<T>.isEmpty(): Boolean = when (this) {
    is FetcherResult.Data -> value is List<*> && value.isEmpty()
    is FetcherResult.Error -> false
}
