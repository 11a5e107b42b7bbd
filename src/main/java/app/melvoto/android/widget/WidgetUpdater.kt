/*
 * Saves the track's title and artist under the keys MelvotoWidget reads, then redraws every placed
 * widget.
 */
package app.melvoto.android.widget

import android.content.Context
import app.melvoto.android.data.Track
import androidx.glance.appwidget.updateAll
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object WidgetUpdater {
  fun update(context: Context, track: Track) {
    context.getSharedPreferences("melvoto_widget", Context.MODE_PRIVATE)
      .edit()
      .putString("title", track.title)
      .putString("artist", track.artist)
      .apply()

    // apply updates the in-memory preferences at once, so the render sees them, and runCatching
    // discards any update failure.
    CoroutineScope(Dispatchers.Default).launch {
      runCatching { MelvotoWidget().updateAll(context) }
    }
  }
}
