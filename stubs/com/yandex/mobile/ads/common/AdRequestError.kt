// Stand-in for Yandex Mobile Ads' AdRequestError (com.yandex.mobile.ads.common): why an ad failed to load.
package com.yandex.mobile.ads.common

/** A failed ad request: an error [code] and a readable [description]. */
class AdRequestError(val code: Int, val description: String)
