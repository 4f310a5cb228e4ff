package app.alrinor.vpn.locale

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import java.util.Locale

object AppLocale {
    private const val PREFS = "alrinor_locale"
    private const val KEY_LANGUAGE = "app_language"
    const val SYSTEM = "system"

    /**
     * An unset preference reads as SYSTEM, meaning follow the device locale.
     */
    fun current(context: Context): String =
        prefs(context).getString(KEY_LANGUAGE, SYSTEM) ?: SYSTEM

    fun set(context: Context, tag: String) {
        prefs(context).edit().putString(KEY_LANGUAGE, tag).apply()
    }

    /**
     * Wrap a base context with the chosen locale override. Returns the base
     * unchanged for "system" so behavior matches Android’s default.
     */
    fun wrap(base: Context): Context {
        val tag = current(base)
        if (tag == SYSTEM) {
            // An earlier override may have changed the process default; the device locale is restored.
            Locale.setDefault(base.resources.configuration.locales[0])
            return base
        }
        val locale = Locale.forLanguageTag(tag)
        // Also sets the process-wide default so Locale-dependent formatting outside this context
        // matches the override.
        Locale.setDefault(locale)
        // Works on a copy, so only the locale differs from the base configuration.
        val config = Configuration(base.resources.configuration)
        config.setLocale(locale)
        return base.createConfigurationContext(config)
    }

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
