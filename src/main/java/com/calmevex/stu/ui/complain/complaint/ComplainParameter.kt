/*
 * Holds the values ComplainSubmitter writes into a complaint request body.
 */
package com.calmevex.stu.ui.complain.complaint

data class ComplainParameter(
    val classSchId : Long,
    val beComplainUserId : Long,
    val complainType : Int,
    val complainContent: String,
    val complainPhotoUrls : List<String>
)
