/*
 * Phone activity that hosts the complaint form. initUI sets the layout and wires the close and
 * submit buttons. initData reads the intent extras, builds the view model and the
 * ComplainDelegate, and starts loading students. Gallery results go to the delegate. A touch
 * outside a focused EditText hides the keyboard, and views are looked up through a per-activity
 * cache.
 */
package com.calmevex.stu.ui.complain

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerActivity
import com.calmevex.stu.bean.WebSocketResultBean
import com.calmevex.stu.ui.complain.viewmodel.ComplainViewModel
import com.calmevex.stu.util.ViewClickUtils
import com.calmevex.stu.widget.AtMostGridView
import java.util.ArrayList
import java.util.HashMap

class NewComplainActivityPhone : BaseDaggerActivity() {

    private lateinit var viewModel: ComplainViewModel
    private lateinit var complainDelegate: ComplainDelegate
    private var classSchId: Long = 0
    /**
     * Created on first lookup; maps view ids to the views found.
     */
    private var viewCache: MutableMap<Int, View?>? = null

    companion object {}

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only ACTION_DOWN can hide the keyboard, and the event is always passed on afterwards.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            val v: View? = currentFocus
            if (isTouchOutsideEditText(v, ev)) {
                val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
                inputMethodManager?.hideSoftInputFromWindow(v?.windowToken, 0)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    @Suppress("SameParameterValue")
    private fun isTouchOutsideEditText(v: View?, event: MotionEvent): Boolean {
        // When focus is not on an EditText, the keyboard is left alone.
        if (v == null || v !is EditText) {
            return false
        }
        val location: IntArray = intArrayOf(0, 0)
        v.getLocationInWindow(location)
        val l: Int = location[0]
        val t: Int = location[1]
        val b: Int = t + v.height
        val r: Int = l + v.width
        // The bounds checks are strict, so a touch exactly on an edge counts as outside. With
        // l=100 and width 200, r is 300, and x=300 hides the keyboard.
        return !(event.x > l && event.x < r && event.y > t && event.y < b)
    }

    override fun initData() {
        super.initData()
        // A missing classSchId gives 0 and missing or mistyped students give an empty list. A
        // missing path gives "", which the delegate's blank check skips.
        classSchId = intent.getLongExtra("classSchId", 0)
        val students: ArrayList<WebSocketResultBean.Student> =
            intent.getSerializableExtra("students") as? ArrayList<WebSocketResultBean.Student> ?: arrayListOf()
        val photoPath: String = intent.getStringExtra("imgFilePath") ?: ""

        viewModel = ViewModelProviders.of(this, ComplainViewModelFactory())
            .get(ComplainViewModel::class.java)

        // The delegate takes its views from the layout that initUI set.
        complainDelegate = ComplainDelegate(this, viewModel,
            findViewByIdCached(R.id.rv_options) as RecyclerView,
            findViewByIdCached(R.id.gv_select_photo) as AtMostGridView,
            photoPath
        )

        viewModel.load(students)
    }

    override fun initUI() {
        super.initUI()
        setContentView(R.layout.activity_new_complain_phone)
        ViewClickUtils.setDebouncedClick(findViewByIdCached(R.id.iv_close) as ImageView, onClick = { finish() })
        // Submit reads the EditText text at each debounced click.
        ViewClickUtils.setDebouncedClick(findViewByIdCached(R.id.tv_submit) as TextView, onClick = {
            complainDelegate.submitComplaint(classSchId, (findViewByIdCached(
                R.id.et_complain_content) as EditText).text.toString())
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Gallery results are forwarded after the base handling.
        complainDelegate.onPhotoPicked(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // The status bar is set up again on every resume.
        mImmersionBar.titleBar(findViewByIdCached(R.id.fl_title_bar) as FrameLayout?)
            .statusBarDarkFont(true)
            .navigationBarEnable(false)
            .init()

    }

    fun findViewByIdCached(limitId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var child: View? = viewCache?.get(limitId)
        // A null lookup is stored but not returned from the cache, so missing views are searched
        // for again each time.
        if (child != null) {
            return child
        }

        child = super.findViewById<View?>(limitId)
        viewCache?.put(limitId, child)

        return child
    }
}
