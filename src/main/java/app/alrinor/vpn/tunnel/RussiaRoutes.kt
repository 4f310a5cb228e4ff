/*
 * Reads the bundled CIDR list from a raw resource, trimming each line and dropping blank and
 * #-prefixed lines. It returns the list with the PRIVATE ranges placed first.
 */
package app.alrinor.vpn.tunnel

import android.content.Context
import app.alrinor.vpn.R

/** Bundled RU CIDRs. */
object RussiaRoutes {
    /** Private/reserved IPv4 ranges, prepended to the loaded list. */
    val PRIVATE = listOf(
        "0.0.0.0/8",
        "10.0.0.0/8",
        "100.64.0.0/10",
        "127.0.0.0/8",
        "169.254.0.0/16",
        "172.16.0.0/12",
        "192.168.0.0/16",
    )

    fun load(context: Context): List<String> {
        val ru = context.resources.openRawResource(R.raw.ru_cidrs)
            .bufferedReader()
            .useLines { lines ->
                lines.map(String::trim).filter { it.isNotEmpty() && !it.startsWith("#") }.toList()
            }
        return PRIVATE + ru
    }
}
