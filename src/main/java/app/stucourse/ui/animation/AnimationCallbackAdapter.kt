/*
 * Gives empty bodies for the SVGA player's finish, repeat and pause callbacks, so subclasses
 * override only the events they need.
 */
package app.stucourse.ui.animation

import com.opensource.svgaplayer.SVGACallback

/**
 * 为[SVGACallback]接口提供一个默认实现，这样外部需要实现该接口时，
 * 就不用实现全部方法，使用需要使用的，重写它即可
 */
open class AnimationCallbackAdapter : SVGACallback {
    override fun onFinished() {

    }

    override fun onRepeat() {

    }

    override fun onPause() {

    }

}
