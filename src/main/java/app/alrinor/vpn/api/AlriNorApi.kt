/*
 * Declares the backend's HTTP endpoints as Retrofit suspend calls: email and device sign-in, token
 * refresh and logout, the user account, push tokens, ad rewards, VPN servers and sessions, and
 * billing. Paths have no leading slash, so they resolve under the base URL's path. A call typed
 * with a plain DTO throws on a non-2xx status or a network error. A call that returns Response
 * leaves the status, and a body that may be null, for the caller to check. AuthAuthenticator uses
 * refresh to renew tokens after a 401.
 */
package app.alrinor.vpn.api

import app.alrinor.vpn.api.dto.ActiveSessionResponse
import app.alrinor.vpn.api.dto.AdRewardRequest
import app.alrinor.vpn.api.dto.AdRewardResponse
import app.alrinor.vpn.api.dto.AuthResponse
import app.alrinor.vpn.api.dto.BillingLinkCodeResponse
import app.alrinor.vpn.api.dto.ConnectRequest
import app.alrinor.vpn.api.dto.ConnectResponse
import app.alrinor.vpn.api.dto.DeviceAuthRequest
import app.alrinor.vpn.api.dto.DisconnectRequest
import app.alrinor.vpn.api.dto.DisconnectResponse
import app.alrinor.vpn.api.dto.EmailLoginRequest
import app.alrinor.vpn.api.dto.EmailRegisterRequest
import app.alrinor.vpn.api.dto.EmailVerifyRequest
import app.alrinor.vpn.api.dto.EmailVerifyResponse
import app.alrinor.vpn.api.dto.LogoutRequest
import app.alrinor.vpn.api.dto.LogoutResponse
import app.alrinor.vpn.api.dto.OkResponse
import app.alrinor.vpn.api.dto.OtpChallengeResponse
import app.alrinor.vpn.api.dto.PasswordResetConfirmRequest
import app.alrinor.vpn.api.dto.PasswordResetRequest
import app.alrinor.vpn.api.dto.PlansResponse
import app.alrinor.vpn.api.dto.PushTokenRequest
import app.alrinor.vpn.api.dto.PushTokenResponse
import app.alrinor.vpn.api.dto.QuotaResponse
import app.alrinor.vpn.api.dto.RefreshRequest
import app.alrinor.vpn.api.dto.RefreshResponse
import app.alrinor.vpn.api.dto.ServerListResponse
import app.alrinor.vpn.api.dto.SubscriptionResponse
import app.alrinor.vpn.api.dto.UserMeResponse
import app.alrinor.vpn.api.dto.VpnReportRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AlriNorApi {
  /**
   * Registration returns an OtpChallengeResponse rather than an AuthResponse, so on its own it
   * yields no tokens.
   */
  @POST("api/v1/auth/email/register")
  suspend fun emailRegister(@Body request: EmailRegisterRequest): OtpChallengeResponse

  @POST("api/v1/auth/email/login")
  suspend fun emailLogin(@Body request: EmailLoginRequest): AuthResponse

  @POST("api/v1/auth/email/verify")
  suspend fun emailVerify(@Body request: EmailVerifyRequest): EmailVerifyResponse

  /**
   * Sends no body, so the request carries only what the HTTP client adds, such as headers.
   */
  @POST("api/v1/auth/email/resend")
  suspend fun emailResend(): OtpChallengeResponse

  @POST("api/v1/auth/email/password/reset-request")
  suspend fun passwordResetRequest(@Body request: PasswordResetRequest): OtpChallengeResponse

  @POST("api/v1/auth/email/password/reset-confirm")
  suspend fun passwordResetConfirm(@Body request: PasswordResetConfirmRequest): OkResponse

  @POST("api/v1/auth/device")
  suspend fun authenticateDevice(@Body request: DeviceAuthRequest): AuthResponse

  /**
   * AuthAuthenticator calls this under runBlocking while it holds its lock and saves both returned
   * tokens. Any failure other than an IOException clears the stored tokens.
   */
  @POST("api/v1/auth/refresh")
  suspend fun refresh(@Body request: RefreshRequest): RefreshResponse

  @POST("api/v1/auth/logout")
  suspend fun logout(@Body request: LogoutRequest): LogoutResponse

  @GET("api/v1/user/me")
  suspend fun userMe(): UserMeResponse

  /**
   * With Response<Unit>, an error status does not throw, so the caller must check isSuccessful.
   */
  @DELETE("api/v1/user/me")
  suspend fun deleteAccount(): Response<Unit>

  @GET("api/v1/user/quota")
  suspend fun quota(): QuotaResponse

  @POST("api/v1/user/push-token")
  suspend fun registerPushToken(@Body request: PushTokenRequest): PushTokenResponse

  /**
   * With the default argument, the request goes out with the query ?platform=android.
   */
  @DELETE("api/v1/user/push-token")
  suspend fun deletePushToken(
    @Query("platform") platform: String = "android"
  ): PushTokenResponse

  /**
   * Wrapped in Response, so a refused reward is read from the status rather than caught as an
   * exception.
   */
  @POST("api/v1/ads/reward")
  suspend fun grantAdReward(@Body request: AdRewardRequest): Response<AdRewardResponse>

  @GET("api/v1/vpn/servers")
  suspend fun servers(): ServerListResponse

  /**
   * Returns Response, as Retrofit fails a suspend call on a null body; the caller reads an empty
   * body as no session.
   */
  @GET("api/v1/vpn/session/active")
  suspend fun activeSession(): Response<ActiveSessionResponse>

  /**
   * Connect, disconnect and report return Response, so error statuses come back as values instead
   * of an HttpException.
   */
  @POST("api/v1/vpn/connect")
  suspend fun connect(@Body request: ConnectRequest): Response<ConnectResponse>

  @POST("api/v1/vpn/disconnect")
  suspend fun disconnect(@Body request: DisconnectRequest): Response<DisconnectResponse>

  @POST("api/v1/vpn/report")
  suspend fun report(@Body request: VpnReportRequest): Response<Unit>

  @GET("api/v1/billing/plans")
  suspend fun plans(): PlansResponse

  @GET("api/v1/billing/subscription")
  suspend fun subscription(): SubscriptionResponse

  @POST("api/v1/billing/link-code")
  suspend fun createBillingLinkCode(): BillingLinkCodeResponse
}
