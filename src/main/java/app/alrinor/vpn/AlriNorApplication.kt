/*
 * Builds the app-wide dependency container once per process in onCreate and wraps the base context
 * with the saved app locale, so resources follow that language.
 */
package app.alrinor.vpn

import android.app.Application
import android.content.Context
import app.alrinor.vpn.di.AppContainer
import app.alrinor.vpn.locale.AppLocale

class AlriNorApplication : Application() {
    lateinit var container: AppContainer
        private set

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(AppLocale.wrap(base))
    }

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
    }
}
