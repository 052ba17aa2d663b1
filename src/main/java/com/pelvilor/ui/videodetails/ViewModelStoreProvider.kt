package com.pelvilor.ui.videodetails

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

// Resolves the view model store of the owner produced on demand.
class ViewModelStoreProvider(private val ownerProducer: () -> ViewModelStoreOwner): () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        // Calls the producer each time, so no owner or store is cached here.
        return ownerProducer().viewModelStore
    }
}
