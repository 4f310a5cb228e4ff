/*
 * Holds compile-time string constants for the language choices, including a System option.
 */
package app.alrinor.vpn.ui

object LanguageTags {
    const val System = "system"
    const val English = "en"
    const val Russian = "ru"
}
