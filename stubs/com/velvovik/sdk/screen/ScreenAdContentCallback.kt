// Stand-in for CAS's ScreenAdContentCallback (com.velvovik.sdk.screen): a full-screen ad's life, told on the main thread.
package com.velvovik.sdk.screen

import com.cleversolutions.ads.AdError
import com.velvovik.sdk.AdContentInfo
import com.velvovik.sdk.AdFormat

/** Override the events of interest; the rest are ignored. */
abstract class ScreenAdContentCallback {
    open fun onAdLoaded(ad: AdContentInfo) {}
    open fun onAdFailedToLoad(format: AdFormat, error: AdError) {}
    open fun onAdFailedToShow(format: AdFormat, error: AdError) {}
    open fun onAdDismissed(ad: AdContentInfo) {}
}
