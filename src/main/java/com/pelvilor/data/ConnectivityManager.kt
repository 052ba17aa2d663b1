/*
 * Tracks the internet-capable networks that are up in a set filled by system callbacks, and
 * reduces the set to AVAILABLE or UNAVAILABLE. The state lives in the companion, so every instance
 * shares it and it outlives them. startListening first seeds the state from the active network.
 * The callback then keeps it current until stopListening unregisters and empties the set.
 */
package com.pelvilor.data

import android.content.Context
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent

/**
 * Follows the device's internet-capable networks from ON_CREATE to ON_DESTROY of the lifecycle it
 * observes, and publishes whether any is up in [liveConnectivityState].
 */
class ConnectivityManager(context: Context) : LifecycleObserver {

    companion object {
        /**
         * There is one value for all instances, and each instance posts the state of its own
         * network set here.
         */
        private val mutableConnectivityState = MutableLiveData<ConnectivityState>()

        val liveConnectivityState: LiveData<ConnectivityState>
            get() = mutableConnectivityState
    }

    private val systemConnectivityManager =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
    /**
     * This set is touched only inside synchronized(availableNetworks), because callbacks change it
     * off the main thread.
     */
    private val availableNetworks = HashSet<Network>()

    private val networkCallback = object : android.net.ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            update { add(network) }
        }

        override fun onLost(network: Network) {
            update { remove(network) }
        }
    }

    /**
     * Callbacks arrive on a binder thread, hence postValue.
     */
    private fun update(change: HashSet<Network>.() -> Unit) {
        val state = synchronized(availableNetworks) {
            availableNetworks.change()
            // Any single network counts, so losing Wi-Fi while mobile data stays up still gives
            // AVAILABLE.
            if (availableNetworks.isEmpty()) ConnectivityState.UNAVAILABLE else ConnectivityState.AVAILABLE
        }
        mutableConnectivityState.postValue(state)
    }

    @Suppress("DEPRECATION")
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun startListening() {
        // Set at once, so readers see the current state before the first callback.
        mutableConnectivityState.value = if (systemConnectivityManager.activeNetworkInfo?.isConnected == true) {
            ConnectivityState.AVAILABLE
        } else {
            ConnectivityState.UNAVAILABLE
        }
        val request = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
        systemConnectivityManager.registerNetworkCallback(request, networkCallback)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun stopListening() {
        systemConnectivityManager.unregisterNetworkCallback(networkCallback)
        // Emptying the set means a later startListening does not keep networks that were lost
        // while nothing was registered.
        synchronized(availableNetworks) { availableNetworks.clear() }
    }
}
