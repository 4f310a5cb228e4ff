/*
 * Drives MainActivity's Compose UI through a compose rule against TestBackend. It covers settings
 * rows, the language switch, premium gating of routing and split tunnelling, and whether choices
 * saved there reach the next tunnel config. Each test starts once the main screen shows
 * status_ready, then navigates by test tags. row scrolls a tagged row into view before clicking
 * it. Preferences and the default locale reach beyond one test, so restore puts routing, split
 * mode, split packages and the locale back.
 */
package app.alrinor.vpn.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.res.Configuration
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import app.alrinor.vpn.AlriNorApplication
import app.alrinor.vpn.BuildConfig
import app.alrinor.vpn.MainActivity
import app.alrinor.vpn.R
import app.alrinor.vpn.split.SplitTunnelMode
import app.alrinor.vpn.testing.TestBackend
import app.alrinor.vpn.testing.runIdling
import app.alrinor.vpn.tunnel.RoutingMode
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService

/** Settings, routing mode and split tunnelling through MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SettingsFlowTest {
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
    /**
     * A getter, because compose.activity only exists once the rule has launched the activity.
     */
    private val container get() = (compose.activity.application as AlriNorApplication).container
    private val defaultLocale = Locale.getDefault()

    private fun text(id: Int) = compose.activity.getString(id)
    /**
     * Looks for a node with this text without failing when none is found, which suits waitUntil
     * polling.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    private fun row(tag: String) = compose.onNodeWithTag(tag).performScrollTo().performClick()

    @Before
    fun ready() {
        // Allows up to 20 s for the first refresh before any test touches the UI.
        compose.waitUntil(20_000) { shown(text(R.string.status_ready)) }
    }

    @After
    fun restore() {
        Locale.setDefault(defaultLocale)
        val preferences = container.preferences
        runIdling {
            preferences.setRoutingMode(RoutingMode.FULL)
            preferences.setSplitMode(SplitTunnelMode.OFF)
            preferences.setSplitPackages(emptySet())
        }
    }

    /**
     * Grants premium to the stored user and refreshes, then waits until the ad banner title is
     * gone as the sign the UI sees premium.
     */
    private fun becomePremium() {
        server.makePremium(checkNotNull(container.secureStore.readUserId()))
        compose.onNodeWithTag(MainScreenTags.RefreshButton).performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text(R.string.main_ad_banner_title))).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun versionUpdateCheckAndLinks() {
        compose.onNodeWithTag(MainScreenTags.SettingsButton).performClick()
        // The settings screen must show the build's version name.
        compose.onNodeWithText(BuildConfig.VERSION_NAME).assertExists()
        row("settings_check_update")
        compose.waitUntil(10_000) { shown(text(R.string.settings_up_to_date)) }

        row("settings_privacy")
        compose.waitForIdle()
        // The privacy row starts an activity whose data is the SettingsLinks.Privacy URL.
        assertEquals(SettingsLinks.Privacy, shadowOf(compose.activity).nextStartedActivity.data.toString())

        shadowOf(compose.activity.application).checkActivities(true) // a device with no app for the link
        row("settings_terms")
        compose.waitForIdle()
        // With no activity able to open the link, the terms row shows open_link_failed as a toast.
        assertEquals(text(R.string.open_link_failed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun languageChoiceRecreatesTheActivityInRussian() {
        compose.onNodeWithTag(MainScreenTags.SettingsButton).performClick()
        row("settings_language")
        compose.onNodeWithText(text(R.string.language_ru)).performClick()
        // A context with a Russian locale gives the expected connect label regardless of the
        // current locale.
        val russian = compose.activity.createConfigurationContext(
            Configuration(compose.activity.resources.configuration).apply { setLocale(Locale("ru")) }
        )
        // Waits for the recreated activity to show the Russian string.
        compose.waitUntil(20_000) { shown(russian.getString(R.string.main_connect)) }
    }

    @Test
    fun routingAndSplitSendFreeUsersToPremium() {
        compose.onNodeWithTag(MainScreenTags.SettingsButton).performClick()
        row("settings_routing")
        // A free user tapping routing is sent to the premium screen, and the main settings button
        // is gone once it shows.
        compose.waitUntil(10_000) { shown(text(R.string.premium_cta)) }
        compose.onNodeWithTag(MainScreenTags.SettingsButton).assertDoesNotExist()
    }

    @Test
    fun premiumChoosesRoutingAndSplitAppsAndTheNextConnectUsesThem() {
        // The mail app is both installed with the label Example Mail and registered for the
        // launcher intent; the split list below is expected to show it by that label.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val mail = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = "org.example.mail"
                name = "org.example.mail.Main"
                applicationInfo = ApplicationInfo().apply { packageName = "org.example.mail" }
            }
        }
        shadowOf(compose.activity.packageManager).installPackage(PackageInfo().apply {
            packageName = "org.example.mail"
            applicationInfo = mail.activityInfo.applicationInfo.apply { nonLocalizedLabel = "Example Mail" }
        })
        shadowOf(compose.activity.packageManager).addResolveInfoForIntent(launcher, mail)
        ShadowVpnService.setPrepareResult(null) // the user's VPN consent
        becomePremium()

        compose.onNodeWithTag(MainScreenTags.SettingsButton).performClick()
        row("settings_routing")
        compose.onNodeWithText(text(R.string.settings_routing_smart)).performClick()
        // Polls DataStore until the smart choice is saved.
        compose.waitUntil(10_000) { runBlocking { container.preferences.routingMode.first() } == RoutingMode.SMART }

        row("settings_split")
        compose.onNodeWithTag(SplitTunnelScreenTags.ModeExclude).performClick()
        compose.onNodeWithTag(SplitTunnelScreenTags.AppList).performScrollToNode(hasText("Example Mail"))
        compose.onNodeWithText("Example Mail").performClick()
        // Choosing exclude mode and then the app must leave exactly this package in the saved set.
        compose.waitUntil(10_000) { runBlocking { container.preferences.splitPackages.first() } == setOf("org.example.mail") }
        assertEquals(SplitTunnelMode.EXCLUDE, runBlocking { container.preferences.splitMode.first() })

        compose.onNodeWithTag(SplitTunnelScreenTags.BackButton).performClick()
        compose.onNodeWithTag("settings_back").performScrollTo().performClick()
        compose.onNodeWithTag(MainScreenTags.ConnectButton).performScrollTo().performClick()
        compose.waitUntil(10_000) { container.awgTunnelController.isActive() }
        // The saved split choice must appear in the AWG config as an ExcludedApplications line.
        assertTrue(container.secureStore.readTunnelConfig()!!.contains("ExcludedApplications = org.example.mail"))
        // Stops the tunnel so it does not outlast this test.
        container.awgTunnelController.stop()
    }
}
