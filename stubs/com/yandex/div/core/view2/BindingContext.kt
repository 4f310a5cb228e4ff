// Stand-in for DivKit's BindingContext (com.yandex.div.core.view2): what a div view is bound in.
package com.yandex.div.core.view2

import android.content.Context

/** Binding of a div view within [context], which actions are started from. */
class BindingContext(val context: Context)
