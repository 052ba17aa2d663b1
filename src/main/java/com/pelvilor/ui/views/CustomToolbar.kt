/*
 * A toolbar view that inflates its own layout through view binding and passes menu inflation and
 * cast button handling on to the inner views.
 */
package com.pelvilor.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import com.pelvilor.databinding.CustomToolbarBinding
import com.pelvilor.extension.onClickListener

class CustomToolbar : RelativeLayout {
    private val viewBinding: CustomToolbarBinding

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {

        // Passing this as the parent attaches the inflated layout directly as children of this
        // RelativeLayout.
        viewBinding = CustomToolbarBinding.inflate(LayoutInflater.from(context), this)
        // Together with clipToPadding, this lets children draw past the toolbar's bounds and
        // padding.
        clipChildren = false
        clipToPadding = false
    }

    fun inflateMenu(res: Int) {
        viewBinding.toolbar.inflateMenu(res)
    }

    fun setCastClickListener(action: (View) -> Unit) {
        // A 1000 ms delay is given to the project's onClickListener extension along with the
        // action.
        viewBinding.castButton.onClickListener(delay = 1000L, action = action)
    }

    fun updateCastButton() {
        viewBinding.castButton.updateStatusAndVisibility()
    }


}
