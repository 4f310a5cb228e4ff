package app.alrinor.vpn.auth

/**
 * Состояние текущего пользователя.
 *
 * @property userId  id пользователя.
 * @property tier    1 = premium.
 * @property planId  id тарифа или null.
 * @property email   привязанный e-mail или null.
 */
data class UserProfile(
    val userId: String,
    val tier: Int,
    val planId: String?,
    val email: String? = null,
) {
    /**
     * Only tier 1 counts as premium; any other value, including 0, does not.
     */
    val isPremium: Boolean get() = tier == 1
}
