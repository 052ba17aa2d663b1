// Stand-in for BlurView's RenderScriptBlur (com.eightbitlab:blurview is not served here): the blur
// algorithm handed to the stand-in BlurView, which draws no blur.
package eightbitlab.com.blurview

import android.content.Context

class RenderScriptBlur(context: Context?)
