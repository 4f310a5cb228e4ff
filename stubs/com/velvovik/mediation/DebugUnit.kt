// Stand-in for CAS's DebugUnit (com.velvovik.mediation): anything that writes debug lines under its own tag.
package com.velvovik.mediation

/** The logging helpers in this package prefix each line with [logTag]. */
interface DebugUnit {
    val logTag: String
}
