/*
 * A ViewModel with no state of its own, used by SearchFragment.
 */
package com.pelvilor.ui.search

import androidx.lifecycle.ViewModel

class SearchViewModel : ViewModel()
