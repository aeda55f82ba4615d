/*
 * Request body that registers a push token along with its platform.
 */
package ru.renrolor.app.network

data class PushTokenRequest(val token: String, val platform: String)
