/*
 * Wraps the app's HTTP server in one singleton. Each endpoint method builds a path, an optional
 * JSON body and query pairs, and hands them to raw. raw runs the call on the IO dispatcher with
 * the stored session token and returns the response text, which callers decode into model types
 * with Prefs' Json. A server error becomes an ApiException whose message is the translated
 * "detail" field, and a network failure becomes a RuntimeException. A 401 also runs the
 * onUnauthorized hook. prepare and markPlayed run on a private background scope and discard every
 * exception.
 */
package app.melvoto.android.data

import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Serbian, user-facing description of any failure. */
fun Throwable.friendly(): String = when (this) {
    is ApiException -> message ?: "Greška na serveru."
    else -> "Nema interneta ili server ne odgovara. Pokušaj ponovo."
}

/**
 * Shared state is read from Prefs on every call (server URL, token, Json), so changing those
 * settings takes effect on the next request without rebuilding anything here.
 */
object Api {
    /** Called when the server rejects the session token. */
    var onUnauthorized: (() -> Unit)? = null

    /**
     * One client is shared by every request in this object and by the action classes. A read
     * timeout on a non-GET request ends in raw as an empty success string, not an error.
     */
    val http = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * A getter rather than a stored value, so every access returns whatever Prefs.json holds at
     * that moment.
     */
    internal val json get() = Prefs.json
    internal val JSON = "application/json".toMediaType()
    /**
     * Jobs launched here are not tied to any screen and are never cancelled by this object.
     */
    private val bg = CoroutineScope(Dispatchers.IO)   // fire-and-forget background requests, off the UI thread

    /**
     * The path is appended directly to the configured server URL, so it must start with "/".
     * toHttpUrl throws IllegalArgumentException when the joined string is not a valid http or
     * https URL. Each query pair is percent-encoded by the builder, in the order given.
     */
    internal fun url(path: String, vararg query: Pair<String, String>): HttpUrl {
        val b = "${Prefs.serverURL}$path".toHttpUrl().newBuilder()
        query.forEach { (k, v) -> b.addQueryParameter(k, v) }
        return b.build()
    }

    /**
     * The session token goes in the query string rather than a header, so this URL string alone
     * carries the credentials.
     */
    fun streamUrl(id: String) = url("/api/stream/$id", "token" to Prefs.token).toString()
    /**
     * A different version number produces a different URL string for the same playlist cover.
     */
    fun coverUrl(pid: Int, version: Int) = url("/api/playlists/$pid/cover", "token" to Prefs.token, "v" to "$version").toString()

    /** Low-level request. Returns the raw body or throws. body != null → sent as JSON. */
    private suspend fun raw(method: String, path: String, body: String? = null,
                            query: Array<out Pair<String, String>> = emptyArray(), auth: Boolean = true): String =
        withContext(Dispatchers.IO) {
            // The vararg spread forwards the caller's query array unchanged into url.
            val b = Request.Builder().url(url(path, *query))
            // The header is omitted both for auth = false and when no token is stored yet.
            if (auth && Prefs.token.isNotEmpty()) b.addHeader("Authorization", "Bearer ${Prefs.token}")
            when {
                // A supplied body is sent with any method, DELETE included.
                body != null -> b.method(method, body.toRequestBody(JSON))
                method == "POST" || method == "PUT" || method == "PATCH" ->   // these must carry a body + content-type
                    b.method(method, "{}".toRequestBody(JSON))
                else -> b.method(method, null)
            }
            // ConnectException and SocketTimeoutException are both IOException subclasses, so they
            // must be caught before the general IOException clause or they would never be reached.
            val resp = try {
                http.newCall(b.build()).execute()
            } catch (e: java.net.ConnectException) {
                throw RuntimeException("Network error — check your connection")
            } catch (e: java.net.SocketTimeoutException) {
                // A timeout on a non-GET request is treated as success.
                if (method == "GET") throw RuntimeException("Network error — check your connection") else return@withContext ""
            } catch (e: IOException) {
                throw RuntimeException("Network error — check your connection")
            }
            // string() reads the whole body and closes it. A missing body yields "" instead of
            // null.
            val text = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) {
                // The hook runs before the exception is thrown, so the sign-out reaction happens
                // even if the caller catches and ignores the error.
                if (resp.code == 401) onUnauthorized?.invoke()   // rejected session
                // For example, a 404 whose body is {"detail":"bad token"} throws ApiException(404)
                // with the translated sign-out message, and a 500 with no body throws with
                // "Request failed (500)", which serbian passes through unchanged.
                throw ApiException(resp.code, serbian(errorMessage(text).ifEmpty { "Request failed (${resp.code})" }))
            }
            text
        }

    // Server messages are English; translate the common ones for the Serbian UI.
    internal fun serbian(msg: String) = when {
        // Prefix matching lets server messages with extra trailing text still translate. Only "bad
        // token" must match exactly, and any other message is returned as is.
        msg.startsWith("Wrong username or password") -> "Pogrešno korisničko ime ili lozinka"
        msg.startsWith("Too many tries") -> "Previše pokušaja. Sačekaj 15 minuta pa probaj ponovo."
        msg.startsWith("Paste a YouTube or Spotify playlist link") -> "Nalepi link Spotify ili YouTube plejliste"
        msg.startsWith("Couldn't read that Spotify playlist") -> "Ne mogu da otvorim tu Spotify plejlistu. Da li je javna?"
        msg.startsWith("could not load audio") -> "Ova pesma trenutno ne može da se učita."
        msg == "bad token" -> "Odjavljen si — prijavi se ponovo."
        else -> msg
    }

    // The server's "detail" string from an error body, or "" when there is none.
    private fun errorMessage(body: String): String =
        runCatching { (json.parseToJsonElement(body) as? JsonObject)?.get("detail")?.jsonPrimitive?.content }.getOrNull().orEmpty()

    /**
     * reified lets the target type be taken from the call site for decoding.
     */
    private suspend inline fun <reified T> get(path: String, vararg query: Pair<String, String>): T =
        json.decodeFromString<T>(raw("GET", path, query = query))

    // Mutation helpers
    internal suspend fun ok(method: String, path: String, body: String? = null, vararg query: Pair<String, String>) { raw(method, path, body, query) }

    // ===== Auth =====
    @Serializable private data class LoginBody(val username: String, val password: String)
    /**
     * auth = false keeps a stale stored token from being sent along with fresh credentials.
     */
    suspend fun login(username: String, password: String): LoginResult =
        json.decodeFromString(raw("POST", "/api/login", json.encodeToString(LoginBody(username, password)), auth = false))

    suspend fun status(): Status = json.decodeFromString(raw("GET", "/api/ping"))

    // ===== Search =====
    suspend fun search(q: String): List<Track> = json.decodeFromString(raw("GET", "/api/search", query = arrayOf("q" to q)))

    /**
     * The first seed becomes the path id and the remaining seeds are comma-joined. For example,
     * seeds [a, b, c] request /api/radio/a with seeds=b,c. Empty lists are still sent, as empty
     * parameters.
     */
    suspend fun radio(seeds: List<String>, skip: List<String> = emptyList(), exclude: List<String> = emptyList(), avoid: List<String> = emptyList()): List<Track> {
        /**
         * Without any seed there is nothing to build a path from, so no request is made.
         */
        val id = seeds.firstOrNull() ?: return emptyList()
        /**
         * skip keeps only its last 40 ids and exclude its last 150, so the most recent entries
         * survive the cut.
         */
        return json.decodeFromString(raw("GET", "/api/radio/$id", query = arrayOf(
            "seeds" to seeds.drop(1).joinToString(","),
            "avoid" to avoid.joinToString(","),
            "skip" to skip.takeLast(40).joinToString(","),
            "exclude" to exclude.takeLast(150).joinToString(","))))
    }

    // ===== Server-synced recent searches =====
    /** Asks the server to prepare a track in the background. */
    fun prepare(id: String) { bg.launch { try { raw("GET", "/api/prepare/$id") } catch (e: Exception) {} } }

    suspend fun recentSearches(): List<RecentSearch> = json.decodeFromString(raw("GET", "/api/searches"))

    @Serializable private data class SearchEntry(val query: String? = null, val track: Track? = null)
    suspend fun addRecentSearch(track: Track) {
        ok("POST", "/api/searches", json.encodeToString(SearchEntry(track = track)))
    }
    /**
     * The key is sent as a query parameter on a bodiless DELETE. clearRecentSearches hits the same
     * path without a key.
     */
    suspend fun removeRecentSearch(key: String) { ok("DELETE", "/api/searches", null, "key" to key) }
    suspend fun clearRecentSearches() { ok("DELETE", "/api/searches") }

    // ===== Discovery + lyrics =====
    suspend fun artist(id: String): ArtistPage = json.decodeFromString(raw("GET", "/api/artist/$id"))
    suspend fun album(id: String): AlbumPage = json.decodeFromString(raw("GET", "/api/album/$id"))
    suspend fun lyrics(id: String): Lyrics = json.decodeFromString(raw("GET", "/api/lyrics/$id"))
    suspend fun mixes(): List<Mix> = json.decodeFromString(raw("GET", "/api/mixes"))
    suspend fun longMixes(q: String): List<Track> = json.decodeFromString(raw("GET", "/api/longmixes", query = arrayOf("q" to q)))

    // ===== Playlist import (YouTube / Spotify link) =====
    @Serializable private data class UrlBody(val url: String)
    suspend fun importPlaylist(link: String): ImportResult =
        json.decodeFromString(raw("POST", "/api/import", json.encodeToString(UrlBody(link))))

    @Serializable private data class OrderBody(val ids: List<String>)
    /**
     * The ids list is sent as the complete new order in a single PUT.
     */
    suspend fun reorder(pid: Int, ids: List<String>) {
        ok("PUT", "/api/playlists/$pid/order", json.encodeToString(OrderBody(ids)))
    }

    /** Upload a JPEG as the playlist cover. */
    suspend fun uploadCover(pid: Int, jpeg: ByteArray) {
        // This call does not go through raw. There is no network-error translation, no 401 hook
        // and no serbian pass, and errors are thrown as RuntimeException, so friendly shows its
        // generic connection text for them.
        withContext(Dispatchers.IO) {
            val b = Request.Builder().url(url("/api/playlists/$pid/cover"))
                .post(jpeg.toRequestBody("image/jpeg".toMediaType()))
                .addHeader("Authorization", "Bearer ${Prefs.token}")
            val resp = http.newCall(b.build()).execute()
            val text = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) throw RuntimeException(errorMessage(text).ifEmpty { "Upload failed (${resp.code})" })
        }
    }

    // ===== Favorites =====
    suspend fun liked(): List<Track> = json.decodeFromString(raw("GET", "/api/liked"))
    /**
     * The whole track is serialized here, covers included, unlike add.
     */
    suspend fun like(t: Track) { ok("PUT", "/api/liked", json.encodeToString(t)) }
    suspend fun unlike(id: String) { ok("DELETE", "/api/liked/$id") }

    // ===== Recent =====
    suspend fun recent(limit: Int = 30): List<Track> =
        json.decodeFromString(raw("GET", "/api/recent", query = arrayOf("limit" to "$limit")))

    /**
     * Any failure, including a 401 rejection, is swallowed, but raw still runs onUnauthorized on a
     * 401 before throwing.
     */
    fun markPlayed(t: Track) { bg.launch { try { raw("POST", "/api/recent", json.encodeToString(t)) } catch (e: Exception) {} } }

    // ===== Playlists =====
    suspend fun playlists(): List<PlaylistSummary> = json.decodeFromString(raw("GET", "/api/playlists"))
    suspend fun playlist(id: Int): PlaylistDetail = json.decodeFromString(raw("GET", "/api/playlists/$id"))

    @Serializable private data class NameBody(val name: String)
    /**
     * The server's summary of the new playlist is returned, so the caller gets its id without
     * refetching the list.
     */
    suspend fun createPlaylist(name: String): PlaylistSummary =
        json.decodeFromString(raw("POST", "/api/playlists", json.encodeToString(NameBody(name))))
    suspend fun renamePlaylist(id: Int, name: String) { ok("PATCH", "/api/playlists/$id", json.encodeToString(NameBody(name))) }
    suspend fun deletePlaylist(id: Int) { ok("DELETE", "/api/playlists/$id") }
    /** Sends the track without its covers. */
    suspend fun add(t: Track, pid: Int) {
        ok("POST", "/api/playlists/$pid/tracks", json.encodeToString(t.copy(covers = null)))
    }
    suspend fun remove(id: String, pid: Int) { ok("DELETE", "/api/playlists/$pid/tracks/$id") }
}
