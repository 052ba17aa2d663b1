/*
 * Keeps a stack of video detail fragments for a ViewPager, like a history. pushItem drops every
 * page after the current one and then appends the new one. getItemPosition returns POSITION_NONE
 * for fragments no longer in the list, so notifyDataSetChanged makes the pager destroy the pages
 * that were cut off and keep the rest. Only the current fragment is resumed.
 */
package com.pelvilor.ui.videodetailsviewpager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.pelvilor.ui.videodetails.VideoDetailsFragment

class VideoDetailsViewPagerAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var pages = ArrayList<VideoDetailsFragment>()

    override fun getItem(position: Int): Fragment {
        return pages[position]
    }

    override fun getCount(): Int {
        return pages.size
    }

    override fun getItemPosition(item: Any): Int {
        return if (pages.contains(item))
            PagerAdapter.POSITION_UNCHANGED
        else
            PagerAdapter.POSITION_NONE
    }

    fun addItem(videoItem: VideoDetailsFragment) {
        try {
            pages.add(videoItem)
            notifyDataSetChanged()
        } catch (e: Exception) {
            // An exception from adding or notifying is recorded in Crashlytics and not rethrown.
            // The item may then be in the list without the pager having been notified.
            Firebase.crashlytics.recordException(e)
        }
    }

    fun pushItem(currentPosition: Int, item: VideoDetailsFragment) {
        // With 5 pages and currentPosition 2, pages 3 and 4 are removed and the new item becomes
        // page 3. On the last page nothing is cleared.
        if (currentPosition + 1 < pages.size)
            pages.subList(currentPosition + 1, pages.size).clear()
        addItem(item)
    }

    fun getPreviousPageItem(currentItem: Int): VideoDetailsFragment? {
        return if (currentItem > 0) getItem(currentItem - 1) as? VideoDetailsFragment else null
    }

    fun getNextPageItem(currentItem: Int): VideoDetailsFragment? {
        return if (currentItem + 1 < count) getItem(currentItem + 1) as? VideoDetailsFragment else null
    }

}
