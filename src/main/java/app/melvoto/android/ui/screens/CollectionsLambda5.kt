package app.melvoto.android.ui.screens

import androidx.compose.foundation.lazy.LazyListScope

// Holds the captured arguments and forwards them, together with the list scope, to collectionsLambda5.
class CollectionsLambda5(
    val flag: Boolean,
    val items: List<*>,
    val onSelect: (Long) -> Unit,
    val onItem: (Any?, Any?) -> Unit,
    val title: String,
    val subtitle: String,
    val caption: String,
    val onMore: (Any?, Any?) -> Unit,
    val enabled: Boolean,
    val visible: Boolean,
    val label: String,
    val hint: String,
    val count: Int?
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Arguments pass positionally with the scope last; swapping same-typed fields, such as the
        // Strings, still compiles.
        collectionsLambda5(flag, items, onSelect, onItem, title, subtitle, caption, onMore, enabled, visible, label, hint, count, scope)
    }
}
