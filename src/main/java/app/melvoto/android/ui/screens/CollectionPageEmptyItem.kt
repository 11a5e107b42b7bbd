package app.melvoto.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import app.melvoto.android.ui.components.EmptyState

// List item shown when a collection page has nothing to list.
internal class CollectionPageEmptyItem(
    private val emptyTitle: String,
    private val emptySubtitle: String
) {
    @Composable
    fun LazyItemScope.Content() {
        // Only shows the supplied title and subtitle; no action is attached.
        EmptyState(emptyTitle, emptySubtitle)
    }
}
