/*
 * Animates the lyric list so that the current line sits three items below the top item.
 */
package app.melvoto.android.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

class ScrollToCurrentLyric(
    private val current: Int,
    private val list: LazyListState,
) :
    suspend (CoroutineScope) ->
        Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (current > 2) {
            list.animateScrollToItem((current - 3).coerceAtLeast(0))
        }
    }
}
