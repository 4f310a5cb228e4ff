// Stand-in for the settings of CAS's native ad loader (com.velvovik.internal.content.nativead).
package com.velvovik.internal.content.nativead

/** How native ads are requested and shown. */
class NativeAdLoadSettings {
    /** Corner for the ad choices icon; 1 is top right. */
    var adChoicesPlacement: Int = 1

    /** Whether video ads start muted. */
    var startVideoMuted: Boolean = true

    val isStartVideoMuted: Boolean get() = startVideoMuted

    private val parameters = HashMap<String, String>()

    fun getStrParameter(key: String): String? = parameters[key]

    /** A null [value] removes the parameter. */
    fun setParameter(key: String, value: String?) {
        if (value == null) parameters.remove(key) else parameters[key] = value
    }
}
