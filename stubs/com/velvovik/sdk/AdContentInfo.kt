// Stand-in for CAS's AdContentInfo (com.velvovik.sdk): what a loaded or shown ad is.
package com.velvovik.sdk

/** Describes one ad of the given [format] served for [casId]. */
class AdContentInfo internal constructor(val format: AdFormat, val casId: String)
