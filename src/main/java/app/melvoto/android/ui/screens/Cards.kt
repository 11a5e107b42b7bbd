/*
 * Builds the tappable cards for tracks, playlists, mixes, long mixes and albums, each an artwork
 * over a caption whose text lines are cut with an ellipsis when too long. TrackCard and
 * LongMixCard use the private pressAndHold modifier: a tap calls the caller's onClick, and a long
 * press sets a per-card remembered flag that shows a TrackMenu for that track. The other cards use
 * pressable with a label and click handler instead and show no menu. mixLength turns a track's
 * duration in seconds into the text of the chip on a long mix card.
 */
package app.melvoto.android.ui.screens

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.melvoto.android.data.AlbumRef
import app.melvoto.android.data.Mix
import app.melvoto.android.data.PlaylistSummary
import app.melvoto.android.data.Track
import app.melvoto.android.ui.components.Artwork
import app.melvoto.android.ui.components.ArtworkFill
import app.melvoto.android.ui.components.Chip
import app.melvoto.android.ui.components.PlaylistArt
import app.melvoto.android.ui.components.TrackMenu
import app.melvoto.android.ui.components.pressable
import app.melvoto.android.ui.components.songCount
import app.melvoto.android.ui.components.sticker
import app.melvoto.android.ui.theme.V
import app.melvoto.android.ui.theme.bold
import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.medium

/** Shrinks while pressed; a long press gives haptic feedback and calls [onLongClick]. */
@Composable
private fun Modifier.pressAndHold(onClick: () -> Unit, onLongClick: () -> Unit): Modifier {
    // One remembered source is shared with combinedClickable below, so the pressed state read here
    // comes from this element's own presses.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    // Scale eases to 0.94 while a pointer is down and springs back to 1 on release; stiffness 900
    // keeps both moves quick.
    val s by animateFloatAsState(
        if (pressed) 0.94f else 1f,
        spring(stiffness = 900f),
        label = "press")
    val haptic = LocalHapticFeedback.current
    // Indication is null, so the only press feedback is this scale, with no ripple.
    return scale(s).combinedClickable(
        interactionSource = interaction, indication = null,
        onLongClick = { haptic.performHapticFeedback(HapticFeedbackType.LongPress); onLongClick() },
        onClick = onClick)
}

/**
 * Square track card: a 150 dp artwork in a 154 dp column, 4 dp wider than the art, with title and
 * artist below.
 */
@Composable
fun TrackCard(track: Track, onClick: () -> Unit) {
    // Remembered per card, so each card controls its own menu; a long press sets it and the menu's
    // dismiss callback clears it.
    var showMenu by remember { mutableStateOf(false) }
    // The menu sits beside the column in this Box, so it is placed at the card's top start.
    Box(contentAlignment = Alignment.TopStart) {
        Column(Modifier.width(154.dp)
            .pressAndHold(onClick = onClick, onLongClick = { showMenu = true }),
            verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Artwork(track.artwork, 150.dp, Modifier.sticker(18.dp, 4.dp, 2.5.dp), shape = 18.dp, colorSeed = track.id)
            Column {
                Text(track.title, style = body(14, bold), maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(track.artist, style = body(12, medium, V.subtext), maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        TrackMenu(track, showMenu, { showMenu = false })
    }
}

/**
 * Same layout as TrackCard, but a plain tap only, with the track count under the name.
 */
@Composable
fun PlaylistCard(p: PlaylistSummary, onClick: () -> Unit) {
    Column(Modifier.width(154.dp).pressable(label = p.name, onClick = onClick),
        verticalArrangement = Arrangement.spacedBy(8.dp)) {
        PlaylistArt(p, 150.dp, radius = 18.dp, modifier = Modifier.sticker(18.dp, 4.dp, 2.5.dp))
        Column {
            Text(p.name, style = body(14, bold), maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(songCount(p.count), style = body(12, medium, V.subtext), maxLines = 1)
        }
    }
}

/** Seconds -> "1 h 7 min" / "52 min". */
private fun mixLength(seconds: Int): String {
    // Whole hours, then leftover minutes; e.g. 4020 s gives 1 h and 420 s, so "1 h 7 min", and
    // exactly 3600 gives "1 h 0 min".
    if (seconds >= 3600) return "${seconds / 3600} h ${(seconds % 3600) / 60} min"
    // Below an hour only minutes show, truncated, so 3120 gives "52 min" and anything under 60
    // gives "0 min".
    return "${seconds / 60} min"
}

/** A long mix rendered as a 16:9 card with a length chip, and title and artist as caption. */
@Composable
fun LongMixCard(track: Track, width: Dp = 260.dp, onClick: () -> Unit) {
    var showMenu by remember { mutableStateOf(false) }
    Box(contentAlignment = Alignment.TopStart) {
        // The column is 4 dp wider than the artwork and caption, like the square cards.
        Column(Modifier.width(4.dp + width)
            .pressAndHold(onClick = onClick, onLongClick = { showMenu = true }),
            verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // 16:9 box; at the default 260 dp the height is 260 × 9 / 16 = 146.25 dp.
            Box(Modifier.width(width).height(width * 9 / 16)
                .sticker(16.dp, 4.dp, 2.5.dp)) {
                ArtworkFill(track.artwork, Modifier.fillMaxSize(), colorSeed = track.id)
                // The length chip appears only when the track has a duration; a null duration
                // leaves the art bare.
                track.duration?.let {
                    Chip(mixLength(it), V.mustard,
                        Modifier.align(Alignment.BottomEnd).padding(8.dp), body(11, bold))
                }
            }
            // Caption is held to the art's width; the title may take two lines here, unlike the
            // square cards.
            Column(Modifier.width(width)) {
                Text(track.title, style = body(14, bold), maxLines = 2,
                    overflow = TextOverflow.Ellipsis)
                Text(track.artist, style = body(12, medium, V.subtext),
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        TrackMenu(track, showMenu, { showMenu = false })
    }
}

@Composable
fun MixCard(mix: Mix, onClick: () -> Unit) {
    Column(Modifier.width(154.dp).pressable(label = mix.title, onClick = onClick),
        verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Box {
            // Wraps the mix in a PlaylistSummary holding its id and artworks so PlaylistArt can
            // draw it like a playlist.
            PlaylistArt(PlaylistSummary(-1, mix.id, artworks = mix.artworks), 150.dp,
                radius = 18.dp, modifier = Modifier.sticker(18.dp, 4.dp, 2.5.dp))
            // Fixed badge over the bottom-start corner of the art; the first padding offsets it
            // from the edge, the second pads text inside the pill.
            Text("Miks", modifier = Modifier.align(Alignment.BottomStart).padding(8.dp)
                .background(V.ink, RoundedCornerShape(50))
                .padding(horizontal = 8.dp, vertical = 4.dp),
                style = body(11, bold, V.lavender))
        }
        Column {
            Text(mix.title, style = body(14, bold), maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Count comes from the mix's track list size, not from a stored count.
            Text("${songCount(mix.tracks.size)} za tebe",
                style = body(12, medium, V.subtext), maxLines = 1)
        }
    }
}

@Composable
fun AlbumCard(album: AlbumRef, onClick: () -> Unit) {
    Column(Modifier.width(154.dp).pressable(label = album.title, onClick = onClick),
        verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Artwork(album.artwork, 150.dp, Modifier.sticker(18.dp, 4.dp, 2.5.dp), shape = 18.dp, colorSeed = album.id)
        Column {
            Text(album.title, style = body(14, bold), maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Falls back to "Album" when the album has no year.
            Text(album.year ?: "Album", style = body(12, medium, V.subtext), maxLines = 1)
        }
    }
}
