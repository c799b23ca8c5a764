package com.calmevex.stu.ui.login.request

/**
 * imei, oaid and androidId may be null; null or empty ones are left out of the login body.
 */
data class LoginWithSMSParameters(
    val phone: String,
    val smsCode: String,
    val channelId: Int,
    val appVersion: String,
    val device: Int,
    val debug: Int,
    val imei: String?,
    val oaid: String?,
    val androidId: String?,
)
