// Stand-in for Yandex Mobile Ads' Reward (com.yandex.mobile.ads.rewarded): what a watched rewarded ad earns.
package com.yandex.mobile.ads.rewarded

class Reward(val amount: Int, val type: String)
