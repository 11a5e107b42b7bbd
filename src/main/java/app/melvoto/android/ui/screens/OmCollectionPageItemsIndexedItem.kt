/*
 * Draws one track row of a collection page inside a white column. Rows stack to look like one
 * card: each row after the first gets a thin divider above it, and only the final row gets rounded
 * bottom corners and extra bottom padding. The row itself is an OmCollectionPageTrackRow built
 * from the track, its index, the playlist id and the full track list, so tapping it plays from
 * that index.
 */
package app.melvoto.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp

import app.melvoto.android.data.Track
import app.melvoto.android.ui.components.LocalRowsInCard
import app.melvoto.android.ui.theme.Mini

class OmCollectionPageItemsIndexedItem internal constructor(
    private val items: List<Track>,
    private val tracks: List<Track>,
    private val playlistId: Int?
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int
    ) {
        val t = items[i]
        // Last is judged against tracks, not items, so the card's rounded end follows the full
        // track list.
        val isLast = i == tracks.lastIndex
        Column(
            modifier = Modifier.fillMaxWidth()
                .background(Color.White, (if (isLast) {
                    RoundedCornerShape(bottomEnd = 24.dp, bottomStart = 24.dp)
                } else {
                    RectangleShape
                })).padding(start = 4.dp, end = 4.dp, bottom = (if (isLast) {
                    10.dp
                } else {
                    0.dp
                })),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Divider between consecutive rows
            if (i > 0) {
                // A 1dp line inset 12dp on each side, shown only when i > 0, so it sits between
                // rows and never above the first.
                Box(
                    Modifier.padding(horizontal = 12.dp)
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(Mini.line)
                )
            }
            // Everything inside this block sees LocalRowsInCard as true.
            CompositionLocalProvider(LocalRowsInCard provides true) {
                OmCollectionPageTrackRow(t, i, playlistId, tracks)()
            }
        }
    }
}
