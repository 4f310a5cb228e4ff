package app.alrinor.vpn.update

import android.content.Context
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * Builds the app's [ApkInstaller]: a [PackageInstallerApkInstaller] with its own download client
 * (long read timeout, a ten-minute ceiling on the whole download).
 */
object ApkInstallerFactory {
    fun create(context: Context): ApkInstaller = PackageInstallerApkInstaller(
        context.applicationContext,
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .callTimeout(10, TimeUnit.MINUTES)
            .build(),
    )
}
