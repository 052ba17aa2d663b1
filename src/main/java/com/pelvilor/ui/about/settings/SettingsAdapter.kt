/*
 * Shows a settings list in a RecyclerView with four kinds of row: tappable entries, switches,
 * section titles and dividers. Each SettingItem's type picks the view holder and layout. Holders
 * report taps by adapter position, and the adapter turns that position into the item and passes it
 * to the onClick callback. Callers replace the whole list with updateData or change one row's
 * value and title by tag with updateField, which redraws only that row.
 */
package com.pelvilor.ui.about.settings

import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.pelvilor.R
import com.pelvilor.databinding.SettingClickableItemBinding
import com.pelvilor.databinding.SettingSwitchItemBinding
import com.pelvilor.databinding.SettingTitleItemBinding
import com.pelvilor.extension.inflate
import com.pelvilor.utils.DoubleTapHelper

class SettingsAdapter(val onClick: (SettingItem) -> Boolean) : RecyclerView.Adapter<ViewHolder>() {
    /**
     * Public and mutable, so any change made to it outside updateData or updateField must be
     * followed by a notify call, or the RecyclerView shows stale rows.
     */
    val items = arrayListOf<SettingItem>()

    /**
     * The enum ordinal is the view type, so SWITCH gives 1. onCreateViewHolder compares against
     * the same ordinals, so reordering the enum keeps both sides in step.
     */
    override fun getItemViewType(position: Int): Int = items[position].type.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            SettingType.CLICKABLE.ordinal -> {
                val view = parent.inflate(R.layout.setting_clickable_item)
                ClickableItemViewHolder(view) { pos -> onClick(items[pos]) }
            }
            SettingType.SWITCH.ordinal -> {
                val view = parent.inflate(R.layout.setting_switch_item)
                SwitchItemViewHolder(view) { pos -> onClick(items[pos]) }
            }
            SettingType.TITLE.ordinal -> {
                val view = parent.inflate(R.layout.setting_title_item)
                TitleItemViewHolder(view)
            }
            else -> {
                // Any other view type, DIVIDER in practice, gets the divider layout and a holder
                // with nothing to bind.
                val view = parent.inflate(R.layout.setting_divider_item)
                DividerItemViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Divider holders match no branch and are left unbound.
        when (holder) {
            is ClickableItemViewHolder -> {
                holder.bind(items[position])
            }
            is SwitchItemViewHolder -> {
                holder.bind(items[position])
            }
            is TitleItemViewHolder -> {
                holder.bind(items[position])
            }
        }
    }

    /**
     * The entries are copied into the adapter's own list, so the caller can change its list later
     * without affecting the rows. The SettingItem objects themselves are still shared.
     */
    fun updateData(items: ArrayList<SettingItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Only the first item with a matching tag is changed, and an unknown tag does nothing. For
     * example, updateField("x", true) on the item at index 3 sets its value and rebinds only row
     * 3. A null title keeps the current title.
     */
    fun updateField(tag: String, value: Any?, title: String? = null) {
        val index = items.indexOfFirst { it.tag == tag }
        if (index != -1) {
            val item = items[index]
            item.value = value
            if (title != null) {
                item.title = title
            }
            notifyItemChanged(index)
        }
    }

    class ClickableItemViewHolder(view: View, val onClick: (Int) -> Unit) : ViewHolder(view) {
        val viewBinding: SettingClickableItemBinding = SettingClickableItemBinding.bind(itemView)

        init {
            // Disable the item for a second after a click to ignore repeated taps
            itemView.setOnClickListener {
                itemView.isEnabled = false
                itemView.postDelayed({ itemView.isEnabled = true }, 1000L)
                onClick(adapterPosition)
            }
        }

        fun bind(item: SettingItem) {
            viewBinding.title.text = item.title
        }
    }

    class SwitchItemViewHolder(view: View, val onClick: (Int) -> Boolean) : ViewHolder(view) {
        val viewBinding: SettingSwitchItemBinding = SettingSwitchItemBinding.bind(itemView)

        init {
            // Disable the item for a second after a click to ignore repeated taps
            itemView.setOnClickListener {
                itemView.isEnabled = false
                itemView.postDelayed({ itemView.isEnabled = true }, 1000L)
                // The switch flips only when the callback returns true, so the callback can refuse
                // the change.
                if (onClick(adapterPosition)) {
                    viewBinding.switchButton.isChecked = !viewBinding.switchButton.isChecked
                }
            }
        }

        fun bind(item: SettingItem) {
            // The title is bold only when a description is shown under it.
            val typefaceRes = if (item.description == null) R.font.dinot else R.font.dinot_bold
            viewBinding.title.text = item.title
            viewBinding.title.typeface = ResourcesCompat.getFont(itemView.context, typefaceRes)
            // Switch items must carry a Boolean value, because a null or any other type makes this
            // cast throw.
            viewBinding.switchButton.isChecked = item.value as Boolean
            // Taps on the switch itself go to the same callback, and its result is not checked
            // here.
            viewBinding.switchButton.setOnClickListener { onClick(adapterPosition) }
            // Returning true consumes the touch, so the switch ignores touches while
            // DoubleTapHelper reports that clicks are not available.
            viewBinding.switchButton.setOnTouchListener { _, _ -> !DoubleTapHelper.isClickAvailable() }
            if (item.description == null) {
                viewBinding.description.visibility = View.GONE
            } else {
                viewBinding.description.visibility = View.VISIBLE
                viewBinding.description.text = item.description
            }
        }
    }

    class TitleItemViewHolder(view: View) : ViewHolder(view) {
        private val viewBinding: SettingTitleItemBinding = SettingTitleItemBinding.bind(itemView)

        fun bind(item: SettingItem) {
            viewBinding.title.text = item.title
        }
    }

    class DividerItemViewHolder(view: View) : ViewHolder(view)

    /**
     * tag is the key updateField searches by, and value is the state a switch row shows.
     */
    data class SettingItem(
        var title: String? = null,
        val type: SettingType,
        val tag: String? = null,
        var value: Any? = null,
        var description: String? = null,
        var isAvailable: Boolean = true,
    )

    enum class SettingType {
        CLICKABLE, SWITCH, TITLE, DIVIDER
    }
}
