// Stand-in for Yandex Mobile Ads' AdError (com.yandex.mobile.ads.common): why a loaded ad could not be shown.
package com.yandex.mobile.ads.common

/** A failure to show an ad, with a readable [description]. */
class AdError(val description: String)
