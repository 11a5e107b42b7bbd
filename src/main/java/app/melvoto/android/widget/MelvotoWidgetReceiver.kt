package app.melvoto.android.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

/**
 * Every widget update this receiver handles is rendered by MelvotoWidget.
 */
class MelvotoWidgetReceiver : GlanceAppWidgetReceiver() {
  override val glanceAppWidget: GlanceAppWidget = MelvotoWidget()
}
