/*
 * Student level progress states, each mapped to an integer status code.
 */
package com.calmevex.stu.data.models.basicdatamapper

enum class AccLevelStuStatus(val status: Int) {
    NOT_LEARNED(0),
    LEARNED(1),
    LEARNING(2)
}
