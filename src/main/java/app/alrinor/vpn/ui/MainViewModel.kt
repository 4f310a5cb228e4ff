package app.alrinor.vpn.ui

import androidx.annotation.StringRes
import app.alrinor.vpn.R
import app.alrinor.vpn.api.dto.ServerItem
import app.alrinor.vpn.split.SplitTunnelConfig
import app.alrinor.vpn.split.SplitTunnelMode
import app.alrinor.vpn.tunnel.RoutingMode
import app.alrinor.vpn.tunnel.TunnelConfigBuilder
import app.alrinor.vpn.tunnel.XrayConfigBuilder
import app.alrinor.vpn.update.InstallOutcome
import app.alrinor.vpn.update.UpdateStatus
import app.alrinor.vpn.vpn.ConnectResult
import app.alrinor.vpn.vpn.VpnReportCodes
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * State and actions of the main screens. The work itself lives in the MainViewModel.* helpers of
 * this package; this class sequences them and turns their outcomes into [UiState].
 */
class MainViewModel(
    internal val dependencies: MainDependencies,
    internal val dispatchers: MainDispatchers = MainDispatchers(),
) {
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.main)

    internal val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state

    private val _events = MutableSharedFlow<Event>(extraBufferCapacity = 8)
    val events: SharedFlow<Event> = _events

    private var timerJob: Job? = null

    /** Set while the bot link is open in another app, so the next resume refreshes the profile. */
    private var awaitingPayment = false

    sealed interface Event {
        data object RequestVpnPermission : Event
        data class OpenUrl(val url: String) : Event
    }

    init {
        scope.launch { dependencies.preferences.routingMode.collect(RoutingModeCollector(this@MainViewModel)) }
        scope.launch { dependencies.preferences.splitMode.collect(SplitTunnelModeCollector(this@MainViewModel)) }
        scope.launch { dependencies.preferences.splitPackages.collect(PackagesCollector(this@MainViewModel)) }
        refresh()
    }

    /** Device session, ads, push token, profile, servers, quota and the server's active session. */
    fun refresh(@StringRes doneStatus: Int = R.string.status_ready) {
        scope.launch {
            _state.update { it.copy(loading = true, statusRes = R.string.status_loading, errorRes = null) }
            val loaded = runCatching {
                val userId = withContext(dispatchers.io) { fetchUserId() }
                runCatching { dependencies.rewardedAds.initialize(userId) }
                withContext(dispatchers.io) {
                    runCatching { dependencies.pushRepository.register(dependencies.pushTokenProvider.currentToken()) }
                }
                val profile = withContext(dispatchers.io) { fetchProfile() }.getOrNull()
                val servers = withContext(dispatchers.io) { fetchServers() }.getOrThrow()
                val quota = withContext(dispatchers.io) { fetchQuota() }.getOrNull()
                val stored = dependencies.preferences.selectedServerId.first()
                val selected = servers.firstOrNull { it.id == (_state.value.selectedServerId ?: stored) }
                    ?: servers.firstOrNull { it.recommended } ?: servers.firstOrNull()
                _state.update {
                    it.copy(
                        servers = servers,
                        selectedServerId = selected?.id,
                        isPremium = profile?.isPremium ?: (quota?.tier == 1),
                        email = profile?.email,
                        isLoggedIn = dependencies.authRepository.isLoggedIn(),
                    )
                }
                withContext(dispatchers.io) { fetchActiveSession() }.getOrNull()
            }
            loaded.onFailure {
                if (it is CancellationException) throw it
                _state.update { it.copy(loading = false, statusRes = R.string.status_refresh_failed) }
            }
            loaded.onSuccess { session ->
                if (session == null) {
                    _state.update { it.copy(loading = false, statusRes = doneStatus) }
                    return@onSuccess
                }
                val xray = session.protocol == VpnReportCodes.PROTOCOL_XRAY
                val tunnel = if (xray) dependencies.xrayTunnelController else dependencies.awgTunnelController
                val savedConfig = dependencies.secureStore.readTunnelConfig()
                // A live server session whose tunnel went down (process restart) is brought back from
                // the config saved when it was connected.
                val up = tunnel.isActive() || (savedConfig != null &&
                    dependencies.secureStore.readSessionId() == session.sessionId &&
                    runCatching { withContext(dispatchers.io) { restoreTunnel(tunnel, savedConfig, currentSplit()) } }.isSuccess)
                _state.update {
                    it.copy(
                        loading = false,
                        connected = up,
                        activeSessionId = session.sessionId,
                        selectedServerId = session.serverId,
                        secondsRemaining = session.secondsRemaining,
                        statusRes = R.string.status_session_active,
                    )
                }
                if (up) startTimer()
            }
        }
    }

    /** Called on start and on every resume; a return from the payment bot also refreshes the profile. */
    fun checkForUpdate(force: Boolean = false) {
        if (awaitingPayment) {
            awaitingPayment = false
            refresh(R.string.status_return_after_payment)
        }
        scope.launch { runUpdateCheck(force) }
    }

    fun selectServer(serverId: String) {
        _state.update { it.copy(selectedServerId = serverId) }
        scope.launch { dependencies.preferences.setSelectedServerId(serverId) }
    }

    /** The connect button: blocking maintenance stops here, otherwise the activity asks for VPN consent. */
    fun requestConnect() {
        if (blockedByMaintenance()) return
        _events.tryEmit(Event.RequestVpnPermission)
    }

    fun connectSelected() {
        if (blockedByMaintenance()) return
        val server = selectedServer() ?: return
        if (_state.value.connecting) return
        scope.launch { connect(server, server.preferredProtocol, fallbackAllowed = true, adAllowed = true) }
    }

    fun disconnect() {
        timerJob?.cancel()
        scope.launch { endSession(R.string.status_disconnected) }
    }

    fun selectRoutingMode(mode: RoutingMode) {
        scope.launch { dependencies.preferences.setRoutingMode(mode) }
    }

    fun setSplitMode(mode: SplitTunnelMode) {
        scope.launch { dependencies.preferences.setSplitMode(mode) }
    }

    fun toggleSplitPackage(packageName: String) {
        val current = _state.value.splitTunnelPackages
        val next = if (packageName in current) current - packageName else current + packageName
        scope.launch { dependencies.preferences.setSplitPackages(next) }
    }

    /** Loads the launchable apps and drops chosen packages that are no longer installed. */
    fun loadInstalledApps() {
        scope.launch {
            _state.update { it.copy(installedAppsLoading = true) }
            val apps = runCatching { withContext(dispatchers.io) { fetchInstalledApps() } }.getOrDefault(emptyList())
            val chosen = _state.value.splitTunnelPackages
            val kept = runCatching { dependencies.installedApps.retainInstalled(chosen) }.getOrDefault(chosen)
            if (kept != chosen) dependencies.preferences.setSplitPackages(kept)
            _state.update { it.copy(installedApps = apps, installedAppsLoading = false) }
        }
    }

    fun loadPremiumPlans() {
        scope.launch {
            _state.update { it.copy(premiumLoading = true, premiumErrorRes = null) }
            runCatching { withContext(dispatchers.io) { fetchPremiumPlans() } }
                .onSuccess { plans ->
                    _state.update { s ->
                        s.copy(
                            premiumLoading = false,
                            premiumPlans = plans,
                            selectedPlanId = s.selectedPlanId ?: (plans.firstOrNull { it.isBest } ?: plans.firstOrNull())?.id,
                        )
                    }
                }
                .onFailure { _state.update { it.copy(premiumLoading = false, premiumErrorRes = R.string.premium_plans_error) } }
        }
    }

    fun selectPlan(planId: String) = _state.update { it.copy(selectedPlanId = planId) }

    /** Payment happens in the bot: ask the server for a linked bot URL and open it. */
    fun getPremium() {
        scope.launch {
            _state.update { it.copy(statusRes = R.string.status_opening_premium, errorRes = null) }
            runCatching { withContext(dispatchers.io) { fetchBotLink() } }
                .onSuccess {
                    awaitingPayment = true
                    _events.emit(Event.OpenUrl(it.botUrl))
                }
                .onFailure { _state.update { it.copy(statusRes = R.string.status_ready, errorRes = R.string.error_generic) } }
        }
    }

    fun openUrl(url: String) {
        _events.tryEmit(Event.OpenUrl(url))
    }

    fun logout() {
        timerJob?.cancel()
        scope.launch {
            _state.update { it.copy(statusRes = R.string.status_logging_out) }
            // The push token is removed while the access token still exists.
            withContext(dispatchers.io) { runCatching { dependencies.pushRepository.delete() } }
            withContext(dispatchers.io) { logoutResult() }
            startOver()
        }
    }

    fun deleteAccount() {
        timerJob?.cancel()
        scope.launch {
            _state.update { it.copy(statusRes = R.string.status_deleting_account) }
            runCatching { withContext(dispatchers.io) { deleteAccountResult() } }
                .onSuccess { startOver() }
                .onFailure { _state.update { it.copy(statusRes = R.string.status_ready, errorRes = R.string.error_generic) } }
        }
    }

    /** The update card's action: self-install downloads and installs, other routes open the link. */
    fun startUpdate() {
        val available = _state.value.update?.available ?: return
        if (available is UpdateStatus.OpenExternal) {
            openUrl(available.url)
            return
        }
        scope.launch {
            _state.update { it.copy(update = it.update?.copy(installing = true, errorRes = null, needsInstallPermission = false)) }
            val outcome = runCatching { startUpdateOutcome(available) }.getOrElse { InstallOutcome.Failed(it.toString()) }
            _state.update {
                it.copy(
                    update = it.update?.copy(
                        installing = outcome == InstallOutcome.Started,
                        errorRes = if (outcome is InstallOutcome.Failed) R.string.update_error else null,
                        needsInstallPermission = outcome == InstallOutcome.NeedsInstallPermission,
                    )
                )
            }
        }
    }

    /** Hides an optional update and skips its version on later automatic checks. */
    fun dismissUpdate() {
        val available = _state.value.update?.available ?: return
        if (available.forced) return
        _state.update { it.copy(update = null) }
        scope.launch { dependencies.preferences.setSkippedUpdateVersionCode(available.versionCode) }
    }

    /** After logout or account deletion: nothing of the old account is shown, and a new device session starts. */
    private fun startOver() {
        _state.update { it.copy(connected = false, activeSessionId = null, secondsRemaining = null, email = null, isLoggedIn = false, isPremium = false) }
        refresh()
    }

    private fun selectedServer(): ServerItem? =
        _state.value.servers.firstOrNull { it.id == _state.value.selectedServerId }

    private fun currentSplit() = SplitTunnelConfig(_state.value.splitTunnelMode, _state.value.splitTunnelPackages)

    private fun blockedByMaintenance(): Boolean {
        if (_state.value.maintenance?.blocking != true) return false
        _state.update { it.copy(errorRes = R.string.error_maintenance_blocked) }
        return true
    }

    private fun fail(@StringRes error: Int, @StringRes status: Int = R.string.status_ready) =
        _state.update { it.copy(connecting = false, statusRes = status, errorRes = error) }

    private suspend fun connect(server: ServerItem, protocol: Int, fallbackAllowed: Boolean, adAllowed: Boolean) {
        _state.update { it.copy(connecting = true, errorRes = null, statusRes = R.string.status_connecting) }
        val xray = protocol == VpnReportCodes.PROTOCOL_XRAY
        val tunnel = if (xray) dependencies.xrayTunnelController else dependencies.awgTunnelController
        val keyPair = if (xray) null else tunnel.generateKeyPair()
        val startedAt = System.currentTimeMillis()
        val result = runCatching {
            withContext(dispatchers.io) {
                dependencies.vpnRepository.connect(server.id, VpnReportCodes.protocolLabel(protocol), keyPair?.publicKey, UUID.randomUUID().toString())
            }
        }.getOrElse { ConnectResult.Failed(0) }
        if (result !is ConnectResult.Success) {
            report(server.id, protocol, VpnReportCodes.PHASE_CONNECT, VpnReportCodes.OUTCOME_FAILURE, errorCode = result.toString())
        }
        when (result) {
            is ConnectResult.Success -> startTunnel(server, result, keyPair?.privateKey, startedAt)
            ConnectResult.AdRequired -> if (adAllowed) watchAdAndRetry(server, protocol) else fail(R.string.error_ad_required)
            ConnectResult.SubscriptionExpired -> fail(R.string.error_subscription_expired)
            ConnectResult.DeviceLimitReached -> fail(R.string.error_device_limit)
            ConnectResult.ServerLocked -> fail(R.string.error_server_locked)
            ConnectResult.NodeUnavailable -> fail(R.string.error_node_unavailable)
            is ConnectResult.Failed -> fail(R.string.error_generic)
            ConnectResult.ProtocolUnavailable -> {
                // One retry with another protocol this server lists.
                val other = server.supportedProtocols.firstOrNull { it != protocol }
                if (fallbackAllowed && other != null) {
                    _state.update { it.copy(statusRes = R.string.status_protocol_fallback) }
                    connect(server, other, fallbackAllowed = false, adAllowed = adAllowed)
                } else {
                    fail(R.string.error_protocol_unavailable)
                }
            }
        }
    }

    private suspend fun watchAdAndRetry(server: ServerItem, protocol: Int) {
        _state.update { it.copy(statusRes = R.string.status_ad_opening) }
        if (!runCatching { dependencies.rewardedAds.showRewardedAd() }.getOrDefault(false)) {
            fail(R.string.error_ad_not_completed)
            return
        }
        _state.update { it.copy(statusRes = R.string.status_ad_confirming) }
        if (!runCatching { withContext(dispatchers.io) { connectSelectedGranted() } }.getOrDefault(false)) {
            fail(R.string.error_ad_reward_failed)
            return
        }
        connect(server, protocol, fallbackAllowed = true, adAllowed = false)
    }

    private suspend fun startTunnel(server: ServerItem, result: ConnectResult.Success, privateKey: String?, startedAt: Long) {
        val response = result.response
        val xray = response.protocol == VpnReportCodes.PROTOCOL_XRAY
        val tunnel = if (xray) dependencies.xrayTunnelController else dependencies.awgTunnelController
        val split = currentSplit()
        val started = runCatching {
            val config = if (xray) {
                XrayConfigBuilder.build(response, _state.value.routingMode, dependencies.russiaDirectIps)
            } else {
                TunnelConfigBuilder.build(response, requireNotNull(privateKey), split)
            }
            dependencies.secureStore.saveSession(response.sessionId, VpnReportCodes.protocolLabel(response.protocol), privateKey, response.sessionExpiresAt)
            dependencies.secureStore.saveTunnelConfig(config)
            withContext(dispatchers.io) { if (xray) startXrayTunnel(config, split) else startAwgTunnel(config, split) }
        }
        if (started.isFailure) {
            report(server.id, response.protocol, VpnReportCodes.PHASE_TUNNEL_START, VpnReportCodes.OUTCOME_FAILURE, errorCode = started.exceptionOrNull()?.javaClass?.simpleName)
            withContext(dispatchers.io) { backendCleanup(response.sessionId) }
            _state.update { it.copy(connecting = false, connected = false, activeSessionId = null, statusRes = R.string.status_connect_failed) }
            return
        }
        report(
            server.id, response.protocol, VpnReportCodes.PHASE_CONNECT, VpnReportCodes.OUTCOME_SUCCESS,
            latencyMs = (System.currentTimeMillis() - startedAt).toInt(), bytesAfterConnect = readRxBytes(tunnel),
        )
        val seconds = withContext(dispatchers.io) { fetchActiveSession() }.getOrNull()?.secondsRemaining
        _state.update {
            it.copy(
                connecting = false,
                connected = true,
                activeSessionId = response.sessionId,
                secondsRemaining = seconds,
                statusRes = R.string.status_connected,
            )
        }
        startTimer()
    }

    private suspend fun report(
        serverId: String, protocol: Int, phase: Int, outcome: Int,
        latencyMs: Int? = null, bytesAfterConnect: Long? = null, errorCode: String? = null,
    ) = withContext(dispatchers.io) {
        dependencies.vpnRepository.reportOutcome(serverId, protocol, phase, outcome, latencyMs, bytesAfterConnect, errorCode)
    }

    /** Counts the session's time down once a second; at zero the session ends. */
    private fun startTimer() {
        timerJob?.cancel()
        if (_state.value.secondsRemaining == null) return
        timerJob = scope.launch {
            while (true) {
                val left = _state.value.secondsRemaining ?: return@launch
                if (left <= 0) {
                    endSession(R.string.status_session_ended)
                    return@launch
                }
                delay(1_000)
                _state.update { it.copy(secondsRemaining = it.secondsRemaining?.minus(1)) }
            }
        }
    }

    /** Stops both tunnels, then ends the server session. */
    private suspend fun endSession(@StringRes doneStatus: Int) {
        val sessionId = _state.value.activeSessionId
        _state.update { it.copy(statusRes = R.string.status_disconnecting) }
        withContext(dispatchers.io) {
            disconnectResult()
            if (sessionId != null) backendCleanup(sessionId)
        }
        _state.update {
            it.copy(connecting = false, connected = false, activeSessionId = null, secondsRemaining = null, statusRes = doneStatus)
        }
    }
}
