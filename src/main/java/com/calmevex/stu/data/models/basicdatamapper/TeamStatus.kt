/*
 * Team states, each mapped to its integer status code here.
 */
package com.calmevex.stu.data.models.basicdatamapper

enum class TeamStatus(val status: Int) {
    NOT_ALLOWED(0),
    NO_TEAM_YET(1),
    IN_TEAM(2),
    TEAM_FINISHED(3)
}
