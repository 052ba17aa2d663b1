/*
 * Lets the about screen subscribe an email to the newsletter by running the API call through a
 * FetchManager, whose network state the view observes.
 */
package com.pelvilor.ui.about

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelvilor.data.API
import com.pelvilor.data.FetchManager
import com.pelvilor.data.NetworkState
import kotlinx.coroutines.launch

class AboutViewModel : ViewModel() {

    private val fetchManager = FetchManager()

    val networkState: LiveData<NetworkState> = fetchManager.networkState

    fun registerEmail(email: String) {
        // viewModelScope cancels this request when the view model is cleared.
        viewModelScope.launch {
            fetchManager.fetch {
                API.subscribeToNewsletter(email)
            }
        }
    }
}
