/*
 * Drives the update and maintenance flows through the real UI under Robolectric. Each test shapes
 * the shared TestBackend server's manifest with announceUpdate or setMaintenance and launches
 * MainActivity. It then reads the Compose tree, the shadow application's broadcasts and started
 * activities, and the package installer's sessions. The server and the signed test APK are made
 * once per class. @Before resets the manifest, the server's call log and the stored skipped
 * version. @After closes the activity and resets the manifest again.
 */
package app.alrinor.vpn.update

import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Looper
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import app.alrinor.vpn.AlriNorApplication
import app.alrinor.vpn.BuildConfig
import app.alrinor.vpn.MainActivity
import app.alrinor.vpn.R
import app.alrinor.vpn.ads.ActivityHolder
import app.alrinor.vpn.testing.TestBackend
import app.alrinor.vpn.ui.MainScreenTags
import app.alrinor.vpn.ui.SettingsScreenTags
import java.nio.file.Files
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Update and maintenance notices, through MainActivity against the stand-in server's manifest. */
@RunWith(RobolectricTestRunner::class)
class UpdateFlowTest {
    companion object {
        /**
         * Built once in backend() and shared by every test; reading it before that throws, since
         * it is lateinit.
         */
        private lateinit var apk: TestApk

        @JvmStatic
        @BeforeClass
        fun backend() {
            TestBackend.start()
            // A new temporary directory each run, so keytool never finds an earlier keystore
            // there.
            apk = TestApk.build(Files.createTempDirectory("apk").toFile())
        }
    }

    @get:Rule
    val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<AlriNorApplication>()
    private val server = TestBackend.server

    /**
     * Kept so close() can shut the activity even when a test fails after launching it.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    /** The server announces this build and no maintenance, for each test and the classes after these. */
    private fun serverDefaults() {
        // Announcing the app's own version code leaves nothing newer to offer. Status 1 with
        // blockConnect left false lets connecting go ahead.
        server.announceUpdate(BuildConfig.VERSION_CODE, BuildConfig.VERSION_NAME)
        server.setMaintenance(1)
    }

    @Before
    fun reset() {
        serverDefaults()
        // Clears the log so the check on /api/v1/vpn/connect sees only this test's requests.
        server.calls.clear()
        // Resets the stored skipped version to 0, so a build dismissed in one test is not hidden
        // in the next.
        runBlocking { app.container.preferences.setSkippedUpdateVersionCode(0) }
    }

    @After
    fun close() {
        scenario?.close()
        serverDefaults()
    }

    private fun launch() = ActivityScenario.launch(MainActivity::class.java).also { scenario = it }
    private fun text(id: Int, vararg args: Any) = app.getString(id, *args)
    /**
     * Polls until at least one node shows exactly this text, failing after 10 seconds.
     * onAllNodesWithText does not fail when the text is missing or shown twice, which a
     * single-node query would.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Scrolls the row into view before clicking, as it may lie below the visible part of the
     * settings list.
     */
    private fun checkNowInSettings() =
        compose.onNodeWithTag(SettingsScreenTags.CheckUpdateRow).performScrollTo().performClick()
    /**
     * Robolectric records every broadcast sent through the application; only those carrying
     * InstallResultReceiver's action are kept.
     */
    private fun installResults() = shadowOf(app).broadcastIntents.filter { it.action == InstallResultReceiver.ACTION_INSTALL_RESULT }

    /** Announces build 18 as the test APK, the manifest naming [cert], and taps "install" on its banner. */
    private fun tapInstall(cert: String = apk.certSha256, permitted: Boolean = true) {
        server.announceUpdate(18, "0.1.17", apk = apk.bytes, signingCertSha256 = cert)
        // Robolectric's package manager answers canRequestPackageInstalls with this value.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(permitted)
        launch()
        waitFor(text(R.string.update_action_install))
        compose.onNodeWithText(text(R.string.update_action_install)).performClick()
    }

    @Test
    fun checkInSettingsSaysUpToDate() {
        launch()
        compose.onNodeWithTag(MainScreenTags.SettingsButton).performClick()
        checkNowInSettings()
        waitFor(text(R.string.settings_up_to_date))
    }

    @Test
    fun dismissedOptionalUpdateStaysHiddenUntilACheckIsAskedFor() {
        server.announceUpdate(18, "0.1.17")
        val activity = launch()
        waitFor(text(R.string.update_version, "0.1.17"))
        compose.onNodeWithText(text(R.string.update_action_later)).performClick()
        compose.waitForIdle()
        // The dismissal is stored asynchronously, so the test waits until the skipped version
        // reads 18 before recreating the activity.
        compose.waitUntil(10_000) { runBlocking { app.container.preferences.skippedUpdateVersionCode.first() } == 18 }
        // A new activity checks on its own: the skipped build is not shown.
        activity.recreate()
        compose.onNodeWithTag(MainScreenTags.SettingsButton).performClick()
        // The new activity's own check reports up to date because 18 is skipped. The manual check
        // that follows shows 0.1.17 again.
        waitFor(text(R.string.settings_up_to_date))
        checkNowInSettings()
        waitFor(text(R.string.settings_update_available, "0.1.17"))
    }

    @Test
    fun buildBelowTheMinimumGetsADialogThatCannotBeDismissed() {
        // With minSupported = 18, the test expects the running build to count as below the
        // minimum, so the forced dialog opens.
        server.announceUpdate(19, "0.2.0", minSupported = 18)
        launch()
        waitFor(text(R.string.update_forced_title))
        // pressBackUnconditionally does not throw if the back press would leave the app, so the
        // dialog is checked after a real back press.
        Espresso.pressBackUnconditionally()
        compose.onNodeWithText(text(R.string.update_forced_title)).assertExists()
        // A forced update offers no "later" button at all.
        assertTrue(compose.onAllNodesWithText(text(R.string.update_action_later)).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun installDownloadsChecksAndCommitsASession() {
        tapInstall()
        waitFor(text(R.string.update_installing))
        compose.waitUntil(10_000) { installResults().isNotEmpty() }
        // Once a result is broadcast, the progress bar must stand at its full value 1 in the range
        // 0..1.
        compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo(1f, 0f..1f))).assertExists()
        // Exactly one installer session exists after the download and commit.
        assertEquals(1, app.packageManager.packageInstaller.allSessions.size)
    }

    @Test
    fun apkSignedByAnotherCertificateIsNotInstalled() {
        // The manifest names the app's expected certificate while the APK is signed by the
        // throwaway key. The update must therefore end in an error, with no install result
        // broadcast.
        tapInstall(cert = BuildConfig.EXPECTED_SIGNING_CERT_SHA256)
        waitFor(text(R.string.update_error))
        assertTrue(installResults().isEmpty())
    }

    @Test
    fun missingInstallPermissionShowsTheHint() {
        tapInstall(permitted = false)
        waitFor(text(R.string.update_install_permission_needed))
    }

    @Test
    fun installerRefusesAWrongChecksumAndAFailedDownload() = runBlocking {
        // Calls the installer directly, without UI. Installs are permitted, so only the checksum
        // or the download can fail.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        server.announceUpdate(18, "0.1.17", apk = apk.bytes)
        val installer = ApkInstallerFactory.create(app)
        // Any GET under /download/ returns the served APK whatever its file name, while
        // missing.apk lies outside that path and gets a 404.
        val meta = ApkInstallMeta(18, "0.1.17", "${server.baseUrl}download/a.apk", apk.sha256, apk.certSha256)
        // A digest different from apk.sha256 must give Failed.
        assertTrue(installer.downloadAndInstall(meta.copy(apkSha256 = "0".repeat(64))) {} is InstallOutcome.Failed)
        assertTrue(installer.downloadAndInstall(meta.copy(apkUrl = "${server.baseUrl}missing.apk")) {} is InstallOutcome.Failed)
        // Neither failure may leave an installer session behind.
        assertTrue(app.packageManager.packageInstaller.allSessions.isEmpty())
    }

    @Test
    fun pendingUserActionRelaunchesTheConfirmation() {
        // Clears the activity ActivityHolder keeps, so the confirmation has to be started without
        // one.
        ActivityHolder.current = null
        val confirm = Intent("android.content.pm.action.CONFIRM_INSTALL")
        // Imitates the platform's status broadcast when the user must approve:
        // STATUS_PENDING_USER_ACTION with the confirmation intent in EXTRA_INTENT. setPackage
        // makes the broadcast explicit for the app's own receiver.
        app.sendBroadcast(
            Intent(InstallResultReceiver.ACTION_INSTALL_RESULT).setPackage(app.packageName)
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm),
        )
        // Runs the queued receiver on the main looper before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(confirm.action, shadowOf(app).nextStartedActivity?.action)
    }

    @Test
    fun blockingMaintenanceShowsItsBannerAndStopsConnecting() {
        server.setMaintenance(3, true, "Плановые работы", "Planned works", "20:00 UTC", "https://status.example/")
        launch()
        // The English message is expected under Robolectric's default locale.
        waitFor("Planned works")
        compose.onNodeWithText(text(R.string.maintenance_eta, "20:00 UTC")).assertExists()
        compose.onNodeWithText("Planned works").performClick()
        // Takes started activities one by one until the first ACTION_VIEW, skipping others.
        // nextStartedActivity gives null when none are left, which ends the sequence.
        val opened = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }
        assertEquals("https://status.example/", opened?.dataString)
        compose.onNodeWithTag(MainScreenTags.ConnectButton).performScrollTo().performClick()
        waitFor(text(R.string.error_maintenance_blocked))
        // While connecting is blocked, the connect endpoint must never be called.
        assertTrue(server.calls.none { it.path == "/api/v1/vpn/connect" })
    }
}
