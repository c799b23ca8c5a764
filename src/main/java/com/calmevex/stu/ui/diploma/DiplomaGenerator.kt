/*
 * Draws a fixed 1200×850 certificate bitmap and hands it to a callback. getInstance keeps one
 * shared generator that holds only the application context. generate wraps draw in an RxJava
 * Single on the IO scheduler, so the blocking Glide loads in loadBitmap never run on the caller's
 * thread. draw paints in layers, each over the last: a flat fill, the background picture stretched
 * over the whole canvas, a round head photo (or a plain disc), then the name and today's date
 * centred below it.
 */
package com.calmevex.stu.ui.diploma

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.text.TextUtils
import com.bumptech.glide.Glide
import com.calmevex.stu.bean.AccCertificateBean
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Draws the level certificate: the level's certificate picture, the child's head photo in a circle
 * (the photo just taken, else the stored portrait) and the child's name with the date. The result
 * is handed to the callback off the main thread.
 */
class DiplomaGenerator private constructor(private val context: Context) {

    companion object {
        private const val WIDTH = 1200
        private const val HEIGHT = 850

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: DiplomaGenerator? = null

        /**
         * Double-checked locking on the volatile field. Only the first caller's context is kept,
         * as its application context, so the singleton never pins an Activity.
         */
        @JvmStatic
        fun getInstance(context: Context): DiplomaGenerator =
            instance ?: synchronized(this) {
                instance ?: DiplomaGenerator(context.applicationContext).also { instance = it }
            }
    }

    fun generate(bean: AccCertificateBean, headPicturePath: String?, callback: (Boolean, Bitmap?) -> Unit) {
        // Any exception thrown inside draw goes to the error branch, which reports false with a
        // null bitmap. No observeOn is applied, so both branches call back on the IO scheduler's
        // thread.
        Single.fromCallable { draw(bean, headPicturePath) }
            .subscribeOn(Schedulers.io())
            .subscribe({ callback(true, it) }, { callback(false, null) })
    }

    private fun draw(bean: AccCertificateBean, headPicturePath: String?): Bitmap {
        val out = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        canvas.drawColor(Color.parseColor("#FFF4D6"))
        loadBitmap(bean.levelCertificate?.backgroundUrl)?.let {
            // A null source rect with this destination rect scales the whole picture to the canvas
            // size and ignores its aspect ratio.
            canvas.drawBitmap(it, null, Rect(0, 0, WIDTH, HEIGHT), null)
        }

        // A fresh photo path wins over the stored portrait. If decodeFile cannot read the file,
        // head is null and the plain disc is drawn instead.
        val head = if (!TextUtils.isEmpty(headPicturePath)) BitmapFactory.decodeFile(headPicturePath)
        else loadBitmap(bean.userInfo?.portrait)
        val radius = 120f
        val cx = WIDTH / 2f
        val cy = 260f
        if (head != null) {
            val shader = BitmapShader(head, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            // The shorter side is scaled to the circle's diameter and the image is centred on the
            // circle. For a 480×640 photo: scale = 240/480 = 0.5, giving 240×320, translated by
            // (600−120, 260−160) = (480, 100). The circle then shows the middle 240 pixels of the
            // long side.
            val scale = 2 * radius / minOf(head.width, head.height)
            shader.setLocalMatrix(Matrix().apply {
                setScale(scale, scale)
                postTranslate(cx - head.width * scale / 2, cy - head.height * scale / 2)
            })
            canvas.drawCircle(cx, cy, radius, Paint(Paint.ANTI_ALIAS_FLAG).apply { this.shader = shader })
        } else {
            canvas.drawCircle(cx, cy, radius, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FFD39A00") })
        }

        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#FF333333")
            textAlign = Paint.Align.CENTER
            isFakeBoldText = true
            textSize = 64f
        }
        canvas.drawText(bean.userInfo?.enName ?: "", cx, 520f, textPaint)
        // The same paint is reused for the date, so the bold flag and size must be reset here.
        textPaint.isFakeBoldText = false
        textPaint.textSize = 36f
        // The date is the moment of drawing, formatted in the device's default locale.
        canvas.drawText(SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(Date()), cx, 720f, textPaint)
        return out
    }

    /** A picture from the network, or null when it can't be had. */
    private fun loadBitmap(url: String?): Bitmap? {
        if (TextUtils.isEmpty(url)) return null
        return try {
            // submit().get() blocks this thread until Glide finishes, which is why draw only runs
            // from generate's IO subscription. Any load failure is swallowed, so that layer is
            // simply skipped.
            Glide.with(context).asBitmap().load(url).submit().get()
        } catch (e: Exception) {
            null
        }
    }
}
