/*
 * Glide request listener that adjusts animated frame drawables when they load. It never consumes
 * the result itself, so Glide still delivers the resource or the failure to the target as usual.
 */
package com.calmevex.stu.ui.lesson.lessonsections.singing.compose

import android.graphics.drawable.Drawable

import com.github.penfeizhou.animation.FrameAnimationDrawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class GlideDrawableListener : RequestListener<Drawable> {
    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        // Only FrameAnimationDrawable results get a loop limit of 0. Other drawables pass through
        // unchanged.
        if (resource is FrameAnimationDrawable<*>) resource.setLoopLimit(0)
        // Returning false lets Glide go on and hand the resource to the target.
        return false
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        // Returning false leaves failure handling to the target.
        return false
    }
}
