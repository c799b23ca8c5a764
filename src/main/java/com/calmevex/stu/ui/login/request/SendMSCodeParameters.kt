/*
 * Phone, type and mode that SendMSCodeUseCase sends as its JSON body.
 */
package com.calmevex.stu.ui.login.request

data class SendMSCodeParameters(
        val phone: String,
        val type: Int,
        val mode: Int
)
