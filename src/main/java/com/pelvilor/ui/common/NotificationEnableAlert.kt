package com.pelvilor.ui.common

import android.app.Activity
import android.app.AlertDialog
import com.pelvilor.R

/**
 * Offers to open the system notification settings; onResult gets true when the user accepts and
 * false when they cancel or dismiss the dialog.
 */
object NotificationEnableAlert {

    fun showSettingsOption(activity: Activity, onResult: (Boolean) -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.title_enable_notifications_option)
            .setPositiveButton(R.string.title_device_settings) { _, _ -> onResult(true) }
            .setNegativeButton(R.string.label_cancel) { _, _ -> onResult(false) }
            .setOnCancelListener { onResult(false) }
            .show()
    }
}
