/*
 * Share kinds: 0 for an image share, 1 for web.
 */
package com.calmevex.stu.data.models.basicdatamapper

enum class ShareType(val type: Int) {
    IMAGE(0),
    WEB(1)
}
