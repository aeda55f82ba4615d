/*
 * Builds one Retrofit client that parses JSON with Moshi and reflection-based Kotlin adapters, and
 * creates the five REST interfaces from it.
 */
package ru.renrolor.app.network

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import ru.renrolor.app.BuildConfig
import ru.renrolor.app.auth.AuthApi

object ApiFactory {
  private val moshi = Moshi.Builder()
    .add(KotlinJsonAdapterFactory())
    .build()

  /**
   * Declared after moshi, which it needs; the base URL is read once, when the object first loads,
   * so a property set later has no effect.
   */
  private val retrofit = Retrofit.Builder()
    .baseUrl(serverOverride() ?: BuildConfig.API_BASE_URL)
    .addConverterFactory(MoshiConverterFactory.create(moshi))
    .build()

  /** The JVM property "renrolor.server" points REST and the realtime socket at another server. */
  fun serverOverride(): String? = System.getProperty("renrolor.server")?.takeIf { it.isNotBlank() }

  val authApi: AuthApi = retrofit.create(AuthApi::class.java)
  val messageApi: MessageApi = retrofit.create(MessageApi::class.java)
  val usersApi: UsersApi = retrofit.create(UsersApi::class.java)
  val callsApi: CallsApi = retrofit.create(CallsApi::class.java)
  val reportsApi: ReportsApi = retrofit.create(ReportsApi::class.java)
}
