/*
 * Carries the generic list type that Gson needs to read ACCUnitBean lists back from JSON.
 */
package com.calmevex.stu.ui.lesson.acx.unitdetail

import com.google.gson.reflect.TypeToken
import com.calmevex.stu.bean.ACCLessonBean
import java.util.ArrayList

class UnitListTypeToken : TypeToken<ArrayList<ACCLessonBean.ACCUnitBean>>()
