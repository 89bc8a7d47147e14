// Example caller of the library, compiled with the tests and not shipped
import com.dradatia.blockedcache.BlockedCache
import com.dradatia.blockedcache.BlockedCacheData
import com.dradatia.blockedcache.BlockedCacheStreamBuilder
import com.dradatia.blockedcache.Fetch
import com.dradatia.blockedcache.FetcherResult
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * runBlocking lets main call the suspending collect functions, each one finishing before the next
 * line runs.
 */
fun main() = runBlocking {
    var calls = 0
    // Each call bumps calls, so every printed greeting shows how many fetches have run so far.
    fun fetchGreeting() = "greeting #${++calls}"

    // The same serializer encodes the entry in updateData and decodes it again below, so the round
    // trip keeps the entry's type.
    val serializer = BlockedCacheData.serializer(String.serializer())
    var saved = ""
    val stream = BlockedCacheStreamBuilder.from(BlockedCache(60_000), BlockedCacheStreamBuilder.Fetcher.of { fetchGreeting() })
        .updateData { saved = Json.encodeToString(serializer, it) }
        .build()

    stream.stream().collect { println("stream(): $it") }
    stream.stream(Fetch.Cache(ignoreExpiration = true)).collect { println("Cache(ignoreExpiration = true): $it") }
    stream.stream(Fetch.Force()).collect { println("Force(): $it") }
    println("saved: $saved")

    val restored = BlockedCache(60_000, Json.decodeFromString(serializer, saved))
    // getData takes a fetch that returns a FetcherResult itself, so the plain greeting is wrapped
    // in Data here.
    restored.getData(fetch = { FetcherResult.Data(fetchGreeting()) }).collect { println("restored: $it") }
}
