/*
 * Shared building blocks for the screens: cover art that falls back to a seeded colour fill, a
 * playlist mosaic, the song row and its ⋯ menu, a like button, a sideways swipe that queues a song
 * next, two text treatments, and Serbian count and time formatting. TrackRow composes Artwork and
 * TrackMenu, and every menu entry goes through MenuItem, which runs the action and then closes the
 * menu. LikeButton keeps two Animatables across recompositions and hands them to likeButtonTap,
 * which toggles the like in Library and starts the animations in the button's coroutine scope.
 * SwipeToPlayNext adds each drag delta to dragX and draws the row at dragX plus anim. When the
 * drag ends past the limit it calls Player.playNext, and then it settles both values. The row,
 * menu, like and swipe code read and change the shared Ui, Player, Library and Downloads objects
 * rather than holding that state here.
 */
package app.melvoto.android.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import app.melvoto.android.data.Api
import app.melvoto.android.data.Downloads
import app.melvoto.android.data.Library
import app.melvoto.android.data.PlaylistSummary
import app.melvoto.android.data.Track
import app.melvoto.android.player.Player
import app.melvoto.android.ui.Route
import app.melvoto.android.ui.Ui
import app.melvoto.android.ui.theme.V
import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.bold
import app.melvoto.android.ui.theme.medium
import app.melvoto.android.ui.theme.semi

// ──────────────────────────────────────────────────────────────
// Cover art
// ──────────────────────────────────────────────────────────────
@Composable
fun Artwork(url: String?, size: Dp, modifier: Modifier = Modifier, shape: Dp = 14.dp, colorSeed: String? = null) {
    // The caller's modifier comes first, then the fixed square size and the rounded clip. Here
    // shape is a corner radius in Dp, not a Shape, and it defaults to 14dp.
    ArtworkFill(url, modifier.size(size).clip(RoundedCornerShape(shape)), colorSeed)
}

/** The image fills the modifier's bounds; the seeded fill shows while it loads, when url is null or when it fails. */
@Composable
fun ArtworkFill(url: String?, modifier: Modifier = Modifier, colorSeed: String? = null) {
    // The background colour comes from V.field, keyed by colorSeed and falling back to url. A
    // stable seed such as a track id therefore keeps the same colour whether or not the image is
    // present.
    Box(modifier.background(V.field(colorSeed ?: url ?: ""))) {
        // With a null content description the image is decorative. Crop scales it to cover the
        // whole box and trims any overflow, so the seeded background only shows where no image is
        // drawn.
        if (url != null) AsyncImage(url, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
    }
}

/** An uploaded cover when there is one, otherwise a 2×2 mosaic of the first four artworks. */
@Composable
fun PlaylistArt(p: PlaylistSummary, size: Dp, radius: Dp, modifier: Modifier = Modifier) {
    // hasCover is nullable, and only an explicit true counts. The coverVersion for this id, or 0
    // when there is none, goes into the URL, so each new version yields a different address.
    if (p.hasCover == true) {
        Artwork(Api.coverUrl(p.id, Library.coverVersion[p.id] ?: 0), size, modifier, radius, p.name)
        return
    }
    // Only the first four artworks are used. A fifth or later entry never appears in the mosaic.
    val a = p.artworks
    // Fewer than four artworks: the first one (or the seeded fill) covers the whole square.
    if (a.size < 4) { Artwork(a.firstOrNull(), size, modifier, radius, p.name); return }
    // Two rows of weight 1 and two cells of weight 1 in each split the square into equal quarters.
    // For example, a 56dp square gives four 28dp cells under one shared rounded clip.
    Column(modifier.size(size).clip(RoundedCornerShape(radius))) {
        Row(Modifier.weight(1f)) {
            // Every cell is seeded with the playlist name, so any cell without an image shows the
            // same fill colour.
            ArtworkFill(a[0], Modifier.weight(1f).fillMaxHeight(), p.name)
            ArtworkFill(a[1], Modifier.weight(1f).fillMaxHeight(), p.name)
        }
        Row(Modifier.weight(1f)) {
            ArtworkFill(a[2], Modifier.weight(1f).fillMaxHeight(), p.name)
            ArtworkFill(a[3], Modifier.weight(1f).fillMaxHeight(), p.name)
        }
    }
}

// ──────────────────────────────────────────────────────────────
// Song row and its ⋯ menu
// ──────────────────────────────────────────────────────────────
/** True inside the Old Money collection card, which draws the frame for its rows. */
val LocalRowsInCard = compositionLocalOf { false }

/**
 * When LocalRowsInCard is true, the row skips its own outer padding and white frame, because the
 * enclosing card draws them. Tapping the row calls onTap. The ⋯ button only opens the menu, and
 * the menu flag lives in this row.
 */
@Composable
fun TrackRow(track: Track, index: Int? = null, playlistId: Int? = null, onTap: () -> Unit) {
    // The flag is remembered per row, so opening one row's menu leaves the others closed.
    var menu by remember { mutableStateOf(false) }
    val inCard = LocalRowsInCard.current
    Row(
        Modifier.fillMaxWidth()
            .let { if (inCard) it else it.padding(top = 5.dp, end = 3.dp, bottom = 5.dp).brutal(Color.White, radius = 18.dp, shadow = 3.dp) }
            .pressable(onClick = onTap)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The number column has a fixed 28dp width, so titles line up across rows whether the
        // index has one digit or two. It shows whatever integer the caller passes.
        index?.let { Text("$it", Modifier.width(28.dp), style = body(13, bold, V.subtext), textAlign = TextAlign.Center, maxLines = 1) }
        // The fill is seeded with the track id, so a track without artwork keeps the same colour
        // everywhere it appears.
        Artwork(track.artwork, 44.dp, Modifier.sticker(10.dp, 2.dp, 2.dp), colorSeed = track.id)
        Spacer(Modifier.width(12.dp))
        // The weighted column takes all the width the number, art and button leave. Long titles
        // and artists end in an ellipsis on a single line.
        Column(Modifier.weight(1f)) {
            Text(track.title, style = body(15, bold), maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(track.artist, style = body(12, medium, V.subtext), maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // Wrapping the button and the DropdownMenu in one Box anchors the menu to the button
        // instead of the whole row.
        Box {
            Box(Modifier.size(36.dp).pressable(label = "Više") { menu = true }, contentAlignment = Alignment.Center) {
                Icon(Icons.Filled.MoreHoriz, null, Modifier.size(20.dp), tint = V.ink)
            }
            // playlistId is passed through, so the "remove from playlist" entry appears only for
            // rows shown inside a playlist.
            TrackMenu(track, menu, { menu = false }, playlistId)
        }
    }
}

/**
 * Which entries appear is decided at composition. Downloaded tracks get "remove download" instead
 * of "download", the artist entry needs a non-null artistId, and the playlist removal needs a
 * playlistId. The removal runs in this composable's scope, so it is cancelled if the row leaves
 * composition.
 */
@Composable
fun TrackMenu(track: Track, expanded: Boolean, onDismiss: () -> Unit, playlistId: Int? = null) {
    val scope = rememberCoroutineScope()
    DropdownMenu(expanded = expanded, onDismissRequest = onDismiss, containerColor = Color.White) {
        MenuItem("Pusti sledeće", onDismiss) { Player.playNext(track) }
        MenuItem("Dodaj u red", onDismiss) { Player.addToQueue(track) }
        MenuItem("Dodaj u plejlistu", onDismiss) { Ui.pickPlaylistFor = track }
        if (Downloads.isDownloaded(track.id)) MenuItem("Ukloni preuzimanje", onDismiss) { Downloads.remove(track.id) }
        else MenuItem("Preuzmi", onDismiss) { Downloads.download(track) }
        track.artistId?.let { id -> MenuItem("Idi na izvođača", onDismiss) { Ui.go(Route.Artist(id)) } }
        playlistId?.let { pid -> MenuItem("Ukloni iz plejliste", onDismiss) { scope.launch { removeTrackFromPlaylist(track, pid) } } }
    }
}

// Every item closes the menu after its action.
@Composable
private fun MenuItem(text: String, onDismiss: () -> Unit, action: () -> Unit) {
    // The action runs before onDismiss, so it sees the state as it was while the menu was still
    // open.
    DropdownMenuItem(text = { Text(text, style = body(15, semi)) }, onClick = { action(); onDismiss() })
}

// ──────────────────────────────────────────────────────────────
// Like
// ──────────────────────────────────────────────────────────────
@Composable
fun LikeButton(t: Track, size: Dp) {
    // liked is the value before the tap. likeButtonTap uses it to tell a new like from an unlike.
    val liked = Library.isLiked(t)
    val haptic = LocalHapticFeedback.current
    val scope = rememberCoroutineScope()
    // pop starts at scale 1, so the icon is drawn at normal size. burst starts at 0, which the b >
    // 0 guard skips, so no ring shows until a like.
    val pop = remember { Animatable(1f) }
    val burst = remember { Animatable(0f) }
    Box(
        Modifier.size(size * 2)
            // The burst is a ring that grows and fades while burst runs from 0 to 1.
            .drawBehind { val b = burst.value; if (b > 0f) drawCircle(V.ink.copy(alpha = 1f - b), radius = this.size.minDimension / 2 * b, style = Stroke(2.dp.toPx())) }
            .pressable(label = "Sviđa mi se") { likeButtonTap(liked, t, haptic, scope, pop, burst) },
        contentAlignment = Alignment.Center,
    ) {
        // graphicsLayer scales only the drawing, so the pop never changes layout. The box is twice
        // the icon size, which leaves room for the ring: a 24dp icon sits in a 48dp box, and the
        // ring grows to a 24dp radius.
        Icon(if (liked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder, null,
            Modifier.size(size).graphicsLayer { scaleX = pop.value; scaleY = pop.value }, tint = V.ink)
    }
}

/**
 * The haptic and the toggle happen at once. Pop and burst are launched as separate coroutines, so
 * they run side by side, and the tap returns without waiting for either.
 */
fun likeButtonTap(liked: Boolean, track: Track, haptic: HapticFeedback, scope: CoroutineScope, pop: Animatable<Float, AnimationVector1D>, burst: Animatable<Float, AnimationVector1D>) {
    haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    Library.toggleLike(track)
    scope.launch { likeButtonPop(pop) }
    // Only a new like bursts.
    if (!liked) scope.launch { likeButtonBurst(burst) }
}

// ──────────────────────────────────────────────────────────────
// Swipe a row sideways past 90dp to queue it next
// ──────────────────────────────────────────────────────────────
@Composable
fun SwipeToPlayNext(track: Track, modifier: Modifier, content: @Composable () -> Unit) {
    // dragX follows the finger, while anim is a separate offset, and the row is drawn at their
    // sum. The limit applies in either direction because of abs. The pointerInput key is track.id,
    // so the gesture handler restarts when the row shows another track.
    val scope = rememberCoroutineScope()
    val anim = remember { Animatable(0f) }
    val dragX = remember { mutableFloatStateOf(0f) }
    // The 90dp limit is converted to pixels at the current density, for example 247.5px at density
    // 2.75.
    val limit = with(LocalDensity.current) { 90.dp.toPx() }
    Box(
        modifier
            .pointerInput(track.id) {
                // A drag that ends past the limit queues the track first and then settles. A
                // cancelled drag only resets and never queues. Consuming each change stops the
                // horizontal movement from also reaching outer gesture handlers.
                detectHorizontalDragGestures(
                    onDragEnd = {
                        if (abs(dragX.floatValue) > limit) Player.playNext(track)
                        scope.launch { settleSwipe(anim, dragX) }
                    },
                    onDragCancel = { scope.launch { resetSwipe(anim, dragX.floatValue, dragX) } },
                ) { change, amount -> change.consume(); dragX.floatValue += amount }
            }
            .offset { IntOffset((dragX.floatValue + anim.value).roundToInt(), 0) },
    ) { content() }
}

// ──────────────────────────────────────────────────────────────
// Text treatments
// ──────────────────────────────────────────────────────────────
@Composable
fun OutlinedText(text: String, style: TextStyle) {
    // The 1.5dp stroke is converted to pixels for Stroke. Drawing with a Stroke style paints only
    // the glyph outlines, on one unwrapped line.
    val w = with(LocalDensity.current) { 1.5.dp.toPx() }
    Text(text, style = style.copy(drawStyle = Stroke(width = w, join = StrokeJoin.Round)), maxLines = 1, softWrap = false)
}

/** A white rounded bubble with a small tail at the bottom left; the tail is part of the shape, so shadow and border follow it. */
@Composable
fun SpeechBubble(text: String) {
    // The path is built in raw pixels, so dp values are multiplied by density by hand. The shape
    // is remembered per density and rebuilt if the density changes.
    val d = LocalDensity.current.density
    // The body is the full height minus 10dp, and that bottom 10dp strip holds only the tail. Each
    // corner is a quadratic curve with its control point on the corner, giving a radius of 14dp.
    val shape = remember(d) {
        GenericShape { size, _ ->
            val r = 14f * d
            val w = size.width
            val h = size.height - 10f * d
            moveTo(r, 0f); lineTo(w - r, 0f); quadraticTo(w, 0f, w, r)
            lineTo(w, h - r); quadraticTo(w, h, w - r, h)
            // The tail leaves the bottom edge at 40dp, drops to its tip at 20dp on the very
            // bottom, and returns at 26dp. At density 1 and a height of 60, the body ends at y 50
            // and the tip sits at (20, 60).
            lineTo(40f * d, h); lineTo(20f * d, size.height); lineTo(26f * d, h)
            lineTo(r, h); quadraticTo(0f, h, 0f, h - r)
            lineTo(0f, r); quadraticTo(0f, 0f, r, 0f)
            close()
        }
    }
    // The bottom padding of 18dp is the usual 8dp plus the 10dp tail strip, which keeps the text
    // inside the body and above the tail.
    Text(text, Modifier.brutal(Color.White, shape, 3.dp, 2.5.dp).padding(start = 14.dp, end = 14.dp, top = 8.dp, bottom = 18.dp), style = body(15, bold))
}

// ──────────────────────────────────────────────────────────────
// Formatting
// ──────────────────────────────────────────────────────────────
/** "1 pesma", "3 pesme", "5 pesama"; 11–14 take "pesama", 21 "pesma", 22–24 "pesme". */
fun songCount(n: Int): String = "$n " + when {
    // For example, 21 gives pesma, 112 gives pesama because 112 % 100 is 12, and 0 gives pesama. A
    // negative n keeps its sign under %, so it always falls to pesama.
    n % 10 == 1 && n % 100 != 11 -> "pesma"
    n % 10 in 2..4 && n % 100 !in 12..14 -> "pesme"
    else -> "pesama"
}

/** Seconds -> "m:ss", or "h:mm:ss" from an hour up. */
fun formatTime(seconds: Double): String {
    // toInt truncates toward zero and negatives clamp to 0. For example, 3725.9 becomes 3725,
    // shown as "1:02:05", and 59.9 becomes "0:59". Locale.ROOT keeps ASCII digits whatever the
    // device locale.
    val s = seconds.toInt().coerceAtLeast(0)
    return if (s >= 3600) String.format(Locale.ROOT, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
    else String.format(Locale.ROOT, "%d:%02d", s / 60, s % 60)
}

// Serbian in Latin script, for day and month names.
val serbianLocale: Locale = Locale.forLanguageTag("sr-Latn-RS")
