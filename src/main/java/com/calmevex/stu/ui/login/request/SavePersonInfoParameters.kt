/*
 * Profile fields for SavePersonInfoUseCase; null optional fields are left out.
 */
package com.calmevex.stu.ui.login.request

data class SavePersonInfoParameters(
    val studentId: Long,
    val enName: String? = null,
    val birDate: String? = null,
    val sex: Int? = null,
    val portrait: String? = null
)
