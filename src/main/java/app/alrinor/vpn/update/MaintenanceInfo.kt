package app.alrinor.vpn.update

/**
 * Табло обслуживания.
 *
 * Приходит из того же описателя, что и обновление (см. [UpdateRepository.checkForUpdate]).
 */
data class MaintenanceInfo(
    val level: Level,
    val blockConnect: Boolean,
    val messageRu: String?,
    val messageEn: String?,
    val eta: String?,
    val infoUrl: String?,
) {
    /** Есть ли что показать (не штатный режим). */
    val isActive: Boolean get() = level != Level.OPERATIONAL

    enum class Level { OPERATIONAL, DEGRADED, MAINTENANCE }

    companion object {
        /** Штатный режим — табло показывается только при работах. */
        val NONE = MaintenanceInfo(Level.OPERATIONAL, blockConnect = false, null, null, null, null)

        /**
         * Only codes 1, 2 and 3 are known. Anything else, such as 0 or a newer code, counts as
         * OPERATIONAL, so isActive stays false and no board is shown.
         */
        fun levelOf(raw: Int): Level = when (raw) {
            1 -> Level.OPERATIONAL
            2 -> Level.DEGRADED
            3 -> Level.MAINTENANCE
            else -> Level.OPERATIONAL
        }
    }
}
