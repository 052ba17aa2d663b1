/*
 * Whether ConnectivityManager sees any internet-capable network up.
 */
package com.pelvilor.data

enum class ConnectivityState {
    AVAILABLE,
    UNAVAILABLE
}
