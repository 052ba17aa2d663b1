package com.pelvilor.ui.common

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.google.android.gms.cast.framework.CastState
import com.pelvilor.R
import com.pelvilor.chromecast.CastManager

/**
 * The cast icon. It is shown only while the Cast API is available and has found devices, dimmed
 * while connecting and tinted with the brand color while connected. Clicks are set by the owner.
 */
class RecountCastButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    companion object {
        private const val CONNECTING_ALPHA = 0.5f
    }

    init {
        updateStatusAndVisibility()
    }

    fun updateStatusAndVisibility() {
        val castState = CastManager.getCastState()
        isActivated = castState == CastState.CONNECTED
        if (isActivated) {
            setColorFilter(ContextCompat.getColor(context, R.color.brand))
        } else {
            clearColorFilter()
        }
        alpha = if (castState == CastState.CONNECTING) CONNECTING_ALPHA else 1f
        visibility = if (castState == null || castState == CastState.NO_DEVICES_AVAILABLE) GONE else VISIBLE
    }
}
