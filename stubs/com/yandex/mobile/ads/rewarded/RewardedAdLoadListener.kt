// Stand-in for Yandex Mobile Ads' RewardedAdLoadListener (com.yandex.mobile.ads.rewarded).
package com.yandex.mobile.ads.rewarded

import com.yandex.mobile.ads.common.AdRequestError

/** The outcome of [RewardedAdLoader.loadAd], told on the main thread. */
interface RewardedAdLoadListener {
    fun onAdLoaded(ad: RewardedAd)
    fun onAdFailedToLoad(error: AdRequestError)
}
