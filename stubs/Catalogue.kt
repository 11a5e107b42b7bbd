// Stand-in for the Melvoto media server, used by tests and the start command: the catalogue
// (stubs/catalogue.json), search, radio, mixes, and the generated audio and artwork it serves.
package stubs

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.Normalizer
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import kotlin.math.PI
import kotlin.math.sin
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class Artist(val id: String, val name: String, val genre: String, val artwork: String)
class Album(val id: String, val title: String, val artistId: String, val year: String?, val artwork: String)
class CatTrack(
    val id: String, val title: String, val artist: Artist, val album: Album?,
    val duration: Int, val artwork: String, val lyrics: JsonObject?,
) {
    val isLongMix get() = duration > Catalogue.LONG_MIX_SECONDS
    /** Track JSON as the app's `Track` reads it; artwork paths become absolute under [base]. */
    fun json(base: String): JsonObject = buildJsonObject {
        put("id", id); put("title", title); put("artist", artist.name)
        album?.let { put("album", it.title) }
        put("artwork", abs(base, artwork)); put("duration", duration); put("artistId", artist.id)
    }
}
class RemotePlaylist(val name: String, val entries: List<Pair<String, String>>)

/** "/art/x.png" → "<base>/art/x.png"; absolute URLs stay as they are. */
fun abs(base: String, path: String) = if (path.startsWith("/")) base + path else path

/** Lower case, accents and punctuation folded away: "Mila Ristić" → "mila ristic". */
fun fold(s: String): String =
    Normalizer.normalize(s.lowercase().replace('đ', 'd'), Normalizer.Form.NFD)
        .replace(Regex("\\p{M}+"), "").replace(Regex("[^a-z0-9]+"), " ").trim()

fun words(q: String?): List<String> = fold(q.orEmpty()).split(' ').filter { it.isNotEmpty() }

class Catalogue(root: JsonObject) {
    companion object {
        const val LONG_MIX_SECONDS = 600

        /** stubs/catalogue.json from the working directory, else next to target/test-classes. */
        fun load(): Catalogue {
            val here = File("stubs/catalogue.json")
            val file = if (here.isFile) here else {
                val loc = File(Catalogue::class.java.protectionDomain.codeSource.location.toURI())
                File(loc, "../../stubs/catalogue.json").canonicalFile
            }
            return Catalogue(Json.parseToJsonElement(file.readText()).jsonObject)
        }
    }

    val users: Map<String, String> = root.arr("users").associate { it.str("username")!! to it.str("password")!! }
    val artists: List<Artist> = root.arr("artists").map {
        val id = it.str("id")!!
        Artist(id, it.str("name")!!, it.str("genre") ?: "", it.str("artwork") ?: "/art/$id.png")
    }
    private val artistById = artists.associateBy { it.id }
    val albums: List<Album> = root.arr("albums").map {
        val id = it.str("id")!!
        Album(id, it.str("title")!!, it.str("artistId")!!, it.str("year"), it.str("artwork") ?: "/art/$id.png")
    }
    private val albumById = albums.associateBy { it.id }
    val tracks: List<CatTrack> = root.arr("tracks").map {
        val id = it.str("id")!!
        val album = it.str("albumId")?.let { a -> albumById.getValue(a) }
        CatTrack(id, it.str("title")!!, artistById.getValue(it.str("artistId")!!), album,
            it["duration"]?.jsonPrimitive?.intOrNull ?: 200,
            it.str("artwork") ?: album?.artwork ?: "/art/$id.png", it["lyrics"] as? JsonObject)
    }
    private val trackById = tracks.associateBy { it.id }
    val remote: Map<String, RemotePlaylist> = (root["remote"] as? JsonObject ?: JsonObject(emptyMap())).mapValues { (_, v) ->
        RemotePlaylist(v.jsonObject.str("name")!!, v.jsonObject.arr("entries").map { e -> e.str("title")!! to (e.str("artist") ?: "") })
    }
    val seed: JsonObject? = root["seed"] as? JsonObject

    fun track(id: String): CatTrack? = trackById[id]
    fun artist(id: String): Artist? = artistById[id]
    fun album(id: String): Album? = albumById[id]
    fun tracksOf(a: Artist) = tracks.filter { it.artist.id == a.id }

    private fun matches(t: CatTrack, ws: List<String>): Boolean {
        val hay = fold("${t.title} ${t.artist.name} ${t.album?.title.orEmpty()}")
        return ws.isNotEmpty() && ws.all { hay.contains(it) }
    }

    /** Songs (not long mixes) whose title, artist and album hold every word; title hits first. */
    fun search(q: String?): List<CatTrack> {
        val ws = words(q)
        return tracks.filter { !it.isLongMix && matches(it, ws) }
            .sortedByDescending { t -> ws.count { fold(t.title).contains(it) } }
    }

    fun longMixes(q: String?): List<CatTrack> = words(q).let { ws -> tracks.filter { it.isLongMix && matches(it, ws) } }

    /**
     * Songs related to the seeds: same artists first, then the same genres, then the rest. Seeds,
     * skip and exclude are left out; artists named in [avoid] (lower case) only fill up the end.
     */
    fun radio(seeds: List<String>, skip: Set<String>, exclude: Set<String>, avoid: Set<String>, size: Int = 10): List<CatTrack> {
        val known = seeds.mapNotNull { track(it) }
        val seedArtists = known.map { it.artist.id }.toSet()
        val seedGenres = known.map { it.artist.genre }.toSet()
        val pool = tracks.filter { !it.isLongMix && it.id !in seeds && it.id !in skip && it.id !in exclude }
            .sortedBy { if (it.artist.id in seedArtists) 0 else if (it.artist.genre in seedGenres) 1 else 2 }
        val (avoided, fine) = pool.partition { it.artist.name.lowercase() in avoid }
        return (fine + avoided).take(maxOf(size, 0))
    }

    /** Up to four artist mixes from [artistIds] (the user's history), topped up from the catalogue's first artists. */
    fun mixes(artistIds: List<String>, base: String): List<JsonObject> =
        (artistIds.mapNotNull { artist(it) } + artists).distinctBy { it.id }.take(if (artistIds.isEmpty()) 3 else 4).map { a ->
            // the artist's songs, then the same genre, then the rest of the catalogue
            val list = tracks.filter { !it.isLongMix }
                .sortedBy { if (it.artist.id == a.id) 0 else if (it.artist.genre == a.genre) 1 else 2 }.take(10)
            buildJsonObject {
                put("id", "mix-${a.id}"); put("title", "${a.name} Mix")
                put("artworks", JsonArray(list.map { abs(base, it.artwork) }.distinct().take(4).map { JsonPrimitive(it) }))
                put("tracks", JsonArray(list.map { it.json(base) }))
            }
        }

    fun artistPage(a: Artist, base: String) = buildJsonObject {
        put("id", a.id); put("name", a.name); put("artwork", abs(base, a.artwork))
        put("songs", JsonArray(tracksOf(a).sortedBy { it.isLongMix }.map { it.json(base) }))
        put("albums", buildJsonArray {
            albums.filter { it.artistId == a.id }.sortedByDescending { it.year }.forEach { al ->
                add(buildJsonObject { put("id", al.id); put("title", al.title); al.year?.let { put("year", it) }; put("artwork", abs(base, al.artwork)) })
            }
        })
    }

    fun albumPage(al: Album, base: String) = buildJsonObject {
        put("id", al.id); put("title", al.title); put("artist", artist(al.artistId)?.name ?: "")
        al.year?.let { put("year", it) }; put("artwork", abs(base, al.artwork))
        put("tracks", JsonArray(tracks.filter { it.album?.id == al.id }.map { it.json(base) }))
    }

    /** Catalogue tracks for a remote playlist's entries: title and artist, else title alone. */
    fun match(entries: List<Pair<String, String>>): List<CatTrack> = entries.mapNotNull { (title, artist) ->
        tracks.firstOrNull { fold(it.title) == fold(title) && fold(it.artist.name) == fold(artist) }
            ?: tracks.firstOrNull { fold(it.title) == fold(title) }
    }.distinctBy { it.id }
}

private fun JsonElement.str(key: String): String? = (this as? JsonObject)?.get(key)?.jsonPrimitive?.contentOrNull
private fun JsonObject.arr(key: String): List<JsonObject> = (this[key]?.jsonArray ?: JsonArray(emptyList())).map { it.jsonObject }

/** WAV, 8 kHz mono 8-bit: a little tune picked from the id, as long as the track but at most [cap] seconds. */
fun wav(id: String, seconds: Int, cap: Int = 30): ByteArray {
    val rate = 8000
    val n = rate * seconds.coerceIn(1, cap)
    val b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN)
    b.put("RIFF".toByteArray()).putInt(36 + n).put("WAVEfmt ".toByteArray()).putInt(16)
        .putShort(1).putShort(1).putInt(rate).putInt(rate).putShort(1).putShort(8)
        .put("data".toByteArray()).putInt(n)
    val notes = doubleArrayOf(262.0, 294.0, 330.0, 392.0, 440.0, 523.0, 587.0, 659.0)
    val rnd = java.util.Random(id.hashCode().toLong())
    val note = rate / 2
    var phase = 0.0
    var f = notes[0]
    for (i in 0 until n) {
        val k = i % note
        if (k == 0) f = notes[rnd.nextInt(notes.size)]
        phase += 2 * PI * f / rate
        val env = minOf(1.0, k / 200.0, (note - k) / 200.0)
        b.put((128 + 50 * env * sin(phase)).toInt().toByte())
    }
    return b.array()
}

/** A small PNG of one colour picked from the name's hash (no AWT: zlib and CRC by hand). */
fun png(name: String, size: Int = 64): ByteArray {
    val h = name.hashCode()
    val rgb = byteArrayOf((70 + (h and 0x9f)).toByte(), (70 + ((h shr 8) and 0x9f)).toByte(), (70 + ((h shr 16) and 0x9f)).toByte())
    val raw = ByteArrayOutputStream()
    repeat(size) { raw.write(0); repeat(size) { raw.write(rgb) } }
    val z = ByteArrayOutputStream().also { o -> DeflaterOutputStream(o).use { it.write(raw.toByteArray()) } }.toByteArray()
    val out = ByteArrayOutputStream()
    val d = DataOutputStream(out)
    fun chunk(type: String, data: ByteArray) {
        d.writeInt(data.size)
        val td = type.toByteArray() + data
        d.write(td)
        d.writeInt(CRC32().apply { update(td) }.value.toInt())
    }
    d.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
    chunk("IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(8).put(2).put(0).put(0).put(0).array())
    chunk("IDAT", z)
    chunk("IEND", ByteArray(0))
    return out.toByteArray()
}
