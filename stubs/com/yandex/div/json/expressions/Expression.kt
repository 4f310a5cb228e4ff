// Stand-in for DivKit's Expression (com.yandex.div.json.expressions): a value of a div layout.
package com.yandex.div.json.expressions

/** A value of type [T], here a constant. */
class Expression<T>(val value: T)
