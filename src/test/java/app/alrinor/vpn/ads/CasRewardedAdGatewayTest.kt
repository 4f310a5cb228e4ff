/*
 * Exercises CasRewardedAdGateway under Robolectric by driving its reward dialog. setUp puts an
 * activity in ActivityHolder, and each test starts a call through startOnMain, presses a button on
 * the latest AlertDialog, then reads the result with getCompleted, the experimental call this
 * opt-in allows. getCompleted throws while the Deferred is still running, so each assertion also
 * proves the call finished once the main looper went idle.
 */
@file:OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)

package app.alrinor.vpn.ads

import android.app.AlertDialog
import android.app.Application
import androidx.activity.ComponentActivity
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CasRewardedAdGatewayTest {
    private val gateway = CasRewardedAdGateway(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() {
        ActivityHolder.current = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        ActivityHolder.current = null
    }

    @Test
    fun rewardBeforeDismissalYieldsTrue() {
        // Debug builds fall back to the demo id; a second initialize returns at once.
        assertTrue(startOnMain { gateway.initialize("user-1") }.isCompleted)
        assertTrue(startOnMain { gateway.initialize("user-1") }.isCompleted)
        val shown = startOnMain { gateway.showRewardedAd() }
        pressLatestDialogButton(AlertDialog.BUTTON_POSITIVE)
        assertTrue(shown.getCompleted())
    }

    @Test
    fun closedBeforeRewardYieldsFalse() {
        startOnMain { gateway.initialize("user-1") }
        val shown = startOnMain { gateway.showRewardedAd() }
        pressLatestDialogButton(AlertDialog.BUTTON_NEGATIVE)
        assertFalse(shown.getCompleted())
    }

    @Test
    fun noActivityMeansNoAd() {
        // Clearing the holder after setUp leaves the gateway without an activity. The call must
        // still complete, with false, with no dialog to press.
        ActivityHolder.current = null
        assertFalse(startOnMain { gateway.showRewardedAd() }.getCompleted())
    }
}
