/*
 * Course id and level that CertificateUpdateViewModel passes to getAccCertificate.
 */
package com.calmevex.stu.ui.lesson.acc.factory

data class UpdateCertificateParam(
        val courseId: Long,
        val level: Int)
