/*
 * Mirrors each emitted RoutingMode into the view model's state; update re-applies copy if a
 * concurrent write intervenes.
 */
package app.alrinor.vpn.ui

import app.alrinor.vpn.tunnel.RoutingMode

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class RoutingModeCollector(
    private val viewModel: MainViewModel
) : FlowCollector<RoutingMode> {
    override suspend fun emit(value: RoutingMode) {
        viewModel._state.update { it.copy(routingMode = value) }
    }
}
