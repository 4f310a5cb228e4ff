// Stand-in for Yandex Mobile Ads' MobileAds entry point (com.yandex.mobile.ads.common): SDK initialisation.
package com.yandex.mobile.ads.common

import android.content.Context
import android.os.Handler
import android.os.Looper

object MobileAds {
    /**
     * Starts the SDK; [listener] is told on the main thread once it is ready. The stand-in needs no
     * set-up, so it is ready at once.
     */
    @JvmStatic
    fun initialize(context: Context, listener: InitializationListener) {
        Handler(Looper.getMainLooper()).post { listener.onInitializationCompleted() }
    }
}
