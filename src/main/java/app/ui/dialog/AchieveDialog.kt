/*
 * Shows a full-screen achievement dialog that back and outside taps cannot cancel. Setters only
 * store the title, count, description and level. onCreate configures the window, then bindContent
 * copies those values into views, so they must be set before the dialog is first shown.
 * bindContent also parses a bundled SVGA animation, places the constructor bitmap in its medal
 * slot and starts it; a step callback then reveals the detail panel and loops the later part. The
 * confirm button calls the optional DismissListener, then dismisses.
 */
package app.ui.dialog

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.resources.ids.ResourceIds
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDialog
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.util.setDebouncedClick
import com.calmevex.stu.widget.soundeffect.MultiFunctionTextView

class AchieveDialog(context: Activity, private val bitmap: Bitmap) : BaseDialog(context) {
    private var listener: DismissListener? = null
    private val parser = SVGAParser(LawApplication.getAppContext())
    private var title: String? = ""
    private var count: String? = ""
    private var desc: String? = ""
    private var level: Int? = 0

    fun getListener(): DismissListener? {
        return listener
    }

    fun setListener(listener: DismissListener?) {
        this.listener = listener
    }

    /**
     * Only stored here; values set after onCreate stay off screen unless bindContent runs again.
     */
    fun setTitle(title: String?) {
        this.title = title
    }

    fun setCount(count: String?) {
        this.count = count
    }

    fun setDesc(desc: String?) {
        this.desc = desc
    }

    fun setLevel(level: Int?) {
        this.level = level
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_show_acheive)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        window?.apply {
            val decorView = decorView
            // Hides the navigation bar in immersive mode so the full-screen dialog is not
            // overlapped by it.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_IMMERSIVE
            val attributes = attributes
            setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setAttributes(attributes)
            setBackgroundDrawable(ColorDrawable(Color.parseColor("#b2000000")))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setNavigationBarColor(Color.TRANSPARENT)
            }
        }
        bindContent()
    }

    fun bindContent() {
        findViewById<TextView>(ResourceIds.tvAchieveTitle).text = title
        findViewById<TextView>(ResourceIds.tvAchieveCount).text = count
        findViewById<TextView>(ResourceIds.tvAchieveDesc).text = desc
        // Only levels 1, 2 and 3 pick a badge; null, 0 or any other value matches no branch and
        // leaves the layout's image in place.
        when (level) {
            1 -> {
                findViewById<ImageView>(ResourceIds.ivAchieveLevel).setImageResource(R.drawable.achieve_level_1_w)
            }
            2 -> {
                findViewById<ImageView>(ResourceIds.ivAchieveLevel).setImageResource(R.drawable.achieve_level_2_w)
            }
            3 -> {
                findViewById<ImageView>(ResourceIds.ivAchieveLevel).setImageResource(R.drawable.achieve_level_3_w)
            }
        }

        findViewById<MultiFunctionTextView>(ResourceIds.btnSure).setDebouncedClick {
            // The listener runs before dismiss(), while the dialog is still showing.
            listener?.onDismiss()
            dismiss()
        }
        "anim_show_achieve.svga".apply {
            parser.parse(this, object : SVGAParser.ParseCallback {

                override fun onComplete(videoItem: SVGAVideoEntity) {
                    val dynamicEntity = SVGADynamicEntity()
                    // Replaces the animation's image keyed medal with the constructor bitmap, so
                    // each dialog shows its own medal in the shared animation.
                    dynamicEntity.setDynamicImage(bitmap, "medal")
                    val drawable = SVGADrawable(videoItem, dynamicEntity)
                    findViewById<SVGAImageView>(ResourceIds.svgaAchieve).setImageDrawable(drawable)
                    findViewById<SVGAImageView>(ResourceIds.svgaAchieve).startAnimation()
                    findViewById<SVGAImageView>(ResourceIds.svgaAchieve).callback = object : SVGACallback {
                        override fun onFinished() {

                        }

                        override fun onPause() {

                        }

                        override fun onRepeat() {

                        }

                        override fun onStep(frame: Int, percentage: Double) {
                            // Percentage runs from 0 to 1. At 0.95 or above, playback jumps back
                            // to 0.3 and continues, so after the first pass only that stretch
                            // repeats. From 0.256 up to 0.95 the detail panel is shown; for
                            // example, a step at 0.5 shows it and one at 0.96 rewinds.
                            if (percentage >= 0.95) {
                                findViewById<SVGAImageView>(ResourceIds.svgaAchieve).stepToPercentage(0.3, true)
                            } else if (percentage >= 0.256) {
                                // This is the only place the detail panel is made visible, so it
                                // appears only after the animation has parsed and passed 0.256.
                                findViewById<ConstraintLayout>(ResourceIds.ctlAchieveDetail).visibility = View.VISIBLE
                            }
                        }
                    }
                }

                override fun onError() {

                }
            })
        }
    }

    interface DismissListener {
        fun onDismiss()
    }
}
