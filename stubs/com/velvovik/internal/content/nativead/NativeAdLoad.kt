// Stand-in for CAS's native ad loader (com.velvovik.internal.content.nativead): serves native ads one by one.
package com.velvovik.internal.content.nativead

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.cleversolutions.ads.AdError
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.debug
import com.velvovik.sdk.AdContentInfo
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.OnAdImpressionListener
import com.velvovik.sdk.nativead.NativeAdContent
import com.velvovik.sdk.nativead.NativeAdContentCallback

/**
 * Loads [adsToLoad] native ads for [casId], one after another, each handed to [callback] on the
 * main thread.
 */
class NativeAdLoad(context: Context?, private val casId: String, private val callback: NativeAdContentCallback) : DebugUnit {
    override val logTag: String = "NativeAdLoad"
    val settings = NativeAdLoadSettings()
    var impressionListener: OnAdImpressionListener? = null

    /** Ads still to be loaded by the running or next load. */
    @Volatile
    var adsToLoad: Int = 0

    @Volatile
    var isLoadingAd: Boolean = false
        private set
    private val main = Handler(Looper.getMainLooper())

    /**
     * Starts loading after [delayMillis] unless a load is already running; [lastError] names the
     * failure this load retries, if any.
     */
    fun startLoading(lastError: AdError?, delayMillis: Int) {
        if (isLoadingAd) return
        lastError?.let { debug("Retrying after: ${it.message}") }
        isLoadingAd = true
        main.postDelayed({
            isLoadingAd = false
            if (adsToLoad > 0) {
                adsToLoad--
                callback.onNativeAdLoaded(NativeAdContent(AdContentInfo(AdFormat.NATIVE, casId)))
                if (adsToLoad > 0) startLoading(null, 0)
            }
        }, delayMillis.toLong())
    }
}
