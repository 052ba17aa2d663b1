// Stand-in for BlurView (com.eightbitlab:blurview), which no registry here serves: a plain FrameLayout
// with the calls the app makes, so the layouts inflate and the code runs; it draws no blur.
package eightbitlab.com.blurview

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

class BlurView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    fun setupWith(rootView: ViewGroup): BlurView = this

    fun setBlurAlgorithm(algorithm: RenderScriptBlur): BlurView = this

    fun setBlurRadius(radius: Float): BlurView = this

    fun setBlurEnabled(enabled: Boolean): BlurView = this

    fun setBlurAutoUpdate(enabled: Boolean): BlurView = this
}
