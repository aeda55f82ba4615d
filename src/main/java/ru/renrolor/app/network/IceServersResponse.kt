/*
 * ICE server list; a missing ttlSeconds parses as 86400, which is 24 hours.
 */
package ru.renrolor.app.network

data class IceServersResponse(
  val iceServers: List<IceServerDto>,
  val ttlSeconds: Int = 86400
)
