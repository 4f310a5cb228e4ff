// Stand-in for DivKit's DivAction (com.yandex.div2): an action of a div element, here a link to open.
package com.yandex.div2

import android.net.Uri

/** An action named [logId] that opens [url], if it has one. */
class DivAction(val logId: String, val url: Uri?)
