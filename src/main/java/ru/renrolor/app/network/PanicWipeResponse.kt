/*
 * Reports only whether a wipe happened, as one boolean.
 */
package ru.renrolor.app.network

data class PanicWipeResponse(
    val wiped: Boolean
)
