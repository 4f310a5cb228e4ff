// Stand-in for CAS's AdFormat (com.velvovik.sdk): the kinds of ad the stand-ins serve.
package com.velvovik.sdk

enum class AdFormat { REWARDED, NATIVE }
