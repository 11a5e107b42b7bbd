/*
 * Renders a home-screen widget from the title and artist that WidgetUpdater stores in the
 * "melvoto_widget" preferences. Both values are read once per provideGlance call, before
 * provideContent, so the widget shows new values only when it is provided again, for example after
 * updateAll. A dark outer box frames an inner rounded column, and tapping that column opens
 * MainActivity. A null title switches both headings to their empty-state text.
 */
package app.melvoto.android.widget

import android.content.Context
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.action.actionParametersOf
import androidx.glance.action.actionStartActivity
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import app.melvoto.android.MainActivity

class MelvotoWidget : GlanceAppWidget() {
  override suspend fun provideGlance(context: Context, id: GlanceId) {
    val prefs = context.getSharedPreferences("melvoto_widget", Context.MODE_PRIVATE)
    // The null default is what tells the widget that nothing was ever stored, and both heading
    // texts branch on it.
    val title = prefs.getString("title", null)
    // orEmpty keeps artist non-null, so a missing artist becomes "" and its line is skipped
    // further down.
    val artist = prefs.getString("artist", "").orEmpty()

    provideContent {
      // The 3dp padding over the dark background shows as a frame around the inner column, which
      // uses a smaller 22dp radius.
      Box(
        modifier = GlanceModifier
          .fillMaxSize()
          .cornerRadius(24.dp)
          .background(ColorProvider(Color(0xFF141414)))
          .padding(3.dp)
      ) {
        // The whole inner area is the tap target, and bottom alignment pins the text to the lower
        // edge.
        Column(
          modifier = GlanceModifier
            .fillMaxSize()
            .cornerRadius(22.dp)
            .background(ColorProvider(Color(0xFF87CEEB)))
            .padding(14.dp)
            .clickable(actionStartActivity<MainActivity>(actionParametersOf())),
          verticalAlignment = Alignment.Bottom
        ) {
          Text(
            text = "MELVOTO",
            style = TextStyle(
              color = ColorProvider(Color(0xFF004643)),
              fontSize = 13.sp,
              fontWeight = FontWeight.Bold
            )
          )
          Spacer(GlanceModifier.height(6.dp))
          // With no stored title this shows the empty-state label instead of the last-played
          // label.
          Text(
            text = if (title == null) "Još ništa nije puštano" else "Poslednje puštano",
            style = TextStyle(
              color = ColorProvider(Color(0xFF141414)),
              fontSize = 12.sp,
              fontWeight = FontWeight.Medium
            )
          )
          Text(
            text = title ?: "Otvori Melvoto i pusti nešto",
            maxLines = 2,
            style = TextStyle(
              color = ColorProvider(Color(0xFF141414)),
              fontSize = 18.sp,
              fontWeight = FontWeight.Bold
            )
          )
          // A blank artist, such as "" or spaces, adds no line, so the title stays at the bottom.
          if (artist.isNotBlank()) {
            Text(
              text = artist,
              maxLines = 1,
              style = TextStyle(color = ColorProvider(Color(0xFF56516B)), fontSize = 14.sp)
            )
          }
        }
      }
    }
  }
}
