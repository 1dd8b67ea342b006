/*
 * Builds scale animations for the screenshot share screen. The screenshot shrinks to 0.8 of its
 * size, then the share bar grows in, each over 300 ms.
 */
package com.fenmetix.supersdk.util

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.widget.RelativeLayout

object AnimationUtil {
    private const val DURATION = 300L
    private const val SCREENSHOT_SCALE = 0.8f

    /**
     * 截图从全屏缩小到预览大小（向上对齐），在布局完成后开始。
     */
    fun setScreenShotZoomAnimation(shareLayout: RelativeLayout, screenshotLayout: RelativeLayout?) {
        val screenshot = screenshotLayout ?: return
        // post waits for the layout pass, when width is known. Read any earlier, width is 0 and
        // the pivot would sit at the left edge instead of the centre.
        shareLayout.post {
            screenshot.pivotX = screenshot.width / 2f
            screenshot.pivotY = 0f
            zoom(screenshot, 1f, SCREENSHOT_SCALE).start()
        }
    }

    /**
     * 截图缩小之后分享栏放大出现；listener 在动画结束时得知。没有分享栏时只等待同样的时长。
     */
    fun setShareZoomAnimation(shareLayout: RelativeLayout, shareButtons: RelativeLayout?,
                              listener: Animator.AnimatorListener) {
        val target: View = shareButtons ?: shareLayout
        // Without share buttons the whole layout scales from 1 to 1. Nothing visibly changes, but
        // the listener still fires at the same moment.
        val from = if (shareButtons == null) 1f else 0f
        val animator = zoom(target, from, 1f)
        // The delay equals the screenshot zoom's duration. The bar starts at 300 ms, just as the
        // screenshot finishes, and ends at 600 ms.
        animator.startDelay = DURATION
        animator.addListener(listener)
        shareLayout.post { animator.start() }
    }

    private fun zoom(view: View, from: Float, to: Float): AnimatorSet {
        val set = AnimatorSet()
        set.playTogether(
            ObjectAnimator.ofFloat(view, View.SCALE_X, from, to),
            ObjectAnimator.ofFloat(view, View.SCALE_Y, from, to)
        )
        set.duration = DURATION
        return set
    }
}
