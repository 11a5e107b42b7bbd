// Stand-in for the Melvoto media server, used by tests and the start command. It serves the app's
// HTTP contract on 127.0.0.1 from stubs/catalogue.json, with per-user state kept in memory.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** One request as it reached the stand-in. [query] is the raw query string; header names are lower case. */
data class Recorded(val method: String, val path: String, val query: String, val headers: Map<String, String>, val body: String) {
    /** A decoded query parameter, or null. */
    fun param(name: String): String? = parseQuery(query)[name]
}

class HttpError(val code: Int, val detail: String) : Exception(detail)

private class Reply(val code: Int, val type: String, val bytes: ByteArray, val headers: Map<String, String> = emptyMap())

private class Playlist(val id: Int, var name: String) {
    val tracks = mutableListOf<JsonObject>()
    val pending = ArrayDeque<JsonObject>()   // imported tracks not yet "found"
    var cover: ByteArray? = null
    var coverType = "image/jpeg"
}

private class UserState {
    val liked = mutableListOf<JsonObject>()                   // newest first
    val recent = mutableListOf<Pair<JsonObject, Double>>()    // one per track, newest first
    val searches = mutableListOf<Triple<String, String?, JsonObject?>>() // key, query, track; newest first
    val playlists = mutableListOf<Playlist>()
}

fun parseQuery(raw: String?): Map<String, String> =
    raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        val k = it.substringBefore('='); val v = it.substringAfter('=', "")
        URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(v, Charsets.UTF_8)
    }

class StandInServer(port: Int = 0, private val seed: Boolean = true) {
    /** When true, /api/ping reports youtube_login "expired". */
    @Volatile var expired = false
    /** Songs added to an importing playlist per GET /api/playlists of its owner. */
    @Volatile var importStep = 2

    val catalogue = Catalogue.load()
    private val http: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
    val port: Int = http.address.port
    val url: String = "http://127.0.0.1:${this.port}"

    private val recorded = CopyOnWriteArrayList<Recorded>()
    /** Every request received, oldest first (thread-safe snapshot view). */
    val requests: List<Recorded> get() = recorded
    fun clearRequests() = recorded.clear()

    private val failures = HashMap<String, Triple<Int, String, Int>>()
    /** The next [times] requests to [path] (any method, no query) answer [code] with {"detail": [detail]}. */
    fun failNext(path: String, code: Int, detail: String, times: Int = 1) { synchronized(failures) { failures[path] = Triple(code, detail, times) } }

    private val tokens = ConcurrentHashMap(mapOf("t1" to "tata", "t2" to "mika"))
    /** Makes [token] unknown: later requests with it get 401 "bad token". */
    fun revoke(token: String) { tokens.remove(token) }

    private val lock = Any()
    private val users = HashMap<String, UserState>()
    private val wrongTries = HashMap<String, Int>()
    private val lockedUntil = HashMap<String, Long>()
    private val nextPlaylistId = AtomicInteger(1)
    private val audio = ConcurrentHashMap<String, ByteArray>()
    private val pool: ExecutorService = Executors.newFixedThreadPool(4) { r -> Thread(r, "stand-in").apply { isDaemon = true } }

    init {
        http.executor = pool
        http.createContext("/") { ex -> handle(ex) }
        if (seed) seedHistory()
    }

    fun start(): StandInServer { http.start(); return this }
    fun stop() { http.stop(0); pool.shutdownNow() }

    private fun user(name: String) = synchronized(lock) { users.getOrPut(name) { UserState() } }

    private fun seedHistory() {
        val now = System.currentTimeMillis() / 1000.0
        catalogue.seed?.forEach { (name, v) ->
            val u = user(name); val s = v.jsonObject
            fun ids(key: String) = s[key]?.jsonArray?.map { it.jsonPrimitive.content }.orEmpty()
            ids("liked").forEach { u.liked += ref(it) }
            s["recent"]?.jsonArray?.forEach { e ->
                val o = e.jsonObject
                u.recent += ref(o["id"]!!.jsonPrimitive.content) to now - 3600.0 * (o["hoursAgo"]?.jsonPrimitive?.intOrNull ?: 1)
            }
            u.recent.sortByDescending { it.second }
            ids("searches").forEach { u.searches += Triple("t:$it", null, ref(it)) }
            s["playlists"]?.jsonArray?.forEach { p ->
                val pl = Playlist(nextPlaylistId.getAndIncrement(), p.jsonObject["name"]!!.jsonPrimitive.content)
                p.jsonObject["tracks"]?.jsonArray?.forEach { pl.tracks += ref(it.jsonPrimitive.content) }
                u.playlists += pl
            }
        }
    }

    private fun ref(id: String) = buildJsonObject { put("id", id) }

    // ---------- HTTP plumbing ----------

    private fun handle(ex: HttpExchange) {
        try {
            val method = ex.requestMethod.uppercase()
            val path = ex.requestURI.path
            val raw = ex.requestBody.readAllBytes()
            val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
            val text = if (raw.isEmpty() || type.contains("json") || type.startsWith("text")) String(raw, Charsets.UTF_8) else "[${raw.size} bytes]"
            recorded += Recorded(method, path, ex.requestURI.rawQuery.orEmpty(),
                ex.requestHeaders.entries.associate { (k, v) -> k.lowercase() to v.joinToString(",") }, text)
            val reply = try {
                takeFailure(path)?.let { throw it }
                route(ex, method, path, parseQuery(ex.requestURI.rawQuery), raw)
            } catch (e: HttpError) {
                json(e.code, buildJsonObject { put("detail", e.detail) })
            } catch (e: Exception) {
                json(500, buildJsonObject { put("detail", "stand-in error: ${e.message}") })
            }
            reply.headers.forEach { (k, v) -> ex.responseHeaders.set(k, v) }
            ex.responseHeaders.set("Content-Type", reply.type)
            if (method == "HEAD") {
                ex.responseHeaders.set("Content-Length", reply.bytes.size.toString())
                ex.sendResponseHeaders(reply.code, -1)
            } else {
                ex.sendResponseHeaders(reply.code, if (reply.bytes.isEmpty()) -1 else reply.bytes.size.toLong())
                ex.responseBody.write(reply.bytes)
            }
        } catch (_: Exception) {
            // the client went away mid-answer
        } finally {
            ex.close()
        }
    }

    private fun takeFailure(path: String): HttpError? = synchronized(failures) {
        val f = failures[path] ?: return null
        if (f.third > 1) failures[path] = f.copy(third = f.third - 1) else failures.remove(path)
        HttpError(f.first, f.second)
    }

    private fun json(code: Int, body: JsonElement) = Reply(code, "application/json; charset=utf-8", body.toString().toByteArray())
    private fun ok() = json(200, buildJsonObject { put("ok", true) })

    private fun base(ex: HttpExchange) = ex.requestHeaders.getFirst("Host")?.let { "http://$it" } ?: url

    private fun auth(ex: HttpExchange, q: Map<String, String>): String {
        val t = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
            ?: ex.requestHeaders.getFirst("x-melvoto-token") ?: q["token"]
        return t?.let { tokens[it] } ?: throw HttpError(401, "bad token")
    }

    private fun body(raw: ByteArray): JsonObject =
        runCatching { Json.parseToJsonElement(String(raw, Charsets.UTF_8)).jsonObject }.getOrNull()
            ?: throw HttpError(400, "JSON body expected")

    private fun JsonObject.str(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull

    /** A Track from the app: needs an id; playedAt and covers are not stored. */
    private fun incoming(o: JsonObject): JsonObject {
        if (o.str("id").isNullOrBlank()) throw HttpError(400, "track id required")
        return JsonObject(o - "playedAt" - "covers")
    }

    /** Catalogue tracks are always served fresh from the catalogue; others as the app sent them. */
    private fun out(o: JsonObject, base: String): JsonObject = catalogue.track(o.str("id")!!)?.json(base) ?: o

    private fun route(ex: HttpExchange, m: String, path: String, q: Map<String, String>, raw: ByteArray): Reply {
        val s = path.trim('/').split('/')
        val base = base(ex)
        if (s.size == 2 && s[0] == "art" && (m == "GET" || m == "HEAD")) return Reply(200, "image/png", png(s[1]), mapOf("Cache-Control" to "max-age=86400"))
        if (s[0] != "api" || s.size < 2) throw HttpError(404, "not found")
        if (s[1] == "login" && m == "POST") return login(body(raw))
        val name = auth(ex, q)
        val r = s.drop(1)
        if (r[0] == "stream" && r.size == 2 && (m == "GET" || m == "HEAD")) return stream(r[1], ex.requestHeaders.getFirst("Range"))
        return synchronized(lock) { api(m, r, q, raw, name, user(name), base) }
    }

    private fun api(m: String, r: List<String>, q: Map<String, String>, raw: ByteArray, name: String, u: UserState, base: String): Reply {
        val id = r.getOrNull(1)
        return when {
            m == "GET" && r == listOf("ping") -> json(200, buildJsonObject {
                put("ok", true); put("username", name); put("youtube_login", if (expired) "expired" else "ok")
            })
            m == "GET" && r == listOf("search") -> json(200, JsonArray(catalogue.search(q["q"]).take(30).map { it.json(base) }))
            m == "GET" && r == listOf("longmixes") -> json(200, JsonArray(catalogue.longMixes(q["q"]).map { it.json(base) }))
            m == "GET" && r.size == 2 && r[0] == "radio" -> {
                fun list(k: String) = q[k].orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
                val seeds = listOf(id!!) + list("seeds")
                if (seeds.none { catalogue.track(it) != null }) throw HttpError(404, "unknown track")
                json(200, JsonArray(catalogue.radio(seeds, list("skip").toSet(), list("exclude").toSet(),
                    list("avoid").map { it.lowercase() }.toSet()).map { it.json(base) }))
            }
            (m == "GET" || m == "POST") && r.size == 2 && r[0] == "prepare" -> {
                val t = catalogue.track(id!!) ?: throw HttpError(404, "could not load audio")
                audio.computeIfAbsent(t.id) { wav(t.id, t.duration) }
                ok()
            }
            r == listOf("searches") -> searches(m, q, raw, u, base)
            m == "GET" && r.size == 2 && r[0] == "artist" ->
                json(200, catalogue.artistPage(catalogue.artist(id!!) ?: throw HttpError(404, "unknown artist"), base))
            m == "GET" && r.size == 2 && r[0] == "album" ->
                json(200, catalogue.albumPage(catalogue.album(id!!) ?: throw HttpError(404, "unknown album"), base))
            m == "GET" && r.size == 2 && r[0] == "lyrics" -> {
                val t = catalogue.track(id!!) ?: throw HttpError(404, "unknown track")
                json(200, t.lyrics ?: buildJsonObject { put("synced", false); put("lines", JsonArray(emptyList())) })
            }
            m == "GET" && r == listOf("mixes") -> {
                val history = (u.recent.map { it.first } + u.liked).mapNotNull { catalogue.track(it.str("id")!!)?.artist?.id }.distinct()
                json(200, JsonArray(catalogue.mixes(history, base)))
            }
            m == "POST" && r == listOf("import") -> import(body(raw).str("url").orEmpty(), u)
            r[0] == "playlists" -> playlists(m, r, q, raw, u, base)
            r[0] == "liked" -> when {
                m == "GET" && r.size == 1 -> json(200, JsonArray(u.liked.map { out(it, base) }))
                m == "PUT" && r.size == 1 -> {
                    val t = incoming(body(raw)); u.liked.removeAll { it.str("id") == t.str("id") }; u.liked.add(0, t); ok()
                }
                m == "DELETE" && r.size == 2 -> if (u.liked.removeAll { it.str("id") == id }) ok() else throw HttpError(404, "not liked")
                else -> throw HttpError(405, "method not allowed")
            }
            r == listOf("recent") -> when (m) {
                "GET" -> {
                    val limit = (q["limit"]?.toIntOrNull() ?: 30).coerceIn(1, 500)
                    json(200, JsonArray(u.recent.sortedByDescending { it.second }.take(limit).map { (t, at) ->
                        JsonObject(out(t, base) + ("playedAt" to JsonPrimitive(at)))
                    }))
                }
                "POST" -> {
                    val t = incoming(body(raw)); u.recent.removeAll { it.first.str("id") == t.str("id") }
                    u.recent.add(0, t to System.currentTimeMillis() / 1000.0); ok()
                }
                else -> throw HttpError(405, "method not allowed")
            }
            else -> throw HttpError(404, "not found")
        }
    }

    private fun searches(m: String, q: Map<String, String>, raw: ByteArray, u: UserState, base: String): Reply = when (m) {
        "GET" -> json(200, JsonArray(u.searches.map { (key, query, track) ->
            buildJsonObject { put("key", key); query?.let { put("query", it) }; track?.let { put("track", out(it, base)) } }
        }))
        "POST" -> {
            val b = body(raw)
            val track = (b["track"] as? JsonObject)?.let { incoming(it) }
            val query = b.str("query")?.trim()?.takeIf { it.isNotEmpty() }
            val key = track?.let { "t:${it.str("id")}" } ?: query?.let { "q:${it.lowercase()}" } ?: throw HttpError(400, "track or query required")
            u.searches.removeAll { it.first == key }
            u.searches.add(0, Triple(key, if (track == null) query else null, track))
            while (u.searches.size > 30) u.searches.removeAt(u.searches.size - 1)
            ok()
        }
        "DELETE" -> { q["key"]?.let { k -> u.searches.removeAll { it.first == k } } ?: u.searches.clear(); ok() }
        else -> throw HttpError(405, "method not allowed")
    }

    private fun summary(p: Playlist, base: String) = buildJsonObject {
        put("id", p.id); put("name", p.name); put("count", p.tracks.size)
        put("artworks", JsonArray(p.tracks.mapNotNull { out(it, base).str("artwork") }.distinct().take(4).map { JsonPrimitive(it) }))
        put("hasCover", p.cover != null)
    }

    private fun playlists(m: String, r: List<String>, q: Map<String, String>, raw: ByteArray, u: UserState, base: String): Reply {
        if (r.size == 1) return when (m) {
            "GET" -> {
                u.playlists.forEach { p -> repeat(minOf(importStep, p.pending.size)) { p.tracks += p.pending.removeFirst() } }
                json(200, JsonArray(u.playlists.map { summary(it, base) }))
            }
            "POST" -> {
                val name = body(raw).str("name")?.trim().orEmpty().ifEmpty { throw HttpError(400, "name required") }
                val p = Playlist(nextPlaylistId.getAndIncrement(), name)
                u.playlists += p
                json(200, summary(p, base))
            }
            else -> throw HttpError(405, "method not allowed")
        }
        val p = u.playlists.firstOrNull { it.id.toString() == r[1] } ?: throw HttpError(404, "unknown playlist")
        val sub = r.drop(2)
        return when {
            sub.isEmpty() && m == "GET" -> json(200, buildJsonObject {
                put("id", p.id); put("name", p.name); put("tracks", JsonArray(p.tracks.map { out(it, base) }))
            })
            sub.isEmpty() && m == "PATCH" -> {
                p.name = body(raw).str("name")?.trim().orEmpty().ifEmpty { throw HttpError(400, "name required") }; ok()
            }
            sub.isEmpty() && m == "DELETE" -> { u.playlists.remove(p); ok() }
            sub == listOf("tracks") && m == "POST" -> {
                val t = incoming(body(raw))
                if (p.tracks.none { it.str("id") == t.str("id") }) p.tracks += t
                ok()
            }
            sub.size == 2 && sub[0] == "tracks" && m == "DELETE" ->
                if (p.tracks.removeAll { it.str("id") == sub[1] }) ok() else throw HttpError(404, "track not in playlist")
            sub == listOf("order") && m == "PUT" -> {
                val ids = body(raw)["ids"]?.jsonArray?.map { it.jsonPrimitive.content } ?: throw HttpError(400, "ids required")
                val byId = p.tracks.associateBy { it.str("id") }
                val ordered = ids.distinct().mapNotNull { byId[it] }
                val rest = p.tracks.filter { it !in ordered }
                p.tracks.clear(); p.tracks += ordered + rest
                ok()
            }
            sub == listOf("cover") && m == "POST" -> {
                if (raw.isEmpty()) throw HttpError(400, "empty image")
                p.cover = raw; ok()
            }
            sub == listOf("cover") && (m == "GET" || m == "HEAD") ->
                Reply(200, p.coverType, p.cover ?: throw HttpError(404, "no cover"), mapOf("Cache-Control" to "max-age=86400"))
            else -> throw HttpError(405, "method not allowed")
        }
    }

    private fun import(link: String, u: UserState): Reply {
        val key = Regex("""spotify\.com/(?:[\w-]+/)*playlist/([A-Za-z0-9]+)""").find(link)?.let { "spotify:" + it.groupValues[1] }
            ?: Regex("""^\s*spotify:playlist:([A-Za-z0-9]+)\s*$""").find(link)?.let { "spotify:" + it.groupValues[1] }
            ?: Regex("""(?:youtube\.com|youtu\.be)/\S*[?&]list=([A-Za-z0-9_-]+)""").find(link)?.let { "youtube:" + it.groupValues[1] }
            ?: throw HttpError(400, "Paste a YouTube or Spotify playlist link")
        val remote = catalogue.remote[key] ?: throw HttpError(400,
            if (key.startsWith("spotify:")) "Couldn't read that Spotify playlist. Is it public?" else "Couldn't read that YouTube playlist")
        val found = catalogue.match(remote.entries)
        val p = Playlist(nextPlaylistId.getAndIncrement(), remote.name)
        found.forEach { p.pending.addLast(ref(it.id)) }
        u.playlists += p
        return json(200, buildJsonObject { put("id", p.id); put("name", p.name); put("total", found.size) })
    }

    /** audio/wav for a catalogue track; "Range: bytes=a-" or "bytes=a-b" gets 206. */
    private fun stream(id: String, range: String?): Reply {
        val t = catalogue.track(id) ?: throw HttpError(404, "could not load audio")
        val bytes = audio.computeIfAbsent(t.id) { wav(t.id, t.duration) }
        val m = range?.let { Regex("""bytes=(\d*)-(\d*)""").find(it) }
            ?: return Reply(200, "audio/wav", bytes, mapOf("Accept-Ranges" to "bytes"))
        val from = m.groupValues[1].toLongOrNull() ?: 0L
        val to = (m.groupValues[2].toLongOrNull() ?: (bytes.size - 1L)).coerceAtMost(bytes.size - 1L)
        if (from >= bytes.size || from > to) return Reply(416, "application/json", """{"detail":"range not satisfiable"}""".toByteArray(),
            mapOf("Content-Range" to "bytes */${bytes.size}"))
        return Reply(206, "audio/wav", bytes.copyOfRange(from.toInt(), to.toInt() + 1),
            mapOf("Accept-Ranges" to "bytes", "Content-Range" to "bytes $from-$to/${bytes.size}"))
    }

    /** Login: 401 on a wrong password, 429 once five wrong ones in a row have locked the user for 15 minutes. */
    private fun login(b: JsonObject): Reply = synchronized(lock) {
        val name = b.str("username")?.trim().orEmpty()
        val password = b.str("password").orEmpty()
        val key = name.lowercase()
        val now = System.currentTimeMillis()
        if ((lockedUntil[key] ?: 0L) > now) throw HttpError(429, "Too many tries. Wait 15 minutes and try again.")
        val canonical = catalogue.users.keys.firstOrNull { it.equals(name, ignoreCase = true) }
        if (canonical == null || catalogue.users[canonical] != password) {
            val n = (wrongTries[key] ?: 0) + 1
            if (n >= 5) { lockedUntil[key] = now + 15 * 60_000L; wrongTries.remove(key) } else wrongTries[key] = n
            throw HttpError(401, "Wrong username or password")
        }
        wrongTries.remove(key)
        val token = UUID.randomUUID().toString()
        tokens[token] = canonical
        json(200, buildJsonObject { put("token", token); put("username", canonical) })
    }
}

/** `main [port] [--expired] [--empty]`: serves on 127.0.0.1 (default port 8787) until killed. */
fun main(args: Array<String>) {
    val port = args.firstNotNullOfOrNull { it.toIntOrNull() } ?: 8787
    val server = StandInServer(port, seed = "--empty" !in args)
    server.expired = "--expired" in args
    server.start()
    println("Melvoto stand-in server at ${server.url} (users: ${server.catalogue.users.keys.joinToString()})")
    Thread.currentThread().join()
}
