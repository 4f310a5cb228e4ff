// Stand-in for CAS's NativeAdContent (com.velvovik.sdk.nativead): one loaded native ad.
package com.velvovik.sdk.nativead

import com.velvovik.sdk.AdContentInfo

/** A native ad, described by [info]. */
class NativeAdContent internal constructor(val info: AdContentInfo)
