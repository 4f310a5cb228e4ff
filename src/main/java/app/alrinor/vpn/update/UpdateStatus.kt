package app.alrinor.vpn.update

/**
 * Исход проверки обновления ([UpdateRepository.checkForUpdate]).
 *
 * [SelfInstall] — установка APK самим приложением; [OpenExternal] — открыть URL.
 */
sealed interface UpdateStatus {
    /** Новее сборки нет и обновление не обязательно — ничего не делаем. */
    data object UpToDate : UpdateStatus

    /** Есть обновление. [forced] = обязательное обновление (ниже минимальной). */
    sealed interface Available : UpdateStatus {
        /**
         * Both routes carry these, so a caller can show version, changelog and the forced flag for
         * any Available without checking which route it is.
         */
        val versionCode: Int
        val versionName: String
        val changelog: String?
        val forced: Boolean
    }

    /** Открыть внешнюю ссылку. [migration] — мы на Play, но канал магазина неактивен:
     *  ведём на прямую загрузку. */
    data class OpenExternal(
        val url: String,
        override val versionCode: Int,
        override val versionName: String,
        override val changelog: String?,
        override val forced: Boolean,
        val migration: Boolean = false,
    ) : Available

    /** Прямой канал → самоустановка по [meta]. */
    data class SelfInstall(
        val meta: ApkInstallMeta,
        override val changelog: String?,
        override val forced: Boolean,
    ) : Available {
        /**
         * Read through meta, so the shown version always matches the metadata used for
         * installation.
         */
        override val versionCode: Int get() = meta.versionCode
        override val versionName: String get() = meta.versionName
    }
}
