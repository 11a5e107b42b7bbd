package app.melvoto.android.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.FormatListBulleted
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.FormatQuote
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.foundation.shape.RoundedCornerShape

import app.melvoto.android.player.Player
import app.melvoto.android.ui.Route
import app.melvoto.android.ui.Ui
import app.melvoto.android.ui.components.Artwork
import app.melvoto.android.ui.components.CircleButton
import app.melvoto.android.ui.components.GridPaper
import app.melvoto.android.ui.components.LikeButton
import app.melvoto.android.ui.components.Mascot
import app.melvoto.android.ui.components.MascotKind
import app.melvoto.android.ui.components.Sparkles
import app.melvoto.android.ui.components.TrackMenu
import app.melvoto.android.ui.components.brutal
import app.melvoto.android.ui.components.brutalCapsule
import app.melvoto.android.ui.components.brutalCircle
import app.melvoto.android.ui.components.pressable
import app.melvoto.android.ui.components.sticker
import app.melvoto.android.ui.theme.Engraving
import app.melvoto.android.ui.theme.EngravingImage
import app.melvoto.android.ui.theme.Look
import app.melvoto.android.ui.theme.V
import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.bold
import app.melvoto.android.ui.theme.display
import app.melvoto.android.ui.theme.heavy

import kotlinx.coroutines.launch

@Composable
fun NowPlayingScreen(onClose: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Vertical drag offset in pixels; 0 means the screen is at rest. It drives the translation,
    // the scale and the corner rounding together.
    val drag = remember { Animatable(0f) }
    var menu by remember { mutableStateOf(false) }
    // Dragging down moves and shrinks the screen; past the threshold it closes.
    BoxWithConstraints(
        Modifier.fillMaxSize()
            .graphicsLayer {
                translationY = drag.value
                // The shrink grows with drag distance and is clamped to 0..1, so dragging upward
                // never enlarges the screen. At 600 px, p = 0.5 and the scale is 0.96; from 1200
                // px on it stays at 0.92. The origin at top centre keeps the top edge anchored
                // while it shrinks.
                val p = (drag.value / 1200f).coerceIn(0f, 1f)
                scaleX = 1f - 0.08f * p; scaleY = 1f - 0.08f * p; transformOrigin = TransformOrigin(.5f, 0f)
            }
            .clip(RoundedCornerShape(if (drag.value > 0f) 40.dp else 0.dp))
            .pointerInput(Unit) {
                // The close threshold is 130 dp, converted to pixels because the drag offset is in
                // pixels. onClose runs before the exit animation to 1200 px starts. A shorter drag
                // springs back to 0.
                detectVerticalDragGestures(
                    onDragEnd = {
                        if (drag.value > 130.dp.toPx()) { onClose(); scope.launch { drag.animateTo(1200f) } }
                        else scope.launch { drag.animateTo(0f) }
                    },
                    onVerticalDrag = { _, dy -> scope.launch { drag.snapTo(drag.value + dy) } },
                )
            },
    ) {
        GridPaper(V.mustard, density = 4)
        Box(Modifier.fillMaxSize()) { Sparkles() }
        val t = Player.current
        // The cover is the smallest of 68% of the width, a third of the height left after 120 dp
        // for the header, and 400 dp. At 400×800 dp that is min(272, 225.6, 400) = 225.6 dp.
        val cover = minOf(maxWidth * 0.68f, (maxHeight - 120.dp) * 0.33f, 400.dp)
        if (Look.oldMoney) {
            // Old-money look: engraved gramophone backdrop and the deck layout.
            EngravingImage(Engraving.GRAMOPHONE, Modifier.size(520.dp, 400.dp).offset(maxWidth - 290.dp, maxHeight - 500.dp).graphicsLayer { alpha = .42f }, curves = true, invert = true)
            // The deck gets its own cover size, with slightly different ratios and a 380 dp cap.
            OmDeck(onClose, minOf(maxWidth * 0.7f, (maxHeight - 120.dp) * 0.32f, 380.dp))
        }
        else Column(Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding().padding(horizontal = 22.dp)) {
            Row(
                Modifier.fillMaxWidth().padding(top = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CircleButton(Icons.Filled.KeyboardArrowDown, "Umanji", V.sky, onClick = { onClose() })
                Spacer(Modifier.weight(1f))
                Text("Sada svira", Modifier.brutalCapsule(Color.White, 0.dp).padding(horizontal = 14.dp, vertical = 7.dp), style = body(13, bold))
                Spacer(Modifier.weight(1f))
                Box {
                    CircleButton(
                        Icons.Filled.MoreHoriz,
                        "Više",
                        V.lavender,
                        onClick = { if (t != null) menu = true },
                    )
                    if (t != null) TrackMenu(track = t, expanded = menu, onDismiss = { menu = false })
                }
            }
            // With nothing playing, the mascot and label sit centred between two equal weighted
            // spacers.
            if (t == null) {
                Spacer(Modifier.weight(1f))
                Column(
                    Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Mascot(MascotKind.DZEZVA, 160.dp)
                    Text("Ništa ne svira", style = display(22))
                }
                Spacer(Modifier.weight(1f))
            } else {
                // This spacer and the one below the cover share the leftover height equally,
                // keeping the cover vertically centred.
                Spacer(Modifier.weight(1f))
                // The cover eases to 94% while paused. The spring's damping ratio of 0.6 is below
                // 1, so it overshoots slightly before settling.
                val cScale by animateFloatAsState(if (Player.isPlaying) 1f else 0.94f, spring(0.6f), label = "cover")
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Box(Modifier.scale(cScale)) {
                        Artwork(t.artwork, cover, Modifier.rotate(-2.5f).sticker(24.dp, 8.dp, 3.dp), 24.dp, t.id)
                        // The mascot's size and offset are fractions of the cover, so it overhangs
                        // the bottom-end corner by the same proportion at any cover size.
                        Mascot(MascotKind.DZEZVA, cover * 0.46f, Modifier.align(Alignment.BottomEnd).offset(cover * 0.16f, cover * 0.18f), Player.isPlaying)
                    }
                }
                Spacer(Modifier.weight(1f))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(t.title, style = display(22), maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Text(
                            t.artist,
                            Modifier.brutalCapsule(Color.White, 0.dp, 2.dp)
                                .pressable { t.artistId?.let { Ui.go(Route.Artist(it)) } }
                                .padding(horizontal = 12.dp, vertical = 4.dp),
                            style = body(13, bold), maxLines = 1, overflow = TextOverflow.Ellipsis,
                        )
                    }
                    Spacer(Modifier.width(12.dp))
                    Box(
                        Modifier.size(48.dp).brutalCircle(V.coral, 3.dp),
                        contentAlignment = Alignment.Center,
                    ) { LikeButton(t, 22.dp) }
                }
                // Action row: five buttons, spaced evenly.
                Row(
                    Modifier.fillMaxWidth().padding(top = 16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    RoundIcon(Icons.Filled.Add, "Dodaj u plejlistu", V.green) { Ui.pickPlaylistFor = t }
                    RoundIcon(Icons.AutoMirrored.Filled.FormatListBulleted, "Red", V.sky) { Ui.showQueue = true }
                    RoundIcon(Icons.Filled.FormatQuote, "Tekst", Color.White) { Ui.showLyrics = true }
                    SleepTimerButton(size = 42.dp, bg = V.lavender)
                    OutputButton(size = 42.dp)
                }
                Spacer(Modifier.height(14.dp))
                // Transport slab: scrubber + controls share one heavy frame.
                Column(
                    Modifier.fillMaxWidth().padding(top = 0.dp, bottom = 10.dp)
                        .brutal(V.teal, 30.dp, 6.dp, 3.dp)
                        .padding(start = 18.dp, top = 18.dp, end = 18.dp, bottom = 14.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Scrubber(tall = true)
                    // The player error appears inside the transport slab, capped at two lines.
                    Player.errorMessage?.let { Text(it, maxLines = 2, style = body(12, bold, Color.White)) }
                    TransportControls(large = true)
                    val first = Player.upNext.firstOrNull()
                    // The up-next chip appears only when the queue has at least one track.
                    if (first != null) {
                        // Up next as a tiny chip; tap opens the queue.
                        Row(
                            Modifier.fillMaxWidth().brutal(Color.White, 16.dp, 0.dp, 2.5.dp)
                                .pressable { Ui.showQueue = true }
                                .padding(horizontal = 10.dp, vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text("Sledeće", Modifier.brutalCapsule(V.mustard, 0.dp, 2.dp).padding(horizontal = 8.dp, vertical = 2.dp), style = body(11, heavy))
                            Spacer(Modifier.width(10.dp))
                            Text("${first.title} · ${first.artist}", style = body(13, bold), maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
            }
        }
    }
}
