// Stand-in for Yandex Mobile Ads' InitializationListener (com.yandex.mobile.ads.common).
package com.yandex.mobile.ads.common

/** Told once [MobileAds.initialize] has finished. */
fun interface InitializationListener {
    fun onInitializationCompleted()
}
