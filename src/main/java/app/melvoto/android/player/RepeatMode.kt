/*
 * Enumerates the three repeat settings, OFF, ALL and ONE, as plain constants.
 */
package app.melvoto.android.player

enum class RepeatMode { OFF, ALL, ONE }
