/*
 * Draws one mood chip for a lazy list. The mood at the given index becomes a white pill, 40dp tall
 * and circle-shaped, with its title centered on one line in semibold serif text. The pill is
 * pressable with the title as its label, and a tap runs MoodSearchAction, which passes the mood's
 * query to Ui.searchFor. That action is remembered per mood, so recomposition keeps it until the
 * mood changes.
 */
package app.melvoto.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import app.melvoto.android.ui.components.pressable
import app.melvoto.android.ui.theme.serif

class MoodItem(
    private val items: List<HomeMood>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val mood = items[index]
        Box(
            modifier = Modifier
                .height(40.dp)
                .background(Color.White, CircleShape)
                .pressable(label = mood.title, onClick = remember(mood) { MoodSearchAction(mood) })
                .padding(horizontal = 18.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                mood.title,
                maxLines = 1,
                style = serif(17, FontWeight.SemiBold, true),
            )
        }
    }
}
