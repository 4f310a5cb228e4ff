// Stand-in for Yandex Mobile Ads' ImpressionData (com.yandex.mobile.ads.common): what an ad impression reports.
package com.yandex.mobile.ads.common

/** The impression report, as the raw text the ad network would send. */
class ImpressionData(val rawData: String)
