/*
 * Draws a button-like view with a rounded background, an optional icon bitmap and one line of
 * text, and reacts to touches with a press colour and an icon scale animation. onTouchEvent sets
 * pressStatus and starts two 150 ms ValueAnimators: scale-in (1.0 to 1.2) on press and scale-out
 * (1.2 to 1.0) on release. If scale-in is still running at release, its end listener starts
 * scale-out. Both animators write scaleFactor, which drawChildren reads, but only while
 * clickListener is set. A release inside the background, at least 600 ms after the last accepted
 * tap, plays a sound and calls clickListener 150 ms later.
 */
package com.calmevex.stu.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.resources.ids.WidgetStyleables
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.FontUtil
import com.calmevex.stu.util.SoundManager

class ScaleIconAndChangeBgTextView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : View(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context) : this(context, null)

    var clickListener: (() -> Unit)? = null
    /**
     * Millisecond time of the last accepted tap. It is written both when the tap is accepted and
     * again after the listener runs, so the 600 ms gap also counts from the listener call.
     */
    private var lastClickName: Long = 0                            //点击时间间隔控制
    /**
     * Set on every scale-in frame and cleared only when scale-out ends. While it is true,
     * ACTION_DOWN does not restart scale-in.
     */
    private var animIsDone: Boolean = false                             // 缩放动画结束事件消息控制
    private var pressStatus: Boolean = false

    private var iconBitmap: Bitmap? = null
    private var textContent: String? = null
    private val bgColorArray = arrayOf(
            Color.parseColor("#DFF1F7"),
            Color.parseColor("#D1E6ED")
            )
    /**
     * Keyed by pressStatus. Both keys are filled in init, so the non-null casts in drawChildren
     * always find a value.
     */
    private val bgColorMap = HashMap<Boolean, Int>()

    private var normalBgColor = Color.parseColor("#DFF1F7")
    private var selectedBgColor = Color.parseColor("#D1E6ED")

    private val bgPaint = Paint()
    private val bgRect = RectF()



    private val drawablePaint = Paint()
    private val drawableRectF = RectF()

    private val textPaint = Paint()

//    添加默认缩放因子
    private var scaleFactor = 1.0f

    private var iconToLeft = AppUtils.dipToPx(22)
    private var textToRight = AppUtils.dipToPx(22)
    private var widthBetweenIconAndText = AppUtils.dipToPx(9)

//    Drawable 的默认因子
    private var defaultDrawableFactor=0.38f

    private val animatorScaleIn: ValueAnimator
    /**
     * lateinit because the scale-in end listener refers to it before it is assigned. Init assigns
     * it before any touch can start an animation.
     */
    private lateinit var animatorScaleOut: ValueAnimator


    init {

//        实例化动画对象
            animatorScaleIn = ValueAnimator.ofFloat(1.0f, 1.20f)
            animatorScaleIn.duration = 150

//        添加动画监听事件
            animatorScaleIn.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animator: ValueAnimator) {
                    animIsDone = true
                    scaleFactor = animator.animatedValue as Float
                    invalidate()
                }
            })
//        添加动画状态监听事件
            animatorScaleIn.addListener(object : Animator.AnimatorListener{
                override fun onAnimationRepeat(animator: Animator) {
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationStart(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                    // ACTION_UP skips scale-out while scale-in is running, so a finger already
                    // lifted gets its scale-out from here.
                    if (!pressStatus) {
                        if (!animatorScaleOut.isRunning) {
                            animatorScaleOut.start()
                        }
                    }
                }
            })

            animatorScaleOut = ValueAnimator.ofFloat(1.20f, 1.0f)
            animatorScaleOut.duration = 150
        //        添加动画监听事件
            animatorScaleOut.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animator: ValueAnimator) {
                    scaleFactor = animator.animatedValue as Float
                    postInvalidate()
                }
            })
            //        添加动画状态监听事件
            animatorScaleOut.addListener(object : Animator.AnimatorListener{
                override fun onAnimationRepeat(animator: Animator) {
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationStart(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                    animIsDone = false
                }
            })
        setWillNotDraw(false)
        bgPaint.color = bgColorArray[0]
        textPaint.color = Color.parseColor("#252629")
        textPaint.apply {
            textSize = AppUtils.dipToPx(14).toFloat()
            typeface = FontUtil.getTypeface("cuti.TTF", context)
            textAlign = Paint.Align.LEFT
            style = Paint.Style.FILL_AND_STROKE
            isAntiAlias = true
        }
        drawablePaint.isAntiAlias = true
        // Filled before initAttrs so that a colour parsed from attributes can overwrite the false
        // entry.
        bgColorMap[true] = selectedBgColor
        bgColorMap[false] = normalBgColor
        initAttrs(context, attrs)
    }


    private fun drawChildren(canvas: Canvas?) {
        bgRect.set(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())
        // The pressed colour is shown only when a click listener exists; otherwise the normal
        // colour is always used.
        bgPaint.color = if(clickListener!= null) bgColorMap[pressStatus] as Int else bgColorMap[false] as Int
//          设置底图圆角
        canvas?.drawRoundRect(bgRect,AppUtils.dipToPx(20).toFloat(), AppUtils.dipToPx(20).toFloat(), bgPaint)
        if (iconBitmap != null){

            //添加 缩放Drawable 尺寸的因子
            val drawableSize = if(clickListener != null) (defaultDrawableFactor*measuredHeight) * scaleFactor else defaultDrawableFactor*measuredHeight
            // 0.19 is half of 0.38, so the icon centre stays at iconToLeft + 0.19·h and the icon
            // grows about its centre.
            val left = (iconToLeft.toDouble() + 0.19 * measuredHeight - (drawableSize/2)).toFloat()
            val top = measuredHeight * 0.5f - (drawableSize/2)
            drawableRectF.set(left, top, left + drawableSize, drawableSize + top)
            //  辅助切图去锯齿
            canvas?.drawFilter = PaintFlagsDrawFilter(0,
                    Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG
            )
            canvas?.drawBitmap(iconBitmap!!,null,drawableRectF,drawablePaint)
        }
        if (!textContent.isNullOrEmpty()){

            // Uses the unscaled icon width, so the text does not move while the icon animates.
            val startX: Float = iconToLeft + widthBetweenIconAndText + defaultDrawableFactor * measuredHeight

            //使用文字上水平中线的坐标：文字右下角Y + 文字左上角Y / 2
            canvas?.drawText(textContent!!,startX,
                    measuredHeight/2 - (textPaint.fontMetrics.descent + textPaint.fontMetrics.ascent)/2
                    ,textPaint)
        }
    }


    //        构建控件规格
    private fun getSize(measureSpec: Int, isWidth: Boolean): Int {
        // AT_MOST and UNSPECIFIED both give the fixed default (100 dp wide, 78 dp high) without
        // reading specSize. Only EXACTLY takes the parent's size. onMeasure calls this for height
        // only.
        val result: Int
        val defaultSize = if (isWidth) {
            AppUtils.dipToPx(100)   //控件默认宽度
        } else {
            AppUtils.dipToPx(78)
        }
        val specSize = View.MeasureSpec.getSize(measureSpec)
        val specMode = View.MeasureSpec.getMode(measureSpec)
        result = when (specMode) {
            View.MeasureSpec.AT_MOST -> {
                defaultSize
            }
            View.MeasureSpec.UNSPECIFIED -> {
                defaultSize
            }
            View.MeasureSpec.EXACTLY -> {
//严格指定模式
                specSize
            }
            else -> defaultSize
        }
        return result
    }

    private fun initAttrs(context: Context, attrs: AttributeSet?) {
        val ta = context.obtainStyledAttributes(attrs,WidgetStyleables.ScaleIconAndChangeBgTextView)
        // Attribute indices used: 3 is the icon resource, 2 the background colour string, 0 the
        // text, and 1 the text size.
        try {
            // iconBitmap is assigned before the colour is parsed, so it survives when parsing
            // throws.
            iconBitmap = BitmapFactory.decodeResource(resources,ta.getResourceId(3,0))
            val colorString = ta.getString(2)
            // A missing or malformed colour string throws here, and the empty catch leaves
            // normalBgColor unchanged.
            val parsedColor = Color.parseColor(colorString)
            // A colour that parses to 0 (fully transparent) is ignored, and the default stays.
            if (parsedColor != 0){
                normalBgColor = parsedColor
                bgColorMap[false] = normalBgColor
            }
        } catch (e: Exception) {
        }
        // Text and size are read outside the try, so they load even if the colour fails.
        textContent = ta.getString(0)
        textPaint.textSize = ta.getDimension(1, AppUtils.dipToPx(14).toFloat())
        ta.recycle()
    }

    private fun setText(text: String) {
        textContent = text
        // Only redraws; the width computed in onMeasure is not recomputed.
        invalidate()
    }

    private fun setTextColor(color: Int) {
        textPaint.color = color
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        drawChildren(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Height includes vertical padding, and the icon size derives from this padded height.
        val h = getSize(heightMeasureSpec,false)+paddingTop+paddingBottom
        // Text shorter than five characters is measured as a fixed four-character sample, giving
        // short labels a minimum width.
        val sampleTextXml = if (textContent.isNullOrEmpty() ||textContent!!.length < 5) "四个长度" else textContent
            // Width is the sum of left inset, unscaled icon side, gap, text width, right inset and
            // horizontal padding.
            setMeasuredDimension(
                            (iconToLeft +
                                    defaultDrawableFactor * h +
                                    widthBetweenIconAndText +
                                    textPaint.measureText(sampleTextXml)+
                                    textToRight + paddingStart + paddingEnd).toInt(),
                    h
            )
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            if (event.action == MotionEvent.ACTION_DOWN) {
                pressStatus = true
                // Prevents a second press from restarting scale-in while an earlier scale cycle is
                // unfinished.
                if (!animIsDone){
                    animatorScaleIn.start()
                }
            }
            else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                pressStatus = false
                // While scale-in runs, scale-out is left to scale-in's end listener.
                if(!animatorScaleIn.isRunning) {
                    animatorScaleOut.start()
                }
//              点击动作结束 并在 底图范围内
//                    增加用户交互间隔
                if (event.action == MotionEvent.ACTION_UP && bgRect.contains(event.x,event.y)
                        && System.currentTimeMillis() - lastClickName >= 600) {
                    lastClickName = System.currentTimeMillis()
                    //                    增加去完成缩放动作后播放音效
                    postDelayed({
                        if(clickListener != null) {
                            SoundManager.playTicktackValid()
                        }
                        clickListener?.invoke()
                        lastClickName = System.currentTimeMillis()
                    },150)
                }
            }
            else if (event.action == MotionEvent.ACTION_MOVE) {
                // Moving keeps the pressed look even if the finger leaves the view; only UP or
                // CANCEL clears it.
                pressStatus = true
                invalidate()
            }
        }
        // Consumes every event so the view receives the whole gesture, including UP.
        return true
    }
}
