/*
 * Lays out the playback settings: two switches, crossfade and repeat pickers, and a sleep-timer
 * row, each control showing a Player value and sending changes back through a Player method.
 */
package app.melvoto.android.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.melvoto.android.player.Player
import app.melvoto.android.player.RepeatMode
import app.melvoto.android.ui.components.ChoicePills
import app.melvoto.android.ui.components.NeoSwitch
import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.semi

@Composable
fun ColumnScope.PlaybackSettingsContent() {
    NeoSwitch("Automatski pusti slične pesme", Player.autoplay) { Player.changeAutoplay(it) }
    NeoSwitch("Uvek nasumično", Player.shuffleByDefault) { Player.changeShuffleByDefault(it) }

    Text("Pretapanje", style = body(15, semi))
    // Crossfade choices are seconds as Doubles, with 0.0 for off; picking "6s" passes 6.0 to
    // changeCrossfade.
    ChoicePills(listOf("Isključeno" to 0.0, "3s" to 3.0, "6s" to 6.0, "9s" to 9.0), Player.crossfade) { Player.changeCrossfade(it) }

    Text("Ponavljanje", style = body(15, semi))
    ChoicePills(listOf("Ne" to RepeatMode.OFF, "Sve" to RepeatMode.ALL, "Jedna pesma" to RepeatMode.ONE), Player.repeatMode) { Player.setRepeat(it) }

    Row(verticalAlignment = Alignment.CenterVertically) {
        // Weight 1f gives the label all spare width, pushing the 44 dp timer button to the row's
        // end.
        Text("Tajmer za spavanje", Modifier.weight(1f), style = body(15, semi))
        SleepTimerButton(size = 44.dp)
    }
}
