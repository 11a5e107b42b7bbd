package app.melvoto.android.player

import android.content.Context
import android.net.Uri
import androidx.annotation.OptIn
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player as Media3Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import app.melvoto.android.data.Api
import app.melvoto.android.data.Downloads
import app.melvoto.android.data.Library
import app.melvoto.android.data.Prefs
import app.melvoto.android.data.Track
import app.melvoto.android.widget.WidgetUpdater
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * App-wide audio engine. Wraps Media3/ExoPlayer and exposes its state as
 * Compose snapshot state.
 */
@OptIn(UnstableApi::class)
object Player {
    /**
     * Assigned only in init, and every other member uses it, so init must run before any other
     * call; otherwise the lateinit property throws.
     */
    lateinit var exo: ExoPlayer
        private set

    /**
     * Main dispatcher, so the retry, skip, sleep, radio and tick coroutines all change Compose
     * state and ExoPlayer on the main thread. SupervisorJob keeps one failed child from cancelling
     * the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private lateinit var appContext: Context

    // MARK: - Observable state (read by Compose, poked by exo.addListener)

    var queue by mutableStateOf<List<Track>>(emptyList()); private set
    /**
     * Mirrors exo.currentMediaItemIndex. Every queue edit below changes this list and ExoPlayer's
     * item list at the same positions, so one index addresses both.
     */
    var index by mutableIntStateOf(0); private set
    val current: Track? get() = queue.getOrNull(index)
    /**
     * Example: with 5 tracks and index 3 this yields only the track at 4; with index 4 it is
     * empty.
     */
    val upNext: List<Track> get() = if (index + 1 < queue.size) queue.subList(index + 1, queue.size) else emptyList()

    var isPlaying by mutableStateOf(false); private set
    var isLoading by mutableStateOf(false); private set
    /**
     * Seconds as Double, derived by dividing ExoPlayer's milliseconds by 1000.
     */
    var position by mutableDoubleStateOf(0.0); private set
    var duration by mutableDoubleStateOf(0.0); private set

    /** While true, the 120ms tick leaves position alone. */
    var isScrubbing = false

    /**
     * Publicly settable. The listener clears it on resumed playback only when it starts with
     * "Slab", the prefix of the network-retry message.
     */
    var errorMessage: String? by mutableStateOf(null)

    /**
     * Wall-clock epoch milliseconds when the sleep timer will pause; null while no timer runs.
     */
    var sleepAt: Long? by mutableStateOf(null); private set
    /**
     * Always set together with exo.pauseAtEndOfMediaItems, and cleared with it after the song's
     * automatic or repeat transition.
     */
    var stopAfterSong by mutableStateOf(false); private set

    // MARK: - Playback settings (persisted)

    var shuffle by mutableStateOf(false); private set
    /**
     * Only autoplay, crossfade and shuffleByDefault are read from and written to Prefs; shuffle
     * starts from shuffleByDefault and repeatMode starts at OFF.
     */
    var repeatMode by mutableStateOf(RepeatMode.OFF); private set
    var autoplay by mutableStateOf(true); private set
    /**
     * Crossfade length in seconds; 0 turns off the volume ramp in applyCrossfadeVolume.
     */
    var crossfade by mutableDoubleStateOf(0.0); private set
    var shuffleByDefault by mutableStateOf(false); private set

    /** The caller's original order, restored faithfully if shuffle is toggled off. */
    private var originalOrder: List<Track> = emptyList()

    // MARK: - Radio state

    private var lastMarked: String? = null
    /**
     * Guards against concurrent radio fetches; the advance flag below remembers that some caller
     * wanted to move on once the batch lands.
     */
    private var fetchingRadio = false
    private var advanceWhenRadioArrives = false
    /**
     * Consecutive network retries for the failing track, at most 4. Reset when playback resumes,
     * in play(), and when an error is not retried.
     */
    private var errorRetries = 0
    /**
     * Only one sleep timer at a time; setSleepTimer and sleepAtEndOfSong cancel the previous job.
     */
    private var sleepJob: Job? = null
    /**
     * Kept so stopAndClear can cancel a radio fetch still in flight.
     */
    private var radioJob: Job? = null

    /** Ids of tracks that were auto-appended as radio. Seeds skip these unless liked. */
    private val radioIDs = Prefs.string("radioIDs", "").split(",").filter { it.isNotBlank() }.toMutableSet()
    /**
     * In-memory FIFO of ids skipped within 30 seconds by next(), capped at 40. Radio seeding and
     * the radio request both consult it.
     */
    private val skippedIDs = ArrayDeque<String>()

    // MARK: - Lifecycle

    fun init(ctx: Context) {
        // The application context is stored so the long-lived singleton does not keep the caller's
        // context.
        appContext = ctx.applicationContext

        autoplay = Prefs.bool("autoplay", true)
        crossfade = Prefs.double("crossfade", 0.0)
        shuffleByDefault = Prefs.bool("shuffleByDefault", false)
        // Shuffle is not stored itself; each launch starts from the shuffleByDefault preference.
        shuffle = shuffleByDefault

        // Network through the shared OkHttp client; DefaultDataSource handles local files.
        val dataSourceFactory = DefaultDataSource.Factory(
            appContext,
            OkHttpDataSource.Factory(Api.http),
        )

        // Buffer generously and prioritize time over size thresholds.
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                30_000,   // min buffer
                180_000,  // max: keep ~3 min ahead
                2_000,
                4_000,
            )
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()

        // The true passed with the audio attributes lets ExoPlayer manage audio focus. The network
        // wake mode keeps the device awake while streaming.
        exo = ExoPlayer.Builder(appContext)
            .setMediaSourceFactory(DefaultMediaSourceFactory(dataSourceFactory))
            .setLoadControl(loadControl)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                    .build(),
                true,
            )
            .setHandleAudioBecomingNoisy(true) // pause on unplug/BT-disconnect
            .setWakeMode(C.WAKE_MODE_NETWORK)
            .build()

        // Mirrors ExoPlayer events into the observable fields and drives the error, radio and
        // side-effect logic.
        exo.addListener(object : Media3Player.Listener {
            override fun onIsPlayingChanged(playing: Boolean) {
                isPlaying = playing
                if (playing) {
                    errorRetries = 0
                    // Only the retry message is cleared; other error messages stay until something
                    // else replaces them.
                    if (errorMessage?.startsWith("Slab") == true) errorMessage = null
                }
            }

            override fun onPlaybackStateChanged(state: Int) {
                // isLoading is true only while buffering, not while idle or ended.
                isLoading = state == Media3Player.STATE_BUFFERING
                // With repeat ALL or ONE ExoPlayer loops instead of ending, and
                // trackEndedAtEndOfQueue also returns early for those modes.
                if (state == Media3Player.STATE_ENDED) trackEndedAtEndOfQueue()
                if (exo.duration > 0) duration = exo.duration / 1000.0
            }

            override fun onMediaItemTransition(item: MediaItem?, reason: Int) {
                // Runs after auto-advance, seeks, jumps and removals alike, so index is re-read
                // from ExoPlayer rather than computed.
                index = exo.currentMediaItemIndex
                position = 0.0
                // Falls back to the track's own seconds until the tick reads a real duration from
                // ExoPlayer.
                duration = (current?.duration ?: 0).toDouble()
                // The song reached its natural end, so the one-shot stop-after-song request is
                // spent and later songs play through.
                if (stopAfterSong && (reason == Media3Player.MEDIA_ITEM_TRANSITION_REASON_AUTO ||
                            reason == Media3Player.MEDIA_ITEM_TRANSITION_REASON_REPEAT)) {
                    stopAfterSong = false
                    exo.pauseAtEndOfMediaItems = false
                }
                // The position check inside onNewCurrent prevents a second markPlayed when play()
                // already handled this track.
                onNewCurrent()
            }

            override fun onPlayerError(error: PlaybackException) {
                // Captured before any seek can change current.
                val failed = current
                // Counts as offline only for connection-type IO errors on a track that has no
                // downloaded copy.
                val offline = error.errorCode in setOf(
                    PlaybackException.ERROR_CODE_IO_UNSPECIFIED,
                    PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED,
                    PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT,
                ) && failed != null && Downloads.localUri(failed.id) == null

                // Backoff grows linearly: the retries wait 2, 4, 6 and 8 seconds; after the fourth
                // failure this branch no longer runs.
                if (offline && errorRetries < 4) {
                    errorRetries += 1
                    // Saved so the rebuilt playlist resumes at the same spot rather than from 0.
                    val atMs = exo.currentPosition
                    errorMessage = "Slab signal — nastavljam čim se veza vrati…"
                    scope.launch {
                        delay(2000L * errorRetries)
                        // The rebuild is skipped if the user moved to another track during the
                        // wait.
                        if (current?.id == failed!!.id) rebuildAround(atMs)
                    }
                    return
                }
                // From here on the error is final for this track, so the next failure starts a
                // fresh retry count.
                errorRetries = 0

                if (offline) {
                    // Finds the first downloaded track after the current one. Example: index 2,
                    // six tracks, downloads at 4 and 5 gives 4.
                    val downloadedAhead = ((index + 1) until queue.size).firstOrNull { i ->
                        Downloads.localUri(queue[i].id) != null
                    }
                    if (downloadedAhead != null) {
                        errorMessage = "Nema interneta — puštam preuzete pesme."
                        exo.seekTo(downloadedAhead, 0)
                        exo.prepare()
                        exo.play()
                        return
                    }
                    // With nothing downloaded ahead, a shuffled queue is built from every download
                    // except the failed one.
                    val offlinePool = Downloads.tracks.filter { it.id != failed?.id }.shuffled()
                    if (offlinePool.isNotEmpty()) {
                        radioIDs.removeAll(offlinePool.map { it.id }.toSet())
                        play(offlinePool)
                        // After play, which clears errorMessage.
                        errorMessage = "Nema interneta — puštam preuzete pesme."
                        return
                    }
                    // Nothing playable remains: prepare clears the error state but stays paused on
                    // the current item.
                    errorMessage = "Nema interneta."
                    exo.prepare()
                    exo.pause()
                    return
                }

                // Non-network failure: the message shows for 1.5 s, then playback skips ahead. On
                // the last item it only re-prepares and stays there.
                errorMessage = "Ova pesma ne može da se pusti — preskačem."
                scope.launch {
                    delay(1500)
                    errorMessage = null
                    // Uses index as it stands after the delay, so a user jump in the meantime
                    // moves the starting point.
                    if (index + 1 < queue.size) {
                        exo.seekTo(index + 1, 0)
                        exo.prepare()
                        exo.play()
                    } else {
                        exo.prepare()
                    }
                }
            }
        })

        // 120ms tick for position and duration; crossfade volume rides along.
        scope.launch {
            // Polls every 120 ms while the scope is active; ExoPlayer has no position callback, so
            // position comes from here.
            while (isActive) {
                // While scrubbing, the slider owns position; endScrub hands it back.
                if (!isScrubbing) position = exo.currentPosition / 1000.0
                if (exo.duration > 0) duration = exo.duration / 1000.0
                // Volume is recomputed on every tick, so crossfade changes take effect within 120
                // ms.
                applyCrossfadeVolume()
                delay(120)
            }
        }
    }

    // MARK: - MediaItem

    // Clip to the track's length only when it is known and positive.
    private fun Track.mediaItem(): MediaItem {
        // Title, artist, album and artwork are attached so that anything reading the item's
        // metadata shows the track.
        val meta = MediaMetadata.Builder()
            .setTitle(title)
            .setArtist(artist)
            .setAlbumTitle(album)
            .setArtworkUri(artwork?.let(Uri::parse))
            .build()

        val duration = duration // local val so the smart cast sticks
        return MediaItem.Builder()
            .setMediaId(id)
            .setUri(Downloads.localUri(id) ?: Api.streamUrl(id))
            .setMediaMetadata(meta)
            .apply {
                // duration is in seconds. Example: 215 clips the item at 215000 ms.
                if (duration != null && duration > 0) {
                    setClippingConfiguration(
                        MediaItem.ClippingConfiguration.Builder()
                            .setEndPositionMs(duration * 1000L)
                            .build()
                    )
                }
            }
            .build()
    }

    // MARK: - Queue control

    fun play(tracks: List<Track>, startAt: Int = 0) {
        // An out-of-range start, including any start in an empty list, ignores the call entirely.
        if (startAt !in tracks.indices) return
        // Explicitly chosen tracks stop counting as radio, so they can seed future radio again.
        radioIDs.removeAll(tracks.map { it.id }.toSet())
        errorRetries = 0

        // The unshuffled list is kept so changeShuffle(false) can restore it.
        originalOrder = tracks

        var list = tracks
        var start = startAt
        if (shuffle) {
            // Start track first, rest shuffled.
            val mutable = tracks.toMutableList()
            // Example: [A, B, C, D] with startAt 2 becomes C followed by A, B and D shuffled, and
            // start becomes 0.
            val first = mutable.removeAt(startAt)
            list = listOf(first) + mutable.shuffled()
            start = 0
        }

        queue = list
        index = start
        errorMessage = null
        // Replaces ExoPlayer's whole playlist, starting at 0 ms of the chosen item.
        exo.setMediaItems(list.map { it.mediaItem() }, start, 0)
        exo.prepare()
        exo.play()
        // Called directly because the transition callback may not fire when the first item is set.
        onNewCurrent()
    }

    /** Insert right after the current track. */
    fun playNext(t: Track) {
        // With an empty queue there is no current slot, so a new one-track queue starts playing.
        if (queue.isEmpty()) return play(listOf(t))
        radioIDs.remove(t.id)
        val newQ = queue.toMutableList()
        // Example: at index 2 the track lands at 3, in both the Compose list and ExoPlayer,
        // keeping them aligned.
        newQ.add(index + 1, t)
        queue = newQ
        exo.addMediaItem(index + 1, t.mediaItem())
        // Warms the stream since this track plays next.
        Api.prepare(t.id)
    }

    /** Append at the end. */
    fun addToQueue(t: Track) {
        if (queue.isEmpty()) return play(listOf(t))
        radioIDs.remove(t.id)
        // Appended to both lists at the end, so positions stay aligned.
        queue = queue + t
        exo.addMediaItem(t.mediaItem())
    }

    /**
     * Index is not set here; onMediaItemTransition updates it after the seek.
     */
    fun jump(to: Int) {
        if (to !in queue.indices) return
        exo.seekTo(to, 0)
        exo.prepare()
        exo.play()
    }

    fun removeFromQueue(at: Int) {
        // The current track cannot be removed. Removing an earlier one shifts current down;
        // example: index 3, remove 1, ExoPlayer reports 2.
        if (at !in queue.indices || at == index) return
        val newQ = queue.toMutableList().apply { removeAt(at) }
        queue = newQ
        exo.removeMediaItem(at)
        index = exo.currentMediaItemIndex
    }

    // MARK: - Transport

    fun togglePlay() {
        if (current == null) return
        // After a stop or a final error the player is idle and needs prepare before play does
        // anything.
        if (exo.playbackState == Media3Player.STATE_IDLE) exo.prepare()
        if (exo.isPlaying) {
            exo.pause()
        } else {
            // At the end of the playlist, play alone would not restart, so the current item is
            // rewound first.
            if (exo.playbackState == Media3Player.STATE_ENDED) exo.seekTo(index, 0)
            exo.play()
        }
    }

    fun next() {
        if (queue.isEmpty()) return
        // Remember tracks skipped within their first 30 seconds.
        current?.let {
            // Only skips within 30 s count, each id once; past 40 entries the oldest is dropped.
            if (exo.currentPosition < 30_000 && it.id !in skippedIDs) {
                skippedIDs.addLast(it.id)
                if (skippedIDs.size > 40) skippedIDs.removeFirst()
            }
        }
        // Advances if a next track exists, wraps on repeat ALL, and otherwise asks for radio.
        if (index + 1 < queue.size) {
            exo.seekTo(index + 1, 0)
            exo.play()
        } else if (repeatMode == RepeatMode.ALL) {
            exo.seekTo(0, 0)
            exo.play()
        } else {
            // Repeat OFF or ONE at the last track: fetch radio and advance when it arrives, or
            // pause and rewind if autoplay is off.
            extendWithRadio(thenAdvance = true)
        }
    }

    fun previous() {
        // Restart the track after 3 s or on the first track; otherwise go back one.
        if (exo.currentPosition > 3_000 || index == 0) {
            // This restarts the current track (after 3 s or on the first track) instead of going
            // back one.
            seek(0.0)
        } else {
            exo.seekTo(index - 1, 0)
            exo.play()
        }
    }

    fun seek(seconds: Double) {
        // Set at once so the UI does not snap back before the next tick.
        position = seconds
        // Milliseconds within the current item; the item index is unchanged.
        exo.seekTo((seconds * 1000).toLong())
    }

    fun endScrub(seconds: Double) {
        // Seeks before clearing the flag so the tick cannot write a stale position in between.
        seek(seconds)
        isScrubbing = false
    }

    // MARK: - Settings

    fun changeShuffle(on: Boolean) {
        // No-op when unchanged, so the queue is not reshuffled needlessly.
        if (on == shuffle) return
        shuffle = on
        reshuffle()
    }

    fun cycleRepeat() {
        // Cycles OFF, then ALL, then ONE, then back to OFF.
        setRepeat(
            when (repeatMode) {
                RepeatMode.OFF -> RepeatMode.ALL
                RepeatMode.ALL -> RepeatMode.ONE
                RepeatMode.ONE -> RepeatMode.OFF
            }
        )
    }

    fun setRepeat(m: RepeatMode) {
        repeatMode = m
        // Keeps ExoPlayer's own repeat mode in step with the observable one.
        exo.repeatMode = when (m) {
            RepeatMode.OFF -> Media3Player.REPEAT_MODE_OFF
            RepeatMode.ALL -> Media3Player.REPEAT_MODE_ALL
            RepeatMode.ONE -> Media3Player.REPEAT_MODE_ONE
        }
    }

    fun changeAutoplay(on: Boolean) {
        autoplay = on
        Prefs.putBool("autoplay", on)
    }

    fun changeCrossfade(seconds: Double) {
        crossfade = seconds
        Prefs.putDouble("crossfade", seconds)
    }

    fun changeShuffleByDefault(on: Boolean) {
        shuffleByDefault = on
        Prefs.putBool("shuffleByDefault", on)
    }

    // MARK: - Sleep timer

    /** Minutes, or null to cancel. */
    fun setSleepTimer(minutes: Int?) {
        // Any new timer, or a cancel, also drops a pending stop-after-song.
        sleepJob?.cancel()
        stopAfterSong = false
        exo.pauseAtEndOfMediaItems = false
        if (minutes == null) {
            sleepAt = null
            return
        }
        // Example: 15 minutes gives now plus 900000 ms.
        sleepAt = System.currentTimeMillis() + minutes * 60_000L
        sleepJob = scope.launch {
            // Pauses only; queue and position stay as they are.
            delay(minutes * 60_000L)
            exo.pause()
            sleepAt = null
        }
    }

    fun sleepAtEndOfSong() {
        sleepJob?.cancel()
        sleepAt = null
        stopAfterSong = true
        // Cancels any minute timer and clears sleepAt, so only one kind of sleep is active.
        exo.pauseAtEndOfMediaItems = true // pause when this item finishes
    }

    // MARK: - Shuffle (faithful restore)

    private fun reshuffle() {
        // With nothing playing, the flag changes but no list is touched.
        val playing = current ?: return
        if (shuffle) {
            // Keep the original order; every other song is shuffled after the current one.
            originalOrder = queue
            // Every track except the current one, shuffled; the current track becomes the first
            // item.
            val upcoming = queue.filterIndexed { i, _ -> i != index }.shuffled()
            // The current ExoPlayer item stays in place while its neighbours are swapped, so the
            // song keeps playing.
            replaceAroundCurrent(before = emptyList(), after = upcoming)
            queue = listOf(playing) + upcoming
            index = 0
        } else if (originalOrder.isNotEmpty()) {
            // Tracks queued while shuffled (by hand or by radio) follow the saved order.
            val restored = originalOrder + queue.toMutableList().apply { originalOrder.forEach { remove(it) } }
            // Falls back to 0 when the playing track is not in the restored order.
            val i = restored.indexOfFirst { it.id == playing.id }.coerceAtLeast(0)
            // Example: restored [A, B, C, D] while C plays gives i = 2, before [A, B] and after
            // [D].
            replaceAroundCurrent(restored.take(i), restored.drop(i + 1))
            queue = restored
            index = i
        }
    }

    /** Rewrites the media items on either side of the current one in place,
     *  so playback of the current song is never interrupted. */
    private fun replaceAroundCurrent(before: List<Track>, after: List<Track>) {
        // ExoPlayer's index, which the Compose index is expected to match.
        val n = exo.currentMediaItemIndex
        val total = exo.mediaItemCount
        // Remove everything after, then everything before current.
        if (n + 1 < total) exo.removeMediaItems(n + 1, total)
        // After this only the current item remains.
        if (n > 0) exo.removeMediaItems(0, n)
        // Appending after the single remaining item places these after the current one.
        if (after.isNotEmpty()) exo.addMediaItems(after.map { it.mediaItem() })
        // Inserting at 0 pushes the current item to before.size, which matches the index reshuffle
        // sets.
        if (before.isNotEmpty()) exo.addMediaItems(0, before.map { it.mediaItem() })
    }

    // MARK: - Side effects on track change

    private fun onNewCurrent() {
        // Every side effect needs a current track.
        val playing = current ?: return
        // Prevents duplicate play marks when play() and the transition callback both run for one
        // track, or when repeat ONE loops the same track.
        if (playing.id != lastMarked) {
            Api.markPlayed(playing)
            lastMarked = playing.id
        }
        // Saved on every track change; resumeLastPlayed reads it back.
        Prefs.saveQueue(queue, index)

        // Keep the home-screen widget in step.
        WidgetUpdater.update(appContext, playing)

        // Warm the next two streams.
        queue.drop(index + 1).take(2).forEach { Api.prepare(it.id) }

        // Near the end of the list, pull in a fresh batch.
        if (index >= queue.size - 2) extendWithRadio(thenAdvance = false)
    }

    private fun trackEndedAtEndOfQueue() {
        // In repeat modes the queue loops, so it is never extended.
        if (repeatMode != RepeatMode.OFF) return
        extendWithRadio(thenAdvance = true)
    }

    /** Rebuild the player queue and resume at an exact position. */
    private fun rebuildAround(atMs: Long) {
        // Rebuilds from the Compose queue at the saved millisecond offset, re-resolving each
        // item's URI so newly downloaded files are used.
        exo.setMediaItems(queue.map { it.mediaItem() }, index, atMs)
        exo.prepare()
        exo.play()
    }

    // MARK: - Auto-extend (radio)

    private fun radioSeeds(): List<String> {
        // Up to three seeds from the queue, newest first.
        val liked = Library.liked.map { it.id }.toSet()
        // 600 seconds. A long current track allows long seeds; otherwise tracks over ten minutes
        // are excluded.
        val currentIsLong = (current?.duration ?: 0) > 600
        // Reversed so the most recently queued tracks come first and are kept by take(3).
        val steering = queue.asReversed()
            .filter { it.id !in radioIDs || it.id in liked }   // likes re-enter as seeds
            .filter { t -> currentIsLong || (t.duration ?: 0) <= 600 }
            .map { it.id }
            .filter { it !in skippedIDs || it in liked }
            .distinct()
            .take(3)
        // The current track joins unless it was skipped.
        val withCurrent = current?.id?.takeIf { it !in steering && it !in skippedIDs }
            ?.let { steering + it } ?: steering
        // If every filter empties the list, falls back to the current or last track so radio can
        // still start.
        return withCurrent.ifEmpty { listOfNotNull(current?.id ?: queue.lastOrNull()?.id) }
    }

    private fun extendWithRadio(thenAdvance: Boolean) {
        val seeds = radioSeeds()
        // Autoplay off or no seeds: advancing callers get a pause and rewind to the current item's
        // start.
        if (!autoplay || seeds.isEmpty()) {
            if (thenAdvance) {
                // Nothing to extend with: pause and rewind the current song.
                exo.pause()
                exo.seekTo(index, 0)
            }
            return
        }
        // Set before the fetch check, so a caller arriving during a running fetch still gets its
        // advance.
        if (thenAdvance) advanceWhenRadioArrives = true
        // An ongoing fetch serves this request.
        if (fetchingRadio) return
        fetchingRadio = true

        // Kept so stopAndClear can cancel it.
        radioJob = scope.launch {
            // Taken at launch time; the filter below only drops tracks already queued then.
            val known = queue.map { it.id }.toSet()
            // Up to three attempts, waiting one second longer after each failure.
            val result: List<Track>? = run {
                // Waits 1, 2 and then 3 seconds after failures; after the last one the block
                // yields null.
                repeat(3) { n ->
                    val artists = queue.takeLast(3).asReversed()
                        .map { it.artist.split(",").first().trim().lowercase() }
                    // Any exception from the request counts as a failed attempt.
                    val attempt = runCatching {
                        Api.radio(
                            seeds,
                            skippedIDs.filter { it in radioIDs },
                            queue.map { it.id },
                            artists,
                        )
                    }.getOrNull()
                    // The first success leaves the run block immediately.
                    if (attempt != null) return@run attempt
                    delay((n + 1) * 1000L)
                }
                null
            }
            // A failed fetch becomes an empty list, so the rest of the coroutine still runs.
            val fresh = (result ?: emptyList())
                .filter { it.id !in known }
                .distinctBy { it.id }

            if (fresh.isNotEmpty()) {
                // Marks the new tracks as radio, so seeding ignores them unless liked.
                radioIDs.addAll(fresh.map { it.id })
                // Persist only ids still in the queue.
                Prefs.putString("radioIDs", radioIDs.intersect(queue.map { it.id }.toSet() + fresh.map { it.id }).joinToString(","))
                // Added to both lists at the end, keeping positions aligned.
                queue = queue + fresh
                // Items are built at append time, so their URIs use downloads present now.
                exo.addMediaItems(fresh.map { it.mediaItem() })
                fresh.take(2).forEach { Api.prepare(it.id) }
            }
            // Cleared whether or not anything arrived, so a later call can fetch again.
            fetchingRadio = false
            // Advances if the batch added a next track; otherwise pauses.
            if (advanceWhenRadioArrives) {
                advanceWhenRadioArrives = false
                if (index + 1 < queue.size) {
                    exo.seekTo(index + 1, 0)
                    exo.prepare()
                    exo.play()
                } else {
                    exo.pause()
                }
            }
        }
    }

    private fun applyCrossfadeVolume() {
        // Approximates a crossfade: fades down over the last crossfade/2 seconds
        // of a track and back up over its first crossfade/2 seconds.
        val cf = crossfade
        // Disabled: restore full volume, writing only when it differs.
        if (cf <= 0.0) {
            if (exo.volume != 1f) exo.volume = 1f
            return
        }
        val dur = exo.duration / 1000.0
        val pos = exo.currentPosition / 1000.0
        // ExoPlayer reports an unset duration as a negative value; the volume is left as it is
        // until the length is known.
        if (dur <= 0) return
        val half = cf / 2
        val remaining = dur - pos
        // Example: crossfade 6 gives half 3; with 1.5 s remaining v = 0.5 and the volume is 0.525.
        val v = when {
            remaining < half -> (remaining / half).coerceIn(0.0, 1.0)
            pos < half -> (pos / half).coerceIn(0.0, 1.0)
            else -> 1.0
        }
        // Scaled into 0.05 to 1, so a fade never reaches full silence.
        exo.volume = (0.05 + v * 0.95).toFloat()
    }

    // MARK: - Last-played round trip

    fun resumeLastPlayed(fallback: Track?) {
        // Does nothing while a queue is loaded.
        if (current != null) return
        // The saved index becomes startAt; the fallback plays alone only when nothing was saved.
        Prefs.lastQueue()?.let { (tracks, restored) ->
            play(tracks, restored)
        } ?: fallback?.let { play(listOf(it)) }
    }

    fun stopAndClear() {
        // Stops playback and empties ExoPlayer before the Compose state is reset.
        exo.stop()
        exo.clearMediaItems()
        queue = emptyList()
        index = 0
        // Also clears stop-after-song and its per-item pause.
        setSleepTimer(null)
        // Last, as clearing the items above can start one: a radio batch still on its way must not
        // land in the cleared queue or keep the fetch flag set.
        radioJob?.cancel(); fetchingRadio = false; advanceWhenRadioArrives = false
    }
}
