/*
 * Builds ValueAnimators that drive a view's alpha or its ConstraintLayout circle angle and radius,
 * and adds visibility helpers and a fade-in. The three builders return unstarted animators for the
 * caller to start or combine, while fadeInAnimation starts its own.
 */
package support.util

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

/**
 * Alpha moves linearly from startAlpha to endAlpha, by default from 0 to 1.
 */
fun View.buttonAlphaAnimator(durationMs: Long,
                        startAlpha : Float = 0f, endAlpha : Float = 1f) = ValueAnimator
            .ofFloat(startAlpha, endAlpha)
            .apply {
                setDuration(durationMs)
                interpolator = LinearInterpolator()
                addUpdateListener { anim ->
                    val alpha = anim.animatedValue as Float
                    this@buttonAlphaAnimator.alpha = alpha
                }
            }

/**
 * Requires the view's layout params to be ConstraintLayout.LayoutParams, or the cast throws on the
 * first frame. requestLayout is needed because changing circleAngle in place does not trigger a
 * new layout by itself.
 */
fun View.buttonAngleAnimator(durationMillis: Long,
                           startAngle: Int, endAngle: Int) = ValueAnimator
    .ofInt(startAngle, endAngle)
    .apply {
        setDuration(durationMillis)
        interpolator = FastOutSlowInInterpolator()
        addUpdateListener { anim ->
            val angle: Int = anim.animatedValue as Int
            val lp = this@buttonAngleAnimator.layoutParams as ConstraintLayout.LayoutParams
            lp.circleAngle = angle.toFloat()
            this@buttonAngleAnimator.requestLayout()
        }
    }

/**
 * Radius values are in dp and are converted to pixels on every frame; animating 0 to 80 at density
 * 2 ends at 160 px.
 */
fun View.buttonRadiusAnimator(durationMs: Long,
                         startRadius: Int, endRadius: Int, context: Context) = ValueAnimator
    .ofInt(startRadius, endRadius)
    .apply {
        setDuration(durationMs)
        interpolator = FastOutSlowInInterpolator()
        addUpdateListener { anim ->
            val radius: Int = anim.animatedValue as Int
            val lp = this@buttonRadiusAnimator.layoutParams as ConstraintLayout.LayoutParams
            lp.circleRadius = context.dpToPx(radius.toFloat())
            this@buttonRadiusAnimator.requestLayout()
        }
    }

fun View.showView() {
    visibility = View.VISIBLE
}

/**
 * INVISIBLE hides the view but keeps its space in the layout, unlike GONE in hideView.
 */
fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

fun View.hideView() {
    visibility = View.GONE
}


/**
 * Runs only when the view is not already visible, so a shown view does not flash. Alpha is set to
 * 0 before showing it so that no frame appears at full opacity, and both INVISIBLE and GONE views
 * qualify.
 */
fun View.fadeInAnimation(duration: Long = 400, animInterpolator: TimeInterpolator = AccelerateInterpolator()) {
    when {
        visibility != View.VISIBLE -> {
            alpha = 0f
            showView()
            ValueAnimator.ofFloat(0f, 1f).apply {
                setDuration(duration)
                setInterpolator(animInterpolator)
                addUpdateListener { anim ->
                    this@fadeInAnimation.alpha = anim.animatedValue as Float
                }
            } .start()
        }
    }
}
