package app.melvoto.android.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.setValue
import app.melvoto.android.data.SearchModel
import app.melvoto.android.data.Track

private const val TABS = 4

/**
 * Root UI state: the bottom-nav tab + four preserved back-stacks, the full-screen sheets/overlays,
 * and the shared modal flags.
 */
object Ui {
    var tab by mutableIntStateOf(0)
    /**
     * There is one stack per tab, indexed by tab number; an empty stack means that tab shows its
     * root.
     */
    val stacks = List(TABS) { mutableStateListOf<Route>() }

    var showNowPlaying by mutableStateOf(false)
    var showSettings by mutableStateOf(false)
    var showQueue by mutableStateOf(false)
    var showLyrics by mutableStateOf(false)
    var showImport by mutableStateOf(false)
    var importLinks by mutableStateOf(listOf<String>())
    var pickPlaylistFor by mutableStateOf<Track?>(null)
    var showNewPlaylist by mutableStateOf(false)
    var newPlaylistFor by mutableStateOf<Track?>(null)
    var toast by mutableStateOf<String?>(null)

    /** Open a full detail screen inside the current tab's stack. */
    fun open(r: Route) {
        // Unlike go, this leaves open overlays in place.
        stacks[tab].add(r)
    }

    /** Switch to the Search tab and run a query. */
    fun searchFor(q: String) {
        // The query is set before queryChanged so the search runs with the new text.
        SearchModel.query = q
        SearchModel.queryChanged()
        // Search is tab 1; its stack is cleared so the results screen is on top.
        stacks[1].clear()
        tab = 1
    }

    /** Ask for a playlist name, optionally adding [with] once created. */
    fun askNewPlaylist(with: Track? = null) {
        newPlaylistFor = with
        showNewPlaylist = true
    }

    /** Select a tab; tapping the active tab returns it to its root. */
    fun selectTab(t: Int) {
        // Re-tapping the active tab pops it to root; other tabs keep their stacks.
        if (t == tab) stacks[t].clear()
        tab = t
    }

    /** Pop the active tab; returns false when already at its root. */
    fun back(): Boolean {
        val s = stacks[tab]
        return if (s.isNotEmpty()) {
            s.removeAt(s.lastIndex)
            true
        } else {
            false
        }
    }

    /** Close any overlays, then push a detail screen. */
    fun go(r: Route) {
        // Settings is not closed here, only the player-related overlays.
        showNowPlaying = false
        showQueue = false
        showLyrics = false
        stacks[tab].add(r)
    }

    /** Drop every stack back to the root. */
    fun reset() {
        stacks.forEach { it.clear() }
        tab = 0
        showNowPlaying = false
        showSettings = false
        showQueue = false
        showLyrics = false
    }
}
