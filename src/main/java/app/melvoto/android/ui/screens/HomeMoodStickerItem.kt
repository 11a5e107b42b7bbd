/*
 * Renders one entry of a lazy list by looking up the mood at index i, so items must be the same
 * list whose size the lazy list uses.
 */
package app.melvoto.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp

import app.melvoto.android.ui.Ui
import app.melvoto.android.ui.components.brutalCapsule
import app.melvoto.android.ui.components.pressable
import app.melvoto.android.ui.theme.V
import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.bold

// A mood sticker: a tilted capsule in the mood's color with its icon and title.
// A tap searches for the mood's query.
@Composable
fun LazyItemScope.HomeMoodStickerItem(items: List<HomeMood>, i: Int) {
    // Throws if i is outside the list's bounds.
    val mood = items[i]
    // The rotation is applied first, so the tap area, capsule and padding all tilt together.
    val m = Modifier.rotate(mood.tilt)
    // Modifier order matters: pressable is outermost, then the colored capsule, then padding
    // inside it so the icon and title sit inset from the border.
    Row(m.pressable(label = mood.title) { Ui.searchFor(mood.query) }.brutalCapsule(mood.color(), 3.dp, 2.5.dp).padding(16.dp, 10.dp), horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.CenterVertically) {
        // There is no content description because the title text beside the icon already names the
        // sticker.
        Icon(mood.icon, null, Modifier.size(16.dp), V.ink)
        // A one-line limit keeps every sticker a single-row capsule.
        Text(mood.title, maxLines = 1, style = body(15, bold))
    }
}
