/*
 * Grants an ad reward, passing a new random UUID each call.
 */
package app.alrinor.vpn.ui

import java.util.UUID

internal suspend fun MainViewModel.connectSelectedGranted(): Boolean =
    dependencies.adRewardRepository.grantReward(UUID.randomUUID().toString())
