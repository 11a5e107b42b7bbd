/*
 * Keeps app settings in one private SharedPreferences file and mirrors the token, username and
 * greeting lines into Compose state, so the UI recomposes when they change. init loads those
 * mirrored values and must run before any other member, because every accessor reads the lateinit
 * preferences. The server URL and the generic helpers read and write storage directly. The
 * playback queue is stored as a JSON list of Track plus an index. Writes use apply, so storage is
 * written in the background while the in-memory state changes at once.
 */
package app.melvoto.android.data

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.mutableStateOf
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/** Tiny settings store, backed by SharedPreferences. */
object Prefs {
    /**
     * Set only by init; any access before it throws UninitializedPropertyAccessException.
     */
    private lateinit var sp: SharedPreferences

    /** Server URL used when none has been saved. */
    const val DEFAULT_SERVER = "https://media-server.example"

    const val GREET1 = "Pozdrav,"
    const val GREET2 = "Tata"
    const val GREET_BUBBLE = "Šta puštamo danas?"

    fun init(ctx: Context) {
        sp = ctx.getSharedPreferences("melvoto", Context.MODE_PRIVATE)
        // Copies saved values into Compose state; missing keys fall back to empty strings or the
        // greeting constants.
        token = sp.getString("token", "") ?: ""
        username = sp.getString("username", "") ?: ""
        greetLine1 = sp.getString("greetLine1", GREET1) ?: GREET1
        greetLine2 = sp.getString("greetLine2", GREET2) ?: GREET2
        greetBubble = sp.getString("greetBubble", GREET_BUBBLE) ?: GREET_BUBBLE
    }

    /** JSON used for persisting typed lists (queue, cached lists…). */
    val json = Json { ignoreUnknownKeys = true; explicitNulls = false }

    // ── server URL ──
    var serverURL: String
        get() = sp.getString("serverURL", null)?.takeIf { it.isNotBlank() } ?: DEFAULT_SERVER
        set(v) { sp.edit().putString("serverURL", v.trim().trimEnd('/')).apply() }

    // ── auth token + username ──
    // Observable as Compose state so the whole UI reacts to sign-in / sign-out.
    private val tokenState = mutableStateOf("")
    private val usernameState = mutableStateOf("")

    var token: String
        get() = tokenState.value
        /**
         * The private setter leaves signIn and signOut as the only writers, so storage and state
         * stay in step.
         */
        private set(s) { tokenState.value = s }
    var username: String
        get() = usernameState.value
        private set(s) { usernameState.value = s }

    fun signIn(token: String, username: String) {
        sp.edit().putString("token", token).putString("username", username).apply()
        this.token = token; this.username = username
    }

    fun signOut() {
        // Also drops the saved queue and index, so lastQueue returns null after sign-out.
        sp.edit().remove("token").remove("username")
            .remove("lastQueue").remove("lastIndex").apply()
        token = ""; username = ""
    }

    // ── greeting customisation ──
    private val greetLine1State = mutableStateOf(GREET1)
    private val greetLine2State = mutableStateOf(GREET2)
    private val greetBubbleState = mutableStateOf(GREET_BUBBLE)

    var greetLine1: String
        get() = greetLine1State.value
        private set(s) { greetLine1State.value = s }
    var greetLine2: String
        get() = greetLine2State.value
        private set(s) { greetLine2State.value = s }
    var greetBubble: String
        get() = greetBubbleState.value
        private set(s) { greetBubbleState.value = s }

    /**
     * Omitted arguments default to the current values, so setGreeting(bubble = "Hi") keeps both
     * lines yet rewrites all three keys.
     */
    fun setGreeting(l1: String = greetLine1, l2: String = greetLine2, bubble: String = greetBubble) {
        greetLine1 = l1; greetLine2 = l2; greetBubble = bubble
        sp.edit().putString("greetLine1", l1).putString("greetLine2", l2).putString("greetBubble", bubble).apply()
    }

    // ── helpers ──
    fun bool(key: String, def: Boolean) = sp.getBoolean(key, def)
    fun putBool(key: String, v: Boolean) = sp.edit().putBoolean(key, v).apply()
    /**
     * The value is stored as a Float, so precision narrows: 0.1 reads back as about 0.10000000149.
     */
    fun double(key: String, def: Double): Double = sp.getFloat(key, def.toFloat()).toDouble()
    fun putDouble(key: String, v: Double) = sp.edit().putFloat(key, v.toFloat()).apply()
    fun string(key: String, def: String) = sp.getString(key, def) ?: def
    fun putString(key: String, v: String) = sp.edit().putString(key, v).apply()

    // ── persisted playback queue ──
    fun saveQueue(queue: List<Track>, index: Int) {
        // Encoded with the same json instance that lastQueue decodes with.
        val str = json.encodeToString(ListSerializer(Track.serializer()), queue)
        sp.edit().putString("lastQueue", str).putInt("lastIndex", index).apply()
    }

    fun lastQueue(): Pair<List<Track>, Int>? {
        val blob = sp.getString("lastQueue", null) ?: return null
        // A blob that no longer decodes as a Track list yields null instead of throwing.
        val tracks = runCatching { json.decodeFromString(ListSerializer(Track.serializer()), blob) }.getOrNull() ?: return null
        if (tracks.isEmpty()) return null
        // The index is clamped to the list: a saved 7 with 3 tracks gives 2, and -1 gives 0.
        return tracks to sp.getInt("lastIndex", 0).coerceIn(tracks.indices)
    }
}
