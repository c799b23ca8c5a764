/*
 * Runs the complaint form shared by the phone activity and the dialog fragment. It sets up the
 * option grid and the photo grid, and records the chosen student, the complaint type and the
 * uploaded photo urls. On submit it passes them to the view model. The owner must forward gallery
 * results to onPhotoPicked. Each picked image is uploaded by slot, and the url list is rebuilt
 * through photoCallback. A successful submit shows a confirm dialog, built once, that closes the
 * owner.
 */
package com.calmevex.stu.ui.complain

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.graphics.BitmapFactory
import android.provider.MediaStore
import android.widget.AdapterView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog.ConfirmDialog
import app.ui.dialog.WaitDialog
import com.calmevex.stu.R
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.ui.complain.complaint.ComplainOptionData
import com.calmevex.stu.ui.complain.viewmodel.ComplainViewModel
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.widget.AtMostGridView
import java.io.File

class ComplainDelegate(private val owner: LifecycleOwner,
                       private val viewModel: ComplainViewModel,
                       private val rvOptions: RecyclerView,
                       private val gvSelectPhoto: AtMostGridView,
                       private val classRoomScreenshotFilePath: String) {
    /**
     * The photo slot that the next gallery pick fills. It is set on a grid click and read when the
     * result arrives.
     */
    private var selectedPhotoIndex: Int = 0
    /**
     * stuId of the last student option tapped; stays 0 until one is tapped, and a null stuId also
     * gives 0.
     */
    private var selectedOptionId: Long = 0
    /**
     * Complaint type sent on submit. It starts at 1, and 1 is also used when the tapped option has
     * no type data.
     */
    private var selectedOptionType: Int = 1
    private lateinit var optionsAdapter: ComplainAdapter
    private lateinit var contentItemDecoration: ComplainContentItemDecoration
    private lateinit var photoAdapter: PhotoGridAdapter
    /**
     * Assigned in init only for the two owner types handled there.
     */
    private lateinit var activity: Activity
    /**
     * The url list passed to submit. It is refilled from photoUrlsBySlot after every non-empty
     * upload result.
     */
    private val selectedPhotos: MutableList<String> = mutableListOf()
    private var loadingDialog: WaitDialog? = null
    private var successDialog: ConfirmDialog? = null

    /**
     * Stores an uploaded url at its slot and drops null or empty urls. Urls keep slot order with
     * gaps closed, so with one stored url, index 3 lands at position 1.
     */
    private val photoUrlsBySlot = sortedMapOf<Int, String>()
    private val photoCallback = { index: Int, url: String? ->
        if (url?.isNotEmpty() == true) {
            // A second upload for the same slot overwrites the first. For example, with slots 0
            // and 2 uploaded and slot 2 then replaced, the list is [url0, new url2].
            photoUrlsBySlot[index] = url
            selectedPhotos.clear()
            selectedPhotos.addAll(photoUrlsBySlot.values)
        }
    }

    init {
        // The activity must be resolved first, because setupOptions and setupPhotoGrid both build
        // views with it.
        when (owner) {
            is NewComplainActivityPhone -> {
                activity = owner
            }
            is ComplainDialogFragment -> {
                activity = owner.requireActivity()
            }
        }

        if (classRoomScreenshotFilePath.isNotBlank()) {
            // The classroom screenshot goes into slot 0, which matches the first photo the grid is
            // created with.
            viewModel.uploadPhoto(classRoomScreenshotFilePath, 0, photoCallback)
        }
        setupOptions()
        setupPhotoGrid()
        viewModel.optionsLiveData.observe(owner, Observer { data ->
            contentItemDecoration.data = data
            optionsAdapter.setNewData(data)
        })

        viewModel.submitLiveData.observe(owner, Observer { success ->
            hideLoading()
            if (success) {
                // The dialog is built on the first success and then reused.
                if (successDialog == null) {
                    successDialog = ConfirmDialog(
                        activity,
                        activity.getString(R.string.complain_success),
                        object : ConfirmDialog.ConfirmListener {
                            override fun onConfirm() {
                                successDialog?.dismiss()
                                when (owner) {
                                    is NewComplainActivityPhone -> {
                                        owner.finish()
                                    }
                                    is ComplainDialogFragment -> {
                                        owner.dismissIfShowing()
                                    }
                                }
                            }

                            override fun onCancel() {}
                        })
                    successDialog?.setConfirmText("确定")
                    successDialog?.setShowCancel(false)

                }
                successDialog?.show()
            }
        })

    }

    private fun setupOptions() {
        optionsAdapter = ComplainAdapter()
        // 5 columns on a tablet and 3 otherwise.
        val spanCount = if (DeviceUtils.isTablet()) 5 else 3
        val gridLayoutManager = GridLayoutManager(activity, spanCount)
        gridLayoutManager.apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val itemType = optionsAdapter.getData()[position].itemType
                    // Types 0 and 1 span a whole row and every other item takes one cell. On a
                    // phone this puts three options under each full-width row.
                    if (itemType == 0 || itemType == 1) {
                        //标题占满一行
                        return if (DeviceUtils.isTablet()) 5 else 3
                    } else {
                        return 1
                    }
                }
            }
        }

        rvOptions.layoutManager = gridLayoutManager
        // Starts with the adapter's current list; the options observer replaces it.
        contentItemDecoration = ComplainContentItemDecoration(optionsAdapter.getData())
        rvOptions.addItemDecoration(contentItemDecoration)
        rvOptions.adapter = optionsAdapter

        optionsAdapter.setOnItemClickListener(object : ComplainAdapter.OnItemClickListener {
            override fun onItemClick(data: ComplainOptionData, holder: RecyclerView.ViewHolder, position: Int) {
                when (data.itemType) {
                    2 -> {
                        selectedOptionId = data.complainStudentData?.stuId ?: 0
                        // The view model gets the clicked adapter position together with the item
                        // type.
                        viewModel.updateSelection(data.itemType, position)
                    }
                    3 -> {
                        selectedOptionType = data.complainTypeData?.complainType ?: 1
                        viewModel.updateSelection(data.itemType, position)
                    }
                }

            }
        })
    }

    private fun setupPhotoGrid() {
        val defaultFile = File(classRoomScreenshotFilePath)
        photoAdapter = PhotoGridAdapter(activity, arrayListOf(defaultFile), 3)
        gvSelectPhoto.adapter = photoAdapter
        gvSelectPhoto.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            selectedPhotoIndex = position
            val album = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            when (owner) {
                is NewComplainActivityPhone -> {
                    owner.startActivityForResult(album, 1)
                }
                is ComplainDialogFragment -> {
                    owner.startActivityForResult(album, 1)
                }
            }
        }
    }

    private fun showLoading() {
        if (loadingDialog == null) {
            // Created on first use. It cannot be cancelled by back or by an outside touch, and it
            // does not dim the screen.
            loadingDialog = WaitDialog(activity)
            loadingDialog?.setCancelable(false)
            loadingDialog?.setCanceledOnTouchOutside(false)
            loadingDialog?.window?.setDimAmount(0f)
        }
        loadingDialog?.let {
            if (!it.isShowing) {
                it.show()
            }
        }
    }

    private fun hideLoading() {
        loadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    fun submitComplaint(classSchId: Long, complainContent: String) {
        showLoading()
        // Only urls whose upload has already called back are sent; the text is trimmed first.
        viewModel.submit(classSchId, selectedOptionId, selectedOptionType, complainContent.trim(), selectedPhotos)
    }

    fun onPhotoPicked(requestCode: Int, resultCode: Int, result: Intent?) {
        // Only a successful result for request code 1 that carries a content uri is handled.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && result != null) {
            result.data?.let { uri ->
                val query: Array<String> = arrayOf(MediaStore.Images.Media.DATA)
                // Asks the media provider for the DATA column to get a file path for the uri.
                val cursor: Cursor? = activity.contentResolver.query(uri, query, null, null, null)
                cursor?.let {
                    try {
                        it.moveToFirst()
                        val picturePath = it.getString(it.getColumnIndex(query[0]))
                        val options = BitmapFactory.Options()
                        // With inJustDecodeBounds set, only the width and height are read and no
                        // bitmap is allocated.
                        options.inJustDecodeBounds = true
                        BitmapFactory.decodeFile(picturePath, options)
                        // Both sides must be at least 70 px, so a 70×69 image is rejected.
                        if (options.outWidth >= 70 && options.outHeight >= 70) {
                            viewModel.uploadPhoto(picturePath!!, selectedPhotoIndex, photoCallback)
                            // A slot inside the current list is replaced and any other slot is
                            // appended. With 2 photos, tapping position 2 adds a third.
                            if (selectedPhotoIndex < photoAdapter.photos.size) {
                                photoAdapter.replacePhoto(File(picturePath), selectedPhotoIndex)
                            } else {
                                photoAdapter.addPhoto(File(picturePath))
                            }
                            photoAdapter.notifyDataSetChanged()
                        } else {
                            ToastUtils.showDefaultToastSafely(
                                LawApplication.getAppContext(), "图片过小，请重新上传")
                        }
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                        ToastUtils.showDefaultToastSafely(
                            LawApplication.getAppContext(), "图片读取失败，请重新选择")
                    } finally {
                        // The cursor is closed on every path.
                        it.close()
                    }
                }
            }
        }
    }
}
