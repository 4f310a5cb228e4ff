/*
 * Describes an update manifest: the newest build, the lowest supported version code, the APK URL
 * with SHA-256 hashes of the file and signing certificate, and service-status fields.
 */
package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

/**
 * Moshi's Kotlin adapters keep the declared defaults when a key is absent, so a manifest lacking
 * these keys still parses with forceUpdate and blockConnect false and serviceStatus 1.
 */
data class UpdateManifestResponse(
    @Json(name = "latest_version_code") val latestVersionCode: Int,
    @Json(name = "latest_version_name") val latestVersionName: String,
    @Json(name = "min_supported_version_code") val minSupportedVersionCode: Int,
    @Json(name = "apk_url") val apkUrl: String,
    @Json(name = "apk_sha256") val apkSha256: String,
    @Json(name = "signing_cert_sha256") val signingCertSha256: String,
    @Json(name = "changelog") val changelog: String?,
    @Json(name = "force_update") val forceUpdate: Boolean = false,
    @Json(name = "play_channel_active") val playChannelActive: Boolean = true,
    @Json(name = "direct_install_url") val directInstallUrl: String? = null,
    @Json(name = "service_status") val serviceStatus: Int = 1,
    @Json(name = "block_connect") val blockConnect: Boolean = false,
    @Json(name = "status_message_ru") val statusMessageRu: String? = null,
    @Json(name = "status_message_en") val statusMessageEn: String? = null,
    @Json(name = "status_eta") val statusEta: String? = null,
    @Json(name = "status_info_url") val statusInfoUrl: String? = null,
)
