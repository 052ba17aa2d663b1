/*
 * Inflates the search layout and, once the activity exists, gets a SearchViewModel for this
 * fragment.
 */
package com.pelvilor.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.pelvilor.databinding.FragmentSearchBinding

class SearchFragment : Fragment() {
  companion object {
    fun newInstance() = SearchFragment()
  }

  private lateinit var viewBinding: FragmentSearchBinding

  private lateinit var viewModel: SearchViewModel

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    // The binding is kept so later code can reach its views.
    viewBinding = FragmentSearchBinding.inflate(inflater)
    return viewBinding.root
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // Scoping the provider to this fragment keeps one model instance for as long as the fragment
    // lives, including across configuration changes.
    viewModel = ViewModelProviders.of(this).get(SearchViewModel::class.java)
  }
}
