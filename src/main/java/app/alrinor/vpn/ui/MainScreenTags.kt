/*
 * Collects string tags for main-screen elements: fixed tags as constants, and per-server tags
 * built from a server id.
 */
package app.alrinor.vpn.ui

object MainScreenTags {
    const val ConnectButton = "connect_button"
    const val DisconnectButton = "disconnect_button"
    const val PremiumButton = "premium_button"
    const val RefreshButton = "refresh_button"
    const val StatusText = "status_text"
    const val TimerText = "timer_text"
    const val ErrorText = "error_text"
    const val ServerList = "server_list"
    const val ServerListLoading = "server_list_loading"
    const val ServerPanelToggle = "server_panel_toggle"
    const val WatchAdBanner = "watch_ad_banner"
    const val SettingsButton = "settings_button"

    /**
     * The id is embedded verbatim, so id "a1" gives "server_row_a1"; distinct ids therefore yield
     * distinct row and badge tags.
     */
    fun serverRow(serverId: String) = "server_row_$serverId"
    fun serverBadge(serverId: String) = "server_badge_$serverId"
}
