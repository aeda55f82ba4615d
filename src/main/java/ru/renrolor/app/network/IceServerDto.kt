/*
 * One ICE server entry; username and credential stay null when absent.
 */
package ru.renrolor.app.network

data class IceServerDto(
  val urls: List<String>,
  val username: String? = null,
  val credential: String? = null
)
