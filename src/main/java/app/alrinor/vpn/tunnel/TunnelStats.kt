/*
 * Snapshot of tunnel traffic byte counts, last handshake time and running state.
 */
package app.alrinor.vpn.tunnel

data class TunnelStats(
    val rxBytes: Long,
    val txBytes: Long,
    val lastHandshakeEpochMillis: Long?,
    val isRunning: Boolean,
)
