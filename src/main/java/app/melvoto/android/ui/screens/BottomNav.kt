/*
 * Draws the app's bottom tab bar, reading the current tab from Ui.tab and changing it through
 * Ui.selectTab when a tile is pressed. BottomNav picks one of two looks from Look.oldMoney: a row
 * of equal, coloured tiles built from NavTile, or a rounded white pill built from OldMoneyTab.
 * Each tab works out its own selected state by comparing its index with Ui.tab, so pressing a tab
 * changes Ui.tab and every tab recomposes. Both looks list the same four tabs, with the same
 * labels and index order.
 */
package app.melvoto.android.ui.screens

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.AccountBalance
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import app.melvoto.android.ui.Ui
import app.melvoto.android.ui.components.brutal
import app.melvoto.android.ui.components.pressable
import app.melvoto.android.ui.theme.Look
import app.melvoto.android.ui.theme.Mini
import app.melvoto.android.ui.theme.V
import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.heavy
import app.melvoto.android.ui.theme.semi
import app.melvoto.android.ui.theme.serif

@Composable
fun BottomNav() {
    val haptic = LocalHapticFeedback.current
    val tab = Ui.tab
    // The effect is keyed on the tab, so it fires a haptic tick on the first composition and again
    // on every later tab change, whichever of the two looks is shown.
    LaunchedEffect(tab) { haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove) }
    // The early return means the tile Row below is composed only when Look.oldMoney is false.
    if (Look.oldMoney) { OldMoneyNav(); return }

    Row(
        modifier = Modifier.fillMaxWidth().brutal(Color.White, 26.dp, 4.dp, 3.dp).padding(start = 10.dp, end = 10.dp, top = 12.dp, bottom = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top,
    ) {
        // Tab indices go 0, 1, 3, 2 from left to right, so the History tile sits third on screen
        // but selects index 3, and Library sits last but selects index 2.
        NavTile(0, "Početna", Icons.Filled.Home, V.sky, Modifier.weight(1f))
        NavTile(1, "Pretraga", Icons.Filled.Search, V.green, Modifier.weight(1f))
        NavTile(3, "Istorija", Icons.Filled.History, V.mustard, Modifier.weight(1f))
        NavTile(2, "Biblioteka", Icons.Filled.LibraryMusic, V.coral, Modifier.weight(1f))
    }
}

@Composable
private fun NavTile(tab: Int, label: String, icon: ImageVector, tint: Color, modifier: Modifier) {
    val selected = Ui.tab == tab
    // A selected tile rises 6dp. The 0.6 damping lets the spring overshoot a little before it
    // settles.
    val lift by animateDpAsState(if (selected) (-6).dp else 0.dp, spring(dampingRatio = .6f, stiffness = 500f), label = "lift")
    val bounce = remember { Animatable(1f) }
    // Only becoming selected starts the icon pop, from 0.7 back up to 1. Losing the selection
    // starts nothing, so the icon keeps whatever scale its last animation reached.
    LaunchedEffect(selected) {
        if (selected) { bounce.snapTo(0.7f); bounce.animateTo(1f, spring(dampingRatio = .35f, stiffness = 600f)) }
    }
    Column(
        modifier = modifier
            .offset(y = lift).height(54.dp)
            .drawBehind {
                // This draws a solid ink rectangle the same size as the tile, shifted 3dp right
                // and 3dp down, as a hard drop shadow. Because it comes after offset, the shadow
                // rises with the tile.
                if (selected) drawRoundRect(V.ink, Offset(3.dp.toPx(), 3.dp.toPx()), size, CornerRadius(16.dp.toPx()))
            }
            .background(if (selected) V.teal else tint, RoundedCornerShape(16.dp))
            .border(2.5.dp, V.ink, RoundedCornerShape(16.dp))
            .pressable(label = label) { Ui.selectTab(tab) },
        verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(icon, null, Modifier.size(20.dp).scale(bounce.value), tint = if (selected) Color.White else V.ink)
        Text(label, maxLines = 1, style = body(11, if (selected) heavy else semi, if (selected) Color.White else V.ink))
    }
}

@Composable
private fun OldMoneyNav() {
    // The pill is 68dp tall with 11dp side padding, and Arrangement.Start packs the tabs from the
    // left.
    Row(
        modifier = Modifier.fillMaxWidth().height(68.dp)
            .shadow(16.dp, CircleShape, ambientColor = Mini.ink.copy(alpha = .25f), spotColor = Mini.ink.copy(alpha = .25f))
            .background(Color.White, CircleShape).padding(horizontal = 11.dp),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically,
    ) {
        OldMoneyTab(0, "Početna", Icons.Outlined.Home)
        OldMoneyTab(1, "Pretraga", Icons.Outlined.Search)
        OldMoneyTab(3, "Istorija", Icons.Outlined.Schedule)
        OldMoneyTab(2, "Biblioteka", Icons.Outlined.AccountBalance)
    }
}

@Composable
private fun RowScope.OldMoneyTab(tab: Int, label: String, icon: ImageVector) {
    val selected = Ui.tab == tab
    val bounce = remember { Animatable(1f) }
    LaunchedEffect(selected) {
        if (selected) { bounce.snapTo(0.75f); bounce.animateTo(1f, spring(dampingRatio = .4f, stiffness = 600f)) }
    }
    // Only unselected tabs take weight(1f). The Row measures the selected tab first at its own
    // width, then splits the space left over equally among the other three. animateContentSize
    // animates the width change when the label appears or disappears.
    Row(
        modifier = Modifier.let { if (selected) it else it.weight(1f) }
            .height(46.dp).background(if (selected) Mini.tint else Color.Transparent, CircleShape)
            .pressable(label = label) { Ui.selectTab(tab) }
            .animateContentSize(spring(.8f, 500f))
            .padding(horizontal = if (selected) 16.dp else 0.dp),
        horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, Modifier.size(21.dp).scale(bounce.value), tint = if (selected) Mini.red else Mini.ink)
        // Only the selected tab shows its label. softWrap false keeps the text on one line while
        // the pill's width is still animating.
        if (selected) Text(label, modifier = Modifier.padding(start = 7.dp), softWrap = false, maxLines = 1, style = serif(16, FontWeight.SemiBold, true, Mini.red))
    }
}
