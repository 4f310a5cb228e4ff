package app.alrinor.vpn.tunnel

/** Routing mode identified by a stable tag; unknown tags fall back to FULL. */
enum class RoutingMode(val tag: String) {
    FULL("full"),
    SMART("smart");

    companion object {
        /**
         * Matching is exact, so null or unknown tags such as "Smart" resolve to FULL.
         */
        fun fromTag(tag: String?): RoutingMode =
            entries.firstOrNull { it.tag == tag } ?: FULL
    }
}
