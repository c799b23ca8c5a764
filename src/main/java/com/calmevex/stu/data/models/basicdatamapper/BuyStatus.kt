/*
 * Purchase states, each mapped to its integer status code here.
 */
package com.calmevex.stu.data.models.basicdatamapper

enum class BuyStatus(val status: Int) {
    BOUGHT(0),
    EXPIRED(1),
    NOT_BOUGHT(2)
}
