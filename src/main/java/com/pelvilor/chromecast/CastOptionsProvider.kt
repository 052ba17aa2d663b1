/*
 * Gives the Cast framework its options: the receiver app id shared with CastManager, and a media
 * notification whose target activity is MainActivity.
 */
package com.pelvilor.chromecast

import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.NotificationOptions

class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions {
        return CastOptions.Builder()
            .setReceiverApplicationId(CastManager.APP_ID)
            .setCastMediaOptions(buildCastMediaOptions())
            .build();
    }
    /**
     * Empty list, so Cast sessions are the only kind created.
     */
    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider> = ArrayList<SessionProvider>()

    /**
     * The target activity is named by a string, so it must match the real class name.
     */
    private fun buildCastMediaOptions() = CastMediaOptions.Builder()
        .setNotificationOptions(
            NotificationOptions.Builder()
                .setTargetActivityClassName("com.pelvilor.ui.MainActivity")
                .build()
        ).build()
}
