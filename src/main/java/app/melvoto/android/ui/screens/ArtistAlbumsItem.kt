/*
 * Renders the artist page's album section as one lazy-list item: a heading, then a horizontal row
 * of album cards built from `page.albums`. Tapping a card navigates to that album's route through
 * `Ui.open`.
 */
package app.melvoto.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.melvoto.android.data.ArtistPage
import app.melvoto.android.ui.Route
import app.melvoto.android.ui.Ui
import app.melvoto.android.ui.theme.display

// Artist page section: a heading followed by a horizontal row of the artist's album cards.
internal class ArtistAlbumsItem(
    private val page: ArtistPage
) {
    /**
     * Because it extends `LazyItemScope`, it can only be called from inside an item lambda of a
     * lazy list.
     */
    @Composable
    fun LazyItemScope.Content() {
        Text(
            "Albumi i singlovi",
            style = display(22),
            modifier = Modifier.fillMaxWidth().padding(top = 20.dp, bottom = 12.dp),
        )
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            contentPadding = PaddingValues(bottom = 6.dp),
        ) {
            // Keys by album id so each card keeps its state when the list changes. Ids must be
            // unique within `page.albums`, because the lazy row rejects duplicate keys.
            items(page.albums, key = { it.id }) { a ->
                AlbumCard(a) { Ui.open(Route.Album(a.id)) }
            }
        }
    }
}
