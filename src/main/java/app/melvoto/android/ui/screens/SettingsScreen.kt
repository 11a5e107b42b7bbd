/*
 * Builds the settings overlay: a scrolling column over a lavender grid-paper backdrop that stacks
 * titled sections, each filled by its own composable, plus a sign-out confirmation dialog. The
 * only state here, confirmSignOut, is handed to SignedInContent and read below to show the dialog.
 * signOutEverywhere runs only from the dialog's confirm button, after the flag is lowered.
 * ThemePicker shows two ThemeChoice tiles. Each tile is filled when it matches Look.oldMoney, and
 * tapping it calls Look.use. The two preview composables draw fixed samples of each look.
 */
package app.melvoto.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.melvoto.android.ui.components.CircleButton
import app.melvoto.android.ui.components.GridPaper
import app.melvoto.android.ui.components.SectionTitle
import app.melvoto.android.ui.components.brutal
import app.melvoto.android.ui.components.pressable
import app.melvoto.android.ui.signOutEverywhere
import app.melvoto.android.ui.theme.Display
import app.melvoto.android.ui.theme.Look
import app.melvoto.android.ui.theme.Mini
import app.melvoto.android.ui.theme.V
import app.melvoto.android.ui.theme.WaxSealShape
import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.bold
import app.melvoto.android.ui.theme.display
import app.melvoto.android.ui.theme.serif

/** Settings overlay: greeting, Home mixes, playback, look and the account. */
@Composable
fun SettingsScreen(onClose: () -> Unit) {
    // Raised by the sign-out button; the dialog below asks before anything is cleared.
    val confirmSignOut = remember { mutableStateOf(false) }
    // The Box draws the GridPaper backdrop first, so the scrolling column is layered on top of it.
    Box(Modifier.fillMaxSize()) {
        GridPaper(V.lavender)
        // The system-bar padding comes before verticalScroll, so the insets stay put while the
        // content scrolls, but the inner 22dp/10dp padding scrolls with the content.
        Column(
            Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding()
                .verticalScroll(rememberScrollState()).padding(horizontal = 22.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the title the rest of the row and pushes the close button to
                // the right edge.
                Text("Podešavanja", Modifier.weight(1f), style = display(30))
                CircleButton(Icons.Filled.Close, "Zatvori", V.coral, onClick = onClose)
            }
            // Each line pairs a heading with its section, and the order of these lines is the
            // order on screen.
            SectionTitle("Pozdrav"); GreetingSettingsContent()
            SectionTitle("Miksevi na početnoj"); LibrarySettingsContent()
            SectionTitle("Puštanje"); PlaybackSettingsContent()
            SectionTitle("Izgled"); themePickerSlot()
            // SignedInContent receives the state object itself, not its value, so it can raise the
            // flag that this function reads.
            SectionTitle("Nalog"); with(SignedInContent(confirmSignOut)) { Content() }
            // Leaves 40dp below the last section when scrolled to the end.
            Spacer(Modifier.height(40.dp))
        }
    }
    // The dialog sits outside the Box, so it does not scroll with the page. Dismissing it, or
    // tapping the cancel button, only lowers the flag and leaves the account as it was.
    if (confirmSignOut.value) AlertDialog(
        onDismissRequest = { confirmSignOut.value = false },
        title = { Text("Odjaviti se?", style = display(20)) },
        confirmButton = { TextButton({ confirmSignOut.value = false; signOutEverywhere() }) { LogoutButtonLabel() } },
        dismissButton = { TextButton({ confirmSignOut.value = false }) { CancelButtonLabel() } },
        containerColor = Color.White,
    )
}

/** A caption over a text field. */
@Composable
fun Field(label: String, value: String, placeholder: String, onChange: (String) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(label, style = body(13, bold))
        NeoInput(value, placeholder, onChange)
    }
}

/** The two looks side by side; the one in use is filled. */
@Composable
fun ThemePicker() {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // The Boolean says which look a tile stands for: false for Brutal, true for Old Money.
        ThemeChoice("Brutal", false, brutalPreviewSlot)
        ThemeChoice("Old Money", true, oldMoneyPreviewSlot)
    }
}

@Composable
private fun RowScope.ThemeChoice(name: String, old: Boolean, preview: @Composable () -> Unit) {
    // For example, with Look.oldMoney false, the Brutal tile (old = false) is on and teal, and the
    // Old Money tile is white.
    val on = Look.oldMoney == old
    Column(
        Modifier.weight(1f).brutal(if (on) V.teal else Color.White, 18.dp, 3.dp)
            .pressable(label = name) { Look.use(old) }.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        preview()
        // The label colour follows the fill: white on the teal tile, ink on the white one.
        Text(name, style = body(14, bold, if (on) Color.White else V.ink))
    }
}

// The previews use fixed colours, so each shows its own look whichever one is in use.
@Composable
fun BrutalPreview() {
    val ink = Color(0xFF141414)
    Box(Modifier.size(96.dp, 64.dp)) {
        // This ink box, shifted 4dp right and down behind the card, shows as a hard offset shadow.
        Box(Modifier.matchParentSize().offset(4.dp, 4.dp).background(ink, RoundedCornerShape(14.dp)))
        // Both boxes use matchParentSize, so the card and its shadow share the 96×64dp size.
        Box(Modifier.matchParentSize().background(Color(0xFFFFDB58), RoundedCornerShape(14.dp)).border(2.5.dp, ink, RoundedCornerShape(14.dp)),
            contentAlignment = Alignment.Center) {
            Text("Aa", style = TextStyle(fontFamily = Display, fontSize = 24.sp, fontWeight = FontWeight.Black, color = ink))
        }
    }
}

@Composable
fun OldMoneyPreview() {
    // shadow comes before background, so the shadow is cast under the white rounded card.
    Box(Modifier.size(96.dp, 64.dp).shadow(8.dp, RoundedCornerShape(14.dp), ambientColor = Mini.shadow, spotColor = Mini.shadow)
        .background(Color.White, RoundedCornerShape(14.dp)), contentAlignment = Alignment.Center) {
        Text("Aa", style = serif(26))
        // A 14dp mark in Mini.red is pinned 8dp in from the bottom-right corner.
        Box(Modifier.align(Alignment.BottomEnd).padding(8.dp).size(14.dp).background(Mini.red, WaxSealShape))
    }
}
