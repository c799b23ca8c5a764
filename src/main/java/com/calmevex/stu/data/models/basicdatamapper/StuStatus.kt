/*
 * Student states, each mapped to its integer status code here.
 */
package com.calmevex.stu.data.models.basicdatamapper

enum class StuStatus(val status: Int) {
    POTENTIAL(0),
    TRIAL(1),
    FORMAL(2),
    TRIAL_EXPIRE(3),
    FORMAL_EXPIRE(4),
}
