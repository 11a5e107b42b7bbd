/*
 * Holds fixed composable slot lambdas, each run inside a LazyItemScope, that a lazy list can place
 * as items. Several fill the list with an EmptyState message, and one draws a mixes header. The
 * header reads SearchModel.mixResults each time it composes and shows up to twelve of them in a
 * horizontal row. It ends with a title for the song rows that follow it. Tapping a mix hands the
 * same capped list and the tapped index to Player.play, then passes the track to
 * SearchModel.remember.
 */
package app.melvoto.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.melvoto.android.data.SearchModel
import app.melvoto.android.player.Player
import app.melvoto.android.ui.components.EmptyState
import app.melvoto.android.ui.theme.display

internal object SearchScreenSlots {
    internal val searchPrompt: @Composable LazyItemScope.() -> Unit =
        {
            EmptyState(
                title = "Pretraži Melvoto",
                subtitle = "Miksevi, izvođači, albumi — sve na jednom mestu.",
            )
        }

    internal val emptyLibrary: @Composable LazyItemScope.() -> Unit =
        {
            EmptyState(
                title = "Biblioteka je prazna. Dodaj muziku odavde ili sa desktopa.",
                subtitle = "",
            )
        }

    internal val noLibrarySongs: @Composable LazyItemScope.() -> Unit =
        {
            EmptyState(
                title = "Još nema pesama za tvoju biblioteku.",
                subtitle = "",
            )
        }

    /**
     * Passes title and subtitle by position, in the same order the other slots name them.
     */
    internal val noResults: @Composable LazyItemScope.() -> Unit =
        {
            EmptyState(
                "Nema rezultata",
                "Probaj da napišeš drugačije.",
            )
        }

    internal val mixesHeader: @Composable LazyItemScope.() -> Unit =
        {
            Column(Modifier.padding(bottom = 4.dp)) {
                Text("Miksevi", Modifier.padding(horizontal = 10.dp), style = display(22))
                Spacer(Modifier.height(10.dp))
                // Caps the row at twelve, and the same capped list goes to the player, so index i
                // matches the tapped card and the queue never reaches past the twelfth mix.
                val mixes = SearchModel.mixResults.take(12)
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    itemsIndexed(mixes) { i, track ->
                        LongMixCard(track, width = 220.dp, onClick = {
                            Player.play(mixes, i)
                            SearchModel.remember(track)
                        })
                    }
                }
                // This title closes the header, so song items placed after this slot appear under
                // it.
                Text("Pesme", Modifier.padding(start = 10.dp, top = 14.dp), style = display(22))
            }
        }
}
