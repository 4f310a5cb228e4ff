// Stand-in for CAS's NativeAdContentCallback (com.velvovik.sdk.nativead): receives the ads a CASNativeLoader loads.
package com.velvovik.sdk.nativead

/** Told on the main thread of each native ad loaded. */
abstract class NativeAdContentCallback {
    abstract fun onNativeAdLoaded(nativeAd: NativeAdContent)
}
