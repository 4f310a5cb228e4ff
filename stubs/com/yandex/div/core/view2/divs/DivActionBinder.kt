// Stand-in for DivKit's DivActionBinder (com.yandex.div.core.view2.divs): runs the actions of clicked div views.
package com.yandex.div.core.view2.divs

import android.content.Intent
import android.view.View
import com.yandex.div.core.view2.BindingContext
import com.yandex.div.internal.widget.menu.OverflowMenuWrapper
import com.yandex.div.json.expressions.Expression
import com.yandex.div2.DivAction

/** Runs a div action by opening its link from the binding's context. */
open class DivActionBinder {
    /** A click on [target] runs [action]; a null action does nothing. */
    open fun handleClick(
        context: BindingContext,
        target: View,
        action: DivAction?,
        expression: Expression<*>,
        overflowMenuWrapper: OverflowMenuWrapper,
        clickedView: View
    ) {
        action?.let { run(context, it) }
    }

    /** A long click on [target] runs [actions], or [action] when there is no list; true marks it handled. */
    open fun handleLongClick(
        action: DivAction,
        context: BindingContext,
        expression: Expression<*>,
        overflowMenuWrapper: OverflowMenuWrapper,
        target: View,
        actions: List<DivAction>?,
        longClickedView: View
    ): Boolean {
        (actions ?: listOf(action)).forEach { run(context, it) }
        return true
    }

    private fun run(context: BindingContext, action: DivAction) {
        val url = action.url ?: return
        context.context.startActivity(Intent(Intent.ACTION_VIEW, url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
