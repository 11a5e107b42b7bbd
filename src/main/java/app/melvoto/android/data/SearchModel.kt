package app.melvoto.android.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateListOf
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/// Process-wide Search state: the live query, its debounced, cancellable
/// network search, and the synced recents.
object SearchModel {
    /// Live text in the search field.
    var query by mutableStateOf("")
    /// The latest real-track results shown under the field.
    var results by mutableStateOf<List<Track>>(emptyList())
    /// Long mixes for the same term, from a separate best-effort search that
    /// is kept apart from `results`.
    var mixResults by mutableStateOf<List<Track>>(emptyList())
    /// Which query `results` was produced for.
    var resultsFor by mutableStateOf("")
    var loading by mutableStateOf(false)
    /// Set when the latest search failed; cleared when a new search starts.
    var error by mutableStateOf<String?>(null)
    /// Deduped recents, newest first.
    val recent = mutableStateListOf<RecentSearch>()

    /// The trimmed query, used for blank checks and to spot stale responses.
    val trimmed: String get() = query.trim()

    /**
     * SupervisorJob keeps one failed child from cancelling the scope, and Main keeps the Compose
     * state writes on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var job: Job? = null

    /// Called after the query text changes. Debounces while typing, and an
    /// empty field clears results immediately without a network call.
    fun queryChanged() {
        // Cancelling the previous job restarts the debounce on every keystroke, so only the last
        // pause in typing reaches the network.
        job?.cancel()
        val q = trimmed
        if (q.isEmpty()) {
            results = emptyList()
            mixResults = emptyList()
            loading = false
            error = null
            return
        }
        job = scope.launch {
            // 350 ms debounce: typing "abc" quickly yields a single search for "abc".
            delay(350)
            run(q)
        }
    }

    /// Run the search right now (Enter / Search key), bypassing the debounce.
    fun submit() {
        job?.cancel()
        val q = trimmed
        if (q.isEmpty()) return
        job = scope.launch { run(q) }
    }

    private suspend fun run(q: String) {
        loading = true
        error = null
        try {
            // The catalogue search and the separate long-mix search run in
            // parallel; the mix search is best-effort, so its failure only
            // yields an empty list.
            val songs = scope.async { Api.search(q) }
            val mixes = scope.async { runCatching { Api.longMixes(q) }.getOrDefault(emptyList()) }
            val songResult = songs.await()
            // Drop a response that's already stale — a newer query started
            // while this one was in flight — so late results never overwrite
            // what the user is now looking at.
            if (q == trimmed) {
                results = songResult
                resultsFor = q
            }
            val mixResult = mixes.await()
            if (q == trimmed) mixResults = mixResult
        } catch (e: Exception) {
            // Errors from a stale or cancelled query are dropped so they never replace current
            // results with a message.
            if (q == trimmed && coroutineContext.isActive) error = e.friendly()
        } finally {
            // Only the current, uncancelled query may clear the spinner, so a cancelled or stale
            // search never hides loading for a newer one.
            if (q == trimmed && coroutineContext.isActive) loading = false
        }
    }

    /// Clear the field and its results.
    fun clear() {
        query = ""
        // With an empty query this cancels any pending search and clears results without a network
        // call.
        queryChanged()
    }

    // ── Recents ──────────────────────────────────────────────────────────

    suspend fun loadRecent() {
        // A failed fetch leaves the local recents untouched.
        runCatching { Api.recentSearches() }.onSuccess { items ->
            if (items != recent.toList()) {
                recent.clear()
                recent.addAll(items.filter { it.track != null })
            }
        }
    }

    /// Remember a cataloged track. De-dupes by track id, most recent first.
    fun remember(track: Track) {
        val key = "t:${track.id}"
        // Removing any entry with the same key first keeps one entry per track, with the newest at
        // index 0.
        recent.removeAll { it.key == key }
        recent.add(0, RecentSearch(key, null, track))
        // The local list changes first; the server sync is fire-and-forget and its failure is
        // ignored.
        scope.launch {
            runCatching { Api.addRecentSearch(track) }
        }
    }

    fun forget(r: RecentSearch) {
        recent.removeAll { it.key == r.key }
        scope.launch { runCatching { Api.removeRecentSearch(r.key) } }
    }

    fun forgetAll() {
        recent.clear()
        scope.launch { runCatching { Api.clearRecentSearches() } }
    }

    /// Wipe all Search state.
    fun reset() {
        // A pending or running search is cancelled, so its spinner and error go too.
        job?.cancel()
        recent.clear()
        query = ""
        results = emptyList()
        mixResults = emptyList()
        resultsFor = ""; loading = false; error = null
    }
}
