/*
 * Lazy-list item that shows one fixed string in small, medium-weight body text in the faint theme
 * colour. It adds 20dp of space above the text and has no click handling.
 */
package app.melvoto.android.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.melvoto.android.ui.theme.V
import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.medium

class LyricsTextItem(private val text: String) {
    @Composable
    fun LazyItemScope.Content() {
        Text(
            text, modifier = Modifier.padding(top = 20.dp), style = body(12, medium, V.faint),
        )
    }
}
