/*
 * Builds the bottom sheets used around playback: a queue sheet, a lyrics sheet for the current
 * track, and a sheet for adding a track to a playlist, plus the queue row composables. Each sheet
 * is a ModalBottomSheet that reports dismissal through onDismiss instead of closing itself. The
 * lyrics sheet reads Player.current, fetches lyrics through Api once per track id, and picks the
 * active line from Player.position. The playlist sheet lists Library.playlists and hands each tap
 * to AddTrackToPlaylist or Ui.askNewPlaylist. queuePlay and queueRemove turn a row index into a
 * queue index before calling Player.
 */
package app.melvoto.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.melvoto.android.data.Api
import app.melvoto.android.data.Library
import app.melvoto.android.data.Lyrics
import app.melvoto.android.data.Track
import app.melvoto.android.player.Player
import app.melvoto.android.ui.Ui
import app.melvoto.android.ui.components.Artwork
import app.melvoto.android.ui.components.EmptyState
import app.melvoto.android.ui.components.GridPaper
import app.melvoto.android.ui.components.PillButton
import app.melvoto.android.ui.components.brutal
import app.melvoto.android.ui.components.brutalCircle
import app.melvoto.android.ui.components.pressable
import app.melvoto.android.ui.components.sticker
import app.melvoto.android.ui.theme.V
import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.bold
import app.melvoto.android.ui.theme.display
import app.melvoto.android.ui.theme.medium

// Queue, lyrics, and playlist sheets.
@Composable
fun QueueRowItem(track: Track, current: Boolean, onTap: () -> Unit, onRemove: (() -> Unit)?) {
    // Draws one queue row. The current track gets a mustard fill instead of white, and a tap
    // anywhere on the row calls onTap.
    Row(
        Modifier.fillMaxWidth().padding(vertical = 4.dp)
            .brutal(if (current) V.mustard else Color.White, 16.dp, 3.dp)
            .pressable(onClick = onTap).padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Artwork(track.artwork, 42.dp, Modifier.sticker(8.dp, 0.dp, 2.dp), colorSeed = track.id)
        Spacer(Modifier.width(10.dp))
        // weight(1f) gives the text column whatever width the artwork and the optional button
        // leave. Long titles and artists are then cut to one line with an ellipsis, so they cannot
        // push the button off the row.
        Column(Modifier.weight(1f)) {
            Text(track.title, style = body(14, bold), maxLines = 1,
                overflow = TextOverflow.Ellipsis)
            Text(track.artist, style = body(12, medium, V.subtext),
                maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // A null onRemove hides the remove button entirely, and CurrentTrackItem relies on this.
        if (onRemove != null) {
            Box(
                Modifier.size(32.dp).brutalCircle(V.lavender, 0.dp, 2.dp)
                    .pressable(onClick = onRemove, label = "Ukloni iz reda"),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Filled.Close, null, Modifier.size(14.dp), tint = V.ink) }
        }
    }
}

// The now-playing row; the current track cannot be removed (Player.removeFromQueue refuses it).
@Composable
fun CurrentTrackItem(t: Track) = QueueRowItem(t, current = true, onTap = {}, onRemove = null)

/**
 * Adds the offset from to the list index i to get the queue index. For example, from = 3 and i = 2
 * gives Player.jump(5).
 */
fun queuePlay(from: Int, i: Int) = Player.jump(from + i)

/**
 * Uses the same offset arithmetic as queuePlay, so both must be given the same from as the list
 * whose index i they receive.
 */
fun queueRemove(from: Int, i: Int) = Player.removeFromQueue(from + i)

/** Queue sheet. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QueueSheet(onDismiss: () -> Unit) {
    // Only wraps QueueSheetContent in a lavender sheet. It keeps the default sheet state, which
    // allows a partially expanded stop, unlike the lyrics sheet.
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = V.lavender) { QueueSheetContent() }
}

/** Lyrics for the current track; highlights the active line. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LyricsSheet(onDismiss: () -> Unit) {
    val track = Player.current
    // Both states are keyed on the track id, so a track change resets them to null and false. The
    // spinner then shows until the new fetch ends.
    var lyrics by remember(track?.id) { mutableStateOf<Lyrics?>(null) }
    var loaded by remember(track?.id) { mutableStateOf(false) }
    // Restarts on each track id change and cancels a fetch still running for the previous track,
    // so an old result does not overwrite the new track's state.
    LaunchedEffect(track?.id) {
        if (track == null) return@LaunchedEffect
        // runCatching turns any failure from Api.lyrics into null, so a failed fetch ends in the
        // empty state rather than throwing. loaded is set after either outcome.
        lyrics = runCatching { Api.lyrics(track.id) }.getOrNull()
        loaded = true
    }
    // skipPartiallyExpanded opens the sheet straight to full height, giving the lyrics list the
    // whole screen at once.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = V.sky,
    ) {
        Box(Modifier.fillMaxSize()) {
            GridPaper(V.sky)
            Column(Modifier.fillMaxSize().padding(top = 24.dp)) {
            Row(Modifier.padding(horizontal = 20.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    // Title and artist fall back to empty text when there is no current track.
                    Text(track?.title ?: "", style = body(17, bold), maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(track?.artist ?: "", style = body(13, medium, V.subtext), maxLines = 1)
                }
                PillButton("Gotovo", onClick = onDismiss)
            }
            val l = lyrics
            // Lyrics are shown only when they are loaded and have at least one line. An empty line
            // list is treated the same as no lyrics.
            if (l != null && l.lines.isNotEmpty()) {
                // Last line whose timestamp has been reached, slightly ahead of playback.
                val active = if (l.synced) {
                    // Lines without a time count as never reached. With times 0, 5 and 10 and a
                    // position of 4.8, p is 5.05 and the active index is 1. Before the first
                    // timestamp indexOfLast gives -1, and unsynced lyrics always give -1.
                    val p = Player.position + 0.25
                    l.lines.indexOfLast { (it.time ?: Double.MAX_VALUE) <= p }
                } else -1
                // A single list state is shared by the scroll effect and the LazyColumn, so the
                // effect can move the list that is drawn.
                val state = rememberLazyListState()
                // Keep the active line in view.
                LaunchedEffect(active) {
                    // Item 0 of the list is the top spacer, so line i is item i + 1; the item index
                    // is passed. At -1 the list is left where it is.
                    ScrollToCurrentLyric(active + 1, state)(this)
                }
                LazyColumn(Modifier.fillMaxSize().padding(horizontal = 20.dp),
                    state = state, verticalArrangement = Arrangement.spacedBy(14.dp)) {
                    // The 180dp top spacer and the 260dp bottom spacer leave room above the first
                    // line and below the last one.
                    item { Spacer(Modifier.height(180.dp)) }
                    itemsIndexed(l.lines) { i, _ -> with(LyricLineItem(l.lines, l, active)) { Content(i) } }
                    // The source credit follows the last line and appears only when the lyrics
                    // carry a source.
                    l.source?.let { src -> item { with(LyricsTextItem("Izvor: $src")) { Content() } } }
                    item { Spacer(Modifier.height(260.dp)) }
                }
            } else if (loaded) {
                // Reached once loading has finished with null lyrics or lyrics that have no lines.
                EmptyState("Nema teksta za ovu pesmu", "YouTube Music ga nema.")
            } else {
                // Shown while loaded is still false.
                Box(Modifier.fillMaxWidth().padding(60.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = V.ink)
                }
            }
            }
        }
    }
}

/** Pick (or create) a playlist to add a track to. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlaylistPickerSheet(track: Track, onDismiss: () -> Unit) {
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = V.lavender) {
        Column(Modifier.padding(horizontal = 20.dp).padding(bottom = 30.dp)) {
            Text("Dodaj u plejlistu", style = display(22))
            Text(track.title, style = body(13, medium, V.subtext), maxLines = 1)
            Spacer(Modifier.height(12.dp))
            // A tap first requests dismissal of this sheet, then calls Ui.askNewPlaylist with the
            // same track.
            Row(
                Modifier.fillMaxWidth().padding(vertical = 4.dp)
                    .brutal(V.green, 16.dp, 3.dp)
                    .pressable(onClick = { onDismiss(); Ui.askNewPlaylist(track) }).padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.AutoMirrored.Filled.PlaylistAdd, null, tint = V.ink)
                Spacer(Modifier.width(10.dp)); Text("Nova plejlista…", style = body(15, bold))
            }
            // fillMaxHeight(0.7f) caps the list at 70% of the height it is given, so a long
            // playlist list scrolls inside the sheet.
            LazyColumn(Modifier.fillMaxHeight(0.7f)) {
                // Library.playlists is read inside the list builder. With no playlists, only the
                // new-playlist row above appears.
                val ps = Library.playlists
                // Each row gets its own click handler from AddTrackToPlaylist, built from this
                // track, this playlist and onDismiss.
                itemsIndexed(ps) { _, p ->
                    Row(
                        Modifier.fillMaxWidth().padding(vertical = 4.dp)
                            .brutal(Color.White, 16.dp, 3.dp)
                            .pressable(onClick = AddTrackToPlaylist(track, p, onDismiss))
                            .padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(Icons.AutoMirrored.Filled.QueueMusic, null, tint = V.ink)
                        Spacer(Modifier.width(10.dp)); Text(p.name, style = body(15, bold))
                    }
                }
            }
        }
    }
}
