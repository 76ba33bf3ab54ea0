/*
 * Keeps gate keepers in a concurrent map keyed by name, so adding one whose name already exists
 * replaces the earlier entry, and reads return a separate list built from the map.
 */
package com.facebook.internal.gatekeeper

import java.util.concurrent.ConcurrentHashMap

class GateKeeperStore {
  private val gateKeepers = ConcurrentHashMap<String, GateKeeper>()

  fun getGateKeepers(): List<GateKeeper> {
    val gateKeeperList = ArrayList<GateKeeper>(gateKeepers.size)
    // The list follows the map's iteration order, not the order in which entries were added.
    for ((_, v) in gateKeepers) {
      gateKeeperList.add(v)
    }
    return gateKeeperList
  }

  fun addGateKeepers(gateKeeperList: List<GateKeeper>) {
    for (gateKeeper in gateKeeperList) {
      gateKeepers[gateKeeper.name] = gateKeeper
    }
  }
}
