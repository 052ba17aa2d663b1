/*
 * A FrameLayout wrapping the tag_item layout whose only behaviour is to set the text of its tag
 * label.
 */
package com.pelvilor.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.pelvilor.R
import com.pelvilor.databinding.TagItemBinding
import com.pelvilor.extension.inflate

class TagView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val viewBinding: TagItemBinding = TagItemBinding.bind(inflate(R.layout.tag_item, true))

    fun setText(text: String?) {
        // Passing null leaves the label empty.
        viewBinding.tagText.text = text
    }
}
