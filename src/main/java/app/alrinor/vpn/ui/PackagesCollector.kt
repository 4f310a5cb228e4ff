/*
 * Copies each emitted package set into the view model's state as splitTunnelPackages, atomically
 * through update.
 */
package app.alrinor.vpn.ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class PackagesCollector(
    private val viewModel: MainViewModel
) : FlowCollector<Set<String>> {
    override suspend fun emit(value: Set<String>) {
        viewModel._state.update { it.copy(splitTunnelPackages = value) }
    }
}
