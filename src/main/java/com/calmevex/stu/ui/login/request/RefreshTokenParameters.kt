/*
 * Device value and app version that RefreshTokenUseCase sends with a refresh.
 */
package com.calmevex.stu.ui.login.request

data class RefreshTokenParameters(
        val device: Int,
        val appVersion: String
)
