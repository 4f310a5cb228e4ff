package app.alrinor.vpn.ads

/**
 * Both implementations return false instead of throwing when no activity is available.
 */
interface RewardedAdGateway {
    /** Инициализировать SDK. */
    suspend fun initialize(userId: String)
    /** Показать рекламу и вернуть true если пользователь её досмотрел до конца. */
    suspend fun showRewardedAd(): Boolean
}
