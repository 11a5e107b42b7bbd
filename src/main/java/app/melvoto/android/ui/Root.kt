package app.melvoto.android.ui

import android.os.Handler
import android.os.Looper
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import app.melvoto.android.data.Api
import app.melvoto.android.data.Downloads
import app.melvoto.android.data.Library
import app.melvoto.android.data.Prefs
import app.melvoto.android.data.SearchModel
import app.melvoto.android.player.Player
import app.melvoto.android.ui.components.brutalCapsule
import app.melvoto.android.ui.screens.AlbumScreen
import app.melvoto.android.ui.screens.ArtistScreen
import app.melvoto.android.ui.screens.DownloadedScreen
import app.melvoto.android.ui.screens.HistoryScreen
import app.melvoto.android.ui.screens.HomeScreen
import app.melvoto.android.ui.screens.ImportSheet
import app.melvoto.android.ui.screens.LibraryScreen
import app.melvoto.android.ui.screens.LikedScreen
import app.melvoto.android.ui.screens.LoginScreen
import app.melvoto.android.ui.screens.LyricsSheet
import app.melvoto.android.ui.screens.MiniPlayer
import app.melvoto.android.ui.screens.MixScreen
import app.melvoto.android.ui.screens.NewPlaylistDialog
import app.melvoto.android.ui.screens.PlaylistPickerSheet
import app.melvoto.android.ui.screens.PlaylistScreen
import app.melvoto.android.ui.screens.QueueSheet
import app.melvoto.android.ui.screens.SearchScreen
import app.melvoto.android.ui.theme.V
import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.bold
import kotlinx.coroutines.delay

/**
 * Top-level shell: one independent back stack per tab, mini-player, the
 * full-screen Now Playing surface, settings, and the action sheets.
 */
@Composable
fun Root() {
    // Returning before any remember or effect means that while signed out, nothing below is
    // composed. The saveable tab state and navCollapsed leave composition, so the next sign-in
    // starts fresh.
    if (Prefs.token.isBlank()) {
        LoginScreen(onSignedIn = {})
        return
    }

    // Session bootstrap, re-run whenever the token changes.
    LaunchedEffect(Prefs.token) {
        // A 401 from anywhere signs out on the main thread.
        Api.onUnauthorized = {
            // Posting to the main looper keeps signOutEverywhere off the thread Api runs the
            // callback on, since it resets Compose-observed UI state and the player.
            Handler(Looper.getMainLooper()).post { signOutEverywhere() }
        }
        Downloads.load()
        // resumeLastPlayed reads Library.recent right after this call and gets whatever refresh()
        // has filled in by then. An empty list passes null.
        Library.refresh()
        SearchModel.loadRecent()
        // Rehydrate the most recent track into the mini-player.
        Player.resumeLastPlayed(Library.recent.firstOrNull())
    }

    // The holder lives outside the per-tab providers, so it outlives tab switches and keeps every
    // tab's saved state.
    val saveableState = rememberSaveableStateHolder()

    // Scrolling down hides the bottom chrome (only while something is playing);
    // scrolling up brings it back.
    var navCollapsed by remember { mutableStateOf(false) }
    // The connection is remembered once and reads navCollapsed through the delegate, so it always
    // sees the current value.
    val hideNav = remember {
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                // available.y < 0 = finger moving up = content scrolling down.
                if (available.y < -18f && !navCollapsed && Player.current != null) navCollapsed = true
                // Finger moving down = scrolling up = restore the chrome.
                if (available.y > 18f && navCollapsed) navCollapsed = false
                // Nothing is consumed, so the child list still scrolls the full amount.
                return Offset.Zero
            }
        }
    }
    // A tab change expands the chrome, dismisses the soft keyboard and clears focus.
    val keyboard = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // This also runs on first composition, not only on later tab changes.
    LaunchedEffect(Ui.tab) {
        navCollapsed = false
        keyboard?.hide()
        focusManager.clearFocus()
    }

    // A new track starting also dismisses the keyboard and clears focus.
    val currentTrackId = Player.current?.id
    // Keyed on the id, so re-emitting the same track does not fire. Going to no track (null) does
    // fire.
    LaunchedEffect(currentTrackId) { keyboard?.hide(); focusManager.clearFocus() }

    Box(Modifier.fillMaxSize()) {
        // Per-tab background, cross-faded on tab change.
        Crossfade(targetState = Ui.tab, animationSpec = tween(220), label = "bg", content = RootSlots.tabBackground)

        // Each tab keeps its own route stack; saved state is scoped per tab.
        Box(Modifier.fillMaxSize().nestedScroll(hideNav)) {
            // Switching tabs disposes the old tab's content, but its rememberSaveable values stay
            // stored under its key, for example "tab2", and come back on return.
            saveableState.SaveableStateProvider(key = "tab${Ui.tab}") {
                TabContent(Ui.tab)
            }
        }

        // Bottom chrome: mini-player plus the collapsible part below it.
        Column(
            Modifier.align(Alignment.BottomCenter).fillMaxWidth()
                .padding(horizontal = 14.dp).navigationBarsPadding().padding(bottom = 4.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            MiniPlayer()
            // Visibility also requires a current track, so the chrome comes back if playback ends
            // while collapsed.
            AnimatedVisibility(
                visible = !navCollapsed || Player.current == null,
                enter = slideInVertically { it } +
                    fadeIn(),
                exit = slideOutVertically { it } +
                    fadeOut(),
                content = RootSlots.bottomNav,
            )
        }

        // Toast
        val toast = Ui.toast
        if (toast != null) {
            // The timer is keyed on the message. A different message restarts the 1600 ms
            // countdown, but setting the same string again while shown does not.
            LaunchedEffect(toast) { delay(1600); Ui.toast = null }
            Text(toast,
                modifier = Modifier.align(Alignment.TopCenter).padding(top = 60.dp)
                    .brutalCapsule(V.green, 3.dp).padding(horizontal = 16.dp, vertical = 9.dp),
                style = body(14, bold))
        }

        // Full-screen Now Playing surface, sliding up from the bottom edge.
        AnimatedVisibility(
            visible = Ui.showNowPlaying,
            enter = slideInVertically(
                animationSpec = tween(320),
            ) { it },
            exit = slideOutVertically(
                animationSpec = tween(280),
            ) { it },
            content = RootSlots.nowPlaying,
        )

        // Settings modal, same bottom-up slide.
        AnimatedVisibility(
            visible = Ui.showSettings,
            enter = slideInVertically(
                animationSpec = tween(320),
            ) { it },
            exit = slideOutVertically(
                animationSpec = tween(280),
            ) { it },
            content = RootSlots.settings,
        )
    }

    // Android back = leave whatever's on top, never the app.
    BackHandler(enabled = Ui.showSettings) { Ui.showSettings = false }

    // Back collapses Now Playing unless settings are on top of it.
    BackHandler(enabled = Ui.showNowPlaying && !Ui.showSettings) { Ui.showNowPlaying = false }

    // Queue sheet
    if (Ui.showQueue) QueueSheet(onDismiss = { Ui.showQueue = false })
    if (Ui.showLyrics) LyricsSheet(onDismiss = { Ui.showLyrics = false })
    Ui.pickPlaylistFor?.let { t ->
        PlaylistPickerSheet(t, onDismiss = { Ui.pickPlaylistFor = null })
    }
    if (Ui.showImport) ImportSheet {
        Ui.showImport = false
    }
    // Closing also clears newPlaylistFor, so the next dialog does not reuse a stale target.
    if (Ui.showNewPlaylist) NewPlaylistDialog(onDismiss = {
        Ui.showNewPlaylist = false; Ui.newPlaylistFor = null
    })
}

/** Full identity wipe for the 401 session watchdog: stop playback, clear
 *  library + search, reset UI, sign out. */
fun signOutEverywhere() {
    // Prefs.signOut runs last, so playback, library, search and UI are already cleared when the
    // token goes blank.
    Player.stopAndClear(); Library.clear(); SearchModel.reset(); Ui.reset(); Prefs.signOut()
}

/** One tab's own back stack; its last entry is the page shown. */
@Composable
fun TabContent(tab: Int) {
    // tab must be a valid index into Ui.stacks.
    val stack = Ui.stacks[tab]
    // With routes pushed inside this tab, back pops the stack.
    BackHandler(enabled = stack.isNotEmpty() && !Ui.showNowPlaying && !Ui.showSettings) { Ui.back() }
    // An empty stack gives null, which renders the tab root.
    val current = stack.lastOrNull()
    // On a 1080 px wide page, a push enters from 360 px right while the old page shifts 180 px
    // left.
    AnimatedContent(
        targetState = current,
        // A push slides in from the right; a pop slides the other way.
        transitionSpec = {
            // A push leaves the page it started from just below the new top (null: the root).
            val push = targetState != null && stack.getOrNull(stack.size - 2) == initialState
            if (push) {
                (slideInHorizontally { it / 3 } + fadeIn()) togetherWith
                    (slideOutHorizontally { -it / 6 } + fadeOut())
            } else {
                (slideInHorizontally { -it / 6 } + fadeIn()) togetherWith
                    (slideOutHorizontally { it / 3 } + fadeOut())
            }
        },
        label = "page",
    ) { r ->
        when (r) {
            // Tab roots.
            null -> when (tab) {
                // Tab 0 is Home, 1 is Search and 2 is Library. Any other value shows History.
                0 -> HomeScreen()
                1 -> SearchScreen()
                2 -> LibraryScreen()
                else -> HistoryScreen()
            }
            // Pushed routes.
            Route.Liked -> LikedScreen()
            Route.Downloaded -> DownloadedScreen()
            is Route.Playlist -> PlaylistScreen(r.id)
            is Route.Artist -> ArtistScreen(r.id)
            is Route.Album -> AlbumScreen(r.id)
            is Route.Mix -> MixScreen(r.id)
        }
    }
}
