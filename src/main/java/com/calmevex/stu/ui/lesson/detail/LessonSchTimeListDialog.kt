/*
 * Shows classTimeList as a three-column grid in a dialog. DeviceUtils.isPhone() picks the phone or
 * pad layout for the dialog, its cells and its spacing. It only displays the strings and reports
 * nothing back; the close text and close icon both just dismiss. onStart turns off dismissal by
 * tapping outside once the dialog exists.
 */
package com.calmevex.stu.ui.lesson.detail

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDialogFragment
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.setDebouncedClick as setOnClickDebouncedListener
import com.calmevex.stu.util.AppUtils

class LessonSchTimeListDialog(private val classTimeList: List<String>) : BaseDialogFragment() {
    override fun getLayoutId() = if (DeviceUtils.isPhone()) R.layout.dialog_class_time_phone else R.layout.dialog_class_time_pad

    override fun getDialogTheme() = R.style.CommProgressDialog

    @SuppressLint("UseRequireInsteadOfGet")
    override fun initViews(view: View) {
        // 点击关闭按钮
        view.findViewById<TextView>(R.id.tv_close)
            ?.setOnClickDebouncedListener {
                dismiss()
            }
        view.findViewById<ImageView>(R.id.iv_close)
            ?.setOnClickDebouncedListener {
                dismiss()
            }

        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            // There are three columns with scrolling disabled. SchGridAdapter aligns text by the
            // same column count, so both must change together.
            layoutManager =
                object : GridLayoutManager(this@LessonSchTimeListDialog.context,3) {
                    override fun canScrollHorizontally() = false
                    override fun canScrollVertically() = false
                }
            val adapter = SchGridAdapter(classTimeList,if (DeviceUtils.isPhone()) R.layout.item_acc_class_sch_phone else R.layout.item_acc_class_sch_pad)

            this.adapter = adapter

            val spacing =
                AppUtils.dpToPx(this@LessonSchTimeListDialog.context,if (DeviceUtils.isPhone()) 15.0 else 25.0)
            addItemDecoration(SchItemSpacingDecoration(spacing))
        }

    }

    override fun onStart() {
        super.onStart()
        // This runs in onStart, where the dialog is expected to exist; the !! throws if no dialog
        // was created.
        dialog!!.setCanceledOnTouchOutside(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
