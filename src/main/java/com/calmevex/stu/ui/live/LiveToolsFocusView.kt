/*
 * A FrameLayout that inflates the live room's focus-mode tool bar and forwards each tool tap to a
 * single OptionClickListener. The init block inflates the layout first, because the press
 * animators and click bindings that follow look up its child views. Refresh, diagnose, line,
 * customer-service and skin taps are also reported as analytics events tagged with classSchId, so
 * the owner should call setClassSchId before the user can tap. Back and focus taps are only
 * forwarded. setNetworkStatus and applyTheme restyle the bar from outside.
 */
package com.calmevex.stu.ui.live

import android.animation.AnimatorInflater
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.analytics.TrackEventBuilder
import com.calmevex.stu.R
import com.calmevex.stu.util.setDebouncedClick
import kotlinx.android.synthetic.main.layout_live_focus_tools.view.*

class LiveToolsFocusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
	FrameLayout(context, attrs, defStyleAttr) {
	// Sent with every reported click; stays 0 until setClassSchId is called.
	private var classSchId :Long = 0L

	init {
		inflateLayout()
		applyPressAnimators()
		bindClickListeners()
	}


	/**
	 * 根据网络状态更新诊断按钮图标
	 */
	fun setNetworkStatus(netStatus: Boolean) {
		val drawable: Drawable?
		if (netStatus) {
			drawable = ContextCompat.getDrawable(context, R.drawable.ic_live_room_tools_diagnose_network_normal)
		} else {
			drawable = ContextCompat.getDrawable(context, R.drawable.ic_live_room_tools_diagnose_network_error)
		}
		if (drawable != null) {
			// setCompoundDrawables draws a drawable inside its own bounds, so the icon would not
			// show without setting them to its minimum size. A null drawable leaves the current
			// icon in place.
			drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)//注意!!! 必须设置这个属性!!
			tv_diagnose.setCompoundDrawables(null, drawable, null, null)
		}
	}

	fun setOptionClickListener(onOptionListener: OptionClickListener) {
		this.onOptionListener = onOptionListener
	}

	private fun bindClickListeners() {
		// Each lambda reads onOptionListener only when tapped, so a listener set after
		// construction still receives clicks. With no listener set, reported taps are still
		// tracked but go nowhere.
		ivBack.setDebouncedClick {
			onOptionListener?.onBackClick(it)
		}

		tv_refresh.setDebouncedClick {
			reportClick("刷新")
			onOptionListener?.onRefreshClick(it)
		}

		tv_diagnose.setDebouncedClick {
			reportClick("诊断")
			onOptionListener?.onDiagnoseClick(it)
		}

		tv_line.setDebouncedClick {
			reportClick("切换线路")
			onOptionListener?.onLineClick(it)
		}

		tv_customer_service.setDebouncedClick {
			reportClick("客服")
			onOptionListener?.onCustomerServiceClick(it)
		}

		tv_change_skin.setDebouncedClick {
			reportClick("皮肤")
			onOptionListener?.onChangeSkinClick(it)
		}

		tv_focus.setDebouncedClick {
			onOptionListener?.onFocusClick(it)
		}
	}

	fun setClassSchId(classSchId: Long){
		this.classSchId = classSchId
	}

	private fun inflateLayout() {
		View.inflate(context, R.layout.layout_live_focus_tools, this)
	}

	// The same light or night background goes on the back button, the tools panel and the
	// focus-quit container.
	fun applyTheme(isLight: Boolean) {
		ivBack.setBackgroundResource(if (isLight) R.drawable.bg_live_room_tools_light_phone else R.drawable.bg_live_room_tools_night_phone)
		llTools.setBackgroundResource(if (isLight) R.drawable.bg_live_room_tools_light_phone else R.drawable.bg_live_room_tools_night_phone)
		flFocusQuit.setBackgroundResource(if (isLight) R.drawable.bg_live_room_tools_light_phone else R.drawable.bg_live_room_tools_night_phone)
	}

	private fun applyPressAnimators() {
		// stateListAnimator exists only from API 21, so older devices get no press animation on
		// these tools.
		if (Build.VERSION.SDK_INT >= 21) {
			tv_refresh.stateListAnimator =
				AnimatorInflater.loadStateListAnimator(context, R.animator.live_room_press_animator)
			tv_diagnose.stateListAnimator =
				AnimatorInflater.loadStateListAnimator(context, R.animator.live_room_press_animator)
			tv_line.stateListAnimator =
				AnimatorInflater.loadStateListAnimator(context, R.animator.live_room_press_animator)
			tv_customer_service.stateListAnimator =
				AnimatorInflater.loadStateListAnimator(context, R.animator.live_room_press_animator)
			tv_change_skin.stateListAnimator =
				AnimatorInflater.loadStateListAnimator(context, R.animator.live_room_press_animator)
			tv_focus.stateListAnimator =
				AnimatorInflater.loadStateListAnimator(context, R.animator.live_room_press_animator)
		}
	}

	interface OptionClickListener {

		fun onFocusClick(view: View)

		fun onBackClick(view: View)

		fun onChangeSkinClick(view: View)

		fun onCustomerServiceClick(view: View)

		fun onDiagnoseClick(view: View)

		fun onLineClick(view: View)

		fun onRefreshClick(view: View)
	}

	private var onOptionListener: OptionClickListener? = null


	private fun reportClick(name: String, value: Int? = null) {
		TrackEventBuilder.obtain().apply {
			setProject("客户端3.10.0")
			setKind(1)
			setPageName("直播间")
			setClickName(name)
			setClassSchId(this@LiveToolsFocusView.classSchId)
			// The click value is added to the event only when the caller passes one.
			value?.also { setClickValue(it) }
		}.report()
	}

}
