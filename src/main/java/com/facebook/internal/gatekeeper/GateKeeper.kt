/*
 * Immutable pairing of a gate keeper name with its boolean value.
 */
package com.facebook.internal.gatekeeper

data class GateKeeper(
    val name: String,
    val value: Boolean
)
