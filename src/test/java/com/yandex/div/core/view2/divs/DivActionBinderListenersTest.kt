/*
 * Tests that DivActionBinder's click and long-click listeners forward to the binder. Each listener
 * is built with its arguments and then invoked with a separate clicked view. The overriding binder
 * records the exact argument list it receives, and the test compares that list in order.
 */
package com.yandex.div.core.view2.divs

import android.app.Application
import android.net.Uri
import android.view.View
import com.yandex.div.core.view2.BindingContext
import com.yandex.div.internal.widget.menu.OverflowMenuWrapper
import com.yandex.div.json.expressions.Expression
import com.yandex.div2.DivAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DivActionBinderListenersTest {
    private val app = RuntimeEnvironment.getApplication()
    private val context = BindingContext(app)
    private val anchor = View(app)
    private val clicked = View(app)
    private val action = DivAction("open", Uri.parse("https://example.com"))
    private val expression = Expression("value")
    private val wrapper = OverflowMenuWrapper()
    private val calls = mutableListOf<List<Any?>>()

    /**
     * Records every argument in call order, so swapping the two views (the fixed target and the
     * clicked one) shows up as a mismatch.
     */
    private val binder = object : DivActionBinder() {
        override fun handleClick(
            context: BindingContext, target: View, action: DivAction?, expression: Expression<*>,
            overflowMenuWrapper: OverflowMenuWrapper, clickedView: View
        ) {
            calls += listOf(context, target, action, expression, overflowMenuWrapper, clickedView)
        }

        override fun handleLongClick(
            action: DivAction, context: BindingContext, expression: Expression<*>,
            overflowMenuWrapper: OverflowMenuWrapper, target: View, actions: List<DivAction>?, longClickedView: View
        ): Boolean {
            calls += listOf(action, context, expression, overflowMenuWrapper, target, actions, longClickedView)
            // Returns false, so the test can see that the listener passes the binder's answer
            // through.
            return false
        }
    }

    @Test
    fun clickGoesToBinderWithItsArguments() {
        // anchor is the target fixed at construction, and clicked is the view handed to onClick;
        // each must arrive in its own slot.
        DivActionBinderClickListener(binder, context, anchor, action, expression, wrapper).onClick(clicked)
        assertEquals(listOf(listOf(context, anchor, action, expression, wrapper, clicked)), calls)
    }

    @Test
    fun longClickGoesToBinderAndReturnsItsAnswer() {
        val list = listOf(action)
        // onLongClick must return the binder's false and pass the actions list through unchanged.
        assertFalse(DivActionBinderLongClickListener(binder, action, context, expression, wrapper, anchor, list).onLongClick(clicked))
        assertEquals(listOf(listOf(action, context, expression, wrapper, anchor, list, clicked)), calls)
    }
}
