/*
 * Fixed tag strings for the settings screen's rows and buttons, each prefixed with settings_,
 * unlike the split_ and premium_ tags used elsewhere.
 */
package app.alrinor.vpn.ui

internal object SettingsScreenTags {
    const val BackButton: String = "settings_back"
    const val LanguageRow: String = "settings_language"
    const val RoutingRow: String = "settings_routing"
    const val SplitTunnelRow: String = "settings_split"
    const val TermsRow: String = "settings_terms"
    const val PrivacyRow: String = "settings_privacy"
    const val FaqRow: String = "settings_faq"
    const val ContactRow: String = "settings_contact"
    /**
     * The string ends in _update_available, which separates it from CheckUpdateRow, the manual
     * check row.
     */
    const val UpdateRow: String = "settings_update_available"
    const val CheckUpdateRow: String = "settings_check_update"
    const val LogoutButton: String = "settings_logout"
    const val DeleteAccountButton: String = "settings_delete_account"
}
