/*
 * Backend-facing tunnel handle that stores each state the backend reports in a StateFlow starting
 * at DOWN, for callers to read.
 */
package app.alrinor.vpn.tunnel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.amnezia.awg.backend.Tunnel

class AlriNorTunnel : Tunnel {
    private val _state = MutableStateFlow(Tunnel.State.DOWN)
    val state: StateFlow<Tunnel.State> = _state

    override fun getName(): String = "alrinor"

    override fun onStateChange(newState: Tunnel.State) {
        _state.value = newState
    }
}
