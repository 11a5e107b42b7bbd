/*
 * Runs playback as a media service: onCreate wraps the shared Player.exo in one MediaSession,
 * onGetSession hands that session to any controller, and onDestroy releases it.
 */
package app.melvoto.android.player

import android.app.PendingIntent
import android.content.Intent
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import app.melvoto.android.MainActivity

class PlaybackService : MediaSessionService() {
    private var session: MediaSession? = null

    override fun onCreate() {
        super.onCreate()
        // Tapping the session's UI reopens MainActivity with openNowPlaying set, so it can show
        // the now-playing screen.
        val tap = PendingIntent.getActivity(
            this, 0,
            Intent(this, MainActivity::class.java).putExtra("openNowPlaying", true),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        session = MediaSession.Builder(this, Player.exo).setSessionActivity(tap).build()
    }

    override fun onGetSession(info: MediaSession.ControllerInfo) = session

    override fun onTaskRemoved(rootIntent: Intent?) {
        val p = session?.player
        // When the task is removed, a paused player or an empty queue stops the service.
        if (p == null || !p.playWhenReady || p.mediaItemCount == 0) stopSelf()
    }

    override fun onDestroy() { session?.release(); session = null; super.onDestroy() }
}
