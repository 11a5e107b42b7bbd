package app.melvoto.android.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

// Holds the captured arguments and forwards them, together with the composer, to collectionsLambda10.
class CollectionsLambda10(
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
    /**
     * Arguments pass positionally in constructor order, then composer and changed; three adjacent
     * Int fields and several Strings mean a reordering compiles yet swaps values.
     */
    override fun invoke(composer: Composer, changed: Int) {
        collectionsLambda10(name, subtitle, id, items, flag, index, labelOne, labelTwo, labelThree, onClick, onLongClick, content, first, second, third, composer, changed)
    }
}
