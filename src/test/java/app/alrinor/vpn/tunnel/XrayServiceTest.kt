/*
 * Runs the Xray VPN tunnel end to end under Robolectric, with the test thread acting as the
 * Android host. The host role covers granting VPN consent, turning the service start the app asked
 * for into a real XrayVpnService, and filling in VpnService.Builder and ParcelFileDescriptor
 * behaviour through two shadows. startThroughHost runs the controller's blocking start on a worker
 * thread, waits for the started-service intent, builds and starts the service on the main thread,
 * then joins the worker so its failure can be checked. ShadowTunBuilder.established is written by
 * the builder shadow when the tunnel is established and read by the tests to inspect DNS and
 * excluded apps. The last test connects through MainViewModel against TestBackend, which is
 * started once before any test.
 */
package app.alrinor.vpn.tunnel

import android.app.Application
import android.app.Notification
import android.content.pm.PackageInfo
import android.net.VpnService
import android.os.Looper
import android.os.ParcelFileDescriptor
import androidx.test.core.app.ApplicationProvider
import app.alrinor.vpn.AlriNorApplication
import app.alrinor.vpn.R
import app.alrinor.vpn.api.dto.ConnectResponse
import app.alrinor.vpn.api.dto.XrayTransport
import app.alrinor.vpn.split.SplitTunnelConfig
import app.alrinor.vpn.split.SplitTunnelMode
import app.alrinor.vpn.testing.TestBackend
import app.alrinor.vpn.testing.runIdling
import app.alrinor.vpn.ui.MainViewModel
import kotlinx.coroutines.runBlocking
import com.android.internal.net.VpnConfig
import libXray.LibXray
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowParcelFileDescriptor
import org.robolectric.shadows.ShadowVpnService
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.InetAddress
import kotlin.concurrent.thread

/**
 * The Xray tunnel through XrayTunnelController. The test plays the host: VPN consent, starting the service
 * the app asked for, and the parts of VpnService.Builder Robolectric lacks.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [XrayServiceTest.ShadowTunBuilder::class, XrayServiceTest.ShadowTunFd::class])
class XrayServiceTest {
    /** Numeric address parsing is libcore-only; the TUN descriptor is a temp file; the config is kept. */
    @Implements(VpnService.Builder::class)
    class ShadowTunBuilder {
        /**
         * Robolectric injects the real Builder here, so each shadowed string overload can forward
         * to the InetAddress overload on the same instance.
         */
        @RealObject
        private lateinit var builder: VpnService.Builder

        /**
         * Returns whatever the InetAddress overload returns, so the app's chained builder calls
         * keep working.
         */
        @Implementation
        fun addAddress(address: String, prefix: Int): VpnService.Builder =
            builder.addAddress(InetAddress.getByName(address), prefix)

        @Implementation
        fun addRoute(address: String, prefix: Int): VpnService.Builder =
            builder.addRoute(InetAddress.getByName(address), prefix)

        @Implementation
        fun addDnsServer(address: String): VpnService.Builder =
            builder.addDnsServer(InetAddress.getByName(address))

        /**
         * Only checks that the package is installed: getApplicationInfo throws
         * NameNotFoundException for an unknown name, which is why the first test installs
         * com.example.browser before the split config excludes it.
         */
        @Implementation
        fun verifyApp(packageName: String) {
            RuntimeEnvironment.getApplication().packageManager.getApplicationInfo(packageName, 0)
        }

        /**
         * Reads the builder's private mConfig by reflection so tests can see the DNS servers and
         * disallowed applications the app set. It then hands back a descriptor on a new temp file
         * in place of a TUN device.
         */
        @Implementation
        fun establish(): ParcelFileDescriptor {
            established = ReflectionHelpers.getField(builder, "mConfig")
            return ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE)
        }

        companion object {
            /**
             * Written by each establish call and cleared nowhere in these tests, so it holds the
             * config of the most recently built tunnel.
             */
            var established: VpnConfig? = null
        }
    }

    /**
     * The host's descriptor number: Robolectric reads it out of java.io.FileDescriptor, which JDK 17
     * refuses without --add-opens java.base/java.io.
     */
    @Implements(ParcelFileDescriptor::class)
    class ShadowTunFd : ShadowParcelFileDescriptor() {
        /**
         * Returns a constant instead of reading the descriptor, so code asking for the fd number
         * gets a value without reflective access to java.io.
         */
        @Implementation
        public override fun getFd(): Int = 42
    }

    companion object {
        /**
         * Runs once before any test in the class; the view-model test needs the server for
         * servers, sessions and reports.
         */
        @JvmStatic
        @BeforeClass
        fun backend() {
            TestBackend.start()
        }
    }

    /**
     * The view model in the last test receives this same container, so controller is the instance
     * the view model drives.
     */
    private val app = ApplicationProvider.getApplicationContext<AlriNorApplication>()
    private val controller = app.container.xrayTunnelController

    /**
     * A fixed Xray connect answer fed to XrayConfigBuilder. Its dns list is what the first test
     * expects to find in the established tunnel, and its endpoint is the loopback address.
     */
    private val connect = ConnectResponse(
        sessionId = "s-1", protocol = 2, dns = listOf("1.1.1.1"), sessionExpiresAt = null, awg = null,
        xray = XrayTransport(
            uuid = "0b5c4f2e-6f1c-4d7a-9a53-2f1e4b8d9c10", endpoint = "127.0.0.1:443", serverName = "example.com",
            publicKey = "pk", shortId = "ab12", flow = "xtls-rprx-vision", network = "tcp", security = "reality",
            fingerprint = "chrome", spiderX = "/",
        ),
        proxy = null,
    )

    /** The app's blocking start runs on a worker while this (main) thread starts the service as the host. */
    private fun startThroughHost(config: String): Pair<ServiceController<XrayVpnService>, Throwable?> {
        // A null prepare result means consent is already granted, so the app's start does not wait
        // on a consent activity.
        ShadowVpnService.setPrepareResult(null)
        var failure: Throwable? = null
        // controller.start blocks, so it must run off the main thread; on the main thread the
        // polling loop below could never start the service it waits for.
        val caller = thread {
            val split = SplitTunnelConfig(SplitTunnelMode.EXCLUDE, setOf("com.example.browser"))
            // failure is written on the worker and read only after join, which makes the write
            // visible to this thread.
            failure = runCatching { controller.start(config, split) }.exceptionOrNull()
        }
        val host = shadowOf(app as Application)
        val deadline = System.currentTimeMillis() + 10_000
        // Polls every 10 ms, for at most 10 s, until the app has asked for the service to be
        // started.
        while (host.peekNextStartedService() == null && System.currentTimeMillis() < deadline) Thread.sleep(10)
        // create then startCommand(0, 1) run onCreate and onStartCommand, with flags 0 and start
        // id 1, on this main thread.
        val service = Robolectric.buildService(XrayVpnService::class.java, host.nextStartedService)
            .create().startCommand(0, 1)
        // The timeout keeps a stuck start from hanging the test; if the worker is still running,
        // failure is still null when returned.
        caller.join(10_000)
        return service to failure
    }

    @Test
    fun startShowsConnectedNotificationAndStopEndsTheService() {
        // verifyApp needs this package to exist, because startThroughHost excludes it in its split
        // config.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.browser" })
        val (service, failure) = startThroughHost(XrayConfigBuilder.build(connect))
        assertNull(failure)
        assertTrue(controller.isActive())
        assertNotNull(controller.stats())
        // Asks the native core directly, so the check does not rest only on the controller's own
        // flag.
        assertTrue(LibXray.getXrayState())
        // The config captured at establish carries the DNS list from connect and the EXCLUDE split
        // list as disallowed applications.
        val tun = ShadowTunBuilder.established!!
        assertEquals(listOf("1.1.1.1"), tun.dnsServers)
        assertEquals(listOf("com.example.browser"), tun.disallowedApplications)
        val notification = shadowOf(service.get()).lastForegroundNotification
        assertEquals("alrinor_xray", notification.channelId)
        assertEquals(R.drawable.ic_notification, notification.smallIcon.resId)
        val text = notification.extras.getString(Notification.EXTRA_TEXT)
        assertEquals(app.getString(R.string.notif_connected_xray), text)

        controller.stop()
        // Idling the main looper runs whatever stop queued on it before the state is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(controller.isActive())
        assertFalse(LibXray.getXrayState())
        // The service ended itself, and stats turn null once the tunnel is down.
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertNull(controller.stats())
    }

    @Test
    fun configThatIsNotJsonFailsTheStart() {
        // A config that is not JSON makes controller.start throw JSONException on the worker; the
        // service had still been started and stops itself.
        val (service, failure) = startThroughHost("not json")
        assertTrue(failure is JSONException)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        // destroy runs onDestroy, after which the controller must report inactive.
        service.destroy()
        assertFalse(controller.isActive())
    }

    /** Connect over Xray: the AWG protocol is unavailable, so the view model falls back to Xray with smart routing. */
    @Test
    fun viewModelFallsBackToXrayWithTheRoutingMode() {
        val server = TestBackend.server
        // fi-hel-1 is locked for free users, so the user is made premium first;
        // ensureAuthenticated supplies the user id that makePremium takes.
        server.makePremium(runBlocking { app.container.authRepository.ensureAuthenticated() })
        // Protocol 0 is switched off on fi-hel-1, so the view model cannot use it for this server.
        server.setProtocolUnavailable("fi-hel-1", 0, true)
        val preferences = app.container.preferences
        // runIdling lets the DataStore write finish before the view model reads the mode.
        runIdling { preferences.setRoutingMode(RoutingMode.SMART) }
        ShadowVpnService.setPrepareResult(null)
        val vm = MainViewModel(app.container)
        // Idles the main looper between checks so view-model work on the main thread advances;
        // after 10 s the assertion fails with the current state as its message.
        fun until(condition: () -> Boolean) {
            val deadline = System.currentTimeMillis() + 10_000
            while (!condition() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            assertTrue(vm.state.value.toString(), condition())
        }
        until { vm.state.value.servers.isNotEmpty() && !vm.state.value.loading }
        vm.selectServer("fi-hel-1")
        vm.connectSelected()
        val host = shadowOf(app as Application)
        until { host.peekNextStartedService() != null }
        // As in startThroughHost, the test starts the service the app asked for.
        Robolectric.buildService(XrayVpnService::class.java, host.nextStartedService).create().startCommand(0, 1)
        until { vm.state.value.connected }
        assertTrue(controller.isActive())
        // With RoutingMode.SMART set above, the stored tunnel config must contain this subnet.
        assertTrue(app.container.secureStore.readTunnelConfig()!!.contains("5.255.255.0/24"))
        // The backend must have recorded a report with protocol 1 and outcome 0 for this connect.
        assertTrue(server.reports.any { it.protocol == 1 && it.outcome == 0 })

        vm.disconnect()
        until { vm.state.value.statusRes == R.string.status_disconnected }
        assertFalse(controller.isActive())
        // Puts the backend flag and the routing preference back, since TestBackend and DataStore
        // both outlive this test.
        server.setProtocolUnavailable("fi-hel-1", 0, false)
        runIdling { preferences.setRoutingMode(RoutingMode.FULL) }
    }
}
