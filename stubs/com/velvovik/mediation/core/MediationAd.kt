// Stand-in for CAS's MediationAd (com.velvovik.mediation.core): one ad from a mediated network.
package com.velvovik.mediation.core

interface MediationAd {
    /** Name of the ad network the ad came from, used in log lines. */
    val sourceName: String
}
