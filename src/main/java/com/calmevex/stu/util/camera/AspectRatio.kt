/*
 * Preview aspect ratios, given as long side divided by short side.
 */
package com.calmevex.stu.util.camera

enum class AspectRatio(val ratio: Float) {
    /**
     * 宽高比 4:3
     */
    RATIO_4_3(1.3333334f),

    /**
     * 宽高比 16:9
     */
    RATIO_16_9(1.7777778f)
}
