// Stand-in for Yandex Mobile Ads' RewardedAdEventListener (com.yandex.mobile.ads.rewarded).
package com.yandex.mobile.ads.rewarded

import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.ImpressionData

/** What happens to a shown [RewardedAd]: shown, impression, reward, click, dismissal or a show failure. */
interface RewardedAdEventListener {
    fun onAdShown()
    fun onAdFailedToShow(error: AdError)
    fun onAdDismissed()
    fun onAdClicked()
    fun onAdImpression(data: ImpressionData?)
    fun onRewarded(reward: Reward)
}
