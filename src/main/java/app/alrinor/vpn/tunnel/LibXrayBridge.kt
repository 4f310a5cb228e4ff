/*
 * Wraps the LibXray calls used to run Xray over a TUN descriptor. configureTun registers the
 * controller for dialing and listening, initialises DNS when a server is given, and then hands
 * over the TUN fd. runFromJson starts Xray with a data directory under noBackupFilesDir.
 * stopQuietly stops a running instance and resets DNS, swallowing any errors. Calls return
 * Base64-encoded JSON, and decodeResponse raises IllegalStateException when its success flag is
 * false.
 */
package app.alrinor.vpn.tunnel

import android.content.Context
import android.util.Base64
import libXray.DialerController
import libXray.LibXray
import org.json.JSONObject
import java.io.File

/** Thin wrapper over the LibXray gomobile API. */
object LibXrayBridge {
    fun ensureRuntimeEnabled() {
        // Currently a no-op.
    }

    fun touch() {
        ensureRuntimeEnabled()
        LibXray.touch()
    }

    fun configureTun(
        controller: DialerController,
        tunFd: Int,
        dnsServer: String?,
    ) {
        ensureRuntimeEnabled()
        LibXray.registerDialerController(controller)
        LibXray.registerListenerController(controller)
        if (!dnsServer.isNullOrBlank()) {
            LibXray.initDns(controller, dnsServer.withPort53())
        }
        LibXray.setTunFd(tunFd)
    }

    fun runFromJson(context: Context, configJson: String) {
        ensureRuntimeEnabled()
        val assets = File(context.noBackupFilesDir, "xray").apply { mkdirs() }
        val datDir = File(assets, "dat").apply { mkdirs() }
        val request = LibXray.newXrayRunFromJSONRequest(
            datDir.absolutePath,
            configJson,
        )
        decodeResponse(LibXray.runXrayFromJSON(request))
    }

    fun stopQuietly() {
        runCatching {
            if (LibXray.getXrayState()) {
                decodeResponse(LibXray.stopXray())
            }
        }
        runCatching { LibXray.resetDns() }
    }

    /**
     * Returns null when dns or servers is absent, the array is empty, or the first entry is blank.
     * Malformed configJson throws JSONException.
     */
    fun readDnsServer(configJson: String): String? =
        JSONObject(configJson)
            .optJSONObject("dns")
            ?.optJSONArray("servers")
            ?.optString(0)
            ?.trim()
            ?.takeIf { it.isNotBlank() }

    private fun decodeResponse(base64Text: String) {
        val payload = JSONObject(String(Base64.decode(base64Text, Base64.DEFAULT), Charsets.UTF_8))
        if (!payload.optBoolean("success")) {
            error(payload.optString("error").ifBlank { "libXray call failed." })
        }
    }

    private fun String.withPort53(): String =
        if (contains(':')) this else "$this:53"
}
