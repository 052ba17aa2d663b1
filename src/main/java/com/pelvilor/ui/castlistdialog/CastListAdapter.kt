/*
 * Shows the available cast routes below a fixed header row, maps each adapter position to a route
 * index, and passes a tapped device's route to the constructor callback. Position 0 is the header,
 * and positions 1 to castRoutes.size map to castRoutes[position - 1]. The adapter reads the list
 * it was given directly, so changes the caller makes to that ArrayList appear the next time rows
 * are counted or bound. Device rows look up their route again when clicked, so a position outside
 * the route range produces no callback.
 */
package com.pelvilor.ui.castlistdialog

import android.view.View
import android.view.ViewGroup
import androidx.mediarouter.media.MediaRouter
import androidx.recyclerview.widget.RecyclerView
import com.pelvilor.R
import com.pelvilor.databinding.CastDeviceItemBinding
import com.pelvilor.databinding.CastListDialogHeaderBinding
import com.pelvilor.extension.friendlyName
import com.pelvilor.extension.getDrawableFromAttr
import com.pelvilor.extension.inflate

class CastListAdapter(
    private val castRoutes: ArrayList<MediaRouter.RouteInfo>,
    val onClickListener: (MediaRouter.RouteInfo) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Adds one row for the header, so an empty route list still shows the header alone (count 1).
     */
    override fun getItemCount() = 1 + castRoutes.size

    /**
     * The enum ordinal serves as the view-type int, and onCreateViewHolder compares against the
     * same ordinal, so both sides stay consistent.
     */
    override fun getItemViewType(position: Int): Int = if (position == 0) {
        ItemViewType.HEADER.ordinal
    } else {
        ItemViewType.DEVICE.ordinal
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return if (viewType == ItemViewType.HEADER.ordinal) {
            val header = parent.inflate(R.layout.cast_list_dialog_header)
            HeaderViewHolder(header)
        } else {
            val item = parent.inflate(R.layout.cast_device_item)
            // The holder reports its adapter position, and the route callback runs only when
            // getCastRoute maps that position to a route.
            DeviceViewHolder(item) { getCastRoute(it)?.run(onClickListener) }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when (holder) {
            is HeaderViewHolder -> holder.bind()
            is DeviceViewHolder -> holder.bind(position)
        }
    }

    // Position 0 is the header, so device routes start at position 1
    private fun getCastRoute(position: Int): MediaRouter.RouteInfo? {
        // With 3 routes, position 3 gives castRoutes[2], while positions 0 and 4 give null.
        return position.takeIf { position > 0 && position <= castRoutes.size }?.let { castRoutes[it - 1] }
    }

    private enum class ItemViewType {
        HEADER,
        DEVICE,
    }

    private inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val viewBinding = CastListDialogHeaderBinding.bind(itemView)

        fun bind() {
            itemView.background = viewBinding.root.context.getDrawable(R.drawable.cast_list_dialog_first_item_background)
        }
    }

    inner class DeviceViewHolder(view: View, onClickListener: (position: Int) -> Unit) :
        RecyclerView.ViewHolder(view) {

        private val viewBinding = CastDeviceItemBinding.bind(itemView)

        init {

            // Disables the item for a second after a click to avoid repeated clicks
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    itemView.isEnabled = false
                    itemView.postDelayed({
                        itemView.isEnabled = true
                    }, 1000)
                    // adapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
                    // removed, and getCastRoute turns that into null, so no route is reported.
                    onClickListener(adapterPosition)
                }
            })
        }

        fun bind(position: Int) {

            getCastRoute(position)?.let {

                viewBinding.castTitle.text = it.friendlyName

                // The final row (position 2 when there are two routes, so itemCount is 3) gets the
                // last-item background, and every other device row uses the themed background
                // attribute.
                itemView.background = if (position == itemCount - 1) {
                    viewBinding.root.context.getDrawable(R.drawable.cast_list_dialog_last_item_background)
                } else {
                    viewBinding.root.context.getDrawableFromAttr(R.attr.castListDialogBackgroundColor)
                }
            }
        }
    }
}
