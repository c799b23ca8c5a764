package app.lesson.team

/**
 * Callback taking an open flag and a height; EmptyWebEventListener is the no-op implementation.
 */
interface WebEventListener {
    fun onChanged(isOpen: Boolean, height: Int)
}
