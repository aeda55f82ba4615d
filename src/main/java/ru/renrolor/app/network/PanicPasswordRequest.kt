/*
 * Carries a single password string as a request body.
 */
package ru.renrolor.app.network

data class PanicPasswordRequest(
    val password: String
)
