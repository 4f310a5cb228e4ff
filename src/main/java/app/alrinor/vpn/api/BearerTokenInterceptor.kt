/*
 * Puts the stored access token on every outgoing request as a bearer Authorization header,
 * replacing any header of that name.
 */
package app.alrinor.vpn.api

import app.alrinor.vpn.storage.SecureStoreContract
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class BearerTokenInterceptor(private val secureStore: SecureStoreContract) : Interceptor {
  override fun intercept(chain: Interceptor.Chain): Response {
    val token = secureStore.readAccessToken()
    // A blank or missing token leaves the request untouched.
    val request = if (token.isNullOrBlank()) {
      chain.request()
    } else {
      chain.request()
        .newBuilder()
        .header("Authorization", "Bearer $token")
        .build()
    }
    return chain.proceed(request)
  }
}
