/*
 * Compose controls for the player screen that read their state from Player and forward each user
 * action to a Player method. Look.oldMoney switches every widget between two drawn styles, and
 * onDark picks colors for dark backgrounds. Scrubber keeps a local drag value that overrides
 * Player.position while a drag is in progress, sets Player.isScrubbing at drag start, and commits
 * the value through Player.endScrub at the end. The sleep-timer button and the transport controls
 * only dispatch clicks, and SmallCtl is the shared icon button used for the four side controls.
 */
package app.melvoto.android.ui.screens

import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.RepeatOne
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.filled.Speaker
import androidx.compose.material.icons.outlined.Bedtime as OutlinedBedtime
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.melvoto.android.player.Player
import app.melvoto.android.player.RepeatMode
import app.melvoto.android.ui.components.brutalCircle
import app.melvoto.android.ui.components.pressable
import app.melvoto.android.ui.components.formatTime
import app.melvoto.android.ui.components.serbianLocale
import app.melvoto.android.ui.theme.Look
import app.melvoto.android.ui.theme.Mini
import app.melvoto.android.ui.theme.V
import app.melvoto.android.ui.theme.WaxSeal
import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.bold
import app.melvoto.android.ui.theme.semi
import app.melvoto.android.ui.theme.serif
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.max

/** Sleep-timer button with a dropdown of stop times. */
@Composable
fun SleepTimerButton(size: Dp = 42.dp, color: Color = V.lavender) {
    // Controls whether the dropdown is shown; every menu action calls Player first and then closes
    // the menu.
    var open by remember { mutableStateOf(false) }
    // True when a clock stop time or stop-after-song is set; it selects the filled icon, the hot
    // tint and the extra Isključi entry.
    val active = Player.sleepAt != null || Player.stopAfterSong
    Box {
        // The old-money look draws no circle border, so only the press handling is added.
        Box(Modifier.size(size)
            .then(if (Look.oldMoney) Modifier else Modifier.brutalCircle(color, 2.dp))
            .pressable(label = "Tajmer za spavanje") { open = true },
            contentAlignment = Alignment.Center) {
            Icon(if (active) Icons.Filled.Bedtime else Icons.Outlined.OutlinedBedtime, null,
                Modifier.size(size * 0.45f), tint = if (active) V.hot else V.ink)
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false },
            modifier = Modifier.background(Color.White)) {
            // Copied to a local so the null check smart-casts; the value is passed to Date as
            // epoch milliseconds and formatted as HH:mm in serbianLocale.
            val end = Player.sleepAt
            if (end != null) {
                Text("Zaustavlja se u ${SimpleDateFormat("HH:mm", serbianLocale).format(Date(end))}",
                    style = body(13, semi, V.subtext),
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp))
            } else if (Player.stopAfterSong) {
                // Reached only when no clock stop time is set, because the sleepAt branch is
                // checked first.
                Text("Zaustavlja se kad se pesma završi",
                    style = body(13, semi, V.subtext),
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp))
            }
            // Each preset passes its minute count to Player.setSleepTimer, which works out the
            // actual stop time.
            for (m in listOf(15, 30, 45, 60)) {
                DropdownMenuItem(text = { Text("$m min") },
                    onClick = { Player.setSleepTimer(m); open = false })
            }
            DropdownMenuItem(text = { Text("Na kraju pesme") },
                onClick = { Player.sleepAtEndOfSong(); open = false })
            // The off entry appears only while a timer or end-of-song stop is set; passing null to
            // setSleepTimer clears it.
            if (active) {
                HorizontalDivider()
                DropdownMenuItem(text = { Text("Isključi") },
                    onClick = { Player.setSleepTimer(null); open = false })
            }
        }
    }
}

/** Opens the system media-output switcher; Bluetooth settings as fallback. */
@Composable
fun OutputButton(size: Dp = 42.dp) {
    // Captured during composition because the click lambda later runs outside composition, where
    // LocalContext cannot be read.
    val context = LocalContext.current
    Box(Modifier.size(size)
        .then(if (Look.oldMoney) Modifier else Modifier.brutalCircle(Color.White, 2.dp))
        .pressable(label = "Izaberi gde se pušta zvuk") {
            // 1) Prefer the system's media-output chooser.
            val opened = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && runCatching {
                // Runs only on API 31 and above because && short-circuits. isSuccess means only
                // that sendBroadcast did not throw, not that a dialog actually appeared.
                context.sendBroadcast(
                    Intent("com.android.systemui.action.LAUNCH_MEDIA_OUTPUT_DIALOG")
                        .setPackage("com.android.systemui")
                        .putExtra("package_name", context.packageName)
                )
            }.isSuccess
            // Reached below Android 12 or when the broadcast threw.
            if (!opened) {
                // 2) Fall back to Bluetooth settings.
                runCatching {
                    // NEW_TASK lets the activity start from this context; runCatching swallows the
                    // failure if no Bluetooth settings screen can be opened.
                    context.startActivity(
                        Intent(Settings.ACTION_BLUETOOTH_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }
            }
        }, contentAlignment = Alignment.Center) {
        Icon(Icons.Filled.Speaker, null, Modifier.size(size * 0.45f), tint = V.ink)
    }
}

/** Seek bar with tap and drag seeking, plus elapsed and total time labels. */
@Composable
fun Scrubber(onDark: Boolean) {
    // The position the finger points at, in the same units as Player.position, or null when no
    // drag is active.
    var drag by remember { mutableStateOf<Double?>(null) }
    // Floored at 1.0 so the divisions below never divide by zero; with a duration of 0 the bar
    // treats the track as one unit long.
    val dur = max(Player.duration, 1.0)
    val pos = drag ?: Player.position
    val track = if (onDark) Color.White.copy(alpha = 0.2f) else V.ink.copy(alpha = 0.12f)
    val fill = if (onDark) V.green else V.ink
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        BoxWithConstraints(Modifier.fillMaxWidth().height(22.dp)
            .pointerInput(dur) {
                // A tap maps its x fraction to a time: at x = 150 px on a 300 px bar with dur 200,
                // it seeks to 100.
                detectTapGestures { o -> Player.seek((o.x / size.width).coerceIn(0f, 1f) * dur) }
            }
            .pointerInput(dur) {
                // Drags only move the local value and issue no seeks. The end handler commits
                // through endScrub before clearing drag, and cancel just clears isScrubbing
                // without seeking.
                detectDragGestures(
                    onDragStart = { o -> Player.isScrubbing = true; drag = (o.x / size.width).coerceIn(0f, 1f) * dur },
                    onDragEnd = { drag?.let { Player.endScrub(it) }; drag = null },
                    onDragCancel = { Player.isScrubbing = false; drag = null },
                    onDrag = { change, _ -> drag = (change.position.x / size.width).coerceIn(0f, 1f) * dur }
                )
            }, contentAlignment = Alignment.CenterStart) {
            // Clamped so that a position past the duration, or a floored dur, never draws beyond
            // the bar.
            val frac = (pos / dur).toFloat().coerceIn(0f, 1f)
            if (Look.oldMoney) {
                // A red-string measuring line with a nailed diamond on it.
                val lineHeight = if (drag != null) 3.dp else 2.dp
                // Box children are stacked in order: the full track, then the red fill up to frac,
                // then the diamond on top.
                Box(Modifier.fillMaxWidth().height(lineHeight).background(Mini.track))
                Box(Modifier.size(width = maxWidth * frac, height = lineHeight).background(Mini.red))
                // Shifted left by half of its 10 dp size so the rotated diamond centers on the end
                // of the fill.
                Box(
                    Modifier.offset(x = maxWidth * frac - 5.dp).size(10.dp).rotate(45f)
                        .background(Mini.red).border(2.dp, Color.White)
                )
            } else {
                Box(Modifier.fillMaxWidth().height(12.dp)
                    .background(track, CircleShape)
                    .then(if (onDark) Modifier.brutalCircle(Color.Transparent, 0.dp, 2.dp) else Modifier))
                // At least 12 dp wide so the fill stays a full circle at position 0 instead of a
                // sliver.
                Box(Modifier.size(width = maxOf(12.dp, maxWidth * frac), height = 12.dp)
                    .background(fill, CircleShape)
                    .then(if (onDark) Modifier.brutalCircle(Color.Transparent, 0.dp, 2.dp) else Modifier))
                // The 18 dp thumb appears only while dragging and is shifted 9 dp left to center
                // it on the fill end.
                if (drag != null) {
                    Box(Modifier.offset(x = maxWidth * frac - 9.dp).size(18.dp)
                        .brutalCircle(Color.White, 0.dp, 2.dp))
                }
            }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top) {
            val timeColor = if (onDark) Color.White.copy(alpha = 0.8f) else V.subtext
            val timeStyle = if (Look.oldMoney) {
                serif(15, FontWeight.SemiBold, true, Mini.quietOnSky)
            } else {
                body(12, bold, timeColor)
            }
            // Shows the drag value while dragging, so the time previews the target before release.
            Text(formatTime(pos), style = timeStyle)
            // Uses the raw duration, not the floored dur, so the label is never inflated to 1.
            Text(formatTime(Player.duration), style = timeStyle)
        }
    }
}

/** Shuffle, previous, play/pause, next and repeat controls. */
@Composable
fun TransportControls(onDark: Boolean) {
    val old = Look.oldMoney
    // In both color choices old-money takes precedence over onDark.
    val neutral = when {
        old -> Mini.ink
        onDark -> Color.White
        else -> V.ink
    }
    val accent = when {
        old -> Mini.red
        onDark -> V.green
        else -> V.teal
    }
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        // Passes the negation of the current flag, so each tap flips shuffle.
        SmallCtl(Icons.Filled.Shuffle, "Nasumično", Player.shuffle, accent, neutral, 22.dp) { Player.changeShuffle(!Player.shuffle) }
        SmallCtl(Icons.Filled.SkipPrevious, "Prethodna", false, accent, neutral, 34.dp) { Player.previous() }
        Box(contentAlignment = Alignment.Center) {
            // The 88 dp spinner is composed before the 74 dp button in the same centered Box, so
            // it shows as a ring behind it.
            if (Player.isLoading) {
                CircularProgressIndicator(
                    Modifier.size(88.dp),
                    color = if (old) Mini.red else if (onDark) V.green else V.ink,
                    strokeWidth = 2.dp
                )
            }
            // Both styles call togglePlay and pick their label and icon from isPlaying; only the
            // drawn button differs.
            if (old) {
                // Old-money look: a wax seal serves as the play button.
                Box(Modifier.pressable(label = if (Player.isPlaying) "Pauza" else "Pusti") {
                    Player.togglePlay()
                }, contentAlignment = Alignment.TopStart) { WaxSeal(if (Player.isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow, 74.dp) }
            } else {
                Box(Modifier.size(74.dp).brutalCircle(V.coral, 4.dp, 3.dp)
                    .pressable(label = if (Player.isPlaying) "Pauza" else "Pusti") { Player.togglePlay() },
                    contentAlignment = Alignment.Center) {
                    Icon(if (Player.isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow, null,
                        Modifier.size(36.dp), tint = V.ink)
                }
            }
        }
        SmallCtl(Icons.Filled.SkipNext, "Sledeća", false, accent, neutral, 34.dp) { Player.next() }
        // Uses the single-repeat icon for ONE; the control counts as active for any mode except
        // OFF, and cycleRepeat advances the mode.
        SmallCtl(
            if (Player.repeatMode == RepeatMode.ONE) Icons.Filled.RepeatOne else Icons.Filled.Repeat,
            "Ponavljanje", Player.repeatMode != RepeatMode.OFF, accent, neutral, 22.dp
        ) { Player.cycleRepeat() }
    }
}

/**
 * Uses a fixed 48 dp touch box whatever the icon size. When active, the icon takes the accent tint
 * and a 5 dp accent dot appears at the bottom; previous and next pass false, so they never show
 * it.
 */
@Composable
private fun SmallCtl(
    icon: ImageVector, label: String, active: Boolean, accent: Color, neutral: Color,
    size: Dp = 26.dp, onClick: () -> Unit
) {
    Box(Modifier.size(48.dp).pressable(label = label, onClick = onClick), contentAlignment = Alignment.Center) {
        Icon(icon, null, Modifier.size(size), tint = if (active) accent else neutral)
        if (active) {
            Box(Modifier.align(Alignment.BottomCenter).padding(bottom = 4.dp)
                .size(5.dp).background(accent, CircleShape))
        }
    }
}
