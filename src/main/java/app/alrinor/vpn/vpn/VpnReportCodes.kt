/*
 * Integer codes for protocols, connection phases and outcomes sent to the backend, plus
 * conversions between protocol labels and codes.
 */
package app.alrinor.vpn.vpn

object VpnReportCodes {
    const val PROTOCOL_AWG = 0
    const val PROTOCOL_XRAY = 1

    const val OUTCOME_SUCCESS = 0
    const val OUTCOME_FAILURE = 1
    const val OUTCOME_STALL = 2
    const val OUTCOME_TIMEOUT = 3

    const val PHASE_CONNECT = 0
    const val PHASE_TUNNEL_START = 1
    const val PHASE_HANDSHAKE = 2
    const val PHASE_THROUGHPUT = 3

    /**
     * Any label other than "xray", unknown ones included, becomes AWG.
     */
    fun protocolCode(label: String): Int = when (label) {
        "xray" -> PROTOCOL_XRAY
        else -> PROTOCOL_AWG
    }

    fun protocolLabel(code: Int): String = when (code) {
        PROTOCOL_XRAY -> "xray"
        else -> "awg"
    }
}
