// Stand-in for libXray's LibXray (gomobile binding of the Xray core). No core runs here: it takes
// requests and answers in the core's Base64 JSON form, checks the config, and keeps the running state,
// the TUN descriptor and the DNS setup the app hands it.
package libXray

import org.json.JSONException
import org.json.JSONObject
import java.util.Base64

object LibXray {
    private var dialerController: DialerController? = null
    private var listenerController: DialerController? = null
    private var dnsServer: String? = null
    private var tunFd: Int? = null
    private var runningConfig: JSONObject? = null

    /** Loading the native library is all this does in the real binding; there is none here. */
    @JvmStatic
    fun touch() = Unit

    @JvmStatic
    @Synchronized
    fun registerDialerController(controller: DialerController) {
        dialerController = controller
    }

    @JvmStatic
    @Synchronized
    fun registerListenerController(controller: DialerController) {
        listenerController = controller
    }

    /** Sets the resolver (host:port) the core uses through the given controller. */
    @JvmStatic
    @Synchronized
    fun initDns(controller: DialerController, server: String) {
        require(server.substringAfterLast(':').toIntOrNull() != null) { "DNS server must be host:port: $server" }
        dialerController = controller
        dnsServer = server
    }

    @JvmStatic
    @Synchronized
    fun resetDns() {
        dnsServer = null
    }

    @JvmStatic
    @Synchronized
    fun setTunFd(fd: Int) {
        tunFd = fd
    }

    /** Base64 JSON request naming the geo data directory and the config text. */
    @JvmStatic
    fun newXrayRunFromJSONRequest(datDir: String, configJSON: String): String =
        encode(JSONObject().put("datDir", datDir).put("configJSON", configJSON))

    /**
     * Starts the core with the request's config. Fails (success false, with an error) when the
     * request or the config is not valid JSON, a tun inbound lacks its descriptor or controllers,
     * or the core already runs.
     */
    @JvmStatic
    @Synchronized
    fun runXrayFromJSON(base64Request: String): String = respond {
        val request = JSONObject(String(Base64.getDecoder().decode(base64Request), Charsets.UTF_8))
        check(runningConfig == null) { "xray is already running" }
        val config = JSONObject(request.getString("configJSON"))
        val inbounds = config.optJSONArray("inbounds")
        val hasTun = inbounds != null && (0 until inbounds.length()).any {
            inbounds.optJSONObject(it)?.optString("protocol") == "tun"
        }
        // On a device the core's own sockets must be protected, or they would loop into the tunnel.
        check(!hasTun || (tunFd != null && dialerController != null && listenerController != null)) {
            "tun inbound needs a TUN descriptor and registered controllers"
        }
        runningConfig = config
    }

    @JvmStatic
    @Synchronized
    fun getXrayState(): Boolean = runningConfig != null

    /** Stops the core and releases the TUN descriptor it was given. */
    @JvmStatic
    @Synchronized
    fun stopXray(): String = respond {
        runningConfig = null
        tunFd = null
    }

    private fun respond(block: () -> Unit): String = encode(
        try {
            block()
            JSONObject().put("success", true)
        } catch (e: JSONException) {
            JSONObject().put("success", false).put("error", "invalid JSON: ${e.message}")
        } catch (e: RuntimeException) {
            JSONObject().put("success", false).put("error", e.message)
        }
    )

    private fun encode(json: JSONObject): String =
        Base64.getEncoder().encodeToString(json.toString().toByteArray(Charsets.UTF_8))
}
