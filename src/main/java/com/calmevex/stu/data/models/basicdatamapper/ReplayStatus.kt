/*
 * Replay status with one entry only, CAN_REPLAY, coded as 3.
 */
package com.calmevex.stu.data.models.basicdatamapper

enum class ReplayStatus(val status: Int) {
    CAN_REPLAY(3)
}
