/*
 * Drives MainActivity's Compose screens through Robolectric. It finds fields and buttons by test
 * tag, waits on shown strings, and reads mailed codes and account state from the shared test
 * backend. Every test launches the activity and waits for a device session, meaning an access
 * token in the secure store, before it touches the UI. The helpers build on each other:
 * fillRegistration opens settings and the sign-in screen, verifyWithMailedCode types the server's
 * last code, and logOut waits for the stored email to clear and then for a new device session.
 * Each test instance uses a random email, so accounts do not collide on the shared server.
 */
package app.alrinor.vpn.auth

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.alrinor.vpn.AlriNorApplication
import app.alrinor.vpn.MainActivity
import app.alrinor.vpn.R
import app.alrinor.vpn.testing.TestBackend
import app.alrinor.vpn.ui.AccountScreenTags
import app.alrinor.vpn.ui.MainScreenTags
import app.alrinor.vpn.ui.SettingsScreenTags
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.util.UUID

/** Account sign-in, registration, verification, reset, logout and deletion through MainActivity's screens against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AccountFlowTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            TestBackend.start()
        }
    }

    @get:Rule
    val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<AlriNorApplication>()
    private val server = TestBackend.server
    /**
     * The first eight characters of a random UUID, enough to keep emails distinct across tests
     * that share one server.
     */
    private val email = "user-${UUID.randomUUID().toString().take(8)}@mail.example"

    @Before
    fun launch() {
        ActivityScenario.launch(MainActivity::class.java)
        awaitDeviceSession()
    }

    private fun text(id: Int, vararg args: Any) = app.getString(id, *args)
    /**
     * Waits up to ten seconds for a node whose text matches exactly, which follows screen changes
     * without needing tags.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    /** Waits for [done], letting the main thread run in between. */
    private fun until(done: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); done() }
    private fun awaitDeviceSession() = until { app.container.secureStore.readAccessToken() != null }
    /**
     * Success is read from the text of the latest toast.
     */
    private fun awaitSignedIn() = until { ShadowToast.getTextOfLatestToast() == text(R.string.auth_sign_in_success) }
    private fun type(tag: String, value: String) = compose.onNodeWithTag(tag).performTextInput(value)
    private fun tap(tag: String) = compose.onNodeWithTag(tag).performClick()

    private fun openSettings() {
        // Waits up to ten seconds for the settings button to be composed before tapping it.
        compose.waitUntil(10_000) { compose.onAllNodesWithTag(MainScreenTags.SettingsButton).fetchSemanticsNodes().isNotEmpty() }
        tap(MainScreenTags.SettingsButton)
        waitFor(text(R.string.settings_title))
    }

    private fun openSignIn() {
        openSettings()
        compose.onNodeWithText(text(R.string.settings_login_register)).performClick()
    }

    private fun signIn(password: String) {
        type(AccountScreenTags.Email, email)
        type(AccountScreenTags.Password, password)
        tap(AccountScreenTags.SignInButton)
    }

    private fun fillRegistration(password: String, confirm: String = password) {
        openSignIn()
        tap(AccountScreenTags.RegisterLink)
        type(AccountScreenTags.Email, email)
        type(AccountScreenTags.Password, password)
        type(AccountScreenTags.ConfirmPassword, confirm)
        tap(AccountScreenTags.RegisterButton)
    }

    private fun verifyWithMailedCode() {
        waitFor(text(R.string.auth_code_sent_to, email))
        // The server keeps the last code it mailed to each address, so the test types what a user
        // would have received.
        type(AccountScreenTags.Code, server.lastCodeFor(email)!!)
        tap(AccountScreenTags.VerifyButton)
        awaitSignedIn()
    }

    /** Registers [email] and types the code the server mailed; ends signed in. */
    private fun registerAndVerify(password: String = "secret-pass") {
        fillRegistration(password)
        verifyWithMailedCode()
    }

    private fun logOut() {
        assertSignedInAs(email)
        // performScrollTo brings the logout row into view first, in case settings lists it off
        // screen.
        compose.onNodeWithTag(SettingsScreenTags.LogoutButton).performScrollTo().performClick()
        // Logout counts as done once the stored email is gone. The app then obtains a new device
        // session, which awaitDeviceSession waits for.
        until { app.container.secureStore.readEmail() == null }
        awaitDeviceSession()
    }

    private fun assertSignedInAs(address: String) {
        openSettings()
        waitFor(address)
    }

    @Test
    fun registerThenVerifyByCodeSignsIn() {
        fillRegistration("secret-pass", confirm = "secret-typo")
        // A mismatch stays on the screen and asks the server nothing.
        waitFor(text(R.string.auth_passwords_mismatch))
        // No code on record for this email shows that no registration request reached the server.
        assertNull(server.lastCodeFor(email))
        compose.onNodeWithTag(AccountScreenTags.ConfirmPassword).performTextReplacement("secret-pass")
        tap(AccountScreenTags.RegisterButton)
        waitFor(text(R.string.auth_code_sent_to, email))
        // The toast asking for the code is checked as soon as the verify screen appears.
        assertEquals(text(R.string.auth_verify_code_hint), ShadowToast.getTextOfLatestToast())
        verifyWithMailedCode()
        assertSignedInAs(email)
    }

    @Test
    fun wrongCodeAndEarlyResendShowTheirErrors() {
        fillRegistration("secret-pass")
        waitFor(text(R.string.auth_code_sent_to, email))
        val code = server.lastCodeFor(email)!!
        // A code the test expects the server to reject.
        type(AccountScreenTags.Code, "000000")
        tap(AccountScreenTags.VerifyButton)
        waitFor(text(R.string.auth_err_verify_failed))
        // The server allows one mail a minute, so a resend right away is refused.
        tap(AccountScreenTags.ResendButton)
        waitFor(text(R.string.auth_err_too_many))
        // The code is unchanged, so the refused resend mailed nothing.
        assertEquals(code, server.lastCodeFor(email))
    }

    @Test
    fun takenEmailIsRefused() {
        registerAndVerify()
        logOut()
        // The same email as the verified account, so after logout the server reports it as taken.
        fillRegistration("other-pass")
        waitFor(text(R.string.auth_err_email_taken))
    }

    @Test
    fun logOutThenSignInWithThePassword() {
        registerAndVerify("secret-pass")
        logOut()
        // Signed out, settings offer the sign-in row again.
        openSignIn()
        signIn("wrong-pass")
        waitFor(text(R.string.auth_err_credentials))
        compose.onNodeWithTag(AccountScreenTags.Password).performTextReplacement("secret-pass")
        tap(AccountScreenTags.SignInButton)
        awaitSignedIn()
        assertSignedInAs(email)
    }

    @Test
    fun resetPasswordThenSignInWithTheNewOne() {
        registerAndVerify("secret-pass")
        logOut()
        openSignIn()
        tap(AccountScreenTags.ForgotButton)
        type(AccountScreenTags.Email, email)
        tap(AccountScreenTags.SendCodeButton)
        // Reset uses a different prompt string from registration, so this wait confirms the
        // reset-code screen.
        waitFor(text(R.string.auth_code_we_sent_to, email))
        type(AccountScreenTags.Code, server.lastCodeFor(email)!!)
        type(AccountScreenTags.NewPassword, "fresh-pass")
        tap(AccountScreenTags.SaveButton)
        // Saved, the app is back on the sign-in screen.
        waitFor(text(R.string.auth_login_title))
        signIn("fresh-pass")
        awaitSignedIn()
        assertSignedInAs(email)
    }

    @Test
    fun deleteAccountAfterConfirmation() {
        registerAndVerify("secret-pass")
        assertSignedInAs(email)
        compose.onNodeWithTag(SettingsScreenTags.DeleteAccountButton).performScrollTo().performClick()
        val delete = text(R.string.settings_delete_account)
        // Requiring a clickable node under a dialog picks the confirm button over any other node
        // with the same label.
        compose.onNode(hasText(delete) and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        until { app.container.secureStore.readEmail() == null }
        awaitDeviceSession()
        // The account is gone on the server: its password no longer signs in.
        openSignIn()
        signIn("secret-pass")
        waitFor(text(R.string.auth_err_credentials))
    }
}
