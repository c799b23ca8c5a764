/*
 * Carries the course id and level for completing a certificate.
 */
package com.calmevex.stu.ui.lesson.acc.factory

data class CompleteCertificateParams(val courseId : Int, val level: Int)
