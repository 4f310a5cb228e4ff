/*
 * Stores each emitted SplitTunnelMode in the view model's state, leaving other fields untouched
 * since copy changes only splitTunnelMode.
 */
package app.alrinor.vpn.ui

import app.alrinor.vpn.split.SplitTunnelMode

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class SplitTunnelModeCollector(
    private val viewModel: MainViewModel
) : FlowCollector<SplitTunnelMode> {
    override suspend fun emit(value: SplitTunnelMode) {
        viewModel._state.update { it.copy(splitTunnelMode = value) }
    }
}
