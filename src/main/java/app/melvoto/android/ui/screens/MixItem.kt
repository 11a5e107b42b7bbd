/*
 * Draws the mix at an index of items as a MixCard. Its click action is remembered per mix, so
 * recomposition reuses it until the mix changes.
 */
package app.melvoto.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import app.melvoto.android.data.Mix

class MixItem(
    private val items: List<Mix>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val mix = items[index]
        MixCard(mix = mix, onClick = remember(mix) { MixClickAction(mix) })
    }
}
