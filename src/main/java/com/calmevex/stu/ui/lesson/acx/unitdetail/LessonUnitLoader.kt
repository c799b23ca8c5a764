/*
 * Fetches the regular-system units for a level, converts them from ACXLessonBean to ACCLessonBean
 * through a Gson round trip, and flattens them into display items posted through mutableLiveData.
 * loadUnits posts Loading, records the level and adds the channel, then requestLessons calls the
 * service. On success the parsed units are kept in lessonBean.copyDataList, and buildUnitList
 * slots them by unit number before splitting each unit's courses into items. Request failures and
 * an empty unit list are posted as AResult.Error. lessonBean and unitList are instance state
 * reused by every load.
 */
package com.calmevex.stu.ui.lesson.acx.unitdetail

import com.calmevex.stu.util.DeviceUtils
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.ACCLessonBean
import com.calmevex.stu.bean.ACCUnitSizeInfoBean
import com.calmevex.stu.bean.ACXLessonBean
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.result.AResult
import com.calmevex.stu.util.ToastUtils
import com.google.gson.Gson
import f.k.b.mvvm.ResultHolder

class LessonUnitLoader(private val service: StudentApi) : ResultHolder<ACCUnitSizeInfoBean, List<ACCLessonBean.ACCUnitBean>>() {

    /**
     * Level from the last loadUnits call, copied into each parsed bean; stays -1 until loadUnits
     * has run.
     */
    private var level = -1

    /**
     * 单元集合
     */

    private val unitList: ArrayList<ACCLessonBean.ACCUnitBean> = ArrayList()

    // 加工过了的数据结构
    var lessonBean: ACCLessonBean = ACCLessonBean()
        private set

    /**
     * The map must hold an Int under "level": a missing or non-Int value makes the cast throw
     * after Loading has already been posted and before any request is sent.
     */
    fun loadUnits(parameters: HashMap<String, Any?>) {
        mutableLiveData.postValue(AResult.Loading)
        level = parameters["level"] as Int
        // Writes into the caller's map, so the same map passed again still carries the channel;
        // the value depends only on DeviceUtils.isPhone().
        parameters.put("channel", if (DeviceUtils.isPhone()) "MOBILE" else "PAD")
        requestLessons(parameters)
    }

    private fun requestLessons(map: HashMap<String, Any?>) {
        service.listRegularSystemUnits(map)
            .compose(RxSchedulers.singleSchedulers())
            .subscribe(object : SingleSubscriber<List<ACXLessonBean>>() {

                override fun onRequestSuccess(data: List<ACXLessonBean>) {
                    parseLessonBean(data)?.run {
                        // An empty unit list is posted as an error, with levelCnTitle as the
                        // message when it is set and a generic message otherwise.
                        if (this.data.units.isEmpty()) {
                            if (!this.data.levelCnTitle.isNullOrEmpty()) {
                                mutableLiveData.postValue(AResult.Error(Exception(this.data.levelCnTitle)))
                            } else {
                                mutableLiveData.postValue(AResult.Error(Exception("获取单元详细数据错误")))
                            }
                        } else {
                            // copyDataList keeps the parsed units in server order, because
                            // buildUnitList replaces data.units with a slot array indexed by unit
                            // number.
                            lessonBean.copyDataList = ArrayList()
                            this.data.units.forEach {
                                lessonBean.copyDataList.add(it)
                            }

                            lessonBean.data = this.data
                            mutableLiveData.postValue(AResult.Success(buildUnitList(lessonBean)))
                        }
                    }
                }

                // Unlike onRequestFailed, this path also calls the superclass handler before
                // posting the error and showing the toast.
                override fun onRequestException(code: Int, message: String) {
                    super.onRequestException(code, message)
                    mutableLiveData.postValue(AResult.Error(Exception("获取单元详细数据错误")))
                    ToastUtils.showDefaultToastSafely(LawApplication.instance, message)
                }

                override fun onRequestFailed(code: Int, message: String) {
                    mutableLiveData.postValue(AResult.Error(Exception("获取单元详细数据错误")))
                    ToastUtils.showDefaultToastSafely(LawApplication.instance, message)
                }
            })
    }

    /**
     * 根据单元idx顺序,给定缺省值，以保证保留单元数据；
     * 再将单元中的课程、排位、空数据拆分成列表项
     */
    private fun buildUnitList(unitBean: ACCLessonBean): List<ACCLessonBean.ACCUnitBean> {

        // The same ArrayList instance is returned on every build, so a list posted by an earlier
        // load is cleared and refilled here.
        unitList.clear()


        // Slot count is 100, or one more than the highest unit number if that is larger. Example: a
        // highest unit of 120 gives slots 0..120.
        var totalUnits = 100
        try {
            // An empty list leaves the count at 100.
            unitBean.copyDataList.forEach { if (it.unit >= totalUnits) totalUnits = it.unit + 1 }
        } catch (e: Exception) {
            // 列表为空时保留默认值
        }
        // Each slot index equals a unit number; slots without a unit stay null and are skipped
        // below.
        unitBean.data.units = arrayOfNulls(totalUnits)
        val size = unitBean.data.units.size

        unitBean.copyDataList.forEach { unit ->
            unit.run {
                // Units with a negative number are dropped; when two units share a number, the
                // later one in copyDataList takes the slot.
                if (unit.unit < 0 || unit.unit >= size) {
                    return@forEach
                }
                unitBean.data.units[unit.unit] = unit
            }
        }
        // Walking the slots visits units in ascending unit number, whatever the server order was.
        for (unit in unitBean.data.units) {
            unit ?: continue
            unit.list ?: continue

            // 第0单元只有1或2节课时单独展示
            if (unit.unit == 0 && (unit.list.size == 1 || unit.list.size == 2)) {
                if (unit.list.size == 1) {
                    // copyUnitHeader shares the unit's course array, so setting courseIndex here
                    // also changes the original course objects.
                    copyUnitHeader(unit).run {
                        this.localType = 5
                        this.list = arrayOf(unit.list[0])
                        this.list[0].run {
                            this.courseIndex = 1
                        }
                        unitList.add(this)
                    }
                } else {
                    copyUnitHeader(unit).run {
                        this.localType = 6
                        this.courseBeLeft = 2
                        this.list = arrayOf(unit.list[0], unit.list[1]).also {
                            it[0].run {
                                this.courseIndex = 1
                            }
                            it[1].run {
                                this.courseIndex = 2
                            }
                        }
                        unitList.add(this)
                    }
                }
                // 添加空数据一条
                ACCLessonBean.ACCUnitBean().run {
                    this.id = unit.id
                    this.unit = unit.unit
                    this.list = arrayOf(ACCLessonBean.ACCCourseBean())
                    this.localType = 4
                    this.list = arrayOf(ACCLessonBean.ACCCourseBean()).also {
                        it[0].run {
                            this.courseIndex = 333
                        }
                    }
                    unitList.add(this)
                    // Unit 0 sits in slot 0 and is handled first, so unitList was empty before it;
                    // totalIndex ends up 2 here, one course item plus this filler.
                    this.totalIndex = unitList.size
                }
                // Unit 0 with one or two courses skips the per-course split below.
                continue
            }

            // A level-test unit becomes one item that keeps its whole course list, and the loop
            // stops, so every unit with a higher number is left out.
            if (unit.isLevelTest == 1) {
                copyUnitHeader(unit).run {
                    this.localType = 3
                    unitList.add(this)
                }
                // 排位分类后的其它课程不需要处理
                break
            }

            // Course 0 never gets an item of its own: index 1 pairs courses 0 and 1, each later
            // index makes one item, and the last one also adds a filler. Example with 4 courses:
            // the pair with courseIndex 1 and 2, localType 1 with courseIndex 3 and courseBeLeft
            // 1, localType 2 with courseIndex 4, then the filler. A unit with one course yields no
            // items, and one with two courses yields only the pair, with no filler.
            for (index in unit.list.indices) {
                if (index <= 0) continue

                if (index == 1) {
                    copyUnitHeader(unit).run {
                        this.localType = 0
                        this.courseBeLeft = 2
                        this.list = arrayOf(unit.list[0], unit.list[1]).also {
                            it[0].run {
                                this.courseIndex = index
                            }
                            it[1].run {
                                this.courseIndex = index + 1
                            }
                        }
                        unitList.add(this)
                    }
                } else if (index == unit.list.size - 1) {
                    copyUnitHeader(unit).run {
                        this.localType = 2
                        this.list = arrayOf(unit.list[index]).also {
                            it[0].run {
                                this.courseIndex = index + 1
                            }
                        }
                        // courseBeLeft is set to 1 only for even indices, that is courseIndex 3, 5
                        // and so on; odd indices keep the default.
                        if (index % 2 == 0) this.courseBeLeft = 1
                        unitList.add(this)
                    }
                    // 添加空数据一条
                    ACCLessonBean.ACCUnitBean().run {
                        this.id = unit.id
                        this.unit = unit.unit
                        this.list = arrayOf(ACCLessonBean.ACCCourseBean())
                        this.localType = 4
                        this.list = arrayOf(ACCLessonBean.ACCCourseBean()).also {
                            it[0].run {
                                this.courseIndex = 333
                            }
                        }
                        unitList.add(this)
                    }
                } else {
                    copyUnitHeader(unit).run {
                        this.localType = 1
                        this.list = arrayOf(unit.list[index]).also {
                            it[0].run {
                                this.courseIndex = index + 1
                            }
                        }
                        if (index % 2 == 0) this.courseBeLeft = 1

                        unitList.add(this)
                    }

                }
            }

        }
        return unitList
    }

    /**
     * Copies the unit's display fields into a new bean. The course array is the same reference,
     * and localType, courseBeLeft and totalIndex keep the bean's defaults.
     */
    private fun copyUnitHeader(unit: ACCLessonBean.ACCUnitBean): ACCLessonBean.ACCUnitBean {
        return ACCLessonBean.ACCUnitBean().apply {
            this.unit = unit.unit
            this.cnTitle = unit.cnTitle
            this.enTitle = unit.enTitle
            this.coverPhoto = unit.coverPhoto
            this.backgroundPhoto = unit.backgroundPhoto
            this.videoUrl = unit.videoUrl
            this.isLevelTest = unit.isLevelTest
            this.list = unit.list
            this.id = unit.id
        }
    }

    /**
     * Converts by serializing the ACXLessonBean list to JSON and reading it back as ACCUnitBean
     * objects, so fields carry over only where their JSON names match. Only level and units are
     * set on the new InfoBean.
     */
    private fun parseLessonBean(acxLessons: List<ACXLessonBean>): ACCLessonBean {
        return ACCLessonBean().apply {
            this.data = ACCLessonBean.InfoBean()
            this.data.level = level
            val listStr = Gson().toJson(acxLessons)
            this.data.units = Gson().fromJson<ArrayList<ACCLessonBean.ACCUnitBean>>(listStr, UnitListTypeToken().type).toTypedArray()
        }
    }
}
