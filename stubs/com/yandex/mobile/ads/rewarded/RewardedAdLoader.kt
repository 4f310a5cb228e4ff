// Stand-in for Yandex Mobile Ads' RewardedAdLoader (com.yandex.mobile.ads.rewarded): loads one rewarded ad a call.
package com.yandex.mobile.ads.rewarded

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError

class RewardedAdLoader(context: Context) {
    private var listener: RewardedAdLoadListener? = null

    fun setAdLoadListener(listener: RewardedAdLoadListener?) {
        this.listener = listener
    }

    /**
     * Answers on the main thread, as a network load would: a blank block id fails with an
     * [AdRequestError], any other block gives an ad.
     */
    fun loadAd(configuration: AdRequestConfiguration) {
        Handler(Looper.getMainLooper()).post {
            val target = listener ?: return@post
            if (configuration.adUnitId.isBlank()) {
                target.onAdFailedToLoad(AdRequestError(INVALID_REQUEST, "Ad block id is empty"))
            } else {
                target.onAdLoaded(RewardedAd(configuration.adUnitId))
            }
        }
    }

    private companion object {
        const val INVALID_REQUEST = 1
    }
}
