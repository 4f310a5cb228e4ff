package app.alrinor.vpn.split

/**
 * Everything the tunnel builder needs to apply split-tunneling.
 */
data class SplitTunnelConfig(
    val mode: SplitTunnelMode,
    val packages: Set<String>,
) {
    /**
     * INCLUDE or EXCLUDE with no packages behaves like OFF.
     */
    val isActive: Boolean get() = mode != SplitTunnelMode.OFF && packages.isNotEmpty()

    companion object {
        val OFF = SplitTunnelConfig(SplitTunnelMode.OFF, emptySet())
    }
}
