/*
 * Network states NetworkStatusMonitor publishes; UNKNOWN is its value before any update.
 */
package com.dradatia.blockedcache.utils.network

public enum class NetworkStatus {
    AVAILABLE,
    UNAVAILABLE,
    UNKNOWN,
}
