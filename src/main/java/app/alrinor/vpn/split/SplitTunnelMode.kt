package app.alrinor.vpn.split

/**
 * Per-app split tunneling mode, persisted through [storageValue].
 */
enum class SplitTunnelMode(val storageValue: String) {
    /** No filtering — every app on the device uses the tunnel (default). */
    OFF("off"),

    /** Every app except the selected ones uses the tunnel (deny-list). */
    EXCLUDE("exclude"),

    /** Only the selected apps use the tunnel (allow-list). */
    INCLUDE("include");

    companion object {
        /**
         * Null or unrecognized stored values fall back to OFF, so a bad preference disables split
         * tunneling instead of throwing.
         */
        fun fromStorage(value: String?): SplitTunnelMode =
            entries.firstOrNull { it.storageValue == value } ?: OFF
    }
}
