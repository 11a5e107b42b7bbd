package app.melvoto.android.ui.screens

import androidx.compose.foundation.background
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
import androidx.lifecycle.viewmodel.compose.viewModel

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
private val unusedBg: Modifier = Modifier.background(Color.Transparent)

@Composable
private fun QueueRowItem(track: Track, current: Boolean, onTap: () -> Unit, onRemove: (() -> Unit)?) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = 4.dp)
            .brutal(if (current) V.Mustard else Color.White, 16.dp, 3.dp)
            .pressable(onClick = onTap).padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Artwork(track.artwork, 42.dp, Modifier.sticker(8.dp, 0.dp, 2.dp), trackId = track.id)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(track.title, style = body(14, bold), maxLines = 1,
                overflow = TextOverflow.Ellipsis)
            Text(track.artist, style = body(12, medium, V.Subtext),
                maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        if (onRemove != null) {
            Box(
                Modifier.size(32.dp).brutalCircle(V.Lavender, 0.dp, 2.dp)
                    .pressable(onClick = onRemove, a11yLabel = "Ukloni iz reda"),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Filled.Close, null, Modifier.size(14.dp), tint = V.Ink) }
        }
    }
}

/** Queue sheet. */
@Composable
fun QueueSheet(onDismiss: () -> Unit) {
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = V.Lavender) {
        val vm: QueueViewModel = viewModel()
        Column(Modifier.fillMaxSize().padding(horizontal = 20.dp, vertical = 8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Red za odtvdravanje", style = display(28), modifier = Modifier.weight(1f))
                // Saving is enabled only once the view model holds a non-empty code.
                PillButton("Sačuvaj", Ui.Icon.Plus, V.Green, { vm.saveAsPlaylist() },
                    enabled = vm.code.isNotEmpty())
            }
            Spacer(Modifier.height(10.dp))
            PartyCard(vm, asQueue = true)
            Spacer(Modifier.height(12.dp))
            if (vm.tracks.isEmpty()) {
                Column(Modifier.fillMaxWidth().padding(vertical = 40.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("🎶", style = body(40, bold)); Text("Red je prazan", style = body(17, bold))
                    Text("Dodaj pesme sa žutog plusića na pesmama.", style = body(13, medium, V.Subtext))
                }
            } else {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Row 0 is marked as the current track. Tapping plays from that index. Removal
                    // passes the track itself, not its position.
                    items(vm.tracks.size) { i ->
                        val t = vm.tracks[i]
                        QueueRowItem(t, current = i == 0,
                            onTap = { vm.playFrom(i) },
                            onRemove = { vm.remove(t) })
                    }
                }
            }
        }
    }
}

/** Lyrics for the current track; highlights the active line. */
@Composable
fun LyricsSheet(onDismiss: () -> Unit) {
    val track = Player.current
    // Keyed on the track id, so lyrics and the loaded flag reset to empty and false whenever the
    // track changes.
    var lyrics by remember(track?.id) { mutableStateOf<Lyrics?>(null) }
    var loaded by remember(track?.id) { mutableStateOf(false) }
    // Restarts per track id; a result for an earlier track is dropped when the effect is
    // cancelled.
    LaunchedEffect(track?.id) {
        // With no current track loaded stays false, so the sheet keeps showing the spinner.
        if (track == null) return@LaunchedEffect
        // Any failure becomes null, so loaded still turns true and the empty state replaces the
        // spinner.
        lyrics = runCatching { Api.lyrics(track.id) }.getOrNull()
        loaded = true
    }
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = V.Sky,
    ) {
        Box(Modifier.fillMaxSize()) {
            GridPaper(V.Sky)
            Column(Modifier.fillMaxSize().padding(top = 24.dp)) {
            Row(Modifier.padding(horizontal = 20.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    // With no current track the header shows empty text.
                    Text(track?.title ?: "", style = body(17, bold), maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(track?.artist ?: "", style = body(13, medium, V.Subtext), maxLines = 1)
                }
                PillButton("Gotovo", onClick = onDismiss)
            }
            val l = lyrics
            if (l != null && l.lines.isNotEmpty()) {
                // Last line whose timestamp has been reached, slightly ahead of playback.
                val active = if (l.synced) {
                    // The 0.25 s lead highlights a line just before its timestamp is reached.
                    val p = Player.position + 0.25
                    l.lines.indexOfLast { (it.time ?: Double.MAX_VALUE) <= p }
                } else -1
                val state = rememberLazyListState()
                // Keep the active line in view.
                LaunchedEffect(active) {
                    // Item 0 of the list is the top spacer, so line i is item i + 1. Scrolling to
                    // item active leaves one item above the active line. At -1 the list is left
                    // where it is.
                    if (active >= 0) state.animateScrollToItem(active)
                }
                LazyColumn(Modifier.fillMaxSize().padding(horizontal = 20.dp),
                    state = state, verticalArrangement = Arrangement.spacedBy(14.dp)) {
                    // Leading space so the first lines start well below the header.
                    item { Spacer(Modifier.height(180.dp)) }
                    itemsIndexed(l.lines) { i, line ->
                        val isActive = i == active
                        Text(line.text, style = body(26, bold, if (isActive) V.Ink else V.Subtext),
                            lineHeight = 30.sp,
                            modifier = Modifier
                                .padding(horizontal = 8.dp, vertical = 2.dp)
                                .alpha(if (!l.synced || active < 0 || isActive) 1f else 0.35f))
                    }
                    // The source credit appears only when the lyrics name one.
                    l.source?.let { src -> item {
                        Text("Izvor: $src", style = body(10, bold, V.Subtext),
                            modifier = Modifier.padding(top = 6.dp, bottom = 40.dp))
                    } }
                    // Trailing space so the last lines can still scroll up into view.
                    item { Spacer(Modifier.height(260.dp)) }
                }
            } else if (loaded) {
                EmptyState("Nema teksta za ovu pesmu", "YouTube Music ga nema.")
            } else {
                Box(Modifier.fillMaxWidth().padding(60.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = V.Ink)
                }
            }
            }
        }
    }
}

/** Pick (or create) a playlist to add a track to. */
@Composable
fun PlaylistPickerSheet(track: Track, onDismiss: () -> Unit) {
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = V.Lavender) {
        Column(Modifier.padding(horizontal = 20.dp).padding(bottom = 30.dp)) {
            Text("Dodaj u plejlistu", style = display(22))
            Text(track.title, style = body(13, medium, V.Subtext), maxLines = 1)
            Spacer(Modifier.height(12.dp))
            Row(
                Modifier.fillMaxWidth().padding(vertical = 4.dp)
                    .brutal(V.Green, 16.dp, 3.dp)
                    .pressable(onClick = { onDismiss(); Ui.askNewPlaylist(track) }).padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.AutoMirrored.Filled.PlaylistAdd, null, tint = V.Ink)
                Spacer(Modifier.width(10.dp)); Text("Nova plejlista…", style = body(15, bold))
            }
            // Caps the list at 70% of the available height so the sheet does not fill the screen.
            LazyColumn(Modifier.fillMaxHeight(0.7f)) {
                val ps = Library.playlists
                itemsIndexed(ps) { _, p ->
                    Row(
                        Modifier.fillMaxWidth().padding(vertical = 4.dp)
                            .brutal(Color.White, 16.dp, 3.dp)
                            .pressable(onClick = { Ui.io(context = kotlinx.coroutines.Dispatchers.IO) { Library.addToPlaylist(p, track) }; onDismiss() })
                            .padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(Icons.AutoMirrored.Filled.QueueMusic, null, tint = V.Ink)
                        Spacer(Modifier.width(10.dp)); Text(p.name, style = body(15, bold))
                    }
                }
            }
        }
    }
}
