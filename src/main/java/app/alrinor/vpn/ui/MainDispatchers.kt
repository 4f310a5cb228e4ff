/*
 * Pairs main and IO coroutine dispatchers, defaulting to Dispatchers.Main and Dispatchers.IO,
 * replaceable per instance.
 */
package app.alrinor.vpn.ui

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

data class MainDispatchers(
    val main: CoroutineDispatcher = Dispatchers.Main,
    val io: CoroutineDispatcher = Dispatchers.IO,
)
