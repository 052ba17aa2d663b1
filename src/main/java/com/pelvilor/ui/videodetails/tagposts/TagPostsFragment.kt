/*
 * Shows the posts for one tag inside a video-details parent fragment, loaded through a view model
 * whose paged data source can be invalidated or retried. The tag and current post come from the
 * arguments and are given to the view model before init() runs; the setup steps then attach
 * observers for connectivity, network state and the post list. Each network-state change sets the
 * spinner, the lost-connection panel and two swipe-refresh flags, and the flags are then written
 * to the widget. A failure while connected with a non-empty list sets needRetry, which the
 * connectivity observer clears when it next sees AVAILABLE.
 */
package com.pelvilor.ui.videodetails.tagposts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.apollographql.apollo.exception.ApolloException
import com.pelvilor.R
import com.pelvilor.data.ConnectivityManager
import com.pelvilor.data.ConnectivityState
import com.pelvilor.data.NetworkState
import com.pelvilor.data.model.Post
import com.pelvilor.data.model.Tag
import com.pelvilor.databinding.FragmentTagPostsBinding
import com.pelvilor.extension.addItemTouchListener
import com.pelvilor.extension.getColorFromAttr
import com.pelvilor.extension.sendToAnalytics
import com.pelvilor.ui.MainActivity
import com.pelvilor.ui.common.SpacingItemDecoration
import com.pelvilor.ui.videodetails.VideoDetailsFragment

class TagPostsFragment : Fragment() {

    private lateinit var tagPostsViewModel: TagPostsViewModel
    private lateinit var viewBinding: FragmentTagPostsBinding
    /**
     * Only the network-state observer copies this and isRefreshing to the swipe-refresh widget, so
     * a change takes effect on the next state change.
     */
    private var isRefreshingEnabled: Boolean = false
    private var isRefreshing: Boolean = false
    private lateinit var tagPostsAdapter: TagPostsAdapter
    /**
     * Set by handlePostFetchError and cleared after one retry() in the connectivity observer.
     */
    private var needRetry: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        tagPostsViewModel = ViewModelProviders.of(this).get(TagPostsViewModel::class.java)
        viewBinding = FragmentTagPostsBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(tagPostsViewModel) {
            // Both values are assigned before init() is called.
            tag = arguments?.getParcelable(TAG_PARAM)
            currentPost = arguments?.getParcelable(POST_PARAM)
            init()
        }
        setupHeader()
        setupConnectivityState()
        setupNetworkState()
        setupSwipeRefresh()
        setupRecyclerView()
        setupLostConnection()

        viewBinding.closeButton.apply {
            setOnClickListener {
                // Briefly disable the button to ignore repeated taps
                isEnabled = false
                postDelayed({ isEnabled = true }, 1000)
                closeView()
            }
            // The listener returns the parent's dragging result. Returning true consumes the
            // touch, so the click above does not fire while the view is being dragged.
            setOnTouchListener { _, _ ->
                isDraggingView()
            }
        }
    }

    private fun setupHeader() {
        tagPostsViewModel.tag?.text?.let { tagName ->
            viewBinding.tagName.text = tagName
        }
    }

    private fun setupNetworkState() {
        with(tagPostsViewModel) {
            networkState.observe(viewLifecycleOwner, Observer { networkState: NetworkState? ->
                when (networkState) {
                    NetworkState.LOADING -> {
                        // The full spinner appears only while the list is empty, so a reload keeps
                        // the existing items visible.
                        if (tagPostsAdapter.itemCount == 0) {
                            with(viewBinding) {
                                spinner.visibility = View.VISIBLE
                                lostConnection.root.visibility = View.GONE
                            }
                        }
                        isRefreshingEnabled = false
                    }
                    NetworkState.LOADED -> {
                        with(viewBinding) {
                            spinner.visibility = View.GONE
                            lostConnection.root.visibility = View.GONE
                        }
                        isRefreshing = false
                        isRefreshingEnabled = true
                    }
                    is NetworkState.FAILED -> {
                        viewBinding.spinner.visibility = View.GONE
                        (networkState.exception as? ApolloException)?.sendToAnalytics("UpNextQuery", context)
                        isRefreshing = false
                        isRefreshingEnabled = false
                        handlePostFetchError()
                    }
                    else -> Unit
                }
                // This runs for every state, including the else branch, which leaves the flags
                // from the previous state in place.
                viewBinding.swipeRefresh.isRefreshing = isRefreshing
                viewBinding.swipeRefresh.isEnabled = isRefreshingEnabled
            })
        }
    }

    private fun setupSwipeRefresh() {
        viewBinding.swipeRefresh.apply {
            // The qualified this is needed because a bare invalidate() inside apply would call
            // View.invalidate() on the refresh layout.
            setOnRefreshListener { this@TagPostsFragment.invalidate() }
            setOnTouchListener { _, _ ->
                isDraggingView()
            }
        }
    }

    private fun setupRecyclerView() {
        tagPostsAdapter = TagPostsAdapter { post ->
            if (ConnectivityManager.liveConnectivityState.value == ConnectivityState.AVAILABLE) {
                // Tapping the post that is already open closes this list instead of pushing the
                // same post again.
                if (tagPostsViewModel.currentPost?.id == post.id) {
                    closeView()
                } else {
                    navigateToPost(post)
                }
            } else {
                showConnectionErrorMessage()
            }
        }
        val spaceInPx = resources.getDimensionPixelSize(R.dimen.spacing_up_next_item)
        viewBinding.postsRecyclerView.apply {
            adapter = tagPostsAdapter
            addItemDecoration(SpacingItemDecoration(spaceInPx, 1))
            addItemTouchListener(onInterceptTouchEvent = { _, _ ->
                isDraggingView()
            })
        }
        tagPostsViewModel.posts.observe(viewLifecycleOwner, Observer { posts ->
            tagPostsAdapter.submitList(posts)
        })
    }

    private fun setupLostConnection() {
        // The retry tap does nothing unless the connection is currently AVAILABLE.
        viewBinding.lostConnection.buttonRetry?.apply {
            setOnClickListener {
                if (ConnectivityManager.liveConnectivityState.value == ConnectivityState.AVAILABLE) {
                    this@TagPostsFragment.invalidate()
                }
            }
        }
    }

    private fun handlePostFetchError() {
        // A null list value gives a null size, which is not 0, so the panel needs an offline state
        // and a list known to be empty.
        if (ConnectivityManager.liveConnectivityState.value == ConnectivityState.UNAVAILABLE &&
            tagPostsViewModel.posts.value?.size == 0
        ) {
            viewBinding.lostConnection.root.apply {
                visibility = View.VISIBLE
                context?.let { setBackgroundColor(it.getColorFromAttr(R.attr.upNextBackgroundColor)) }
            }
            return
        }
        // Example: connected with 5 posts sets needRetry. Connected with 0 posts, or offline with
        // 5 posts, shows the activity's error message.
        if (ConnectivityManager.liveConnectivityState.value == ConnectivityState.AVAILABLE &&
            tagPostsViewModel.posts.value?.size != 0
        ) {
            needRetry = true
        } else {
            showConnectionErrorMessage()
        }
    }

    private fun invalidate() {
        tagPostsViewModel.liveDataTagsPostsDataSource.value?.invalidate()
        // If no data source has been published yet, nothing is invalidated but the flag is still
        // set.
        isRefreshing = true
    }

    private fun navigateToPost(post: Post) {
        (parentFragment as? VideoDetailsFragment)?.pushPost(post, null)
    }

    private fun setupConnectivityState() {
        ConnectivityManager.liveConnectivityState.observe(viewLifecycleOwner, Observer { connectivityState ->
            if (connectivityState == ConnectivityState.AVAILABLE) {
                if (needRetry) {
                    // The retry happens once per recorded failure, because the flag is cleared
                    // straight after.
                    tagPostsViewModel.liveDataTagsPostsDataSource.value?.retry()
                    needRetry = false
                }
            }
        })
    }

    private fun showConnectionErrorMessage() {
        (activity as? MainActivity)?.showNetworkErrorMessage()
    }

    internal fun closeView() {
        // Pops the top entry of the parent's child back stack, whatever that entry is.
        parentFragment?.childFragmentManager?.popBackStack()
    }

    private fun isDraggingView(): Boolean {
        // Without a VideoDetailsFragment parent this returns true, so every guarded touch is
        // treated as a drag.
        return (parentFragment as? VideoDetailsFragment)?.isDraggingView() ?: true
    }

    companion object {
        const val TAG = "com.pelvilor.ui.videodetails.tagposts.TagPostsFragment"
        const val TAG_PARAM = "tag"
        /**
         * The current post is stored under the key "show".
         */
        const val POST_PARAM = "show"

        /**
         * Either argument may be null; the view model then receives null for that value.
         */
        fun newInstance(tag: Tag?, post: Post?): TagPostsFragment {
            return TagPostsFragment().apply {
                arguments = bundleOf(
                    TAG_PARAM to tag,
                    POST_PARAM to post
                )
            }
        }
    }
}
