/*
 * Class schedule states, each mapped to an integer status code.
 */
package com.calmevex.stu.data.models.basicdatamapper

enum class ClassSchStatus(val status: Int) {
    WAITING(0),
    IN_CLASS(1),
    FINISHED(2)
}
