/*
 * Shows a lost-connection screen whose retry button asks the enclosing fragment to reload.
 * onCreateView inflates the binding, and onViewCreated wires the button to handleRetryButtonClick.
 */
package com.pelvilor.ui.lostconnection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.pelvilor.databinding.FragmentLostConnectionBinding
import com.pelvilor.ui.common.ReloadFragment

class LostConnectionFragment : Fragment() {
  companion object {
    const val TAG: String = "com.pelvilor.ui.lostconnection.LostConnectionFragment"
  }

  private lateinit var viewBinding: FragmentLostConnectionBinding

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    // Passing false leaves attaching the view to the fragment manager, which adds the returned
    // root to the container itself.
    viewBinding = FragmentLostConnectionBinding.inflate(inflater, container, false)
    return viewBinding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    viewBinding.buttonRetry.setOnClickListener { this.handleRetryButtonClick() }
  }

  private fun handleRetryButtonClick() {
    val parentFragment = this.parentFragment
    // When the fragment sits straight in an activity, or its parent does not implement
    // ReloadFragment, the tap does nothing.
    if (parentFragment is ReloadFragment) {
      parentFragment.reload()
    }
  }
}
