/*
 * Implements RewardedAdGateway on the ad SDK. initialize builds the SDK manager once on the main
 * thread and suspends until its completion listener fires. showRewardedAd loads one ad, shows it
 * as soon as it loads, and suspends until a load failure, a show failure or a dismissal completes
 * a deferred. Both methods return early when effectiveCasId gives null.
 */
package app.alrinor.vpn.ads

import android.content.Context
import app.alrinor.vpn.BuildConfig
import com.velvovik.sdk.AdContentInfo
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.screen.CASRewarded
import com.velvovik.sdk.screen.ScreenAdContentCallback
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * CAS Mobile SDK rewarded-ad gateway. Initializes CAS, then shows a rewarded ad from
 * the current Activity. With no configured CAS id, debug builds use the demo id and
 * release builds do nothing.
 */
class CasRewardedAdGateway(private val context: Context) : RewardedAdGateway {
    @Volatile
    private var initialized = false

    private fun effectiveCasId(): String? {
        val configured = BuildConfig.CAS_ID
        if (configured.isNotBlank()) return configured
        // Example: with a blank CAS_ID a debug build uses DEMO_CAS_ID, while a release build gets
        // null, so initialize does nothing and showRewardedAd returns false.
        return if (BuildConfig.DEBUG) DEMO_CAS_ID else null
    }

    override suspend fun initialize(userId: String) {
        val casId = effectiveCasId() ?: return
        if (initialized) return
        val ready = CompletableDeferred<Unit>()
        withContext(Dispatchers.Main) {
            CAS.buildManager()
                .withCasId(casId)
                .withTestAdMode(BuildConfig.DEBUG)
                .withCompletionListener { ready.complete(Unit) }
                .build(context)
        }
        // The await runs after withContext returns, so the main thread is not held while the SDK
        // starts; initialized becomes true only after the listener fires.
        ready.await()
        initialized = true
    }

    override suspend fun showRewardedAd(): Boolean {
        val casId = effectiveCasId() ?: return false
        val activity = ActivityHolder.current ?: return false
        val result = CompletableDeferred<Boolean>()
        // This records whether the reward callback ran; the dismissal callback reports it, so an
        // ad closed before the reward yields false.
        var earned = false
        withContext(Dispatchers.Main) {
            val ad = CASRewarded(casId).apply {
                // With autoload off, each call performs exactly one load, and the ad is shown
                // straight from the load callback.
                autoloadEnabled = false
                contentCallback = object : ScreenAdContentCallback() {
                    override fun onAdLoaded(ad: AdContentInfo) {
                        this@apply.show(activity) { earned = true }
                    }

                    override fun onAdFailedToLoad(format: AdFormat, error: AdError) {
                        // The isCompleted guards keep the first outcome; later callbacks cannot
                        // change it.
                        if (!result.isCompleted) result.complete(false)
                    }

                    override fun onAdFailedToShow(format: AdFormat, error: AdError) {
                        if (!result.isCompleted) result.complete(false)
                    }

                    override fun onAdDismissed(ad: AdContentInfo) {
                        if (!result.isCompleted) result.complete(earned)
                    }
                }
            }
            ad.load(activity)
        }
        // This suspends off the main thread until one of the callbacks above completes the
        // deferred.
        return result.await()
    }

    private companion object {
        const val DEMO_CAS_ID = "demo"
    }
}
