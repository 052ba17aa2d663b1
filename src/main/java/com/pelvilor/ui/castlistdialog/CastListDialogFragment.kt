/*
 * Bottom sheet that lists the cast routes from CastManager or, when a session is already
 * connected, shows only a stop-casting button. onCreateView inflates the layout and configures the
 * dialog window. onViewCreated builds the adapter over the castDevices list, wires the buttons,
 * fills that same list in place, and picks which view is visible. Choosing a route connects to it
 * and dismisses the sheet, Cancel only dismisses, and Stop Casting disconnects and then dismisses.
 */
package com.pelvilor.ui.castlistdialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.mediarouter.media.MediaRouter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pelvilor.R
import com.pelvilor.chromecast.CastManager
import com.pelvilor.databinding.FragmentCastListDialogBinding
import com.pelvilor.ui.common.SpacingItemDecoration

class CastListDialogFragment : BottomSheetDialogFragment() {

    companion object {

        const val TAG = "CastBottomSheet"
    }

    private lateinit var viewBinding: FragmentCastListDialogBinding
    private lateinit var adapter: CastListAdapter

    /**
     * The adapter holds this same instance, so it must be refilled in place and never reassigned.
     */
    private val castDevices = arrayListOf<MediaRouter.RouteInfo>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is created, so it is called here rather than in
        // onCreateView.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        viewBinding = FragmentCastListDialogBinding.inflate(inflater, container, false)
        // DialogFragment creates its dialog before onCreateView, so `dialog` is available at this
        // point.
        setupDialog()
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        setupRecyclerView()
        setupButtons()
        updateCastDevices()
        updateUI()
    }

    private fun setupDialog() {

        dialog?.let { dialog ->

            dialog.window?.let { window ->
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                // Lets the dialog window extend past the normal screen and inset limits.
                window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

                // Propagate system UI visibility from parent window
                activity?.window?.decorView?.systemUiVisibility?.let { parentSystemUiVisibility ->
                    window.decorView.systemUiVisibility = parentSystemUiVisibility
                }

                // Clears the NOT_FOCUSABLE flag to let the dialog receive input events
                dialog.setOnShowListener {
                    // Reapplies the window's updated attributes to its decor view through the
                    // WindowManager, so the focusability change takes effect on the window that is
                    // already showing.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                    (activity?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.updateViewLayout(
                        window.decorView,
                        window.attributes
                    )
                    // design_bottom_sheet is the sheet container inside BottomSheetDialog, and the
                    // !! throws if the dialog is not a BottomSheetDialog or the view is missing.
                    val sheet = (it as? BottomSheetDialog)?.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
                    // The sheet opens fully expanded, and skipCollapsed plus isHideable make a
                    // downward drag hide it instead of stopping at the peek height.
                    BottomSheetBehavior.from(sheet).state = BottomSheetBehavior.STATE_EXPANDED
                    BottomSheetBehavior.from(sheet).skipCollapsed = true
                    BottomSheetBehavior.from(sheet).isHideable   = true
                }
            }
        }
    }

    private fun setupRecyclerView() {

        adapter = CastListAdapter(
            castRoutes = castDevices,
            onClickListener = { route ->
                CastManager.connectTo(route)
                dismiss()
            },
        )

        val dimen = resources.getDimensionPixelSize(R.dimen.spacing_unit)
        val spacingItemDecoration = SpacingItemDecoration(dimen, 1) {
            // Spacing is applied to every row except the last, so with 3 routes (itemCount 4) only
            // position 3 gets no spacing.
            it != adapter.itemCount - 1
        }

        viewBinding.recyclerView.adapter = adapter
        viewBinding.recyclerView.addItemDecoration(spacingItemDecoration)
    }

    private fun setupButtons() {

        viewBinding.buttonCancel.setOnClickListener {
            dismiss()
        }
        viewBinding.buttonStopCasting.setOnClickListener {
            // Ends the current session before closing the sheet.
            CastManager.disconnect()
            dismiss()
        }
    }

    private fun updateCastDevices() {

        // Clearing first means repeated calls replace the routes rather than append duplicates.
        castDevices.clear()
        castDevices.addAll(CastManager.getRoutesInfoAvailable())
    }

    private fun updateUI() {

        // When connected, the route list is hidden and only the stop button is shown, and when not
        // connected it is the other way round.
        if (CastManager.isConnected()) {
            viewBinding.recyclerView.isVisible = false
            viewBinding.buttonStopCasting.isVisible = true
        } else {
            viewBinding.buttonStopCasting.isVisible = false
            viewBinding.recyclerView.isVisible = true
        }
    }
}
