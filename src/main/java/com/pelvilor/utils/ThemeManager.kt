/*
 * Works out light or dark from the stored user preference and the system night mode. It then
 * applies the result to AppCompat globally and returns a context whose configuration carries the
 * matching night bits. loadThemeMode depends on getTheme, which reads both sources through the
 * application context.
 */
package com.pelvilor.utils

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import com.pelvilor.data.sharedPreferences.UserPreferencesManager

object ThemeManager {

    /**
     * A null context gives null; otherwise the result is a new configuration context, and the
     * passed context stays as it was.
     */
    fun loadThemeMode(context: Context?): Context? {
        return context?.let {
            val mode = getTheme(it)
            // Passes a ThemeState value straight through, which works because LIGHT and DARK equal
            // AppCompat's MODE_NIGHT_NO (1) and MODE_NIGHT_YES (2).
            AppCompatDelegate.setDefaultNightMode(mode)
            val newConfig = Configuration(it.resources.configuration).apply {
                // Only the night bits change, and any value other than LIGHT or DARK leaves uiMode
                // unchanged.
                val uiType = uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()
                uiMode = when (mode) {
                    ThemeState.LIGHT -> Configuration.UI_MODE_NIGHT_NO or uiType
                    ThemeState.DARK -> Configuration.UI_MODE_NIGHT_YES or uiType
                    else -> uiMode
                }
            }
            it.createConfigurationContext(newConfig)
        }
    }

    private fun getPreferencesTheme(context: Context): Int {
        val userPreferencesManager = UserPreferencesManager.invoke(context)
        return userPreferencesManager.getTheme()
    }

    private fun getSystemTheme(context: Context): Int {
        // Keeps only the night bits of uiMode, which are then compared with UI_MODE_NIGHT_YES.
        return context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
    }

    /**
     * Gives DARK only for an explicit dark preference, or for an unspecified one while the system
     * is in night mode. Any other stored value gives LIGHT, and a null context gives UNKNOWN.
     */
    fun getTheme(context: Context?): Int {
        val appContext = context?.applicationContext
        var newNightMode = ThemeState.UNKNOWN
        if (appContext != null) {
            val preferredNightMode =
                ThemeManager.getPreferencesTheme(appContext)
            val systemNightMode =
                ThemeManager.getSystemTheme(appContext)
            newNightMode = ThemeState.LIGHT
            if (
                preferredNightMode == AppCompatDelegate.MODE_NIGHT_YES
                ||
                (preferredNightMode == AppCompatDelegate.MODE_NIGHT_UNSPECIFIED
                        &&
                        systemNightMode == Configuration.UI_MODE_NIGHT_YES)
            ) {
                newNightMode = ThemeState.DARK
            }
        }
        return newNightMode
    }
}
