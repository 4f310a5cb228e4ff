/*
 * Forwards a click to DivActionBinder.handleClick along with the binding context, anchor view,
 * optional action, expression and overflow menu wrapper fixed when the listener was built.
 */
package com.yandex.div.core.view2.divs

import android.view.View
import com.yandex.div.core.view2.BindingContext
import com.yandex.div.internal.widget.menu.OverflowMenuWrapper
import com.yandex.div.json.expressions.Expression
import com.yandex.div2.DivAction

class DivActionBinderClickListener(
    private val binder: DivActionBinder,
    private val context: BindingContext,
    private val anchorView: View,
    private val action: DivAction?,
    private val expression: Expression<*>,
    private val wrapper: OverflowMenuWrapper
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The !! operator throws a NullPointerException if the clicked view arrives as null.
        binder.handleClick(context, anchorView, action, expression, wrapper, v!!)
    }
}
