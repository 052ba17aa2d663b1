package com.pelvilor.ui.clipdetails

import androidx.lifecycle.ViewModel
import com.pelvilor.data.model.LiveVideo

/**
 * Keeps the clip across configuration changes.
 */
class ClipDetailsViewModel : ViewModel() {
    var liveVideo: LiveVideo? = null
}
