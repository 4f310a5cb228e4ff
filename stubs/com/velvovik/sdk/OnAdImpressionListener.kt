// Stand-in for CAS's OnAdImpressionListener (com.velvovik.sdk).
package com.velvovik.sdk

/** Told when an ad has an impression. */
fun interface OnAdImpressionListener {
    fun onAdImpression(ad: AdContentInfo)
}
