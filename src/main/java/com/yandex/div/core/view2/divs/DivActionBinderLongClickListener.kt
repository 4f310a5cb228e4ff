/*
 * Forwards a long click to DivActionBinder.handleLongClick along with the action, binding context,
 * expression, overflow menu wrapper, anchor view and optional action list fixed when the listener
 * was built.
 */
package com.yandex.div.core.view2.divs

import android.view.View
import com.yandex.div.core.view2.BindingContext
import com.yandex.div.internal.widget.menu.OverflowMenuWrapper
import com.yandex.div.json.expressions.Expression
import com.yandex.div2.DivAction

class DivActionBinderLongClickListener(
    private val binder: DivActionBinder,
    private val action: DivAction,
    private val context: BindingContext,
    private val expression: Expression<*>,
    private val wrapper: OverflowMenuWrapper,
    private val anchorView: View,
    private val list: List<DivAction>?
) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        // handleLongClick's result is returned unchanged, and Android reads true as the long click
        // having been consumed.
        return binder.handleLongClick(action, context, expression, wrapper, anchorView, list, v)
    }
}
