/*
 * Tests the container's AmneziaWG tunnel controller under Robolectric. A locally built
 * ConnectResponse goes through TunnelConfigBuilder into controller.start, and the test checks
 * activity and stats before and after stop. Key pairs come from the controller itself, so valid
 * keys exist without the backend.
 */
package app.alrinor.vpn.tunnel

import androidx.test.core.app.ApplicationProvider
import app.alrinor.vpn.AlriNorApplication
import app.alrinor.vpn.api.dto.AwgParams
import app.alrinor.vpn.api.dto.AwgTransport
import app.alrinor.vpn.api.dto.ConnectResponse
import app.alrinor.vpn.split.SplitTunnelConfig
import app.alrinor.vpn.split.SplitTunnelMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowVpnService

/** The AmneziaWG tunnel: a config from TunnelConfigBuilder brings the tunnel up and down. */
@RunWith(RobolectricTestRunner::class)
class AwgTunnelTest {
    private val controller =
        ApplicationProvider.getApplicationContext<AlriNorApplication>().container.awgTunnelController

    /**
     * Only the public key varies. The other fields are fixed values that form a complete AWG
     * response with no xray or proxy transport.
     */
    private fun connect(serverPublicKey: String) = ConnectResponse(
        sessionId = "s-1", protocol = 1, dns = listOf("1.1.1.1"), sessionExpiresAt = null,
        awg = AwgTransport(
            serverPublicKey = serverPublicKey, endpoint = "127.0.0.1:51820", assignedIp = "10.8.0.2/32",
            allowedIps = listOf("0.0.0.0/0"),
            awgParams = AwgParams(jc = 4, jmin = 40, jmax = 70, s1 = 15, s2 = 20, h1 = 1, h2 = 2, h3 = 3, h4 = 4),
        ),
        xray = null, proxy = null,
    )

    @Test
    fun builtConfigStartsTheTunnelAndStopEndsIt() {
        // With a null prepare result, ShadowVpnService treats consent as already granted, so start
        // needs no consent activity.
        ShadowVpnService.setPrepareResult(null) // the user's VPN consent
        val client = controller.generateKeyPair()
        val server = controller.generateKeyPair()
        val split = SplitTunnelConfig(SplitTunnelMode.EXCLUDE, setOf("com.example.browser"))
        controller.start(TunnelConfigBuilder.build(connect(server.publicKey), client.privateKey, split), split)

        assertTrue(controller.isActive())
        // A freshly started tunnel reports zero bytes in each direction and a null third field
        // while running.
        assertEquals(TunnelStats(0L, 0L, null, isRunning = true), controller.stats())
        controller.stop()
        assertFalse(controller.isActive())
        assertNull(controller.stats())
    }

    @Test
    fun malformedConfigFailsAndLeavesTheTunnelDown() {
        val server = controller.generateKeyPair()
        // Building the text with an invalid private key does not throw. The failure only appears
        // when start is given the config.
        val text = TunnelConfigBuilder.build(connect(server.publicKey), privateKey = "not-a-key")
        assertThrows(IllegalArgumentException::class.java) { controller.start(text) }
        assertFalse(controller.isActive())
    }
}
