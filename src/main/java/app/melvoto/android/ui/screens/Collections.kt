/*
 * Builds the collection screens (liked, downloaded, a playlist, an artist, an album, a mix) by
 * passing each one's title, subtitle, color, track list and artwork into the shared
 * CollectionPage. CollectionPage hands everything to OmCollectionPage when Look.oldMoney is set,
 * and otherwise draws its own LazyColumn of a header, songs and optional extra rows. The artist
 * and album screens keep their fetched page in remembered state and show LoadingPage until it
 * arrives or the fetch fails. PlaylistScreen keeps the open flags for its dialogs and sheet in
 * remembered state and launches rename, delete and save work on a coroutine scope tied to the
 * composition. PlaylistEditSheet edits a local copy of the tracks and writes nothing until Save is
 * tapped.
 */
package app.melvoto.android.ui.screens

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.Photo
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material.icons.outlined.KeyboardArrowUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.melvoto.android.data.AlbumPage
import app.melvoto.android.data.Api
import app.melvoto.android.data.ArtistPage
import app.melvoto.android.data.Downloads
import app.melvoto.android.data.Library
import app.melvoto.android.data.Track
import app.melvoto.android.player.Player
import app.melvoto.android.ui.Ui
import app.melvoto.android.ui.bottomSpace
import app.melvoto.android.ui.components.Artwork
import app.melvoto.android.ui.components.ArtworkFill
import app.melvoto.android.ui.components.PlaylistArt
import app.melvoto.android.ui.components.brutal
import app.melvoto.android.ui.components.brutalCapsule
import app.melvoto.android.ui.components.CircleButton
import app.melvoto.android.ui.components.EmptyState
import app.melvoto.android.ui.components.PillButton
import app.melvoto.android.ui.components.pressable
import app.melvoto.android.ui.components.songCount
import app.melvoto.android.ui.theme.Engraving
import app.melvoto.android.ui.theme.Look
import app.melvoto.android.ui.theme.EngravingImage
import app.melvoto.android.ui.theme.V
import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.bold
import app.melvoto.android.ui.theme.display
import app.melvoto.android.ui.theme.medium
import app.melvoto.android.ui.theme.semi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream

/**
 * The one page behind every collection screen: liked, downloaded, a playlist,
 * an artist, an album, a mix. They share the same shape — art, title, then the
 * song list — so they share the same layout.
 */
@Composable
private fun CollectionPage(
    title: String,
    subtitle: String,
    color: Color,
    tracks: List<Track>,
    loading: Boolean = false,
    playlistId: Int? = null,
    emptyTitle: String = "Ovde još nema ničega",
    emptyText: String = "",
    kicker: String? = null,
    actions: (@Composable () -> Unit)? = null,
    /** Extra rows appended after the songs, inside the list. */
    extra: (LazyListScope.() -> Unit)? = null,
    art: @Composable () -> Unit,
) {
    // The handler is disabled while Ui.showNowPlaying or Ui.showSettings is true, so in those
    // cases the back press is left to other handlers.
    BackHandler(enabled = !Ui.showNowPlaying && !Ui.showSettings) { Ui.back() }

    // This is true only when the player is playing and its current track's id is one of this
    // page's tracks. While a song from another album plays, it is false, so the button reads
    // "Pusti" and starts this list instead of pausing.
    val isPlaying = Player.isPlaying && tracks.any { it.id == Player.current?.id }

    // The computed isPlaying is passed down so both layouts share one play state. The BackHandler
    // above is already registered for both layouts, and the return keeps the default layout from
    // also being drawn.
    if (Look.oldMoney) {
        OmCollectionPage(
            title = title, subtitle = subtitle, tracks = tracks,
            loading = loading, playlistId = playlistId, emptyTitle = emptyTitle,
            emptyText = emptyText, kicker = kicker, actions = actions, extra = extra,
            isPlaying = isPlaying,
            art = art,
        )
        return
    }

    LazyColumn(
        Modifier
            .fillMaxSize()
            .statusBarsPadding(),
        contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = bottomSpace),
    ) {
        // The whole hero is a single list item, so it scrolls away together with the songs instead
        // of staying pinned.
        item {
            Column(
                Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    CircleButton(Icons.AutoMirrored.Filled.ArrowBack, "Nazad", Color.White) { Ui.back() }
                    Spacer(Modifier.weight(1f))
                    // The weighted Spacer pushes the actions to the right edge. When actions is
                    // null, the row holds only the back button.
                    actions?.invoke()
                }

                art()

                if (kicker != null) Text(kicker, Modifier.padding(top = 18.dp), style = body(13, bold, V.subtext))
                Text(title, Modifier.padding(top = 6.dp), style = display(26))
                Text(subtitle, style = body(13, semi, V.subtext))

                Spacer(Modifier.height(18.dp))

                // When this collection is playing, the tap calls Player.togglePlay. Otherwise,
                // including when the player is paused on one of these tracks, it calls
                // Player.play(tracks) with the whole list.
                PillButton(
                    if (isPlaying) "Pauza" else "Pusti",
                    color,
                    icon = if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                    onClick = { if (isPlaying) Player.togglePlay() else Player.play(tracks) },
                )
            }
        }

        // The spinner appears only while loading with nothing to show. If cached tracks exist
        // during a reload, the songs render with no spinner. The empty state appears only once
        // loading is false and the list is empty.
        if (loading && tracks.isEmpty()) {
            item {
                Box(Modifier.fillMaxWidth().padding(60.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = V.ink)
                }
            }
        } else if (tracks.isEmpty()) {
            item { EmptyState(emptyTitle, emptyText) }
        }

        // Each key joins the index and the id, so a song that appears twice still gets unique
        // keys. For example, track id 42 at positions 0 and 3 gives "0-42" and "3-42".
        itemsIndexed(tracks, key = { i, track -> "$i-${track.id}" }) { i, _ ->
            CollectionPageItem(tracks, playlistId, tracks)(this, i)
        }
        // Extra rows are added last, after the songs and after any spinner or empty state.
        extra?.invoke(this)
    }
}

/** Liked songs. */
@Composable
fun LikedScreen() {
    // Keyed on Unit, the refresh runs once each time this screen enters composition. Meanwhile the
    // page already shows whatever Library.liked holds.
    LaunchedEffect(Unit) { Library.refreshLiked() }
    CollectionPage(
        title = "Omiljene pesme",
        subtitle = songCount(Library.liked.size),
        color = V.coral,
        tracks = Library.liked,
        emptyTitle = "Još nema omiljenih pesama",
        emptyText = "Dodirni srce na bilo kojoj pesmi da je sačuvaš ovde.",
        art = {
            Box(
                Modifier
                    .size(180.dp)
                    .background(V.coral, RoundedCornerShape(20.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Filled.Favorite, null, Modifier.size(72.dp), tint = V.ink)
            }
        },
    )
}

/** Everything saved to the phone, for when there's no signal. */
@Composable
fun DownloadedScreen() {
    // Downloads.tracks is passed as a List built by toList, and its size also feeds the subtitle.
    CollectionPage(
        title = "Preuzeto",
        subtitle = songCount(Downloads.tracks.size) + " · bez interneta",
        color = V.green,
        tracks = Downloads.tracks.toList(),
        emptyTitle = "Još nema preuzetih pesama",
        emptyText = "Preuzmi pesme iz njihovog ⋯ menija da ih slušaš bez interneta.",
        art = {
            Box(
                Modifier
                    .size(180.dp)
                    .background(V.green, RoundedCornerShape(20.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Filled.Download, null, Modifier.size(72.dp), tint = V.ink)
            }
        },
    )
}

/**
 * A playlist you made. Its ⋯ menu renames it, opens the edit sheet or deletes it.
 */
@Composable
fun PlaylistScreen(id: Int) {
    val detail = Library.playlistDetails[id]
    val summary = Library.playlists.firstOrNull { it.id == id }
    // Loading starts true only when no cached detail exists. With a cached detail, its songs show
    // at once while loadPlaylist runs.
    var loading by remember { mutableStateOf(detail == null) }
    val menuOpen = remember { mutableStateOf(false) }
    val renaming = remember { mutableStateOf(false) }
    val newName = remember { mutableStateOf("") }
    val confirmDelete = remember { mutableStateOf(false) }
    val editing = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Keyed on id, so it reloads when a different playlist is opened. Loading turns false once
    // loadPlaylist returns.
    LaunchedEffect(id) {
        Library.loadPlaylist(id)
        loading = false
    }

    // The name falls back from the detail to the list summary, then to an empty string. The tracks
    // stay empty until a detail exists.
    val name = detail?.name ?: summary?.name ?: ""
    val tracks = detail?.tracks ?: emptyList()

    CollectionPage(
        title = name,
        subtitle = songCount(tracks.size),
        color = V.field(name),
        tracks = tracks,
        loading = loading,
        playlistId = id,
        emptyTitle = "Ova plejlista je prazna",
        emptyText = "Dodaj pesme iz ⋯ menija bilo koje pesme.",
        actions = { PlaylistMenuButton(menuOpen, name, newName, renaming, editing, confirmDelete) },
        art = {
            if (summary != null) PlaylistArt(summary, 180.dp, 20.dp)
            else Artwork(tracks.firstOrNull()?.artwork, size = 180.dp, shape = 20.dp)
        },
    )

    // The dialogs are drawn after CollectionPage and only while their flag is set. Save closes the
    // dialog first, then launches renamePlaylist with the newName state and the current name.
    if (renaming.value) AlertDialog(
        onDismissRequest = { renaming.value = false },
        confirmButton = {
            TextButton(onClick = {
                renaming.value = false
                scope.launch { renamePlaylist(id, newName, name) }
            }) { Text("Sačuvaj") }
        },
        dismissButton = {
            TextButton(onClick = { renaming.value = false }) { Text("Otkaži") }
        },
        title = { Text("Preimenuj plejlistu") },
        text = { NeoInput(newName.value, "Naziv plejliste") { newName.value = it } },
        containerColor = Color.White,
    )

    // Confirming closes the dialog before launching deletePlaylistAndBack, so the dialog is gone
    // while the delete runs.
    if (confirmDelete.value) AlertDialog(
        onDismissRequest = { confirmDelete.value = false },
        confirmButton = {
            TextButton(onClick = {
                confirmDelete.value = false
                scope.launch { deletePlaylistAndBack(id) }
            }) { Text("Obriši") }
        },
        dismissButton = {
            TextButton(onClick = { confirmDelete.value = false }) { Text("Otkaži") }
        },
        title = { Text("Obrisati \u201e$name\u201c?", style = display(20)) },
        text = { Text("Ovo se ne može poništiti.") },
        containerColor = Color.White,
    )

    // The sheet gets the tracks as they are at this moment, and its dismiss callback clears the
    // flag so it leaves the composition.
    if (editing.value) PlaylistEditSheet(id, tracks) { editing.value = false }
}

/**
 * Chains Modifier.brutal, with white, 12.dp and two zero dp values, after whatever this modifier
 * already holds.
 */
fun Modifier.menuBackground() = this.then(Modifier.brutal(Color.White, 12.dp, 0.dp, 0.dp))

/**
 * Sheet for reordering and removing a playlist's songs and picking its cover.
 * Song changes are saved together with one tap.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PlaylistEditSheet(id: Int, original: List<Track>, onDismiss: () -> Unit) {
    // remember copies original only once. If original changes while the sheet stays open, this
    // list keeps the user's edits and is not refreshed.
    val tracks = remember { mutableStateListOf<Track>().apply { addAll(original) } }
    // Tracks taken out of the list are collected here so the save step receives them alongside the
    // new order.
    val removed = remember { mutableStateListOf<Track>() }
    val saving = remember { mutableStateOf(false) }
    val coverMsg = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // A null uri, when the picker closes without a choice, is ignored. Otherwise the status text
    // is set before the upload starts, and uploadCover receives coverMsg so it can update that
    // text.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        coverMsg.value = "Šaljem omot…"
        scope.launch { uploadCover(id, context, uri, coverMsg) }
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = V.lavender,
    ) {
        Column(
            Modifier
                .padding(horizontal = 20.dp)
                .fillMaxHeight(0.92f),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Izmeni plejlistu",
                    Modifier.weight(1f),
                    style = display(22),
                )
                // The button is disabled while saving, and saving is set to true before the
                // launch, so a second tap cannot start a second save. The save receives the saving
                // state and onDismiss, and the launch passes its coroutine scope into the returned
                // function.
                PillButton(
                    if (saving.value) "Čuvam…" else "Sačuvaj",
                    V.coral,
                    enabled = !saving.value,
                    onClick = {
                        saving.value = true
                        scope.launch { PlaylistEditSheetSave(removed, id, onDismiss, tracks, saving)(this) }
                    },
                )
            }

            Spacer(Modifier.height(12.dp))
            // The picker request limits the choice to images, so videos never reach the upload
            // callback.
            PillButton(
                "Izaberi sliku za omot",
                Color.White,
                icon = Icons.Filled.Photo,
                onClick = {
                    picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                },
            )
            // The status line takes space only once a cover upload has set a message.
            if (coverMsg.value.isNotEmpty()) Text(coverMsg.value, Modifier.padding(top = 6.dp), style = body(13, semi, V.subtext))

            Text(
                "Pesme — pomeraj strelicama, × za uklanjanje",
                Modifier.padding(top = 14.dp, bottom = 6.dp),
                style = body(13, bold, V.subtext),
            )

            LazyColumn {
                // Rows are keyed by track id, so each row keeps its identity as the arrows move
                // it. Both the list and removed are handed to the row.
                itemsIndexed(tracks, key = { _, t -> t.id }) { i, _ -> PlaylistEditItem(i, tracks, tracks, removed) }

                item { Spacer(Modifier.height(24.dp)) }
            }
        }
    }
}

/**
 * The label goes to pressable and the icon itself has a null contentDescription. When disabled,
 * the icon is tinted V.faint and pressable receives enabled as false.
 */
@Composable
fun SmallIcon(icon: ImageVector, label: String, enabled: Boolean, onClick: () -> Unit) {
    Box(
        Modifier
            .size(34.dp)
            .pressable(enabled, label, onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            icon, contentDescription = null,
            tint = if (enabled) V.ink else V.faint,
        )
    }
}

/** Center-crops an image to a square and re-encodes it as an 800×800 JPEG. */
fun squareJpeg(bytes: ByteArray): ByteArray? {
    // Returns null when the bytes cannot be decoded as an image, and no bitmap work is done.
    val original = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return null
    // The side is the shorter edge, and the offsets center the crop. For example, 1200×800 gives a
    // side of 800, an x offset of (1200-800)/2 = 200 and a y offset of 0.
    val side = minOf(original.width, original.height)
    val cropped = Bitmap.createBitmap(
        original, (original.width - side) / 2, (original.height - side) / 2, side, side,
    )
    // Every crop is scaled to exactly 800×800 with filtering, so smaller images are scaled up too.
    val scaled = Bitmap.createScaledBitmap(cropped, 800, 800, true)
    // The image is compressed as JPEG at quality 85, and the stream's bytes are returned.
    return ByteArrayOutputStream().also { scaled.compress(Bitmap.CompressFormat.JPEG, 85, it) }
        .toByteArray()
}

/** Rounded single-line text field with a placeholder. */
@Composable
fun NeoInput(value: String, placeholder: String, onChange: (String) -> Unit) {
    BasicTextField(
        value = value, onValueChange = onChange,
        singleLine = true,
        textStyle = body(15, semi),
        cursorBrush = SolidColor(V.ink),
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .brutalCapsule(Color.White, 3.dp),
        decorationBox = { inner ->
            Box(Modifier.padding(horizontal = 16.dp), contentAlignment = Alignment.CenterStart) {
                // The placeholder shows only while the value is empty. inner() is always called,
                // so the editable text and cursor are drawn over it.
                if (value.isEmpty()) Text(placeholder, style = body(15, medium, V.faint))
                inner()
            }
        },
    )
}

/** An artist — their page lists the songs plus their albums. */
@Composable
fun ArtistScreen(id: String) {
    var page by remember { mutableStateOf<ArtistPage?>(null) }
    var failed by remember { mutableStateOf(false) }
    // Keyed on id. A thrown error only sets failed, and page stays null.
    LaunchedEffect(id) {
        runCatching { Api.artist(id) }
            .onSuccess { page = it }
            .onFailure { failed = true }
    }

    // Copying page into a local val lets it smart-cast after the null check, which a delegated var
    // does not allow.
    val p = page
    if (p == null) {
        // LoadingPage shows a spinner while failed is false and switches to the message once the
        // fetch has failed.
        LoadingPage(failed, "Ne mogu da učitam ovog izvođača")
        return
    }

    CollectionPage(
        title = p.name,
        subtitle = songCount(p.songs.size),
        color = V.field(p.name),
        tracks = p.songs,
        kicker = "Izvođač",
        extra = { if (p.albums.isNotEmpty()) item { with(ArtistAlbumsItem(p)) { Content() } } },
        art = { Artwork(p.artwork, size = 180.dp, shape = 20.dp, colorSeed = p.id) },
    )
}

/** An album — its track list. */
@Composable
fun AlbumScreen(id: String) {
    var page by remember { mutableStateOf<AlbumPage?>(null) }
    var failed by remember { mutableStateOf(false) }
    LaunchedEffect(id) {
        runCatching { Api.album(id) }
            .onSuccess { page = it }
            .onFailure { failed = true }
    }

    val p = page
    if (p == null) {
        LoadingPage(failed, "Ne mogu da učitam ovaj album")
        return
    }

    // listOfNotNull drops a null artist or year, and the filter drops blank ones. With a null
    // artist and year "1999", the subtitle is "1999", then " · ", then the song count.
    val subtitle = listOfNotNull(p.artist, p.year, songCount(p.tracks.size))
        .filter { it.isNotBlank() }
        .joinToString(" · ")
    CollectionPage(
        title = p.title, subtitle = subtitle,
        color = V.field(p.title),
        tracks = p.tracks,
        kicker = "Album",
        art = { Artwork(p.artwork, size = 180.dp, shape = 20.dp, colorSeed = p.id) },
    )
}

/** A mix made for the listener, shown with a 2×2 mosaic of its artworks. */
@Composable
fun MixScreen(id: String) {
    // The mix is looked up only in Library.mixes, with no fetch. A missing mix goes straight to
    // the message, since showMessage is true.
    val mix = Library.mixes.firstOrNull { it.id == id }
    if (mix == null) { LoadingPage(true, "Ovaj miks više nije dostupan"); return }

    CollectionPage(
        title = mix.title, subtitle = songCount(mix.tracks.size) + " za tebe",
        color = V.field(mix.title),
        tracks = mix.tracks,
        kicker = "Napravljeno za tebe",
        art = {
            Column(Modifier.size(180.dp)) {
                // getOrNull passes null for missing cells, so a mix with fewer than four artworks
                // still fills the 2×2 grid.
                val artworks = mix.artworks
                Row(Modifier.weight(1f)) {
                    ArtworkFill(artworks.getOrNull(0), Modifier.weight(1f).fillMaxHeight())
                    ArtworkFill(artworks.getOrNull(1), Modifier.weight(1f).fillMaxHeight())
                }
                Row(Modifier.weight(1f)) {
                    ArtworkFill(artworks.getOrNull(2), Modifier.weight(1f).fillMaxHeight())
                    ArtworkFill(artworks.getOrNull(3), Modifier.weight(1f).fillMaxHeight())
                }
            }
        },
    )
}

/** A back button over a spinner while the page loads, or over a message when it can't be loaded. */
@Composable
private fun LoadingPage(showMessage: Boolean, message: String) {
    // This mirrors CollectionPage's handler, because CollectionPage is not composed while this
    // page is showing.
    BackHandler(enabled = !Ui.showNowPlaying && !Ui.showSettings) { Ui.back() }
    Column(
        Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .padding(20.dp),
    ) {
        CircleButton(Icons.AutoMirrored.Filled.ArrowBack, "Nazad", Color.White) { Ui.back() }
        if (showMessage) {
            EmptyState(message, "Proveri internet vezu i pokušaj ponovo.")
        } else {
            Box(Modifier.fillMaxWidth().padding(60.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = V.ink)
            }
        }
    }
}

/**
 * The Old Money variant of the collection page: a soft white disc and a faded
 * cartouche behind a centered hero and the song list.
 */
@Composable
private fun OmCollectionPage(
    title: String,
    subtitle: String,
    tracks: List<Track>,
    loading: Boolean,
    playlistId: Int?,
    emptyTitle: String,
    emptyText: String,
    kicker: String?,
    actions: (@Composable () -> Unit)?,
    extra: (LazyListScope.() -> Unit)?,
    isPlaying: Boolean,
    art: @Composable () -> Unit,
) {
    // True only when there are songs and every one of them is downloaded.
    val offline = tracks.isNotEmpty() && tracks.all { Downloads.isDownloaded(it.id) }
    // Layers the backdrop box under the list, so the list scrolls over a fixed disc and cartouche.
    Box(Modifier.fillMaxSize()) {
        Box(
            Modifier
                .fillMaxWidth()
                .statusBarsPadding(),
            contentAlignment = Alignment.TopCenter,
        ) {
            // The 640dp disc is shifted up by 330dp, so only its lower part shows near the top, in
            // half-transparent white.
            Box(
                Modifier
                    .offset(y = (-330).dp)
                    .size(640.dp)
                    .background(Color.White.copy(alpha = .50f), CircleShape),
            )
            // The cartouche is drawn at 45% opacity, 20dp below the status bar, at 300×470dp.
            EngravingImage(
                Engraving.CARTOUCHE,
                Modifier
                    .padding(top = 20.dp)
                    .size(300.dp, 470.dp)
                    .graphicsLayer { alpha = .45f },
                true,
                true,
            )
        }

        // Unlike the default layout, this list centers its items horizontally.
        LazyColumn(
            Modifier
                .fillMaxSize()
                .statusBarsPadding(),
            contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = bottomSpace),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            item { OmCollectionPageHeader(actions) }
            // When offline is true, the shown subtitle gets " · bez interneta" appended, and
            // offline and isPlaying are also passed to the hero content.
            item { OmCollectionItemContent(kicker, title, if (offline) "$subtitle · bez interneta" else subtitle, art, offline, tracks, isPlaying)(this) }

            // The spinner and the empty state follow the same rules as the default layout. Here,
            // though, the songs and their 12dp spacer appear only in the else branch.
            if (loading && tracks.isEmpty()) {
                item {
                    Box(Modifier.fillMaxWidth().padding(60.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = V.ink)
                    }
                }
            } else if (tracks.isEmpty()) {
                item { EmptyState(emptyTitle, emptyText) }
            } else {
                item { Spacer(Modifier.height(12.dp)) }
                // Uses the same index and id key as the default layout, so repeated songs stay
                // distinct.
                itemsIndexed(tracks, key = { i, t -> "$i-${t.id}" }) { i, _ ->
                    OmCollectionPageItemsIndexedItem(tracks, tracks, playlistId)(this, i)
                }
            }
            // The extra rows come last here too, after the songs, spinner or empty state.
            extra?.invoke(this)
        }
    }
}
