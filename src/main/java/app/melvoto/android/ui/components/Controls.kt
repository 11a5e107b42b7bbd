/*
 * Two settings controls: a labelled on/off switch row and a horizontally scrolling row of option
 * pills. Both are stateless. The caller passes in the current value and gets the new one through a
 * callback, so nothing changes on screen until the caller passes the new value back. Each marks
 * its state with the semantics selected flag, so accessibility services can read it.
 */
package app.melvoto.android.ui.components

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import app.melvoto.android.ui.theme.V
import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.bold
import app.melvoto.android.ui.theme.semi

// ──────────────────────────────────────────────────────────────
// Settings controls
// ──────────────────────────────────────────────────────────────
/** Labelled on/off switch; the whole row toggles. */
@Composable
fun NeoSwitch(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The 22dp knob slides across the 44dp inside of the track.
    val knob by animateDpAsState(if (checked) 22.dp else 0.dp, spring(stiffness = 900f), label = "knob")
    // The row does not flip itself. It asks onChange for the opposite value, and if the caller
    // ignores it, checked and the knob stay where they are.
    Row(Modifier.fillMaxWidth().pressable { onChange(!checked) }.semantics { selected = checked }.padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), style = body(15, semi))
        // 52dp minus 4dp of padding on each side leaves 44dp, which the 22dp knob plus its 22dp
        // offset fills exactly. The 30dp height minus 8dp leaves 22dp, the knob's height.
        Box(Modifier.size(52.dp, 30.dp).brutalCapsule(if (checked) V.teal else V.elevated, 0.dp, 2.dp).padding(4.dp)) {
            // The knob's fill swaps with the state: white on the teal track when on, ink on the
            // elevated track when off.
            Box(Modifier.offset(x = knob).size(22.dp).brutalCircle(if (checked) Color.White else V.ink, 0.dp, 2.dp))
        }
    }
}

/** One pill per option; the selected one is filled. */
@Composable
fun <T> ChoicePills(options: List<Pair<String, T>>, selected: T, onSelect: (T) -> Unit) {
    // Options that do not fit the width scroll sideways. A pill is filled when its value equals
    // selected, so if no value matches, none is filled, and equal values are all filled.
    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        options.forEach { (text, value) ->
            val on = value == selected
            // Each pill calls onSelect with its own value even when that value is already
            // selected.
            Chip(text, if (on) V.teal else Color.White, Modifier.pressable { onSelect(value) }.semantics { this.selected = on },
                body(13, bold, if (on) Color.White else V.ink))
        }
    }
}
