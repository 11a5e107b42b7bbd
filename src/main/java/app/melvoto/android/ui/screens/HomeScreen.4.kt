package app.melvoto.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Key
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.melvoto.android.ui.components.brutal
import app.melvoto.android.ui.components.brutalCircle
import app.melvoto.android.ui.theme.V
import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.bold

// Banner shown when the login has expired: a bordered row with a key icon and two lines of text.
@Composable
private fun HomeLoginExpiredBanner() {
    // Modifier order sets the spacing: the 20dp padding before brutal is an outer margin, and the
    // 16dp after it is inner space inside the border. Top alignment keeps the icon level with the
    // first line when the text wraps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .brutal(Color.White, 22.dp, 4.dp, 2.5.dp)
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            modifier = Modifier
                .size(36.dp)
                .brutalCircle(V.coral, 0.dp, 2.5.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The null content description keeps screen readers off the icon, since the text
            // carries the message.
            Icon(Icons.Filled.Key, null, modifier = Modifier.size(18.dp), tint = V.ink)
        }
        // The weight gives the text whatever width is left after the 36dp circle and 12dp gap, so
        // long lines wrap inside the border.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp), horizontalAlignment = Alignment.Start) {
            Text("Nove pesme trenutno ne mogu da se u\u010ditaju", style = body(15, bold))
            Text(
                "Pesme koje si ve\u0107 slu\u0161ao i dalje rade, a nove \u0107e ponovo raditi uskoro.",
                style = body(13, color = V.subtext),
            )
        }
    }
}
