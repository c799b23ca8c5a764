/*
 * Describes one row of the complaint option list: itemType picks the kind (0 header, 1 empty
 * placeholder, 2 student, 3 complaint type, as ComplainOptionsViewModel builds them), and the
 * matching nested data holds that option with a mutable selection flag.
 */
package com.calmevex.stu.ui.complain.complaint

data class ComplainOptionData(val title: String? = null,
                         val complainStudentData: ComplainStudentData? = null,
                         val complainTypeData : ComplainTypeData? = null,
                         val itemType : Int) {
    data class ComplainStudentData(val optionIndexInType: Int, val stuId : Long? = null, val enName : String? = null, var isSelect : Boolean = false)

    data class ComplainTypeData(val optionIndexInType: Int, val complainType : Int? = null, val complainTypeName : String? = null, var isSelect : Boolean = false)

    companion object
}
