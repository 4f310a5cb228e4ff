// Stand-in for CAS's reward listener (com.velvovik.sdk.screen) passed to CASRewarded.show.
package com.velvovik.sdk.screen

import com.velvovik.sdk.AdContentInfo

/** Told when the person has watched a rewarded ad far enough to earn its reward. */
fun interface OnRewardEarnedListener {
    fun onUserEarnedReward(ad: AdContentInfo)
}
