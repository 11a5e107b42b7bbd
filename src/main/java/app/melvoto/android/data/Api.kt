package app.melvoto.android.data

/** Serbian, user-facing description of any failure. */
fun Throwable.friendly(): String = when (this) {
    is ApiException -> message ?: "Greška na serveru."
    else -> "Nema interneta ili server ne odgovara. Pokušaj ponovo."
}
