/*
 * Lays out the greeting editor: three fields bound to the stored greeting lines in Prefs, each
 * writing edits back through Prefs.setGreeting, with labels worded by Look.oldMoney, plus a hint
 * and a reset button.
 */
package app.melvoto.android.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.melvoto.android.data.Prefs
import app.melvoto.android.ui.components.PillButton
import app.melvoto.android.ui.theme.Look
import app.melvoto.android.ui.theme.V
import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.medium

@Composable
fun ColumnScope.GreetingSettingsContent() {
    val oldMoney = Look.oldMoney
    // Each field passes only its own line, positionally here and as l2 or bubble below, leaving
    // the others to setGreeting's parameter defaults.
    Field(if (oldMoney) "Prvi red" else "Veliki red", Prefs.greetLine1, Prefs.GREET1) { Prefs.setGreeting(it) }
    Field(if (oldMoney) "Drugi red" else "Uokvireni red", Prefs.greetLine2, Prefs.GREET2) { Prefs.setGreeting(l2 = it) }
    Field(if (oldMoney) "Podnaslov" else "Oblačić", Prefs.greetBubble, Prefs.GREET_BUBBLE) { Prefs.setGreeting(bubble = it) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Weight 1f lets the hint take the leftover width so the reset button stays at the row's
        // end.
        Text("Ostavi red prazan da ga sakriješ.", Modifier.weight(1f), style = body(12, medium, V.ink.copy(alpha = 0.75f)))
        // Reset writes the default greeting, which the fields also show as placeholders.
        PillButton("Vrati", V.mustard, shadow = 2.dp) { Prefs.setGreeting(Prefs.GREET1, Prefs.GREET2, Prefs.GREET_BUBBLE) }
    }
}
