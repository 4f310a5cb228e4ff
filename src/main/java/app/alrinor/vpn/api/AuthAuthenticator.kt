package app.alrinor.vpn.api

import app.alrinor.vpn.api.dto.RefreshRequest
import app.alrinor.vpn.storage.SecureStoreContract
import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * Attached as OkHttp's Authenticator: on an auth challenge it refreshes tokens once and retries
 * the original request.
 */
class AuthAuthenticator(
  private val secureStore: SecureStoreContract,
  private val api: AlriNorApi
) : Authenticator {

  @Synchronized
  override fun authenticate(route: Route?, response: Response): Request? {
    // Any prior response means a retry already happened, so at most one refresh per call; null
    // returns the failure to the caller.
    if (response.requestCountAboveOne()) {
      return null
    }

    // A call that waited here while another one refreshed retries with the token that one saved.
    val accessToken = secureStore.readAccessToken()
    if (accessToken != null && response.request.header("Authorization") != "Bearer $accessToken") {
      return response.request.newBuilder().header("Authorization", "Bearer $accessToken").build()
    }

    val refreshToken = secureStore.readRefreshToken() ?: return null
    // authenticate() is synchronous, so the suspending refresh blocks this thread.
    return runBlocking {
      runCatching {
        val refreshed = api.refresh(RefreshRequest(refreshToken))
        secureStore.saveTokens(
          accessToken = refreshed.accessToken,
          refreshToken = refreshed.refreshToken,
          userId = secureStore.readUserId()
        )
        response.request.newBuilder()
          .header("Authorization", "Bearer ${refreshed.accessToken}")
          .build()
      }.getOrElse {
        // A refused refresh clears tokens, so later requests go out without a bearer header; a
        // network failure keeps them for the next try.
        if (it !is IOException) secureStore.clearTokens()
        null
      }
    }
  }

  private fun Response.requestCountAboveOne(): Boolean {
    var count = 1
    var prior = priorResponse
    while (prior != null) {
      count += 1
      prior = prior.priorResponse
    }
    return count > 1
  }
}
