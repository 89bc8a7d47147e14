/*
 * Process-wide holder of the latest network state; update() sets it, networkStatus streams it.
 */
package com.dradatia.blockedcache.utils.network

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

public object NetworkStatusMonitor {

    /**
     * Starts as UNKNOWN; setting an equal value emits nothing new.
     */
    private val networkStatusFlow = MutableStateFlow(NetworkStatus.UNKNOWN)
    public val networkStatus: Flow<NetworkStatus> = networkStatusFlow

    public fun update(status: NetworkStatus) {
        networkStatusFlow.value = status
    }
}
