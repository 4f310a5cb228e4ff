/*
 * Simulates a rewarded ad without any SDK: showRewardedAd opens a non-cancelable dialog and
 * suspends until one of its two buttons completes the result, true for the reward button and false
 * for the close button.
 */
package app.alrinor.vpn.ads

import android.app.AlertDialog
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Dev-заглушка — вместо настоящей рекламы показывает диалог.
 */
class DevRewardedAdGateway : RewardedAdGateway {

    override suspend fun initialize(userId: String) {
        // нет SDK — ничего не нужно
    }

    override suspend fun showRewardedAd(): Boolean {
        // Without a current activity no dialog can be attached, so no reward is reported.
        val activity = ActivityHolder.current ?: return false

        val result = CompletableDeferred<Boolean>()

        // The dialog is built and shown on the main thread, and a later button click completes the
        // result.
        withContext(Dispatchers.Main) {
            AlertDialog.Builder(activity)
                .setTitle("🧪 Dev Ad (тест)")
                .setMessage(
                    "Симуляция рекламного ролика.\n" +
                        "В продакшене здесь будет реальная реклама."
                )
                .setCancelable(false)
                .setPositiveButton("Получить награду") { _, _ -> result.complete(true) }
                .setNegativeButton("Закрыть") { _, _ -> result.complete(false) }
                .show()
        }

        return result.await()
    }
}
