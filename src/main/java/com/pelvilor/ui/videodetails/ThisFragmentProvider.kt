package com.pelvilor.ui.videodetails

import androidx.fragment.app.Fragment

// Supplies the fragment itself as the owner for its view models.
class ThisFragmentProvider(private val fragment: Fragment): () -> Fragment {
    /**
     * Returns the same fragment on every call, never a new one.
     */
    override fun invoke(): Fragment {
        return fragment
    }
}
