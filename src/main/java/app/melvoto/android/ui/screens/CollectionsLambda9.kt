package app.melvoto.android.ui.screens

import androidx.compose.foundation.lazy.LazyListScope

// Holds the captured arguments and forwards them, together with the list scope, to collectionsLambda9.
class CollectionsLambda9(
    val flag: Boolean,
    val items: List<*>,
    val onSelect: (Long) -> Unit,
    val id: Long,
    val onItem: (Any?, Any?) -> Unit,
    val title: String,
    val subtitle: String,
    val caption: String,
    val onMore: (Any?, Any?) -> Unit,
    val enabled: Boolean,
    val label: String,
    val hint: String,
    val count: Int?
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Unlike CollectionsLambda5, id sits between onSelect and onItem; order must match
        // collectionsLambda9's parameters.
        collectionsLambda9(flag, items, onSelect, id, onItem, title, subtitle, caption, onMore, enabled, label, hint, count, scope)
    }
}
