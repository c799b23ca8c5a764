/*
 * Shows a single image in a dialog fragment, either from a bitmap or loaded by Glide from a path
 * set through the chained setImagePath. initViews wires the close button and sets the card's
 * corner radius from screen density. It then uses the bitmap if there is one, and the path
 * otherwise. View lookups go through a lazy per-fragment cache that onDestroyView empties, so a
 * recreated view never receives references from the old one.
 */
package app.ui.dialog

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import app.resources.ids.ResourceIds
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDialogFragment
import com.calmevex.stu.util.setDebouncedClick
import com.calmevex.stu.widget.soundeffect.MultiFunctionImageView

class SingleImageDialog : BaseDialogFragment() {
    private var imagePath: String? = null
    private var bitmap: Bitmap? = null
    private var roundCorners: Boolean = true
    /**
     * Maps view ids to found views; it is created on the first lookup and emptied when the
     * fragment's view is destroyed.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Returns this so calls can be chained; the path is read only in initViews, so it must be set
     * before the view is created.
     */
    fun setImagePath(path: String): SingleImageDialog {
        this.imagePath = path
        return this
    }

    // 辅助方法：缓存findViewById结果
    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A miss falls back to findViewById on the fragment's root. When there is no root yet or
        // the id is absent, the result is null and nothing is cached, so a later call retries.
        if (view == null) {
            view = getView()?.findViewById(id)
            if (view != null) {
                viewCache!![id] = view
            }
        }
        return view
    }

    // 清理缓存（在onDestroyView中调用）
    override fun clearCachedViews() {
        // A fragment can outlive its view, so without clearing, views from a destroyed hierarchy
        // would be returned for the next one.
        viewCache?.clear()
    }

    override fun getLayoutId(): Int {
        return R.layout.single_image_dialog_pad
    }

    @SuppressLint("CheckResult")
    override fun initViews(view: View) {
        // 关闭按钮
        val ivClose = getCachedView(ResourceIds.iv_close) as MultiFunctionImageView
        ivClose.setDebouncedClick {
            dismissIfShowing()
        }
        
        // Without an attached context nothing is sized or loaded, and only the close click is
        // wired.
        context?.let { ctx ->
            (getCachedView(ResourceIds.cv_content_container) as CardView).radius = if (roundCorners) {
                // A density of 2.0 gives 23 × 2.0 = 46 pixels.
                23 * ctx.resources.displayMetrics.density // 23dp转换为像素
            } else {
                0f // 圆角半径为0
            }

            // 是否直接加载Bitmap
            if (bitmap != null) {
                (getCachedView(ResourceIds.iv_close) as MultiFunctionImageView).setVisibility(View.VISIBLE)
                (getCachedView(ResourceIds.iv_content) as ImageView).setImageBitmap(bitmap)
            } else if (!TextUtils.isEmpty(imagePath)) {
                // 按路径加载图片
                Glide.with(ctx)
					.load(imagePath)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) // 使用原始尺寸
                    .listener(object : RequestListener<Drawable> {
                        // The nullable casts below mean a callback arriving after the view is gone
                        // and the cache is cleared does nothing instead of throwing.
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // 加载失败，显示关闭按钮
                            (getCachedView(ResourceIds.iv_close) as MultiFunctionImageView?)?.setVisibility(View.VISIBLE)
                            // Returning false lets Glide continue its normal failure handling for
                            // the target.
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // 加载成功，显示关闭按钮
                            if (resource != null) {
                                (getCachedView(ResourceIds.iv_close) as MultiFunctionImageView?)?.setVisibility(View.VISIBLE)
                            }
                            // Returning false lets Glide still place the drawable into the content
                            // ImageView.
                            return false
                        }
                    })
                    .into(getCachedView(ResourceIds.iv_content) as ImageView)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the base teardown so the next view hierarchy starts with an empty cache.
        clearCachedViews() // 清理缓存
    }
}
