/*
 * Adds a 60dp empty item to a lazy list, as the queue sheet does for its final item; the
 * LazyItemScope receiver allows calls only inside list items.
 */
package app.melvoto.android.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.SheetSpacerLarge() = Spacer(Modifier.height(60.dp))
