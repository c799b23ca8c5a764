/*
 * Full-screen dialog for writing and submitting a complaint about a class session, with an options
 * list and a photo grid. newInstance puts the session id, an image path and the students into the
 * arguments. initViews wires the close and submit buttons, then builds the view model and a
 * ComplainDelegate from those arguments. The delegate owns the options list, the photo grid,
 * picker results and the submission. Because complainDelegate is lateinit and assigned only at the
 * end of initViews, onActivityResult and submit depend on initViews having run first.
 */
package com.calmevex.stu.ui.complain

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.cardview.widget.CardView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDialogFragment
import com.calmevex.stu.bean.WebSocketResultBean
import com.calmevex.stu.ui.complain.viewmodel.ComplainViewModel
import com.calmevex.stu.util.setDebouncedClick
import com.calmevex.stu.widget.AtMostGridView
import com.calmevex.stu.widget.soundeffect.MultiFunctionImageView
import com.calmevex.stu.widget.soundeffect.MultiFunctionTextView

class ComplainDialogFragment : BaseDialogFragment() {

    /**
     * Assigned in initComplainDelegate and used by onActivityResult and the submit click.
     */
    private lateinit var complainDelegate: ComplainDelegate
    /**
     * Stays 0 if no arguments were set; it is passed unchanged to submitComplaint.
     */
    private var classSchId: Long = 0
    private lateinit var viewModel: ComplainViewModel

    companion object {
        @JvmStatic
        fun newInstance(classSchId: Long, imgFilePath: String, students: ArrayList<WebSocketResultBean.Student>): ComplainDialogFragment {
            val fragment = ComplainDialogFragment()
            val args = bundleOf(
                    "classSchId" to classSchId,
                    "imgFilePath" to imgFilePath,
                    "students" to students
            )
            fragment.arguments = args
            return fragment
        }
    }

    private fun initComplainDelegate() {
        // The view model is scoped to this fragment through ComplainViewModelFactory, and it gets
        // students only when arguments exist.
        viewModel = ViewModelProviders.of(this, ComplainViewModelFactory())
                .get(ComplainViewModel::class.java)
        emptyList<WebSocketResultBean.Student>()
        var imgFilePath = ""
        arguments?.let { arguments ->
            classSchId = arguments.getLong("classSchId")
            // A missing value or one of another type becomes an empty list instead of throwing.
            val students = arguments.getSerializable("students") as? ArrayList<WebSocketResultBean.Student> ?: ArrayList()
            imgFilePath = arguments.getString("imgFilePath") ?: ""
            viewModel.load(students)
        }
        // view!! requires a created view; this holds because initViews calls this method with the
        // view already inflated.
        view!!.let { view ->
            val rvOptions = view.findViewById<RecyclerView>(R.id.rv_options)
            val gvSelectPhoto = view.findViewById<AtMostGridView>(R.id.gv_select_photo)
            complainDelegate = ComplainDelegate(this, viewModel, rvOptions, gvSelectPhoto, imgFilePath)
        }
    }

    override fun getWindowWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    override fun getWindowHeight(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    /**
     * The delegate decides by requestCode whether the result is a picked photo.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        complainDelegate.onPhotoPicked(requestCode, resultCode, data)
    }


    override fun getLayoutId(): Int = R.layout.dialog_complain_pad

    override fun onResume() {
        super.onResume()
        // Makes the system bars transparent again on each resume.
        ImmersionBar.with(this)
            .transparentBar()
            .init()
    }

    override fun initViews(view: View) {
        view.findViewById<MultiFunctionImageView>(R.id.iv_close).setDebouncedClick {
            dismissIfShowing()
        }
        // The complaint text is read when the button is clicked, not when the handler is set up.
        view.findViewById<MultiFunctionTextView>(R.id.tv_submit).setDebouncedClick {
            complainDelegate.submitComplaint(classSchId,
                view.findViewById<EditText>(R.id.et_complain_content).text.toString())
        }
        // The empty handler makes the card clickable, so taps inside it are consumed there rather
        // than passing to the views behind it.
        view.findViewById<CardView>(R.id.cv_complain).setDebouncedClick {  }
        initComplainDelegate()
    }
}
