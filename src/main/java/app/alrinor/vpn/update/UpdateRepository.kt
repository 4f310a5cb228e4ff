package app.alrinor.vpn.update

import app.alrinor.vpn.BuildConfig
import app.alrinor.vpn.api.UpdateApi
import app.alrinor.vpn.api.dto.UpdateManifestResponse

/**
 * Проверка обновления и маршрут его установки.
 *
 * Опрашивает описатель сборки ([UpdateApi]) и сравнивает вшитый номер сборки со свежим и с
 * минимальным поддерживаемым ([UpdateManifestResponse.minSupportedVersionCode]).
 *
 * Маршрут решает [channel] (канал установки приложения):
 *  - [CHANNEL_DIRECT] → [UpdateStatus.SelfInstall]: скачать и поставить самим.
 *  - [CHANNEL_PLAY] и канал магазина активен → [UpdateStatus.OpenExternal] на лист магазина.
 *  - [CHANNEL_PLAY] и канал магазина неактивен → [UpdateStatus.OpenExternal] с флагом
 *    [UpdateStatus.OpenExternal.migration] на прямую ссылку из описателя, а без неё — на [fallbackDownloadUrl].
 */
class UpdateRepository(
    private val api: UpdateApi,
    /** Канал сборки — [CHANNEL_DIRECT] (прямой апдейтер) или [CHANNEL_PLAY] (магазин). */
    private val channel: String = CHANNEL_DIRECT,
    /** Номер текущей сборки. */
    private val currentVersionCode: Int = BuildConfig.VERSION_CODE,
    /** Лист магазина для Play-канала. */
    private val playListingUrl: String = PLAY_LISTING_PREFIX + BuildConfig.APPLICATION_ID,
    /** Куда вести пользователя, если описатель не отдал прямой ссылки: страница загрузки. */
    private val fallbackDownloadUrl: String = "https://vpn-app.example/download",
) : UpdateGateway {

    /**
     * A failure in api.appVersion reaches the caller as is; there is no fallback to NONE or
     * UpToDate here.
     */
    override suspend fun checkForUpdate(): AppManifest {
        // Описатель читаем ОДИН раз: кроме версии на нём едет табло обслуживания.
        val m = api.appVersion(channel = channel)
        return AppManifest(resolveUpdate(m), resolveMaintenance(m))
    }

    /** Табло обслуживания (maintenance/degraded) — из того же описателя, что и обновление. */
    private fun resolveMaintenance(m: UpdateManifestResponse) = MaintenanceInfo(
        level = MaintenanceInfo.levelOf(m.serviceStatus),
        blockConnect = m.blockConnect,
        messageRu = m.statusMessageRu,
        messageEn = m.statusMessageEn,
        eta = m.statusEta,
        infoUrl = m.statusInfoUrl,
    )

    private fun resolveUpdate(m: UpdateManifestResponse): UpdateStatus {
        // Strict comparison: for build 17, a minimum of 17 is not mandatory, while a minimum of 18
        // is.
        val mandatory = currentVersionCode < m.minSupportedVersionCode

        // Миграция Play→внешка: сборка на канале Play, а канал магазина неактивен.
        // Пустая или отсутствующая ссылка → страница загрузки (fallbackDownloadUrl).
        if (channel == CHANNEL_PLAY && !m.playChannelActive) {
            // This branch runs before the hasNewer check. A Play build with an inactive store
            // channel is always sent to the direct download, even when it is already on the latest
            // version.
            val dl = m.directInstallUrl?.takeIf { it.isNotBlank() } ?: fallbackDownloadUrl
            return UpdateStatus.OpenExternal(
                url = dl,
                versionCode = m.latestVersionCode,
                versionName = m.latestVersionName,
                changelog = m.changelog,
                forced = mandatory,
                migration = true,
            )
        }

        val hasNewer = m.latestVersionCode > currentVersionCode
        // Being mandatory is enough to offer an update: build 17 with latest 17 and minimum 18
        // still gets a forced update, not UpToDate.
        if (!hasNewer && !mandatory) return UpdateStatus.UpToDate

        // Any channel other than "direct", not only "play", takes the store-listing branch below.
        return if (channel == CHANNEL_DIRECT) {
            UpdateStatus.SelfInstall(
                meta = ApkInstallMeta(
                    versionCode = m.latestVersionCode,
                    versionName = m.latestVersionName,
                    apkUrl = m.apkUrl,
                    apkSha256 = m.apkSha256,
                    signingCertSha256 = m.signingCertSha256,
                ),
                changelog = m.changelog,
                forced = mandatory,
            )
        } else {
            // Канал магазина активен: ведём на лист магазина.
            UpdateStatus.OpenExternal(
                url = playListingUrl,
                versionCode = m.latestVersionCode,
                versionName = m.latestVersionName,
                changelog = m.changelog,
                forced = mandatory,
                migration = false,
            )
        }
    }

    private companion object {
        const val CHANNEL_DIRECT = "direct" // прямой APK + самоапдейт
        const val CHANNEL_PLAY = "play"     // Play-сборка — обновляет магазин
        const val PLAY_LISTING_PREFIX = "https://play.google.com/store/apps/details?id="
    }
}
