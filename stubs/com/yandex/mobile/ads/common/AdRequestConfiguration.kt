// Stand-in for Yandex Mobile Ads' AdRequestConfiguration (com.yandex.mobile.ads.common): the ad block to load from.
package com.yandex.mobile.ads.common

/** One ad request for the block [adUnitId]. */
class AdRequestConfiguration private constructor(val adUnitId: String) {
    class Builder(private val adUnitId: String) {
        fun build(): AdRequestConfiguration = AdRequestConfiguration(adUnitId)
    }
}
