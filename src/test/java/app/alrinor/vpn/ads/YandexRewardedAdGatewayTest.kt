/*
 * Runs YandexRewardedAdGateway through its dialog under Robolectric. setUp installs an activity
 * and initializes the gateway before each test. Each test then presses a dialog button, or none,
 * and checks the Boolean that the show call completes with.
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
class YandexRewardedAdGatewayTest {
    private val gateway = YandexRewardedAdGateway(RuntimeEnvironment.getApplication(), "demo-rewarded-yandex")

    @Before
    fun setUp() {
        ActivityHolder.current = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // startOnMain idles the main looper, so whatever initialize posts there has run before a
        // test starts; its result is not checked.
        startOnMain { gateway.initialize("user-1") }
    }

    @After
    fun tearDown() {
        ActivityHolder.current = null
    }

    @Test
    fun watchedToTheEndEarnsTheReward() {
        val shown = startOnMain { gateway.showRewardedAd() }
        pressLatestDialogButton(AlertDialog.BUTTON_POSITIVE)
        assertTrue(shown.getCompleted())
    }

    @Test
    fun closedEarlyEarnsNothing() {
        val shown = startOnMain { gateway.showRewardedAd() }
        pressLatestDialogButton(AlertDialog.BUTTON_NEGATIVE)
        assertFalse(shown.getCompleted())
    }

    @Test
    fun noActivityMeansNoAd() {
        ActivityHolder.current = null
        assertFalse(startOnMain { gateway.showRewardedAd() }.getCompleted())
    }

    @Test
    fun failedLoadYieldsFalse() {
        // A second gateway built with an empty id and never initialized. Its show call must finish
        // with false before any dialog button is pressed.
        val blank = YandexRewardedAdGateway(RuntimeEnvironment.getApplication(), "")
        val shown = startOnMain { blank.showRewardedAd() }
        assertFalse(shown.getCompleted())
    }
}
