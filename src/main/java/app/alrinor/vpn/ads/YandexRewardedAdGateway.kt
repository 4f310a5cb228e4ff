/*
 * Shows rewarded ads through the Yandex Mobile Ads SDK. showRewardedAd loads an ad for blockId,
 * shows it once loaded, and suspends on a deferred that the SDK callbacks complete. It returns
 * false on a load or show failure; otherwise, on dismissal, it returns whether the reward callback
 * fired first.
 */
package app.alrinor.vpn.ads

import android.content.Context
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.MobileAds
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoader
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class YandexRewardedAdGateway(
    private val context: Context,
    private val blockId: String
) : RewardedAdGateway {

    override suspend fun initialize(userId: String) {
        withContext(Dispatchers.Main) {
            MobileAds.initialize(context) { /* no-op */ }
        }
    }

    override suspend fun showRewardedAd(): Boolean {
        // Without a current activity nothing is loaded and no reward is reported.
        val activity = ActivityHolder.current ?: return false

        val result = CompletableDeferred<Boolean>()
        // Set only by onRewarded, so an ad dismissed before the reward callback yields false.
        var wasRewarded = false

        // The loader and its listeners are set up and loading is started on the main thread; the
        // callbacks complete the result, which is awaited after this block.
        withContext(Dispatchers.Main) {
            val loader = RewardedAdLoader(activity).apply {
                setAdLoadListener(object : RewardedAdLoadListener {
                    override fun onAdLoaded(ad: RewardedAd) {
                        ad.setAdEventListener(object : RewardedAdEventListener {
                            override fun onAdShown() {}
                            // A show failure ends the wait with no reward.
                            override fun onAdFailedToShow(error: AdError) { result.complete(false) }
                            /**
                             * При закрытии рекламы возвращаем, была ли выдана награда.
                             */
                            override fun onAdDismissed() { result.complete(wasRewarded) }
                            override fun onAdClicked() {}
                            override fun onAdImpression(data: ImpressionData?) {}
                            override fun onRewarded(reward: Reward) { wasRewarded = true }
                        })
                        ad.show(activity)
                    }

                    // A failed load completes with false, so the ad is never shown and the await
                    // below still returns.
                    override fun onAdFailedToLoad(error: AdRequestError) {
                        result.complete(false)
                    }
                })
                loadAd(AdRequestConfiguration.Builder(blockId).build())
            }
        }

        return result.await()
    }
}
