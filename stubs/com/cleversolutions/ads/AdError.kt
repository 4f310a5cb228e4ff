// Stand-in for CAS's AdError (com.cleversolutions.ads): why an ad failed to load or show.
package com.cleversolutions.ads

/** An ad failure: an error [code] and a readable [message]. */
class AdError(val code: Int, val message: String)
