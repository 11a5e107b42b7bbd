/*
 * Renders a section heading as a lazy-list item, picking one of two text styles from the global
 * Look.oldMoney flag.
 */
package app.melvoto.android.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.melvoto.android.ui.theme.Look
import app.melvoto.android.ui.theme.Mini
import app.melvoto.android.ui.theme.SmallCaps
import app.melvoto.android.ui.theme.V
import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.semi

class HistoryTitle(val title: String) {
    @Composable
    fun LazyItemScope.Content() {
        // The flag is read on each recomposition. Both branches keep 6.dp start and 4.dp bottom
        // padding. Only the top padding differs: 14.dp for small caps, 12.dp for the plain Text.
        if (Look.oldMoney) {
            SmallCaps(title, 11f, Mini.quietOnSky, Modifier.padding(start = 6.dp, top = 14.dp, bottom = 4.dp))
        } else {
            Text(
                title,
                Modifier.padding(start = 6.dp, top = 12.dp, bottom = 4.dp),
                style = body(14, semi, V.subtext),
            )
        }
    }
}
