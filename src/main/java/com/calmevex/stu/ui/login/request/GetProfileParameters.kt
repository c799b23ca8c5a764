/*
 * Holds the build id and channel name for a profile request.
 */
package com.calmevex.stu.ui.login.request

data class GetProfileParameters(val buildId: Int, val channelName: String)
