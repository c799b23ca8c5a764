/*
 * Content types, each mapped to its integer code in the type field.
 */
package com.calmevex.stu.data.models.basicdatamapper

enum class ACCTypeValue(val type: Int) {
    VOCABULARY(1),
    GRAMMAR(2),
    VALUE(3),
    STORY(4),
    SONG(5),
    REVIEW(6)
}
