/*
 * Builds two Compose screens: the library, which lists liked songs, downloads and playlists as
 * tilted shelf cards, and a listening history grouped by day. When `Look.oldMoney` is set, the
 * library is drawn by `OmLibrary` instead, as a grid of featured and glyph cards plus one tile per
 * playlist. Both screens read shared state from `Library`, `Downloads` and `Player` and navigate
 * by calling `Ui.open` with a `Route`. The history screen first shows the cached `Library.recent`
 * list, then loads fresh data from `Api.recent` each time the playing track changes.
 */
package app.melvoto.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.melvoto.android.data.Api
import app.melvoto.android.data.Downloads
import app.melvoto.android.data.Library
import app.melvoto.android.data.Track
import app.melvoto.android.player.Player
import app.melvoto.android.ui.bottomSpace
import app.melvoto.android.ui.Route
import app.melvoto.android.ui.Ui
import app.melvoto.android.ui.components.CircleButton
import app.melvoto.android.ui.components.EmptyState
import app.melvoto.android.ui.components.Mascot
import app.melvoto.android.ui.components.MascotKind
import app.melvoto.android.ui.components.PlaylistArt
import app.melvoto.android.ui.components.brutal
import app.melvoto.android.ui.components.pressable
import app.melvoto.android.ui.components.songCount
import app.melvoto.android.ui.components.serbianLocale
import app.melvoto.android.ui.components.sticker
import app.melvoto.android.ui.theme.Look
import app.melvoto.android.ui.theme.Mini
import app.melvoto.android.ui.theme.SmallCaps
import app.melvoto.android.ui.theme.V
import app.melvoto.android.ui.theme.bold
import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.display
import app.melvoto.android.ui.theme.semi
import app.melvoto.android.ui.theme.serif

import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.coroutines.delay

/**
 * Returns early into the alternate layout, so none of the shelf code below runs while
 * `Look.oldMoney` is true.
 */
@Composable
fun LibraryScreen() {
    if (Look.oldMoney) return OmLibrary()
    // Playlist tiles cycle through these five colours by index, so playlist 6 gets `6 % 5 = 1`,
    // which is `V.lavender`.
    val tileColors = listOf(V.green, V.lavender, Color.White, V.mustard, V.sky)
    // Liked and downloaded songs always take the first two slots, followed by the playlists in
    // `Library.playlists` order. The constructor takes, in order, a title, subtitle, colour, tilt
    // in degrees, cover composable and an open action, which `ShelfCard` reads back as fields.
    val shelves = buildList {
        add(Shelf("Omiljene pesme", songCount(Library.liked.size), V.mustard, -2f,
            { Mascot(MascotKind.HEART, 66.dp) }) { Ui.open(Route.Liked) })
        add(Shelf("Preuzeto", "${songCount(Downloads.tracks.size)} · bez interneta", V.sky, 1.5f,
            { Mascot(MascotKind.BUREK, 66.dp) }) { Ui.open(Route.Downloaded) })
        // The tilt alternates by index: even playlists lean 1° and odd ones lean -1.5°, so
        // neighbouring cards in a row lean in opposite directions.
        Library.playlists.forEachIndexed { i, p ->
            add(Shelf(p.name, "Plejlista · ${songCount(p.count)}", tileColors[i % tileColors.size],
                if (i % 2 == 0) 1f else -1.5f,
                { PlaylistArt(p, 92.dp, 14.dp) }) { Ui.open(Route.Playlist(p.id)) })
        }
    }
    // The whole screen scrolls as one column rather than a lazy list, so every shelf is composed
    // even when it is off screen.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).statusBarsPadding().padding(20.dp),
    ) {
        // Naslov, maskota i dugmad
        Box(Modifier.fillMaxWidth().heightIn(min = 136.dp), contentAlignment = Alignment.TopStart) {
            Text("Tvoja\nbiblioteka", style = display(32), modifier = Modifier.align(Alignment.BottomStart))
            Mascot(
                MascotKind.BUREK, 86.dp,
                Modifier.align(Alignment.TopEnd).offset((-24).dp, (-6).dp).rotate(8f),
                dance = Player.isPlaying,
            )
            // The two round buttons sit at the bottom end of the header box, next to the title,
            // while the mascot is offset into the top end.
            Row(
                Modifier.align(Alignment.BottomEnd),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // This sets the same `Ui.showImport` flag as the banner below, so both entry
                // points open the same import flow.
                CircleButton(Icons.Filled.Download, "Uvezi plejlistu", V.green, onClick = { Ui.showImport = true })
                CircleButton(
                    Icons.Filled.Add, "Nova plejlista", V.mustard,
                    onClick = { Ui.askNewPlaylist() },
                )
            }
        }

        Spacer(Modifier.height(18.dp))

        // Uvezi plejlistu — uvek vidljivo
        Row(
            Modifier.fillMaxWidth().rotate(-1f).brutal(V.green, 20.dp, 5.dp, 3.dp)
                .pressable(label = "Prebaci plejliste sa Spotify-a", onClick = { Ui.showImport = true })
                .padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier.size(44.dp).brutal(V.ink, 22.dp, 0.dp, 2.5.dp),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Filled.Download, null, Modifier.size(24.dp), tint = V.green) }
            Spacer(Modifier.width(12.dp))
            // The weight lets the text column take whatever width is left after the 44 dp icon and
            // the 12 dp spacer.
            Column(Modifier.weight(1f)) {
                Text("Prebaci plejliste sa Spotify-a", style = body(16, bold))
                Text(
                    "U Spotify-u: ⋯ → Podeli → Melvoto",
                    style = body(12, semi, V.ink.copy(alpha = 0.7f)),
                )
            }
        }

        Spacer(Modifier.height(22.dp))

        // Mreža polica
        shelves.chunked(2).forEach { rowShelves ->
            Row(
                Modifier.fillMaxWidth().padding(bottom = 22.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each card in a pair gets equal weight. For example, 2 fixed shelves plus 3
                // playlists give 5 shelves, which chunk into rows of 2, 2 and 1.
                rowShelves.forEach { ShelfCard(it, Modifier.weight(1f)) }
                // A lone last card gets a weighted spacer beside it, so it keeps half the width
                // instead of stretching across the row.
                if (rowShelves.size == 1) Spacer(Modifier.weight(1f))
            }
        }
        Spacer(Modifier.height(bottomSpace))
    }
}

/**
 * Draws one shelf: a coloured 132 dp box with the cover in its bottom-end corner, then a title and
 * subtitle, each clipped to one line with an ellipsis. The whole card is tilted and responds to
 * presses with `shelf.open`.
 */
@Composable
private fun ShelfCard(shelf: Shelf, modifier: Modifier) {
    Column(
        modifier.rotate(shelf.tilt).pressable(onClick = shelf.open, label = shelf.title),
    ) {
        Box(
            Modifier.fillMaxWidth().height(132.dp)
                .brutal(shelf.color, 20.dp, 5.dp, 3.dp),
            contentAlignment = Alignment.BottomEnd,
        ) {
            // The sticker is rotated by twice the negative tilt. A card tilted 1° gets its cover
            // turned -2°, so the cover ends up about 1° the other way on screen.
            Box(
                Modifier.padding(14.dp).rotate(-shelf.tilt * 2).sticker(14.dp, 3.dp, 2.5.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                shelf.cover()
            }
        }
        Spacer(Modifier.height(10.dp))
        Text(shelf.title, style = body(15, bold), maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(shelf.subtitle, style = body(12, semi, V.ink.copy(alpha = 0.7f)),
            maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

// --- Istorija ----------------------------------------------------------------

@Composable
fun HistoryScreen() {
    // Prikazuje keš odmah, a zatim osvežava — uz ponovna pokušavanja i pad na keš pri grešci.
    // Sveži podaci pri svakoj promeni pesme → nova numera se pojavi gore.
    var history by remember { mutableStateOf<List<Track>>(emptyList()) }
    // This becomes true once the refresh loop ends, whether or not it succeeded, and stays true.
    // The empty state waits on it so an empty list is not reported while a request is still
    // pending.
    var loaded by remember { mutableStateOf(false) }
    // Seeds the list from the local cache once, when the screen first enters composition, so
    // something shows before the network answers.
    LaunchedEffect(Unit) { if (history.isEmpty() && Library.recent.isNotEmpty()) history = Library.recent }
    val playingId = Player.current?.id
    // Keyed on the playing track id, so each track change cancels any running loop and starts a
    // new fetch. Starting or stopping playback to `null` also counts as a change.
    LaunchedEffect(playingId) {
        // Up to three requests. After each failure the loop waits `(attempt + 1) * 1500` ms, which
        // is 1.5 s, 3 s and then 4.5 s, the last wait coming after the third failure, before
        // `loaded` is set.
        for (attempt in 0 until 3) {
            // Any exception from the request is caught, so a failed fetch leaves the current
            // `history` (cached or earlier) on screen.
            val result = runCatching { Api.recent(100) }
            if (result.isSuccess) {
                history = result.getOrThrow()
                break
            }
            delay((attempt + 1) * 1500L)
        }
        // Reached after a success via `break`, or after all three attempts fail.
        loaded = true
    }

    // Grupisanje po danima, ponovo pri svakoj promeni istorije.
    val sections = remember(history) {
        // Today and yesterday are taken when the grouping recomputes, not on every frame, so a
        // screen left open past midnight keeps its old labels until `history` changes.
        val today = Calendar.getInstance()
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        // Older days are labelled with weekday, day and month in `serbianLocale`, without a year.
        val fmt = SimpleDateFormat("EEEE, d. MMMM", serbianLocale)
        // Each group pairs a day label with `(index in history, track)` entries. The index is kept
        // so list keys stay unique even when the same track was played more than once.
        val groups = mutableListOf<Pair<String, MutableList<Pair<Int, Track>>>>()
        history.forEachIndexed { index, track ->
            val cal = Calendar.getInstance().apply { timeInMillis = ((track.playedAt ?: 0.0) * 1000).toLong() }
            // `playedAt` is treated as seconds and multiplied by 1000 into milliseconds, so 1.5e9
            // becomes 1.5e12 ms. A missing value becomes 0, which falls on the epoch day and gets
            // a formatted date label.
            val key = when {
                cal.sameDay(today) -> "Danas"
                cal.sameDay(yesterday) -> "Juče"
                else -> fmt.format(cal.time)
            }
            // Only consecutive tracks are merged. A new group starts whenever the label differs
            // from the previous track's, so grouping depends on `history` already being in time
            // order.
            if (groups.lastOrNull()?.first == key) groups.last().second.add(index to track)
            else groups.add(key to mutableListOf(index to track))
        }
        // Returned as the remembered value, which is rebuilt only when the `history` list instance
        // changes.
        groups
    }

    LazyColumn(
        Modifier.fillMaxSize().statusBarsPadding(),
        contentPadding = PaddingValues(start = 20.dp, top = 12.dp, end = 20.dp, bottom = bottomSpace),
    ) {
        item {
            Text("Istorija slušanja", style = display(30))
        }
        // The empty state appears only after loading has finished and both the cache and the fetch
        // produced nothing.
        if (history.isEmpty() && loaded) item { EmptyState("Još ništa nisi poslušao/la.", "Pesme koje pustiš pojaviće se ovde.") }
        // Each day gets a header item keyed `h-<label>`, followed by its tracks keyed `h-<history
        // index>`.
        sections.forEach { (title, rows) ->
            item(key = "h-$title") { with(HistoryTitle(title)) { Content() } }
            // Ključ stavke je njen indeks u istoriji.
            items(
                count = rows.size,
                key = { offset -> "h-${rows[offset].first}" },
            ) { offset -> with(HistoryTrackItem(rows)) { Content(offset) } }
        }
    }
}

/**
 * Two calendars count as the same day when their year and day-of-year match, both read in each
 * calendar's own time zone.
 */
private fun Calendar.sameDay(other: Calendar) =
    get(Calendar.YEAR) == other.get(Calendar.YEAR) &&
        get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR)

// --- Mini: mreža plejlista --------------------------------------------------

@Composable
private fun OmLibrary() {
    // The constraints decide the column count, and the available width is reused below to size the
    // playlist tiles.
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // At 600 dp or wider the grid switches from one column to two.
        val two = maxWidth >= 600.dp
        // In two-column mode the 16 dp gap is subtracted before halving, so a 700 dp width gives
        // tiles of `(700 - 16) / 2 = 342` dp.
        val cellW = if (two) (this.maxWidth - 16.dp) / 2 else this.maxWidth
        // `albums` is recomputed only when `Library.playlists` changes. Below, it is indexed in
        // step with `Library.playlists`, so entry `i` describes playlist `i`.
        val albums = remember(Library.playlists) { omAlbums() }
        LazyVerticalGrid(
            columns = GridCells.Fixed(if (two) 2 else 1),
            Modifier.fillMaxSize().statusBarsPadding(),
            contentPadding = PaddingValues(12.dp, 20.dp, 12.dp, bottomSpace),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            // Every section item spans `maxLineSpan`, so headers, folders, picks and the create
            // banner take full width in both one- and two-column modes.
            item(span = { GridItemSpan(maxLineSpan) }) {
                Column(Modifier.padding(horizontal = 4.dp)) {
                    Text("Playlists", style = serif(36, FontWeight.SemiBold))
                    Text("${Library.playlists.size} playlists · your collection", style = omBody(11f, false, Mini.quietOnSky))
                }
            }
            item(span = { GridItemSpan(maxLineSpan) }) {
                Column(Modifier.padding(horizontal = 4.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    OmLabel("Folders", "Grupisane kolekcije playlista")
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        item { OmFolderChip(Icons.Filled.FolderOpen, "Novi folder", false, -7f) {} }
                        item { OmFolderChip(Icons.Filled.FolderOpen, "Zimsko veče", false, 6f) {} }
                        item { OmFolderChip(Icons.Filled.GridView, "Najslušanije", false, -4f) {} }
                    }
                }
            }
            item(span = { GridItemSpan(maxLineSpan) }) { OmLabel("Top picks", "Otvori", italic = true) }
            item(span = { GridItemSpan(maxLineSpan) }) {
                BoxWithConstraints {
                    // The side-by-side layout needs both 520 dp of width and at least one
                    // playlist. Otherwise the fallback column lists every playlist.
                    val row = (maxWidth >= 520.dp) && Library.playlists.isNotEmpty()
                    if (row) {
                        Row(Modifier.heightIn(max = 520.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                            // The first playlist becomes a 520 dp tall featured card taking weight
                            // 1, against 0.9 for the side column.
                            OmFeaturedCard(albums[0], Modifier.weight(1f).height(520.dp)) {
                                Library.playlists[0].let { Ui.open(Route.Playlist(it.id)) }
                            }
                            // The side column is added only when a second playlist exists. It
                            // shows playlists 1 and 2 when present, each taking an equal share of
                            // the height.
                            if (Library.playlists.size >= 2)
                                Column(Modifier.weight(0.9f), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                                    for (i in 1..2) if (i < Library.playlists.size) {
                                        val album = albums[i]
                                        OmGlyphCard(album.title, album.subtitle, album.metallic, album,
                                            Modifier.fillMaxWidth().weight(1f)) {
                                            Ui.open(Route.Playlist(Library.playlists[i].id))
                                        }
                                    }
                                }
                        }
                    } else {
                        // In narrow or empty layouts, each playlist is stacked: the first as a
                        // tall featured card with a 0.72 aspect ratio, the rest as wide 2.2-ratio
                        // glyph cards.
                        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                            for (i in Library.playlists.indices) {
                                val album = albums[i]
                                if (i == 0) OmFeaturedCard(album, Modifier.fillMaxWidth().aspectRatio(0.72f)) {
                                    Ui.open(Route.Playlist(Library.playlists[0].id))
                                }
                                else OmGlyphCard(album.title, album.subtitle, album.metallic, album,
                                    Modifier.fillMaxWidth().aspectRatio(2.2f)) {
                                    Ui.open(Route.Playlist(Library.playlists[i].id))
                                }
                            }
                        }
                    }
                }
            }
            item(span = { GridItemSpan(maxLineSpan) }) {
                // The clip comes before `clickable`, so the press ripple is confined to the
                // rounded 28 dp shape. Tapping anywhere in the banner starts a new playlist.
                Box(Modifier.fillMaxWidth().heightIn(max = 150.dp).clip(RoundedCornerShape(28.dp))
                    .clickable { Ui.askNewPlaylist() }) {
                    // Compose replaces infinite gradient offsets with the drawn size, so the three
                    // colours run diagonally from the top-right corner to the bottom-left.
                    Row(Modifier.fillMaxSize().background(Brush.linearGradient(
                        listOf(Color(0xFFF8C15A), Color(0xFFE8DDF5), Color(0xFFC3E8F7)),
                        Offset(Float.POSITIVE_INFINITY, 0f), Offset(0f, Float.POSITIVE_INFINITY)))
                        .border(0.7.dp, Color.White.copy(alpha = 0.5f), RoundedCornerShape(28.dp))
                        .padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
                        Box(Modifier.size(50.dp).clip(CircleShape).background(Color.White.copy(alpha = 0.8f)),
                            contentAlignment = Alignment.Center) {
                            Icon(Icons.Filled.Add, null, tint = Mini.ink, modifier = Modifier.size(25.dp))
                        }
                        Column(Modifier.weight(1f).padding(start = 14.dp)) {
                            OmSerifTitle("Napravi playlistu", 24)
                            OmMicro("Kreiraj novu kolekciju")
                        }
                    }
                }
            }
            // After the sections, every playlist is listed again as a grid tile, one per cell,
            // with its width fixed to the computed cell width.
            items(Library.playlists) { playlist ->
                ImportedTile(playlist, Modifier.width(cellW)) { Ui.open(Route.Playlist(playlist.id)) }
            }
        }
    }
}

/**
 * Draws a section heading: a one-line serif title, optionally italic and cut with an ellipsis,
 * above a small-caps trailing caption.
 */
@Composable
private fun OmLabel(title: String, trailing: String, italic: Boolean = false) {
    Column(Modifier.padding(start = 4.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(title, style = serif(19, FontWeight.SemiBold, italic), maxLines = 1, overflow = TextOverflow.Ellipsis)
        SmallCaps(trailing, 10f, Mini.quietOnSky)
    }
}

/**
 * Draws a white circular button of the given size with a soft shadow and a centred icon tinted
 * `fill`. It reports `label` to `pressable` and runs `onClick` when pressed.
 */
@Composable
fun OmRoundButton(icon: ImageVector, label: String, fill: Color = Mini.ink, size: Dp = 44.dp, onClick: () -> Unit) {
    Box(
        Modifier.size(size)
            .shadow(6.dp, CircleShape, ambientColor = Mini.shadow, spotColor = Mini.shadow)
            .background(Color.White, CircleShape)
            .pressable(label = label, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The icon scales with the button, so the default 44 dp size gives an icon of about 18.5
        // dp.
        Icon(icon, null, Modifier.size(size * 0.42f), tint = fill)
    }
}
