/*
 * Holds a title and subtitle and, when invoked as a lazy-list item, draws them with the EmptyState
 * component.
 */
package app.melvoto.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import app.melvoto.android.ui.components.EmptyState

class OmCollectionPageEmptyState internal constructor(
    private val emptyTitle: String,
    private val emptySubtitle: String
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        EmptyState(emptyTitle, emptySubtitle)
    }
}
