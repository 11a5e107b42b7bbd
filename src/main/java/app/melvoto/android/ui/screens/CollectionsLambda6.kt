package app.melvoto.android.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

// Holds the captured arguments and forwards them, together with the composer, to collectionsLambda6.
class CollectionsLambda6(
    val title: String,
    val subtitle: String,
    val items: List<*>,
    val flag: Boolean,
    val count: Int?,
    val labelOne: String,
    val labelTwo: String,
    val labelThree: String,
    val onClick: (Any?, Any?) -> Unit,
    val onLongClick: (Long) -> Unit,
    val enabled: Boolean,
    val content: @Composable () -> Unit,
    val first: Int,
    val second: Int
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // Arguments pass positionally, composer and changed last; adjacent Strings and Ints can
        // swap silently if reordered.
        collectionsLambda6(title, subtitle, items, flag, count, labelOne, labelTwo, labelThree, onClick, onLongClick, enabled, content, first, second, composer, changed)
    }
}
