/*
 * Pieces of the Old Money library look. omAlbums turns each Library.playlists entry into an
 * OmAlbum with a subtitle and a metallic flag, and the card composables draw those albums or plain
 * playlist summaries. The featured, glyph and tile cards share one layout pattern: a background
 * (and for the first two a shadow) in the card's shape, the pressable call with the card's label,
 * then inner padding. Each takes its art from PlaylistArt. omBody is the shared text style for the
 * smaller labels, such as OmMicro and the folder chip's label.
 */
package app.melvoto.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.melvoto.android.data.Library
import app.melvoto.android.data.PlaylistSummary
import app.melvoto.android.ui.components.PlaylistArt
import app.melvoto.android.ui.components.pressable
import app.melvoto.android.ui.components.songCount
import app.melvoto.android.ui.theme.Body
import app.melvoto.android.ui.theme.Mini
import app.melvoto.android.ui.theme.SmallCaps
import app.melvoto.android.ui.theme.archShape
import app.melvoto.android.ui.theme.serif

/** One playlist as the Old Money library shows it. */
data class OmAlbum(val title: String, val subtitle: String, val metallic: Boolean, val playlist: PlaylistSummary)

/** One entry per Library.playlists item, in the same order; every second one is metallic. */
fun omAlbums(): List<OmAlbum> = Library.playlists.mapIndexed { i, p ->
    OmAlbum(p.name, "Plejlista · ${songCount(p.count)}", i % 2 == 1, p)
}

/** Body-face text style; line height is 1.3 times the size. */
fun omBody(size: Float, italic: Boolean, color: Color): TextStyle = TextStyle(
    color = color,
    fontSize = size.sp,
    fontFamily = Body,
    fontStyle = if (italic) FontStyle.Italic else FontStyle.Normal,
    lineHeight = (size * 1.3f).sp,
)

/**
 * A single line in the serif face at the given size, ending in an ellipsis when it is too long.
 */
@Composable
fun OmSerifTitle(text: String, size: Int) =
    Text(text, style = serif(size), maxLines = 1, overflow = TextOverflow.Ellipsis)

/**
 * 12sp italic in the quiet colour. Through omBody this gives a 15.6sp line height.
 */
@Composable
fun OmMicro(text: String) =
    Text(text, style = omBody(12f, true, Mini.quiet), maxLines = 1, overflow = TextOverflow.Ellipsis)

/** A tilted white capsule with an icon; ink-filled when selected. */
@Composable
fun OmFolderChip(icon: ImageVector, label: String, selected: Boolean, tilt: Float, onClick: () -> Unit) {
    // A corner size of 50 percent makes a full capsule at any height. The same shape is reused for
    // the shadow and the fill so their outlines match.
    val shape = RoundedCornerShape(50)
    // rotate only transforms drawing, so layout still reserves the unrotated size. The outer 6dp
    // of vertical padding sits outside the rotation.
    Row(
        Modifier.padding(vertical = 6.dp).rotate(tilt)
            .shadow(4.dp, shape, ambientColor = Mini.shadow, spotColor = Mini.shadow)
            .background(if (selected) Mini.ink else Color.White, shape)
            .pressable(label = label, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 9.dp),
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon and the label invert with selection: the icon is red and the label ink on
        // white, and both are white on ink when selected.
        Icon(icon, null, Modifier.size(16.dp), tint = if (selected) Color.White else Mini.red)
        Text(label, style = omBody(13f, false, if (selected) Color.White else Mini.ink))
    }
}

/** The large card for the first playlist: arch-framed art over its small caps and serif title. */
@Composable
fun OmFeaturedCard(album: OmAlbum, modifier: Modifier, onClick: () -> Unit) {
    // The shadow, the white fill and the press handling all use this 28dp shape. The 12dp padding
    // comes after them, so it lies inside the white card.
    val shape = RoundedCornerShape(28.dp)
    Column(
        modifier.shadow(10.dp, shape, ambientColor = Mini.shadow, spotColor = Mini.shadow)
            .background(Color.White, shape)
            .pressable(label = album.title, onClick = onClick)
            .padding(12.dp),
    ) {
        // The art is the largest square that fits the height the texts leave.
        BoxWithConstraints(
            Modifier.weight(1f).fillMaxWidth().clip(archShape(14.dp)).background(Mini.tint),
            contentAlignment = Alignment.Center,
        ) { PlaylistArt(album.playlist, minOf(maxWidth, maxHeight), 0.dp) }
        // Column measures the unweighted texts first and gives the weighted art box what is left.
        // A two-line title therefore shrinks the art.
        SmallCaps(album.subtitle, 10f, Mini.red, Modifier.padding(start = 4.dp, top = 12.dp))
        Text(
            album.title, Modifier.padding(horizontal = 4.dp),
            style = serif(30), maxLines = 2, overflow = TextOverflow.Ellipsis,
        )
    }
}

/** A wide card: small arch art, texts, and the title's first letter as a serif glyph. */
@Composable
fun OmGlyphCard(
    title: String,
    subtitle: String,
    metallic: Boolean,
    album: OmAlbum,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // The text comes from title and subtitle, but the art comes from album.playlist, so the caller
    // must pass matching values.
    val shape = RoundedCornerShape(24.dp)
    Row(
        modifier.shadow(6.dp, shape, ambientColor = Mini.shadow, spotColor = Mini.shadow)
            // Metallic cards get a silvery sheen and a red glyph.
            .background(if (metallic) Brush.linearGradient(listOf(Color.White, Mini.track)) else SolidColor(Color.White), shape)
            .pressable(label = title, onClick = onClick)
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // PlaylistArt is asked for no rounding, so the arch clip alone sets the art's outline.
        Box(Modifier.clip(archShape(10.dp))) { PlaylistArt(album.playlist, 72.dp, 0.dp) }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            SmallCaps(subtitle, 10f)
            // The title may wrap to two lines before it ends in an ellipsis, and the weighted
            // column keeps the glyph at the card's end.
            Text(title, style = serif(22), maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        // The glyph is the title's first character, upper-cased, so "jazz" shows "J", and an empty
        // title draws no glyph.
        Text(
            title.take(1).uppercase(),
            style = serif(44, FontWeight.Normal, italic = true, color = if (metallic) Mini.red else Mini.inkBlue),
        )
    }
}

/** One playlist row of the grid: its art, serif name and song count on a white card. */
@Composable
fun ImportedTile(p: PlaylistSummary, modifier: Modifier, onClick: () -> Unit) {
    // Unlike the other cards this tile has no shadow. It uses a flat white background with 22dp
    // corners.
    Row(
        modifier.background(Color.White, RoundedCornerShape(22.dp))
            .pressable(label = p.name, onClick = onClick)
            .padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 56dp art rounds its own corners at 14dp, because no outer clip is applied here.
        PlaylistArt(p, 56.dp, 14.dp)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(p.name, style = serif(18), maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The count goes through songCount, so a count of 3 reads "3 pesme".
            SmallCaps(songCount(p.count), 10f)
        }
    }
}
