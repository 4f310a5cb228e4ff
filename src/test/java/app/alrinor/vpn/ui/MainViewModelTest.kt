/*
 * Exercises MainViewModel against the real AppContainer and TestBackend, observing it only through
 * its state flow, its events, the tunnel controller, the secure store and the reports the server
 * records. The central helper is await, which keeps idling the main looper so main-thread work
 * advances and returns the first state that meets a condition, or fails after 10 s. ready builds a
 * view model and waits for its first refresh, and connectAndAwait waits until connecting is over.
 * Free-tier flows need an activity in ActivityHolder and drive the ad through the latest
 * AlertDialog. tearDown stops the AWG tunnel and clears the holder and the stored server choice.
 */
package app.alrinor.vpn.ui

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import app.alrinor.vpn.AlriNorApplication
import app.alrinor.vpn.R
import app.alrinor.vpn.ads.ActivityHolder
import app.alrinor.vpn.testing.TestBackend
import app.alrinor.vpn.testing.runIdling
import app.alrinor.vpn.vpn.VpnReportCodes
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowVpnService

/** Servers, connect, free tier, connect errors, disconnect, refresh and premium through MainViewModel as MainActivity joins it: the real AppContainer against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MainViewModelTest {
    /**
     * Started once before any test; every test here talks to this server.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            TestBackend.start()
        }
    }

    private val server = TestBackend.server
    private val container = ApplicationProvider.getApplicationContext<AlriNorApplication>().container

    @Before
    fun consent() {
        ShadowVpnService.setPrepareResult(null) // the user's VPN consent
    }

    @After
    fun tearDown() {
        ActivityHolder.current = null
        // Without this, a test that leaves the tunnel up would carry it into the next test.
        container.awgTunnelController.stop()
        runIdling { container.preferences.setSelectedServerId(null) } // DataStore outlives the test's Application
    }

    /**
     * Idles before each check, so even the first look sees queued main-thread work; fail throws,
     * and error only satisfies the return type.
     */
    private fun MainViewModel.await(what: String = "", condition: (UiState) -> Boolean): UiState {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition(state.value)) return state.value
            Thread.sleep(10)
        }
        fail("$what: ${state.value}")
        error("unreachable")
    }

    /** A started view model whose refresh finished; premium users get a subscription first. */
    private fun ready(premium: Boolean = false, serverId: String? = null): MainViewModel {
        // The subscription is granted before the view model exists, so its first refresh already
        // sees the premium user.
        if (premium) server.makePremium(runBlocking { container.authRepository.ensureAuthenticated() })
        val vm = MainViewModel(container)
        // loading false together with status_ready marks the end of the first refresh.
        vm.await("refresh") { !it.loading && it.statusRes == R.string.status_ready }
        serverId?.let(vm::selectServer)
        return vm
    }

    private fun MainViewModel.connectAndAwait(): UiState {
        connectSelected()
        // Waits until connecting is false and the status has left status_connecting, which covers
        // success, error and failed-tunnel outcomes alike.
        return await("connect") { !it.connecting && it.statusRes != R.string.status_connecting }
    }

    private fun watchAd(button: Int, vm: MainViewModel) {
        // The ad shows as an AlertDialog; in the tests below, BUTTON_POSITIVE goes on to the
        // reward and connect, and BUTTON_NEGATIVE ends in error_ad_not_completed.
        vm.await("ad") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(button).performClick()
    }

    private fun withActivity() {
        // The ad flow needs a live activity in ActivityHolder; tearDown sets it back to null.
        ActivityHolder.current = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    }

    @Test
    fun startLoadsServersProfileAndQuota() {
        val vm = ready()
        val state = vm.state.value
        // Servers arrive in the backend's order, and the first becomes the selection when no
        // choice is stored.
        assertEquals(listOf("nl-ams-1", "de-fra-1", "fi-hel-1", "us-nyc-1"), state.servers.map { it.id })
        assertEquals("nl-ams-1", state.selectedServerId)
        assertFalse(state.isPremium)
        assertNotNull(container.secureStore.readAccessToken())
    }

    @Test
    fun chosenServerIsRememberedForTheNextStart() {
        val vm = ready()
        vm.selectServer("de-fra-1")
        vm.await("stored") { runBlocking { container.preferences.selectedServerId.first() } == "de-fra-1" }
        // A fresh view model reads the stored id during its refresh instead of selecting nl-ams-1.
        assertEquals("de-fra-1", ready().state.value.selectedServerId)
    }

    @Test
    fun premiumConnectStartsTheAwgTunnelAndDisconnectEndsIt() {
        val vm = ready(premium = true)
        val connected = vm.connectAndAwait()
        assertEquals(R.string.status_connected, connected.statusRes)
        assertTrue(container.awgTunnelController.isActive())
        assertEquals(connected.activeSessionId, container.secureStore.readSessionId())
        assertTrue(container.secureStore.readTunnelConfig()!!.contains("[Peer]"))
        // The backend must have recorded a successful connect report.
        assertTrue(server.reports.any { it.outcome == VpnReportCodes.OUTCOME_SUCCESS })

        vm.disconnect()
        vm.await("disconnect") { it.statusRes == R.string.status_disconnected }
        assertFalse(container.awgTunnelController.isActive())
        // After disconnect, the server session is gone as well as the tunnel.
        assertNull(runBlocking { container.vpnRepository.activeSession() })
    }

    @Test
    fun freeUserWatchesAnAdThenConnectsAndTheTimerEndsTheSession() {
        withActivity()
        val vm = ready()
        vm.connectSelected()
        watchAd(AlertDialog.BUTTON_POSITIVE, vm)
        val connected = vm.await("connected") { it.connected }
        // The range leaves 10 seconds of slack for time passing between the session start and this
        // read.
        assertTrue(connected.secondsRemaining!! in 3590..3600)

        // Moving the main looper clock 3601 s ahead, one past the range's upper bound, lets the
        // session timer fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3_601))
        vm.await("session end") { it.statusRes == R.string.status_session_ended }
        assertFalse(container.awgTunnelController.isActive())
    }

    @Test
    fun adClosedEarlyOrRewardRefusedShowsItsError() {
        withActivity()
        val vm = ready()
        vm.connectSelected()
        watchAd(AlertDialog.BUTTON_NEGATIVE, vm)
        // Declining the ad ends the attempt with error_ad_not_completed and no connect.
        assertEquals(R.string.error_ad_not_completed, vm.await { !it.connecting }.errorRes)

        vm.connectSelected()
        vm.await("ad") { it.statusRes == R.string.status_ad_opening }
        server.dropConnections(1) // the reward request is a POST: it is not retried
        watchAd(AlertDialog.BUTTON_POSITIVE, vm)
        // With the reward request dropped, accepting the ad gives error_ad_reward_failed.
        assertEquals(R.string.error_ad_reward_failed, vm.await { !it.connecting }.errorRes)
    }

    @Test
    fun connectErrorsShowTheirStrings() {
        val userId = runBlocking { container.authRepository.ensureAuthenticated() }
        val vm = ready()
        vm.selectServer("fi-hel-1")
        // fi-hel-1 is locked for this free user.
        assertEquals(R.string.error_server_locked, vm.connectAndAwait().errorRes)

        server.setNodeDown("de-fra-1", true)
        vm.selectServer("de-fra-1")
        assertEquals(R.string.error_node_unavailable, vm.connectAndAwait().errorRes)
        server.setNodeDown("de-fra-1", false)

        // Switching protocol 0 off on de-fra-1 gives error_protocol_unavailable; each backend
        // change is undone before the next case.
        server.setProtocolUnavailable("de-fra-1", 0, true)
        assertEquals(R.string.error_protocol_unavailable, vm.connectAndAwait().errorRes)
        server.setProtocolUnavailable("de-fra-1", 0, false)

        // Another device on the same user takes the slot, so this connect hits the device limit.
        server.connectOtherDevice(userId)
        vm.selectServer("nl-ams-1")
        assertEquals(R.string.error_device_limit, vm.connectAndAwait().errorRes)

        // days = -1 makes the subscription already expired, so the locked server now yields
        // error_subscription_expired instead of error_server_locked.
        server.makePremium(userId, days = -1)
        vm.selectServer("fi-hel-1")
        assertEquals(R.string.error_subscription_expired, vm.connectAndAwait().errorRes)
        // At least five, one for each failed connect above; the server is shared, so reports from
        // other tests may also be counted.
        assertTrue(server.reports.count { it.outcome == VpnReportCodes.OUTCOME_FAILURE } >= 5)
    }

    @Test
    fun failedStartAndFailedTunnelShowTheirStatus() {
        server.dropConnections(1) // the device session request is a POST: the start fails
        // Only one connection is dropped, so this view model's start fails while ready() below
        // succeeds.
        MainViewModel(container).await("refresh failed") { it.statusRes == R.string.status_refresh_failed }

        val vm = ready(premium = true)
        // A non-null prepare intent means consent is still needed, so the connect ends in
        // status_connect_failed and no server session stays active.
        ShadowVpnService.setPrepareResult(Intent()) // no VPN consent: the tunnel can't come up
        assertEquals(R.string.status_connect_failed, vm.connectAndAwait().statusRes)
        assertNull(runBlocking { container.vpnRepository.activeSession() })
    }

    @Test
    fun liveServerSessionIsRestoredWhenItsTunnelIsDown() {
        // The server session stays live while only the local tunnel stops; a new view model must
        // find the session and bring the tunnel back up.
        ready(premium = true).connectAndAwait()
        container.awgTunnelController.stop()
        val restored = MainViewModel(container).await("restore") { !it.loading && it.activeSessionId != null }
        assertEquals(R.string.status_session_active, restored.statusRes)
        assertTrue(restored.connected)
        assertTrue(container.awgTunnelController.isActive())
    }

    @Test
    fun premiumPlansLoadAndGetPremiumOpensTheBot() {
        val vm = ready()
        vm.loadPremiumPlans()
        val plans = vm.await("plans") { it.premiumPlans.isNotEmpty() }
        // year is selected by default before selectPlan switches to month.
        assertEquals("year", plans.selectedPlanId)
        vm.selectPlan("month")

        val events = mutableListOf<MainViewModel.Event>()
        // UNDISPATCHED starts collecting at once on this thread, so the event getPremium emits is
        // not missed.
        CoroutineScope(Dispatchers.Main).launch(start = CoroutineStart.UNDISPATCHED) { vm.events.collect { events += it } }
        vm.getPremium()
        vm.await("bot link") { events.isNotEmpty() }
        // Exactly one event must arrive, and it is an OpenUrl with an https link.
        assertTrue((events.single() as MainViewModel.Event.OpenUrl).url.startsWith("https://"))

        vm.checkForUpdate() // the activity resumes after the payment
        vm.await("return") { !it.loading && it.statusRes == R.string.status_return_after_payment }
    }
}
