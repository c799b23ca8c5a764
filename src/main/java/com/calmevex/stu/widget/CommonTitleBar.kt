/*
 * A title bar view that inflates a back button and a title into itself and forwards back taps to
 * one listener. The title can come from the first attribute of the CommonTitleBar styleable in
 * XML, or later from setTitleText.
 */
package com.calmevex.stu.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.resources.ids.ResourceIds
import app.resources.ids.WidgetStyleables
import com.calmevex.stu.R
import com.calmevex.stu.util.ViewClickUtils

/**
 * 通用自定义 TitleBar（返回 + 标题）
 */
class CommonTitleBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface OnTitleBarListener {
        fun onBackClick(view: View)
    }

    private var mListener: OnTitleBarListener? = null
    private var titleStr: String? = null

    init {
        try {
            // If reading the attributes throws, the error is printed and the title stays null, but
            // the layout is still inflated.
            val typedArray = context.obtainStyledAttributes(attrs, WidgetStyleables.CommonTitleBar)
            titleStr = typedArray.getString(0)
            typedArray.recycle()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        initView()
    }

    private fun initView() {
        inflate(context, R.layout.layout_common_title_bar, this)

        // The listener is read when the tap happens, so one set after construction still gets
        // clicks; with no listener set, a tap does nothing.
        ViewClickUtils.setDebouncedClick(findViewById<ImageView>(ResourceIds.ivBack)) { v ->
            mListener?.onBackClick(v)
        }

        setTitleText(titleStr)
    }

    fun setOnTitleBarListener(listener: OnTitleBarListener?) {
        this.mListener = listener
    }

    fun setTitleText(text: String?) {
        findViewById<TextView?>(ResourceIds.tvTitle)?.let {
            it.text = text
        }
    }
}
