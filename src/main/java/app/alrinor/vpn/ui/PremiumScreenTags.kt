/*
 * Fixed tag strings for the premium screen's controls, plus a per-plan tag builder.
 */
package app.alrinor.vpn.ui

/**
 * Test tags for the premium screen.
 */
internal object PremiumScreenTags {
    const val CloseButton: String = "premium_close"
    const val GetPremiumButton: String = "premium_get"
    const val PlansLoading: String = "premium_plans_loading"
    /**
     * Inserts planId as given, so plan "pro" yields "premium_plan_pro".
     */
    fun planCard(planId: String): String = "premium_plan_$planId"
}
