/*
 * A ViewPager whose swiping callers can switch off, and which they can force to intercept touches
 * meant for its children.
 */
package com.pelvilor.ui.videodetailsviewpager

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

@SuppressLint("ClickableViewAccessibility")
class RecountViewPager : ViewPager {

   constructor(context: Context) : this(context, null)
   constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

   // disable swiping on viewpager
   private var canSwipe = true

   // intercept touch events even when swiping would not
   private var forceInterceptTouchEvent = false

   override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
      return try {
         // If canSwipe is false and forcing is on, the pager still takes events away from its
         // children. onTouchEvent then returns false for them, so neither the children nor the
         // pager handles the gesture.
         canSwipe && super.onInterceptTouchEvent(ev) || forceInterceptTouchEvent
      } catch (ignored: IllegalArgumentException) {
         false
      }
   }


   override fun onTouchEvent(ev: MotionEvent?): Boolean {
      return canSwipe && super.onTouchEvent(ev)
   }

   override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
      // The base class gets a width reduced by pageMargin. For example, with w 1080 and pageMargin
      // 20 it lays pages out for 1060.
      super.onSizeChanged(w - pageMargin, h, oldw - pageMargin, oldh)
   }

   fun disableSwipe() {
      canSwipe = false
   }

   fun enableSwipe() {
      canSwipe = true
   }

   fun enableForceInterceptTouchEvent() {
      forceInterceptTouchEvent = true
   }

   fun disableForceInterceptTouchEvent() {
      forceInterceptTouchEvent = false
   }

}
