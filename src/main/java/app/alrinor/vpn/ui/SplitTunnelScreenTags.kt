package app.alrinor.vpn.ui

/** Stable Compose test-tag names for the split-tunnel screen. */
internal object SplitTunnelScreenTags {
    /**
     * Values must stay distinct so each node is matched on its own.
     */
    const val BackButton: String = "split_back"
    const val Search: String = "split_search"
    const val ModeOff: String = "split_mode_off"
    const val ModeInclude: String = "split_mode_include"
    const val ModeExclude: String = "split_mode_exclude"
    const val AppList: String = "split_app_list"
}
