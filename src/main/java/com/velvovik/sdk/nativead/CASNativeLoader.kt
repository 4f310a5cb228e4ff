package com.velvovik.sdk.nativead

import android.content.Context
import android.util.Log
import com.velvovik.internal.content.nativead.NativeAdLoad
import com.velvovik.mediation.debug
import com.velvovik.sdk.OnAdImpressionListener

/**
 * Loader to get \[NativeAd] with [NativeAdContentCallback] handling.
 *
 * @param context The [Context] used by the loader. Should be Activity or Application context
 * @param casId String unique to specific real mediation ad unit blocks ad management and reporting.
 * @param callback [NativeAdContentCallback] object to receive native ad content.
 */
public class CASNativeLoader(
    context: Context?,
    casId: String,
    callback: NativeAdContentCallback
) {
    /**
     * Every property below reads and writes through this loader and its settings.
     */
    private val adLoader = NativeAdLoad(context, casId, callback)

    /**
     * Determines where the ad choices icon will be placed.
     */
    public var adChoicesPlacement: Int
        get() = adLoader.settings.adChoicesPlacement
        set(value) {
            adLoader.settings.adChoicesPlacement = value
        }

    /**
     * Interface definition for a callback to be invoked
     * when any ad from request has an impression.
     */
    public var onImpressionListener: OnAdImpressionListener?
        get() = adLoader.impressionListener
        set(value) {
            // The listener is held by the loader and applies to impressions of ads from its
            // requests.
            adLoader.impressionListener = value
        }

    /**
     * Defines UI where ads displays.
     */
    public var placement: String?
        get() = adLoader.settings.getStrParameter("cas_placement")
        set(value) {
            // Stored under the "cas_placement" key, which the getter reads back.
            adLoader.settings.setParameter("cas_placement", value)
        }

    /**
     * Specify whether videos should start muted or not.
     */
    public var isStartVideoMuted: Boolean
        get() = adLoader.settings.isStartVideoMuted
        set(value) {
            adLoader.settings.startVideoMuted = value
        }

    /**
     * Checks if there are any ongoing loads.
     */
    public val isLoading: Boolean get() = adLoader.let { it.isLoadingAd || it.adsToLoad > 0 }

    /**
     * Start loading a single ad.
     */
    public fun load() {
        // Overwrites the pending count rather than adding to it.
        adLoader.adsToLoad = 1
        adLoader.startLoading(null, 0)
    }

    /**
     * Start loading ads.
     *
     * @param maxNumberOfAds Count of ads to request; values below 1 only log a warning.
     */
    public fun load(maxNumberOfAds: Int) {
        // Zero or negative counts leave the pending count and any ongoing load unchanged.
        if (maxNumberOfAds < 1) {
            adLoader.debug("CASNativeLoader does nothing when you request less than 1 ad.", Log.WARN)
        } else {
            // Replaces any pending count, e.g. calling load(3) after load(5) leaves 3.
            adLoader.adsToLoad = maxNumberOfAds
            adLoader.startLoading(null, 0)
        }
    }
}
