package app.alrinor.vpn

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.alrinor.vpn.testing.TestBackend
import app.alrinor.vpn.ui.MainScreenTags
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * The app started in its host against the stand-in server (also the README's start command): the
 * home screen is saved as target/screenshots/home.png and its status line printed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            TestBackend.start()
        }
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val server = TestBackend.server

    private fun statusLine(): String =
        compose.onNodeWithTag(MainScreenTags.StatusText).fetchSemanticsNode().config[SemanticsProperties.Text].joinToString()

    private fun newIntent(uri: String) = compose.runOnUiThread {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        ReflectionHelpers.callInstanceMethod<Unit>(compose.activity, "onNewIntent", ClassParameter.from(Intent::class.java, intent))
    }

    private fun awaitReady() {
        val ready = compose.activity.getString(R.string.status_ready)
        compose.waitUntil(20_000) { statusLine() == ready }
    }

    @Test
    fun startOpensHomeWithServersAndRegistersTheDevice() {
        awaitReady()
        val container = (compose.activity.application as AlriNorApplication).container
        val userId = checkNotNull(container.secureStore.readUserId())
        compose.waitUntil(10_000) { server.pushTokenOf(userId) != null }
        assertTrue(server.calls.any { it.path.endsWith("/app/version") })
        compose.onNodeWithTag(MainScreenTags.ServerPanelToggle).performClick()
        compose.onNodeWithTag(MainScreenTags.serverBadge("nl-ams-1"), useUnmergedTree = true).assertExists()
        compose.onNodeWithText("Finland, Helsinki").assertExists()

        val root = compose.activity.window.decorView.rootView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/screenshots/home.png").apply { parentFile?.mkdirs() }
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("AlriNor VPN home screen: ${out.absolutePath}; status: ${statusLine()}")
    }

    @Test
    fun refreshButtonAndAlrinorLinkReloadEverything() {
        awaitReady()
        fun serverLoads(): Int {
            compose.waitForIdle()
            return server.calls.count { it.path.endsWith("/vpn/servers") }
        }
        val before = serverLoads()
        compose.onNodeWithTag(MainScreenTags.RefreshButton).performClick()
        compose.waitUntil(10_000) { serverLoads() > before }
        val afterButton = serverLoads()
        newIntent("alrinor://refresh")
        compose.waitUntil(10_000) { serverLoads() > afterButton }
        val afterLink = serverLoads()
        newIntent("https://example.org")
        compose.waitForIdle()
        assertEquals(afterLink, serverLoads())
        assertNotNull(statusLine())
    }
}
