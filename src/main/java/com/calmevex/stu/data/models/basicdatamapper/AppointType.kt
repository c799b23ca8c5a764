/*
 * Appointment types, each mapped to its integer code in type.
 */
package com.calmevex.stu.data.models.basicdatamapper

enum class AppointType(val type: Int) {
    PLATFORM(0),
    APPOINT(1),
    SPECIFIC(2),
    ACC(3),
    ACX(4)
}
