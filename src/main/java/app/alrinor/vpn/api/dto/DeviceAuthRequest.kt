/*
 * Single-field body that sends a device id under the JSON key device_id.
 */
package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

data class DeviceAuthRequest(
    @Json(name = "device_id") val deviceId: String,
)
