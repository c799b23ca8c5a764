package app.lesson.team

/**
 * Told when a team invite is about to be shared; EmptyWebEventListener is the no-op implementation.
 */
interface WebEventListener {
    fun onTeamInviteShare(isNewTeam: Boolean, scene: Int)
}
