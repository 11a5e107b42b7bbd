package app.melvoto.android.data

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.melvoto.android.MainActivity
import app.melvoto.android.R

/**
 * Local status notifications, posted on a single "server" channel.
 */
object Notifier {
    /**
     * loginExpired() before init() throws UninitializedPropertyAccessException.
     */
    private lateinit var app: Context

    /**
     * Changing this id creates a new channel, and users lose the settings they chose for the old
     * one.
     */
    private const val CHANNEL = "server"

    /** Call once at startup (creates the channel; inert until a notification fires). */
    fun init(ctx: Context) {
        // Keeps the application context so the singleton never holds on to an Activity.
        app = ctx.applicationContext
        val ch = NotificationChannel(
            CHANNEL, "Obaveštenja servera",
            NotificationManager.IMPORTANCE_DEFAULT,
        )
        app.getSystemService(NotificationManager::class.java)?.createNotificationChannel(ch)
    }

    /**
     * Tells the user that new songs can't be loaded right now while songs
     * already listened to keep working.
     *
     * Content is static, so notify() always uses the same fixed id (1) and the
     * notification never accumulates.
     *
     * On Android 13+ nothing is shown unless POST_NOTIFICATIONS has been granted.
     */
    fun loginExpired() {
        if (Build.VERSION.SDK_INT >= 33) {
            val granted = ContextCompat.checkSelfPermission(
                app, Manifest.permission.POST_NOTIFICATIONS,
            ) == PackageManager.PERMISSION_GRANTED
            if (!granted) return   // permission not (yet) granted — nothing to show
        }
        // Request code 0 with the same intent reuses one PendingIntent, and FLAG_UPDATE_CURRENT
        // refreshes it.
        val pi = PendingIntent.getActivity(
            app, 0, Intent(app, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val body = "Nove pesme trenutno ne mogu da se učitaju. " +
            "Pesme koje si već slušao i dalje rade."
        val notif = NotificationCompat.Builder(app, CHANNEL)
            .setSmallIcon(R.drawable.ic_stat_melvoto)
            .setContentTitle("Nove pesme trenutno ne mogu da se učitaju")
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setContentIntent(pi)
            .setAutoCancel(true)
            .build()
        // Any failure from notify() is swallowed, so a notification that cannot be posted never
        // reaches the caller.
        runCatching { NotificationManagerCompat.from(app).notify(1, notif) }
    }

}
