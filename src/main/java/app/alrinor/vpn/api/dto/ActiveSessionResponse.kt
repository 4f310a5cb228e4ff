/*
 * Wraps the current session, which is null when the reply carries none.
 */
package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

data class ActiveSessionResponse(
    @Json(name = "session") val session: ActiveSession?,
)
