package app.melvoto.android.ui.screens

/** An import started from a link, with its progress and result. */
data class ImportJob(
    val link: String,
    var name: String = "",
    var id: Int? = null,
    var total: Int = 0,
    var found: Int = 0,
    var error: String? = null,
    var done: Boolean = false,
    var still: Int = 0,
)
