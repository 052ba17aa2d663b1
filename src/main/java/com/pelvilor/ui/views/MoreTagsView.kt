/*
 * Shows a "+N more" label for tags beyond those shown, with the count supplied through setValue.
 */
package com.pelvilor.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.pelvilor.R
import com.pelvilor.databinding.MoreTagsItemBinding
import com.pelvilor.extension.inflate

class MoreTagsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private val viewBinding: MoreTagsItemBinding = MoreTagsItemBinding.bind(inflate(R.layout.more_tags_item, true))

    fun setValue(count: Int) {
        // For example, a count of 3 displays "+3 more".
        viewBinding.tagText.text = "+$count more"
    }

}
