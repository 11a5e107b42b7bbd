package app.melvoto.android.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

// Holds the captured arguments and forwards them, together with the composer, to collectionsLambda8.
class CollectionsLambda8(
    val name: String,
    val subtitle: String,
    val id: Long,
    val items: List<*>,
    val flag: Boolean,
    val index: Int?,
    val labelOne: String,
    val labelTwo: String,
    val labelThree: String,
    val onClick: (Any?, Any?) -> Unit,
    val onLongClick: (Long) -> Unit,
    val content: @Composable () -> Unit,
    val first: Int,
    val second: Int,
    val third: Int
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // Same shape as CollectionsLambda10; keep field order identical to collectionsLambda8's
        // parameters, since swapped Strings or Ints still compile.
        collectionsLambda8(name, subtitle, id, items, flag, index, labelOne, labelTwo, labelThree, onClick, onLongClick, content, first, second, third, composer, changed)
    }
}
