/*
 * Checks that SettingsScreenExternalLambda11 and SettingsScreenExternalLambda5 render when invoked
 * directly with the current composer inside setContent, and that the click callbacks passed to
 * them reach the caller. The arguments are positional and must match each function's parameter
 * list. calls records which callback fired and in what order.
 */
package app.alrinor.vpn.ui

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.alrinor.vpn.split.SplitTunnelMode
import app.alrinor.vpn.tunnel.RoutingMode
import app.alrinor.vpn.ui.theme.Brand
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsScreenLambdaTest {
    /**
     * An empty rule, since the test sets content on an activity it builds itself; the rule still
     * finds the nodes it shows.
     */
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun externalLambdasComposeOnTheGivenComposer() {
        val calls = mutableListOf<String>()
        // One no-op taking any value, reused for every one-argument callback.
        val any: (Any?) -> Unit = {}
        // A bare activity built directly, as the app's manifest declares none for tests.
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            Column {
                // invoke with currentComposer composes the content into this Column instead of
                // handing it back.
                SettingsScreenExternalLambda11(
                    "⬆", "Update to 9.9", "new", Brand.blue.value.toLong(), { calls += "row" }, Modifier, 0, 0,
                ).invoke(currentComposer, 1)
                SettingsScreenExternalLambda5(
                    "7.7.7", { calls += "back" }, false, false, "", {}, {}, false, false, "", "system", any,
                    RoutingMode.FULL, any, SplitTunnelMode.OFF, 0, {}, {}, {}, {}, any, {}, {}, 0, 0, 0, 0,
                ).invoke(currentComposer, 1)
            }
        }
        rule.onNodeWithText("Update to 9.9").performClick()
        rule.onNodeWithText("7.7.7").assertExists()
        rule.onNodeWithTag("settings_back").performClick()
        // The row click and the back tag click fire their callbacks in that order.
        assertEquals(listOf("row", "back"), calls)
    }
}
