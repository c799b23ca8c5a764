/*
 * Shows a LessonBasicInfo's portrait, English name and description in a dialog, with the phone or
 * pad layout picked by DeviceUtils.isPhone(). Callers must call setTeacherInfo before the views
 * are built, because initViews reads teacherInfo only once. If teacherInfo is still null at that
 * point, the fields keep whatever the layout defines. Both the ok text and the close icon only
 * dismiss.
 */
package com.calmevex.stu.ui.lesson.detail

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDialogFragment
import com.calmevex.stu.ui.lesson.detail.model.LessonBasicInfo
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.setDebouncedClick as setOnClickDebouncedListener

class TeacherInfoDialog:BaseDialogFragment() {

    override fun getLayoutId() = if (DeviceUtils.isPhone()) R.layout.lesson_detail_teacher_info_dialog_phone else R.layout.lesson_detail_teacher_info_pop_pad

    override fun getDialogTheme() = R.style.CommProgressDialog
    private var teacherInfo: LessonBasicInfo? = null   // 保存外部传进来的数据
    /**
     * On phones the width is fixed at 274 dp, so a density of 3.0 gives 822 px; pads keep the base
     * class width.
     */
    override fun getWindowWidth(): Int = if (DeviceUtils.isPhone()) (274 * resources.displayMetrics.density).toInt() else super.getWindowWidth()
    @SuppressLint("UseRequireInsteadOfGet")
    override fun initViews(view: View) {
        // 点击确定按钮
        view.findViewById<TextView>(R.id.tv_ok)
            ?.setOnClickDebouncedListener {
                dismiss()
            }

        // 点击关闭按钮
        view.findViewById<ImageView>(R.id.iv_close)
            ?.setOnClickDebouncedListener {
                dismiss()
            }

        teacherInfo?.let {
            // The same placeholder image covers both loading and a failed portrait load;
            // Glide.with(this) ties the request to this fragment's lifecycle.
            Glide.with(this)
                .load(it.tchPortrait)
                .placeholder(R.drawable.ic_image_place_holder_hori_mobile)
                .error(R.drawable.ic_image_place_holder_hori_mobile)
                .into(view.findViewById<ImageView>(R.id.iv_teacher_avatar))

            view.findViewById<TextView>(R.id.tv_teacher_name).text = it.tchEnName
            view.findViewById<TextView>(R.id.tv_teacher_des).text = it.tchDes
        }
    }

    /**
     * Returns this so the call can be chained right after construction, before the dialog is
     * shown.
     */
    fun setTeacherInfo(info: LessonBasicInfo): TeacherInfoDialog {
        teacherInfo = info
        return this
    }

    /**
     * 是否需要y轴偏移
     */
    override fun shouldOffsetWindowY(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
