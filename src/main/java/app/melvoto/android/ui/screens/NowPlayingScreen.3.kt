package app.melvoto.android.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import app.melvoto.android.ui.components.brutalCircle
import app.melvoto.android.ui.components.pressable
import app.melvoto.android.ui.theme.Mini
import app.melvoto.android.ui.theme.V

// State accessors used by OmDeck.
private fun omDeckSetFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun omDeckFlag(state: State<Boolean>): Boolean = state.value

private fun omDeckFloat(state: State<Float>): Float = state.value

@Composable
private fun PlainIcon(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
) {
    // The fixed 44dp box centres the 21dp icon, so the padding around the glyph also takes the
    // click.
    Box(
        modifier = Modifier
            .size(44.dp)
            .pressable(onClick = onClick, contentDescription = label),
        contentAlignment = Alignment.Center,
    ) {
        // The label goes on the Box through pressable, so the icon has no description and is
        // announced only once.
        Icon(icon, contentDescription = null, modifier = Modifier.size(21.dp), tint = Mini.ink)
    }
}

@Composable
private fun RoundIcon(
    icon: ImageVector,
    label: String,
    containerColor: Color,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .size(42.dp)
            .brutalCircle(containerColor, 2.dp)
            .pressable(onClick = onClick, contentDescription = label),
        contentAlignment = Alignment.Center,
    ) {
        // As in PlainIcon, the Box carries the label, so leaving the icon undescribed avoids
        // announcing it twice.
        Icon(icon, contentDescription = null, modifier = Modifier.size(19.dp), tint = V.ink)
    }
}
