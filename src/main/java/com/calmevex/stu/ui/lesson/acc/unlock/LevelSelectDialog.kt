/*
 * Dialog that lets the user choose a course level from a grid and offers a tappable link to the
 * level test. initViews builds a LevelAdapter on whatever levels list is set at that moment;
 * setLevels can supply or replace the list later. Each onResume asks the server for the
 * recommended level and marks it in the grid. Taps on a level and on the test link are passed to
 * the LevelSelectListener; the dialog itself only closes through the close icon.
 */
package com.calmevex.stu.ui.lesson.acc.unlock

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.AppSettings
import app.net.RetrofitManager
import app.net.StudentApi
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDialogFragment
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.data.models.AccLevel
import com.calmevex.stu.ui.lesson.acc.factory.RecommendLevelRequest
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.SpanUtils
import com.calmevex.stu.util.setDebouncedClick

class LevelSelectDialog : BaseDialogFragment() {

  private var recyclerView: RecyclerView? = null// 展示所有的内容，进行选择
  private var layoutManager: GridLayoutManager? = null
  private var adapter: LevelAdapter? = null
  private var closeView: ImageView? = null// 关闭显示
  private var suggestView: TextView? = null
  private var listener: LevelSelectListener? = null
  private var levels: List<AccLevel>? = null// Item的一个列表
  /**
   * Built with the StudentApi service when the dialog object is created; onResume uses it to fetch
   * the recommended level.
   */
  private val repository = RecommendLevelRequest(RetrofitManager.getInstance().getService(StudentApi::class.java))

  /**
   * Phones show a full-width sheet anchored at the bottom; tablets show a wrap-content box in the
   * centre.
   */
  override fun getWindowWidth(): Int {
    return if (DeviceUtils.isPhone()) WindowManager.LayoutParams.MATCH_PARENT else WindowManager.LayoutParams.WRAP_CONTENT
  }

  override fun getWindowGravity(): Int {
    return if (DeviceUtils.isPhone()) Gravity.BOTTOM else Gravity.CENTER
  }

  override fun getDialogTheme(): Int {
    return R.style.CommProgressDialog
  }

  override fun isCancelableOnTouchOutside(): Boolean {
    return false
  }

  override fun getLayoutId(): Int {
    return if (DeviceUtils.isPhone()) R.layout.dialog_phone_select_acc_level else R.layout.dialog_tablet_select_acc_level
  }

  /**
   * Runs on every resume, so the highlight refreshes each time the dialog comes back; a failed
   * request leaves the current selection and ignores msg.
   */
  override fun onResume() {
    super.onResume()
    val stuId = AppSettings.getInstance().stuId
    repository.requestRecommendLevel(stuId) { success, msg, recomLevel ->
      if (success) {
        adapter?.setSelectedLevel(recomLevel)
      }
    }
  }

  override fun initViews(view: View) {
    recyclerView = view.findViewById(R.id.rvLevel)
    closeView = view.findViewById(R.id.ivClose)
    suggestView = view.findViewById(R.id.tvSuggest)
    // 注意，这里是可以传入null值的
    adapter = LevelAdapter(requireContext(), levels)
    // The listener receives the list position, not the AccLevel.level value.
    adapter?.setClickListener { _, position ->
      listener?.onLevelSelected(position)
    }
    val spanCount = 4
    layoutManager = GridLayoutManager(context, spanCount)
    // 一列占多少
    layoutManager?.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
      override fun getSpanSize(position: Int): Int {
        // With a 4-span grid, each item takes 2 spans when there are at least four items, giving
        // two per row; with fewer, each takes all 4 spans, so three items fill three rows.
        return if (adapter!!.itemCount >= 4) 2 else 4
      }
    })
    recyclerView?.layoutManager = layoutManager
    recyclerView?.adapter = adapter
    closeView?.let {
      it.setDebouncedClick {
        dismiss()// 关闭弹框
      }
    }
    // 需要进行一个点击事件的处理
    val builder: SpannableStringBuilder
    // Both device types start from the same text; only the phone path below shows this builder.
    if (DeviceUtils.isPhone()) {
      builder = SpannableStringBuilder("如果您无法判断宝贝适合哪个阶段的课程\n建议使用爱课等级测试")
    } else {
      builder = SpannableStringBuilder("如果您无法判断宝贝适合哪个阶段的课程\n建议使用爱课等级测试")
    }
    val blueSpan = ForegroundColorSpan(Color.parseColor("#00A0FF"))
    // Colours and makes clickable the final six characters, the test name at the end of the
    // sentence.
    builder.setSpan(blueSpan, builder.length - 6, builder.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
    builder.setSpan(object : ClickableSpan() {
      override fun onClick(widget: View) {
        listener?.onLevelTestClick()
      }

      override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
      }
    }, builder.length - 6, builder.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
    // LinkMovementMethod is needed for a ClickableSpan to receive taps in a TextView.
    if (DeviceUtils.isPhone()) {
      suggestView?.movementMethod = LinkMovementMethod.getInstance()
      suggestView?.text = builder
      suggestView?.highlightColor = Color.parseColor("#00ffffff")// 这样就能够取消点击之后的高亮显示背景
    } else {
      // Tablets build the text again with SpanUtils: gray lead-in text, then a blue link guarded
      // by isFastClick against repeated taps.
      suggestView?.movementMethod = LinkMovementMethod.getInstance()
      if (suggestView != null) {
        val spanUtils = SpanUtils()
        spanUtils.append("如果您无法判断宝贝适合哪个阶段的课程\n建议使用")
        spanUtils.setForegroundColor(ContextCompat.getColor(LawApplication.getAppContext(), R.color.color_999999))
        spanUtils.append("爱课等级测试")
        spanUtils.setClickSpan(object : ClickableSpan() {
          override fun onClick(widget: View) {
            if (!AppUtils.isFastClick()) {
              listener?.onLevelTestClick()
            }
          }

          override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            ds.color = ContextCompat.getColor(LawApplication.getAppContext(), R.color.color_00A0FF)
          }
        })
        val span = spanUtils.create()
        suggestView!!.text = span
      }
      suggestView?.highlightColor = Color.parseColor("#00ffffff")// 这样就能够取消点击之后的高亮显示背景
    }
    if (DeviceUtils.isPhone()) {
      // Only phones get the slide animation; the dialog must already exist when initViews runs, or
      // this line throws.
      dialog!!.window?.setWindowAnimations(R.style.BottomSlideAnim)
    }
  }

  fun selectLevel(level: Int) {
    adapter?.setSelectedLevel(level)
  }

  /**
   * Keeps the list so that an adapter created later in initViews receives it, and refreshes the
   * adapter if it already exists.
   */
  fun setLevels(list: List<AccLevel>) {
    levels = list
    adapter?.levels = list
    adapter?.notifyDataSetChanged()
  }

  fun setListener(listener: LevelSelectListener) {
    this.listener = listener
  }

  override fun onDestroyView() {
    super.onDestroyView()

  }

  /**
   * Implemented by the host screen; the dialog does not dismiss itself after either callback.
   */
  interface LevelSelectListener {
    fun onLevelSelected(level: Int) // 选中之后的界面刷新
    fun onLevelTestClick()// 点击之后的一个操作，外部进行相关的处理
  }

  override fun shouldOffsetWindowY(): Boolean {
    return true
  }

}
