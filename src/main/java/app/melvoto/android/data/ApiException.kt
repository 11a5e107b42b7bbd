package app.melvoto.android.data

import java.io.IOException

/** Server error carrying the HTTP status code. */
class ApiException(val code: Int, message: String) : IOException(message)
