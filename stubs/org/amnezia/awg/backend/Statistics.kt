// Stand-in for AmneziaWG's org.amnezia.awg.backend.Statistics (per-peer transfer counters).
package org.amnezia.awg.backend

import org.amnezia.awg.crypto.Key

/** Counters per peer public key; totals are the sums over all peers. */
class Statistics {
    class PeerStats(val rxBytes: Long, val txBytes: Long, private val latestHandshake: Long) {
        /** 0 when no handshake has happened yet. */
        fun latestHandshakeEpochMillis(): Long = latestHandshake
    }

    private val stats = LinkedHashMap<Key, PeerStats>()

    internal fun add(key: Key, peerStats: PeerStats) {
        stats[key] = peerStats
    }

    fun peers(): Array<Key> = stats.keys.toTypedArray()

    fun peer(key: Key): PeerStats? = stats[key]

    fun totalRx(): Long = stats.values.sumOf { it.rxBytes }

    fun totalTx(): Long = stats.values.sumOf { it.txBytes }
}
