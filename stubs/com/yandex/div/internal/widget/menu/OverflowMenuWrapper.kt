// Stand-in for DivKit's OverflowMenuWrapper (com.yandex.div.internal.widget.menu): the overflow menu of a div view.
package com.yandex.div.internal.widget.menu

/** The overflow menu a click may open; the stand-in has no menu items. */
class OverflowMenuWrapper
