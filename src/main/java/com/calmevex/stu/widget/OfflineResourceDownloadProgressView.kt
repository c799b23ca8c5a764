/*
 * A FrameLayout with no behaviour of its own, and it has no constructor that takes only a Context.
 */
package com.calmevex.stu.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class OfflineResourceDownloadProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
