/*
 * Declares one interface that bundles the gateways, stores, tunnel controllers and providers used
 * by the main UI, so all of them can be supplied together through a single implementation.
 */
package app.alrinor.vpn.ui

import app.alrinor.vpn.ads.AdRewardGateway
import app.alrinor.vpn.ads.RewardedAdGateway
import app.alrinor.vpn.auth.AuthGateway
import app.alrinor.vpn.billing.BillingGateway
import app.alrinor.vpn.push.PushGateway
import app.alrinor.vpn.push.PushTokenProvider
import app.alrinor.vpn.split.InstalledAppsProvider
import app.alrinor.vpn.storage.DevicePreferencesStore
import app.alrinor.vpn.storage.SecureStoreContract
import app.alrinor.vpn.tunnel.TunnelController
import app.alrinor.vpn.update.ApkInstaller
import app.alrinor.vpn.update.UpdateGateway
import app.alrinor.vpn.vpn.VpnGateway

interface MainDependencies {
    /**
     * Properties named as repositories are typed by gateway interfaces, so users see only each
     * gateway's contract.
     */
    val vpnRepository: VpnGateway
    val authRepository: AuthGateway
    val billingRepository: BillingGateway
    val updateRepository: UpdateGateway
    val preferences: DevicePreferencesStore
    val secureStore: SecureStoreContract
    val apkInstaller: ApkInstaller
    /**
     * Two properties share the TunnelController type, so callers choose between them by property
     * name rather than by type.
     */
    val awgTunnelController: TunnelController
    val xrayTunnelController: TunnelController
    val installedApps: InstalledAppsProvider
    val pushRepository: PushGateway
    val pushTokenProvider: PushTokenProvider
    val adRewardRepository: AdRewardGateway
    val rewardedAds: RewardedAdGateway
    /**
     * A plain list of strings; the interface sets no format, ordering or uniqueness rule for its
     * entries.
     */
    val russiaDirectIps: List<String>
}
