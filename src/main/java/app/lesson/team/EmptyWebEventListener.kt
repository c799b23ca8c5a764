/*
 * Provides a WebEventListener whose invite-share callback does nothing, open for subclassing.
 */
package app.lesson.team

open class EmptyWebEventListener : WebEventListener {
    override fun onTeamInviteShare(isNewTeam: Boolean, scene: Int) {

    }
}
