/*
 * Elastic ease-out curve that starts at 0, overshoots to about 1.0625 at t=0.4 and settles at 1 by
 * t=1.
 */
package com.calmevex.stu.ui.diploma.phone

import android.animation.TimeInterpolator
import kotlin.math.pow
import kotlin.math.sin

// 弹性缓出效果
internal object ElasticOutInterpolator : TimeInterpolator {
    override fun getInterpolation(t: Float): Float {
        return (2.0.pow(-10.0 * t) * sin((t - 0.8 / 4.0) * (2.0 * Math.PI) / 0.8) + 1).toFloat()
    }
}
