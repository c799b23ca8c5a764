/*
 * Glide request listener that sets the loop limit to 0 on a ready frame-animation drawable before
 * it is displayed; any other drawable passes untouched. Both methods return false, so Glide still
 * delivers the resource or the failure to the target itself.
 */
package com.calmevex.stu.ui.lesson.lessonsections.acxsing.playback

import android.graphics.drawable.Drawable
import com.github.penfeizhou.animation.FrameAnimationDrawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class LoopLimitRequestListener : RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        return false
    }

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        if (resource is FrameAnimationDrawable<*>) {
            resource.setLoopLimit(0)
        }
        return false
    }
}
