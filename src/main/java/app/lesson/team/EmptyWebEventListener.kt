package app.lesson.team

/**
 * Ignores every change; usable wherever a non-null listener is required.
 */
open class EmptyWebEventListener : WebEventListener {
    override fun onChanged(isOpen: Boolean, height: Int) {

    }
}
