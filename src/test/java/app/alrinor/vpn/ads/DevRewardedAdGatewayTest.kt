/*
 * Checks that DevRewardedAdGateway, used here without any initialize call, turns the positive
 * button of its dialog into true and the negative one into false. Each test starts showRewardedAd
 * on the main dispatcher, presses the newest AlertDialog's button and reads the outcome with
 * getCompleted, which throws unless the call has already finished.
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
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DevRewardedAdGatewayTest {
    private val gateway = DevRewardedAdGateway()

    @Before
    fun setUp() {
        ActivityHolder.current = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        // Cleared so that one test's activity does not reach the next through the shared holder.
        ActivityHolder.current = null
    }

    @Test
    fun rewardButtonYieldsTrue() {
        val shown = startOnMain { gateway.showRewardedAd() }
        pressLatestDialogButton(AlertDialog.BUTTON_POSITIVE)
        assertTrue(shown.getCompleted())
    }

    @Test
    fun closeButtonYieldsFalse() {
        val shown = startOnMain { gateway.showRewardedAd() }
        pressLatestDialogButton(AlertDialog.BUTTON_NEGATIVE)
        assertFalse(shown.getCompleted())
    }
}
