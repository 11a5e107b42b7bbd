/*
 * Draws the compact player bar for the current track and returns at once, drawing nothing, when
 * Player has no current track. It reads its state directly from Player (current track, isPlaying,
 * position, duration) and sends taps back to Player.previous(), togglePlay() and next().
 * Look.oldMoney chooses between two looks for every part of the bar: a shadowed white card or the
 * brutal style. Each button press runs its bounce or nudge in a coroutine from
 * rememberCoroutineScope and calls Player in the same handler without waiting. A progress line
 * under the controls shows how far the track has played.
 */
package app.melvoto.android.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectVerticalDragGestures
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material.icons.filled.FastRewind
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.melvoto.android.player.Player
import app.melvoto.android.ui.Ui
import app.melvoto.android.ui.components.ArtworkFill
import app.melvoto.android.ui.components.Artwork
import app.melvoto.android.ui.components.LikeButton
import app.melvoto.android.ui.components.brutal
import app.melvoto.android.ui.components.brutalCircle
import app.melvoto.android.ui.components.pressable
import app.melvoto.android.ui.components.sticker
import app.melvoto.android.ui.theme.Look
import app.melvoto.android.ui.theme.Mini
import app.melvoto.android.ui.theme.V
import app.melvoto.android.ui.theme.archShape
import app.melvoto.android.ui.theme.bold
import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.medium
import app.melvoto.android.ui.theme.serif
import app.melvoto.android.ui.theme.SmallCaps
import app.melvoto.android.ui.theme.WaxSeal

import kotlinx.coroutines.launch

@Composable
fun MiniPlayer() {
    // The early return comes before any remember call, so the animation state below is built fresh
    // each time a track appears after none.
    val track = Player.current ?: return
    val haptic = LocalHapticFeedback.current
    val scope = rememberCoroutineScope()
    // This holds the direction of the last skip and starts as true. Each arrow sets it before
    // calling Player.previous() or next(), so the transitionSpec reads the new direction when the
    // track changes.
    var forward by remember { mutableStateOf(true) }
    val playScale = remember { Animatable(1f) } // skala dugmeta play/pauza
    val prevShift = remember { Animatable(0f) } // pomak strelice "prethodna"
    val nextShift = remember { Animatable(0f) } // pomak strelice "sledeća"

    // omot se naginje i smanjuje kad je pauza
    val tilt by animateFloatAsState(
        targetValue = if (Player.isPlaying) 0f else -8f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 400f), label = "tilt"
    )
    // This pairs with tilt. When playing, the artwork sits at 0° and scale 1. When paused, it goes
    // to -8° and 0.88. A damping ratio of 0.5 lets the spring overshoot, so it bounces into place.
    val scalePop by animateFloatAsState(
        targetValue = if (Player.isPlaying) 1f else 0.88f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 400f), label = "shrink"
    )
    // The value is read once per composition, and every branch below that switches style uses this
    // same value.
    val oldMoney = Look.oldMoney

    // The tap and the upward drag are set before the padding, so they cover the whole bar, padding
    // included. The drag check runs on each drag event, so one event moving more than 12 px upward
    // opens the player. Downward drags do nothing.
    Column(
        Modifier.fillMaxWidth()
            .then(
                if (oldMoney)
                    Modifier
                        .shadow(14.dp, RoundedCornerShape(22.dp), ambientColor = Mini.shadow, spotColor = Mini.shadow)
                        .background(Color.White, RoundedCornerShape(22.dp))
                else
                    Modifier.brutal(V.lavender, 22.dp, 4.dp, 3.dp)
            )
            // klik otvara plejer
            .pressable(label = "Otvori plejer") { Ui.showNowPlaying = true }
            // vuci gore = otvori plejer
            .pointerInput(Unit) { detectVerticalDragGestures { _, dy -> if (dy < -12f) Ui.showNowPlaying = true } }
            .padding(bottom = 10.dp, top = if (oldMoney) 8.dp else 6.dp)
    ) {
        // The animated track info takes the leftover width through weight(1f). The like button,
        // the two arrows and the play button keep fixed sizes on the right.
        Row(
            Modifier.fillMaxWidth().padding(start = 8.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With forward true, f = 1: the new track enters from a full width to the right and
            // the old one leaves half a width to the left. At a width of 200 px, the incoming
            // content starts at +200 and the outgoing one ends at -100.
            AnimatedContent(
                targetState = track,
                transitionSpec = {
                    val f = if (forward) 1 else -1
                    (slideInHorizontally { f * it } + fadeIn() + scaleIn(initialScale = 0.6f)) togetherWith
                        (slideOutHorizontally { -f * it / 2 } + fadeOut())
                },
                label = "mini",
                contentKey = { it.id },
                modifier = Modifier.weight(1f)
            ) { t ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The content uses t, not track, so the outgoing copy keeps its own artwork
                    // and text while it slides out. Because contentKey is the id, the slide runs
                    // only when the id changes, not on every new track object. The old-money
                    // branch clips the art to a 42×50 dp arch.
                    if (oldMoney) {
                        Box(Modifier.rotate(tilt).scale(scalePop).size(42.dp, 50.dp).clip(archShape(7.dp))) {
                            ArtworkFill(t.artwork, Modifier.fillMaxSize(), t.id)
                        }
                    } else {
                        // Rotation and scale come before the size and sticker modifiers, so the
                        // pause tilt and shrink move the whole framed artwork.
                        Artwork(t.artwork, 42.dp, Modifier.rotate(tilt).scale(scalePop).sticker(10.dp, 2.dp, 2.dp), colorSeed = t.id)
                    }
                    Spacer(Modifier.width(10.dp))
                    // The weighted column takes the rest of the row, so long titles and artist
                    // names end in an ellipsis instead of pushing the artwork aside.
                    Column(Modifier.weight(1f)) {
                        if (oldMoney) {
                            // In this style the title is set in serif 17 and the artist in small
                            // caps at 10.
                            Text(t.title, style = serif(17), maxLines = 1, overflow = TextOverflow.Ellipsis)
                            SmallCaps(t.artist, 10f)
                        } else {
                            Text(t.title, style = body(14, bold), maxLines = 1, overflow = TextOverflow.Ellipsis)
                            Text(t.artist, style = body(12, medium, V.subtext), maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
            }
            // This uses track rather than the animated t, so the like state changes as soon as the
            // track changes, without waiting for the slide.
            LikeButton(t = track, size = 18.dp)

            // prethodna
            Arrow(Icons.Filled.FastRewind, "Prethodna", prevShift.value) { haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove); forward = false; scope.launch { miniPlayerPrevNudge(prevShift) }; Player.previous() }
            // PLAY/PAUZA — stilski taster (brutal kružnica vs vosak-pečat)
            if (oldMoney) {
                // The press bounce runs in its own coroutine, so togglePlay() fires right away and
                // does not wait for the 0.78 to 1.15 to 1 pop.
                Box(Modifier.size(48.dp).scale(playScale.value).pressable(label = if (Player.isPlaying) "Pauza" else "Pusti") { haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove); scope.launch { miniPlayerPop(playScale) }; Player.togglePlay() }, contentAlignment = Alignment.Center) {
                    // The 46 dp seal sits in a 48 dp box, so the pop animation scales both
                    // together.
                    WaxSeal(if (Player.isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow, 46.dp)
                }
            } else {
            // The 44 dp outer box keeps the layout slot fixed, and the 38 dp circle is centred
            // inside it.
            Box(
                Modifier.size(44.dp),
                contentAlignment = Alignment.Center
            ) {
                // Scale is applied ahead of brutalCircle and pressable, so what those modifiers
                // draw grows and shrinks with the pop.
                Box(
                    Modifier
                        .size(38.dp)
                        .scale(playScale.value)
                        .brutalCircle(V.coral, 2.dp, 2.5.dp)
                        .pressable(label = if (Player.isPlaying) "Pauza" else "Pusti") { haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove); scope.launch { miniPlayerPop(playScale) }; Player.togglePlay() },
                    contentAlignment = Alignment.Center
                ) {
                    // When isPlaying flips, the new icon grows from scale 0 while fading in, and
                    // the old one only fades out.
                    AnimatedContent(targetState = Player.isPlaying, transitionSpec = { scaleIn(initialScale = 0f) + fadeIn() togetherWith fadeOut() }, label = "pp") { p ->
                        Icon(if (p) Icons.Filled.Pause else Icons.Filled.PlayArrow, null, tint = Color.White, modifier = Modifier.size(20.dp))
                    }
                }
            }
            }
            // sljedeća
            Arrow(Icons.Filled.FastForward, "Slede\u0107a", nextShift.value) { haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove); forward = true; scope.launch { miniPlayerNextNudge(nextShift) }; Player.next() }
        }

        // napredak pesme
        val progress = if (Player.duration > 0) (Player.position / Player.duration).toFloat().coerceIn(0f, 1f) else 0f
        // Both styles draw a full-width rounded track with a fill sized by progress. The fill
        // never drops below 2% of the width, so a dot still shows at the start. A progress of 0
        // draws 0.02 of the width, and 0.5 draws half.
        if (oldMoney) {
            // The old-money bar is a thin 3 dp line with 20 dp side margins.
            Box(Modifier.padding(horizontal = 20.dp).padding(top = 2.dp).fillMaxWidth().height(3.dp).background(Mini.track, CircleShape)) {
                Box(Modifier.fillMaxHeight().fillMaxWidth(progress.coerceAtLeast(0.02f)).background(Mini.red, CircleShape))
            }
        } else {
            // The brutal bar is 7 dp tall, white with an outline, and its teal fill is drawn
            // inside the outlined box.
            Box(Modifier.padding(horizontal = 14.dp).padding(top = 4.dp).fillMaxWidth().height(7.dp).background(Color.White, CircleShape).border(1.5.dp, V.ink, CircleShape)) {
                Box(Modifier.fillMaxHeight().fillMaxWidth(progress.coerceAtLeast(0.02f)).background(V.teal, CircleShape))
            }
        }
    }
}

// strelica za prethodnu/sledeću; ikona se pomjera vodoravno za shift (u dp)
@Composable private fun Arrow(icon: ImageVector, title: String, shift: Float, onClick: () -> Unit) {
    // The tap area is 32×44 dp, larger than the 22 dp icon, so the icon can shift sideways inside
    // it without moving the area that takes the tap.
    Box(
        Modifier.size(width = 32.dp, height = 44.dp).pressable(label = title, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // translationX is in pixels and shift is in dp, hence the multiplication. A shift of -6 at
        // density 2.75 moves the icon by -16.5 px.
        Icon(icon, null, tint = V.ink, modifier = Modifier.size(22.dp).graphicsLayer { translationX = shift * density }
        )
    }
}
