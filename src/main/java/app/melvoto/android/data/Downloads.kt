/*
 * Keeps an offline copy of tracks. A download streams audio from the API into a temporary file,
 * reports fractional progress through an observable map, and on success records the track in a
 * JSON index keyed by profile. init must run first because it sets the directory that every other
 * call uses, and it also loads the current profile's list. tracks and inProgress are Compose
 * snapshot state, and the download coroutine updates them on the main dispatcher.
 */
package app.melvoto.android.data

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import okhttp3.Request

/**
 * Offline library: full audio cached under filesDir/downloads/<id>.m4a and an
 * index of downloaded Track metadata.
 */
object Downloads {
    /**
     * SupervisorJob stops one failed download from cancelling the others, and Main keeps updates
     * to the snapshot state on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private lateinit var dir: File

    val tracks: SnapshotStateList<Track> = mutableStateListOf()
    /**
     * An entry exists from the start to the end of a download. It stays at 0 when the server
     * reports no length.
     */
    val inProgress: SnapshotStateMap<String, Float> = mutableStateMapOf() // id -> 0..1

    /** Key of the current profile in the index; "me" when no username is set. */
    private fun profileKey() = Prefs.username.ifBlank { "me" }

    fun init(ctx: Context) {
        // mkdirs creates the folder on first use so later writes find it.
        dir = File(ctx.filesDir, "downloads").apply { mkdirs() }
        load()
    }

    private val indexFile get() = File(dir, "index.json")
    fun load() {
        tracks.clear()
        if (!indexFile.exists()) return
        // A missing or malformed index leaves tracks empty instead of throwing.
        val map = runCatching {
            Prefs.json.decodeFromString(
                MapSerializer(String.serializer(), ListSerializer(Track.serializer())),
                indexFile.readText(),
            )
        }.getOrNull() ?: return
        val mine = map[profileKey()].orEmpty()
        // Entries whose audio file is gone are dropped, so tracks lists only playable files.
        tracks.addAll(mine.filter { audio(it.id).exists() })
    }
    private fun save() {
        // index.json holds a map keyed by profile; only the current profile's
        // entry is replaced.
        val existing = runCatching {
            // If the index can't be read, this starts from an empty map, so the write below holds
            // only this profile.
            Prefs.json.decodeFromString(
                MapSerializer(String.serializer(), ListSerializer(Track.serializer())),
                indexFile.readText(),
            )
        }.getOrNull().orEmpty().toMutableMap()
        existing[profileKey()] = tracks.toList()
        indexFile.writeText(
            Prefs.json.encodeToString(
                MapSerializer(String.serializer(), ListSerializer(Track.serializer())),
                existing,
            )
        )
    }

    fun audio(id: String) = File(dir, "$id.m4a")

    /**
     * Both the index entry and the file on disk must exist.
     */
    fun isDownloaded(id: String) = tracks.any { it.id == id } && audio(id).exists()
    fun isDownloading(id: String) = inProgress.containsKey(id)

    /** Local file:// URI for a cached track, or null. */
    fun localUri(id: String): String? =
        if (isDownloaded(id)) audio(id).toURI().toString() else null

    fun download(t: Track) {
        // Stops the same track from being fetched twice at once.
        if (isDownloaded(t.id) || isDownloading(t.id)) return
        inProgress[t.id] = 0f
        scope.launch {
            val ok = withContext(Dispatchers.IO) {
                runCatching {
                    val req = Request.Builder().url(Api.streamUrl(t.id)).build()
                    Api.http.newCall(req).execute().use { resp ->
                        if (!resp.isSuccessful) error("HTTP ${resp.code}")
                        val body = resp.body ?: error("empty")
                        // An unknown length (-1) or zero length turns off progress reporting.
                        val total = body.contentLength().takeIf { it > 0 } ?: -1L
                        // Bytes go to a .part file first, so audio(id) only appears after the copy
                        // completes.
                        val tmp = File(dir, "${t.id}.part")
                        FileOutputStream(tmp).use { out ->
                            val input = body.byteStream()
                            val buf = ByteArray(64 * 1024)
                            var read: Int
                            var done = 0L
                            while (input.read(buf).also { read = it } >= 0) {
                                out.write(buf, 0, read)
                                done += read
                                if (total > 0) {
                                    // For example, 3 MB read of 12 MB gives 0.25.
                                    val p = done.toFloat() / total
                                    // This loop runs on the IO dispatcher, so the state update is
                                    // posted back to the main scope.
                                    scope.launch { inProgress[t.id] = p }
                                }
                            }
                        }
                        tmp.renameTo(audio(t.id))
                    }
                }.isSuccess
            }
            // Runs on both success and failure, which clears the downloading flag.
            inProgress.remove(t.id)
            if (ok) {
                // Inserted at index 0 so the newest download is listed first.
                tracks.add(0, t)
                save()
            }
        }
    }

    fun remove(id: String) {
        audio(id).delete()
        tracks.removeAll { it.id == id }
        save()
    }
}
