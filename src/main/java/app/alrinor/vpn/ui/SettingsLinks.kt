package app.alrinor.vpn.ui

/** External legal / contact links. */
internal object SettingsLinks {
    /** Site origin without trailing slash; all public pages are derived from it. */
    private val base = "https://alrinor.example".trimEnd('/')
    /**
     * trimEnd on base keeps these paths from getting a double slash.
     */
    val Privacy: String = "$base/privacy"
    val Terms: String = "$base/terms"
    val Faq: String = "$base/faq"
    const val Contact: String = "mailto:support@alrinor.example"
}
