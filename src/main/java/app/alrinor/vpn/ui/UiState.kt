/*
 * Holds one immutable snapshot of the VPN screen: servers and the chosen one, account and premium
 * plans, connection progress, routing and split-tunnel settings, installed apps, and update or
 * maintenance notices. Since every field is a val, a change means building a new copy. Fields
 * marked StringRes hold Android string resource ids, not text.
 */
package app.alrinor.vpn.ui

import androidx.annotation.StringRes
import app.alrinor.vpn.R
import app.alrinor.vpn.api.dto.BillingPlan
import app.alrinor.vpn.api.dto.ServerItem
import app.alrinor.vpn.split.InstalledApp
import app.alrinor.vpn.split.SplitTunnelMode
import app.alrinor.vpn.tunnel.RoutingMode

/**
 * The defaults are the starting state: status "starting", nothing loaded or connected, logged out
 * and not premium, full routing, and split tunnel off. A null field such as update, maintenance or
 * secondsRemaining means no value is present.
 */
data class UiState(
    val loading: Boolean = false,
    @param:StringRes val statusRes: Int = R.string.status_starting,
    val statusArg: String? = null,
    @param:StringRes val errorRes: Int? = null,
    val servers: List<ServerItem> = emptyList(),
    val selectedServerId: String? = null,
    val isPremium: Boolean = false,
    val isLoggedIn: Boolean = false,
    val email: String? = null,
    val connecting: Boolean = false,
    val connected: Boolean = false,
    val activeSessionId: String? = null,
    val secondsRemaining: Int? = null,
    val premiumLoading: Boolean = false,
    val premiumPlans: List<BillingPlan> = emptyList(),
    val selectedPlanId: String? = null,
    @param:StringRes val premiumErrorRes: Int? = null,
    val routingMode: RoutingMode = RoutingMode.FULL,
    val splitTunnelMode: SplitTunnelMode = SplitTunnelMode.OFF,
    val splitTunnelPackages: Set<String> = emptySet(),
    val installedApps: List<InstalledApp> = emptyList(),
    val installedAppsLoading: Boolean = false,
    val update: UpdateUiState? = null,
    val maintenance: MaintenanceUiState? = null,
    val checkingUpdate: Boolean = false,
    val updateChecked: Boolean = false
)
