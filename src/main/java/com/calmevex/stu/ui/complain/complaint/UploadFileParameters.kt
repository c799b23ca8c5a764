/*
 * Holds the file path and type that FileUploadViewModel uploads.
 */
package com.calmevex.stu.ui.complain.complaint

data class UploadFileParameters(val filePath: String, val type: Int = 0)
