/*
 * Extension functions that filter and format log output for a DebugUnit. Every overload ends in
 * debug(msg, lvl), which checks the level against InternalLogger.logLevel before writing under the
 * tag "CAS.AI". Lambda overloads build their text only after that check passes.
 */
package com.velvovik.mediation

import android.util.Log
import com.velvovik.internal.services.InternalLogger
import com.velvovik.mediation.core.MediationAd

/**
 * A null receiver yields "Unlinked > ownTag"; a logTag of "Banner" with ownTag "Net" gives "Banner
 * > Net".
 */
public fun DebugUnit?.getParentLogTag(ownTag: String): String {
    return "${this?.logTag ?: "Unlinked"} > $ownTag"
}

/**
 * With logLevel at Log.DEBUG (3), Log.WARN (5) passes and Log.VERBOSE (2) does not.
 */
public fun DebugUnit.isDebugLogEnabled(lvl: Int = Log.DEBUG): Boolean {
    return lvl >= InternalLogger.logLevel
}

public fun DebugUnit.debug(msg: String) {
    debug(msg, Log.DEBUG)
}

public fun DebugUnit.debug(lvl: Int = Log.DEBUG, message: () -> String) {
    if (isDebugLogEnabled(lvl)) {
        debug(message(), lvl)
    }
}

/**
 * The stack trace string is built before the level check, which happens inside debug(msg, lvl).
 */
public fun DebugUnit.debug(msg: String, tr: Throwable, lvl: Int = Log.WARN) {
    debug("$msg ${Log.getStackTraceString(tr)}", lvl)
}

public fun DebugUnit.debug(msg: String, ad: MediationAd, lvl: Int = Log.DEBUG) {
    if (isDebugLogEnabled(lvl)) {
        debug("${ad.sourceName}: $msg", lvl)
    }
}

public fun DebugUnit.debug(msg: String, ad: MediationAd, tr: Throwable, lvl: Int = Log.ERROR) {
    if (isDebugLogEnabled(lvl)) {
        debug("${ad.sourceName}: $msg ${Log.getStackTraceString(tr)}", lvl)
    }
}

public fun DebugUnit.debug(ad: MediationAd, lvl: Int = Log.DEBUG, message: () -> String) {
    if (isDebugLogEnabled(lvl)) {
        debug("${ad.sourceName}: ${message()}", lvl)
    }
}

/**
 * Any Throwable from body is logged and null is returned, so a null result can mean either failure
 * or a null from body.
 */
public fun <T : Any> DebugUnit.debugCatch(title: String, lvl: Int = Log.ERROR, body: () -> T?): T? {
    return try {
        body()
    } catch (e: Throwable) {
        debug("$title ${Log.getStackTraceString(e)}", lvl)
        null
    }
}

public fun DebugUnit.debug(msg: String, lvl: Int) {
    if (isDebugLogEnabled(lvl)) {
        Log.println(lvl, "CAS.AI", "$logTag > $msg")
    }
}
