package app.alrinor.vpn.update

/**
 * Контракт проверки обновления и статуса обслуживания; реализуется [UpdateRepository] поверх
 * [app.alrinor.vpn.api.UpdateApi].
 */
interface UpdateGateway {
    /** Решение по версии + табло обслуживания. */
    suspend fun checkForUpdate(): AppManifest
}
