// Stand-in for AmneziaWG's org.amnezia.awg.backend.Tunnel (the tunnel handle a backend reports to).
package org.amnezia.awg.backend

/** A named tunnel that the backend tells about each state change. */
interface Tunnel {
    enum class State { DOWN, UP }

    fun getName(): String

    fun onStateChange(newState: State)
}
