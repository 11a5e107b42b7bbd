package app.melvoto.android.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/**
 * In-memory library shared across the app, kept in sync as the user acts.
 */
object Library {
    var playlists by mutableStateOf<List<PlaylistSummary>>(emptyList())
    var liked by mutableStateOf<List<Track>>(emptyList())
    var recent by mutableStateOf<List<Track>>(emptyList())
    val playlistDetails = mutableStateMapOf<Int, PlaylistDetail>()
    // null means not yet known; refresh sets it to true or false.
    var connected by mutableStateOf<Boolean?>(null)

    /** Set when /status reports YouTube login expired. */
    var youtubeLoginExpired by mutableStateOf(false)

    /** Mixes loaded from the server on refresh. */
    var mixes by mutableStateOf<List<Mix>>(emptyList())
    /** Long mixes found for [homeMixQuery]. */
    var longMixes by mutableStateOf<List<Track>>(emptyList())

    /**
     * Query the long-mix rail is loaded from. A blank query clears [longMixes].
     */
    var homeMixQuery by mutableStateOf("nora vale mix"); private set

    private var mixQueryJob: Job? = null

    fun init() {
        homeMixQuery = Prefs.string("homeMixQuery", "nora vale mix")
    }

    /** Change the source query. Debounced so typing doesn't fire a request per keystroke. */
    fun changeHomeMixQuery(q: String) {
        homeMixQuery = q
        Prefs.putString("homeMixQuery", q)
        // Cancelling the pending job means only the last query typed within 600 ms triggers a
        // load.
        mixQueryJob?.cancel()
        mixQueryJob = scope.launch {
            delay(600)
            loadLongMixes()
        }
    }

    suspend fun loadLongMixes() {
        // Trimming makes a whitespace-only query count as blank.
        val q = homeMixQuery.trim()
        if (q.isEmpty()) {
            longMixes = emptyList()
            return
        }
        // On failure the previous longMixes stay in place.
        runCatching { Api.longMixes(q) }.onSuccess { longMixes = it }
    }
    private var monitoring = false
    var errorMessage by mutableStateOf<String?>(null)
    val coverVersion = mutableStateMapOf<Int, Int>()
    // SupervisorJob keeps one failed child from cancelling the scope's other jobs.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun isLiked(t: Track): Boolean = liked.any { it.id == t.id }

    fun clear() {
        playlists = emptyList(); liked = emptyList(); recent = emptyList()
        mixes = emptyList(); longMixes = emptyList(); playlistDetails.clear(); connected = null
        youtubeLoginExpired = false
    }

    suspend fun refresh() {
        try {
            // Bootstrap check: if we're already expired when we connect, warn now.
            val s = Api.status(); setLoginExpired(s.youtube_login == "expired")
            // Mixes and long mixes load in the background only when not loaded yet.
            if (mixes.isEmpty()) scope.launch { runCatching { Api.mixes() }.onSuccess { mixes = it } }
            if (longMixes.isEmpty()) scope.launch { loadLongMixes() }
            startMonitoring()
            val p = scope.async { Api.playlists() }
            val l = scope.async { Api.liked() }
            val r = scope.async { Api.recent() }
            // All three requests are started before any await, so they run concurrently; a failure
            // in any of them surfaces at its await and lands in the catch below.
            playlists = p.await(); liked = l.await(); recent = r.await()
            connected = true
            errorMessage = null
        } catch (e: Exception) {
            connected = false; errorMessage = e.friendly()
        }
    }

    /** Apply a login-expired signal: notify only on the rising edge. */
    internal fun setLoginExpired(expired: Boolean) {
        // The notifier fires only on a false-to-true change, so repeated "expired" polls warn
        // once.
        if (expired && !youtubeLoginExpired) Notifier.loginExpired()
        youtubeLoginExpired = expired
    }

    private fun startMonitoring() {
        // Only the first refresh starts the poll loop; clear() doesn't reset this flag, so later
        // refreshes won't start a second loop.
        if (monitoring) return
        monitoring = true
        scope.launch {
            while (true) {
                delay(30 * 60 * 1000L) // 30 min background poll
                runCatching { Api.status() }.onSuccess { setLoginExpired(it.youtube_login == "expired") }
            }
        }
    }

    suspend fun refreshLiked() {
        runCatching { Api.liked() }.onSuccess { if (it != liked) liked = it }
    }
    suspend fun refreshRecent() {
        runCatching { Api.recent() }.onSuccess { if (it != recent) recent = it }
    }
    suspend fun loadPlaylist(id: Int) {
        runCatching { Api.playlist(id) }.onSuccess {
            // The detail is replaced only when its tracks or name differ, so an identical reload
            // doesn't write to the state map.
            if (playlistDetails[id]?.let { cur -> cur.tracks == it.tracks && cur.name == it.name } != true)
                playlistDetails[id] = it
        }
    }

    /** Optimistic like/unlike; a freshly liked track goes on top. */
    fun toggleLike(t: Track) {
        if (isLiked(t)) {
            liked = liked.filterNot { it.id == t.id }
            // A failed unlike puts the song back on top.
            scope.launch { runCatching { Api.unlike(t.id) }.onFailure { if (!isLiked(t)) liked = listOf(t) + liked } }
        } else {
            // The local list changes before the request and is rolled back if the request fails.
            liked = listOf(t) + liked
            scope.launch { runCatching { Api.like(t) }.onFailure { liked = liked.filterNot { it.id == t.id } } }
        }
    }

    suspend fun createPlaylist(name: String, with: Track? = null): PlaylistSummary? {
        // Returns null only when creation fails; a failed add still returns the new playlist.
        val pl = runCatching { Api.createPlaylist(name) }.getOrNull() ?: return null
        if (with != null) runCatching { Api.add(with, pl.id) }
        reloadPlaylists()
        return pl
    }
    fun add(t: Track, to: PlaylistSummary) {
        scope.launch {
            runCatching { Api.add(t, to.id) }
            reloadPlaylists()
            // reload the playlist's detail if it has already been loaded
            if (playlistDetails.containsKey(to.id)) loadPlaylist(to.id)
        }
    }
    suspend fun remove(t: Track, pid: Int) {
        runCatching { Api.remove(t.id, pid) }
        reloadPlaylists(); loadPlaylist(pid)
    }
    suspend fun rename(pid: Int, name: String) {
        runCatching { Api.renamePlaylist(pid, name) }
        reloadPlaylists(); loadPlaylist(pid)
    }
    suspend fun delete(pid: Int) {
        runCatching { Api.deletePlaylist(pid) }
        playlistDetails.remove(pid); reloadPlaylists()
    }
    suspend fun reloadPlaylists() { runCatching { Api.playlists() }.onSuccess { playlists = it } }
}
