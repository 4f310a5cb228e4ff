// Stand-in for CAS's consent-flow dismissal listener (com.velvovik.internal.consent).
package com.velvovik.internal.consent

/** Told, on the callback thread, the status the consent flow ended with. */
fun interface OnConsentFlowDismissedListener {
    fun onConsentFlowDismissed(status: Int)
}
