/*
 * Builds the app's dependencies by hand. One Moshi instance and one base URL feed three OkHttp
 * clients, each wrapped by Retrofit. The refresh client backs the token authenticator. The main
 * client adds retry, bearer and authenticator handling for the API that every repository shares.
 * The update client adds longer timeouts and optional certificate pinning. Property initializers
 * run top to bottom, so each value must be declared after everything it reads.
 */
package app.alrinor.vpn.di

import android.content.Context

import app.alrinor.vpn.BuildConfig
import app.alrinor.vpn.ads.AdRewardRepository
import app.alrinor.vpn.ads.CasRewardedAdGateway
import app.alrinor.vpn.ads.DevRewardedAdGateway
import app.alrinor.vpn.ads.RewardedAdGateway
import app.alrinor.vpn.ads.YandexRewardedAdGateway
import app.alrinor.vpn.api.AuthAuthenticator
import app.alrinor.vpn.api.BearerTokenInterceptor
import app.alrinor.vpn.api.AlriNorApi
import app.alrinor.vpn.api.UpdateApi
import app.alrinor.vpn.auth.AuthRepository
import app.alrinor.vpn.billing.BillingRepository
import app.alrinor.vpn.push.FirebasePushTokenProvider
import app.alrinor.vpn.push.PushRepository
import app.alrinor.vpn.push.PushTokenProvider
import app.alrinor.vpn.split.InstalledAppsProvider
import app.alrinor.vpn.split.PackageManagerAppsProvider
import app.alrinor.vpn.storage.DevicePreferences
import app.alrinor.vpn.storage.SecureStore
import app.alrinor.vpn.tunnel.AmneziaTunnelController
import app.alrinor.vpn.tunnel.RussiaRoutes
import app.alrinor.vpn.tunnel.XrayTunnelController
import app.alrinor.vpn.ui.MainDependencies
import app.alrinor.vpn.update.ApkInstaller
import app.alrinor.vpn.update.ApkInstallerFactory
import app.alrinor.vpn.update.UpdateRepository
import app.alrinor.vpn.vpn.VpnRepository

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.IOException
import java.net.URI
import java.util.concurrent.TimeUnit

import okhttp3.CertificatePinner
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Ручной DI без Hilt: создаёт зависимости приложения и отдаёт их VM и UI.
 */
class AppContainer(context: Context) : MainDependencies {

    /**
     * Every dependency below that takes a context receives the application context rather than the
     * context passed in.
     */
    private val appContext = context.applicationContext

    override val secureStore = SecureStore(appContext)
    override val preferences = DevicePreferences(appContext)

    /** API base URL; the JVM property alrinor.api.base_url overrides the built-in one. */
    private val baseUrl =
        System.getProperty("alrinor.api.base_url") ?: "https://api.service.example/"

    private val moshi: Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    // Только HTTP/1.1.
    private val http1Only = listOf(Protocol.HTTP_1_1)

    // Клиент без authenticator — для обновления токена.
    private val refreshClient = OkHttpClient.Builder()
        .protocols(http1Only)
        .addInterceptor(redactedLogging())
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Token refresh calls go through this authenticator-free client, so a 401 on a refresh request
     * cannot re-enter the authenticator.
     */
    private val refreshApi = retrofit(refreshClient).create(AlriNorApi::class.java)

    /**
     * Must stay below refreshApi and secureStore, because an initializer that reads a property
     * declared later would see null.
     */
    private val authAuthenticator = AuthAuthenticator(secureStore, refreshApi)

    /**
     * Interceptors run in the order they are added, so the retry wrapper is outermost and each
     * retry passes again through the bearer and logging interceptors.
     */
    private val okHttp = OkHttpClient.Builder()
        .protocols(http1Only)
        // Повтор только для идемпотентных GET и только на IOException (handshake/reset).
        .addInterceptor(retryIdempotentOnIoFailure())
        .addInterceptor(BearerTokenInterceptor(secureStore))
        .authenticator(authAuthenticator)
        .addInterceptor(redactedLogging())
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(12, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Shared by the repositories below. Unlike its neighbours, it is not an override of
     * MainDependencies.
     */
    val api: AlriNorApi = retrofit(okHttp).create(AlriNorApi::class.java)

    // Отдельный OkHttp для скачивания APK: увеличенные тайм-ауты и pinning, если пины заданы.
    private val updateClient: OkHttpClient = OkHttpClient.Builder()
        .protocols(http1Only)
        .apply { buildCertificatePinner()?.let { certificatePinner(it) } }
        .addInterceptor(redactedLogging())
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .callTimeout(10, TimeUnit.MINUTES) // жёсткий потолок на всё скачивание
        .build()

    /**
     * Update API calls use the same baseUrl but run on updateClient, so they get its timeouts and
     * any pins.
     */
    override val updateRepository = UpdateRepository(retrofit(updateClient).create(UpdateApi::class.java))

    /**
     * These repositories all share the main api, so they inherit its retry, token and refresh
     * handling.
     */
    override val authRepository = AuthRepository(api, secureStore)
    override val vpnRepository = VpnRepository(api, secureStore)
    override val billingRepository = BillingRepository(api)
    override val adRewardRepository = AdRewardRepository(api)
    override val pushRepository: PushRepository = PushRepository(api, secureStore)
    override val pushTokenProvider: PushTokenProvider = FirebasePushTokenProvider()
    /**
     * Chosen once at construction from the ADS_PROVIDER build field. Any value other than the two
     * named ones falls back to the dev gateway.
     */
    override val rewardedAds: RewardedAdGateway = when (BuildConfig.ADS_PROVIDER) {
        "yandex" -> YandexRewardedAdGateway(appContext, BuildConfig.YANDEX_REWARDED_BLOCK_ID)
        "cas" -> CasRewardedAdGateway(appContext)
        else -> DevRewardedAdGateway()
    }
    override val awgTunnelController: AmneziaTunnelController = AmneziaTunnelController(appContext)
    override val xrayTunnelController: XrayTunnelController = XrayTunnelController(appContext)
    override val installedApps: InstalledAppsProvider = PackageManagerAppsProvider(appContext)
    /**
     * lazy defers loading the route list until first access, so constructing the container does no
     * route loading.
     */
    override val russiaDirectIps: List<String> by lazy { RussiaRoutes.load(appContext) }
    override val apkInstaller: ApkInstaller = ApkInstallerFactory.create(appContext)

    /**
     * Строит [CertificatePinner], если пины заданы; иначе null.
     */
    private fun buildCertificatePinner(): CertificatePinner? {
        // any records whether at least one pin was added. If none was added, null is returned and
        // updateClient is built without pinning.
        val builder = CertificatePinner.Builder()
        var any = false

        // Хост API извлекается из базового URL — пин относится к нему.
        val host = try { URI(baseUrl).host } catch (_: Throwable) { null }
        if (!host.isNullOrBlank() && BuildConfig.UPDATE_API_PIN.isNotBlank()) {
            builder.add(host, BuildConfig.UPDATE_API_PIN)
            any = true
        }
        // Пин хоста обновлений, если задан.
        if ("releases.service.example".isNotBlank() && BuildConfig.UPDATE_RELEASE_PIN.isNotBlank()) {
            builder.add("releases.service.example", BuildConfig.UPDATE_RELEASE_PIN)
            any = true
        }
        return if (any) builder.build() else null
    }

    /**
     * Every Retrofit instance shares baseUrl and the single Moshi converter; only the OkHttp
     * client differs.
     */
    private fun retrofit(client: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()

    /** Логируем только в debug-сборках (уровень BASIC), заголовки авторизации скрыты. */
    private fun redactedLogging(): HttpLoggingInterceptor = HttpLoggingInterceptor().apply {
        // At BASIC level headers are not logged, so these redactions matter only if the level is
        // raised. Release builds get NONE and log nothing.
        redactHeader("Authorization")
        redactHeader("x-internal-key")
        level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BASIC
        else HttpLoggingInterceptor.Level.NONE
    }

    /**
     * Интерцептор для идемпотентных GET'ов. Повторяет запрос до [maxRetries] раз только
     * при [IOException] (handshake/connect/read) — НЕ для HTTP-ошибок (4xx/5xx).
     */
    private fun retryIdempotentOnIoFailure(maxRetries: Int = 2): Interceptor = Interceptor { chain ->
        val request: Request = chain.request()
        // attempt counts failures. With maxRetries = 2 the loop allows three calls: one initial
        // call plus two retries.
        var attempt = 0
        var lastError: IOException? = null
        while (attempt <= maxRetries) {
            try {
                return@Interceptor chain.proceed(request)
            } catch (e: IOException) {
                // A non-GET request rethrows on its first IOException, so it is never sent twice.
                if (request.method != "GET") throw e
                lastError = e
                // After the third failure attempt becomes 3, exceeds maxRetries, and the loop
                // exits with lastError set.
                attempt++
                if (attempt > maxRetries) break
            }
        }
        // lastError stays null only if the loop never ran, which requires a negative maxRetries.
        // In that case the generic exception is thrown without any call being made.
        throw lastError ?: IOException("request failed after retries")
    }
}
