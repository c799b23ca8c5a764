/*
 * Loads lesson details for all units of a course level and turns them into one ordered list of
 * display rows. loadUnits splits the unit ids into chunks of up to four, records each chunk's key
 * in pendingRequests, and sends one listSystemUnits request per chunk. Each successful response
 * removes its key and appends its lessons to unitLessons. When no keys remain, buildLessonList
 * sorts the lessons by unit, emits typed rows plus placeholder and footer rows, and posts them
 * with the row index of the course in progress.
 */
package app.data.repository

import app.net.RxSchedulers
import app.net.StudentApi
import com.google.gson.Gson
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.ACCNewLessonBean
import com.calmevex.stu.bean.ACCUnitSizeInfoBean
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.result.AResult
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.ToastUtils
import f.k.b.mvvm.ResultHolder
import java.util.Collections
import java.util.HashMap

class UnitLessonViewModel(
  private val service: StudentApi
) : ResultHolder<ACCUnitSizeInfoBean, UnitLessonViewModel.ACCResultBean>() {

  /**
   * Copied from the bean on each load and stamped onto every built row and the ACCLevelInfo; it
   * stays -1 until the first load that has units.
   */
  private var requestLevel: Int = -1

  private var currentUnitInfo: ACCUnitSizeInfoBean? = null

  /**
   * Collects lessons from all chunk responses of a load and is sorted in place when the list is
   * built.
   */
  var unitLessons = ArrayList<ACCNewLessonBean>()
    private set

  /**
   * Reused for every build and handed out inside ACCResultBean, so a later build clears and
   * refills the list that an earlier result points to.
   */
  private val resultLessons = ArrayList<ACCNewLessonBean>()

  /**
   * Only slot 0 is written: the row index of the last course found in progress. The same array
   * instance is returned in every result.
   */
  private val curVisible = arrayOf(0, 0, 0)

  data class ACCLevelInfo(val level: Int = -1)

  data class ACCResultBean(
      val accLevelInfo: ACCLevelInfo,
      val list: ArrayList<ACCNewLessonBean>,
      val curVisibleArray: Array<Int>
  )

  /**
   * Keys are chunk id lists in string form, such as [1, 2, 3, 4], and the values are never read.
   * The map is replaced on every load, which lets each response tell whether it belongs to the
   * current load.
   */
  private var pendingRequests =
      Collections.synchronizedMap(HashMap<Any, String>()) //判断是否所有请求都已完成（线程安全的HashMap）

  private fun newLevelInfo() = ACCLevelInfo(requestLevel)

  /**
   * Course id and level come from the first unit only, so all chunk requests of one load share
   * them; the caller adds unitIds.
   */
  private fun buildRequestParams(info: ACCUnitSizeInfoBean) = hashMapOf<String, Any>().also { map ->
    map["courseId"] = info.data.units[0].courseId
    map["level"] = info.data.units[0].level
    map["channel"] = if (DeviceUtils.isPhone()) "MOBILE" else "PAD"
  }

  /**
   * Uses the same chunking as loadUnits, so the keys match what fetchLessonDetails removes. For
   * example, ids 1 to 10 give [1, 2, 3, 4], [5, 6, 7, 8] and [9, 10], while exactly eight units
   * give two full chunks.
   */
  private fun initPendingRequests(info: ACCUnitSizeInfoBean) {
    val infoCopy = info.let {
      val json = Gson().toJson(it)
      Gson().fromJson(json, ACCUnitSizeInfoBean::class.java)
    }
    pendingRequests = Collections.synchronizedMap(HashMap<Any, String>())
    val mutableList = infoCopy.data.units.toMutableList()
    while (mutableList.size > 4) {
      val intList = mutableListOf<Int>()
      for (i in 0 until 4) {
        intList.add(mutableList[i].id)
      }
      val tag = intList.toString()
      pendingRequests[tag] = "123"
      mutableList.removeAt(0)
      mutableList.removeAt(0)
      mutableList.removeAt(0)
      mutableList.removeAt(0)
    }
    val tag = mutableListOf<Int>().apply {
      for (i in 0 until mutableList.size) {
        add(mutableList[i].id)
      }
    }.toString()
    pendingRequests[tag] = "123"
  }

  fun loadUnits(accUnitSizeInfoBean: ACCUnitSizeInfoBean) {
    mutableLiveData.postValue(AResult.Loading)
    unitLessons.clear()
    // With no units, only Loading is posted, and the previous unit info, level and pending map are
    // kept.
    if (accUnitSizeInfoBean.data.units.size == 0) {
      return
    }
    currentUnitInfo = accUnitSizeInfoBean
    requestLevel = accUnitSizeInfoBean.data.requestLevel
    //构建请求列表
    initPendingRequests(accUnitSizeInfoBean)
    val mutableList = accUnitSizeInfoBean.data.units.toMutableList()
    while (mutableList.size > 4) {
      val intList = mutableListOf<Int>()
      for (i in 0 until 4) {
        intList.add(mutableList[i].id)
      }
      val paramsMap = buildRequestParams(accUnitSizeInfoBean).apply {
        this["unitIds"] = intList
      }
      mutableList.removeAt(0)
      mutableList.removeAt(0)
      mutableList.removeAt(0)
      mutableList.removeAt(0)
      // A 100 ms pause on the calling thread comes before each request, so a load with n chunks
      // takes about n times 100 ms on that thread.
      try {
        Thread.sleep(100)
      } catch (e: Exception) {
        e.printStackTrace()
      }
      fetchLessonDetails(paramsMap)
    }
    val intList = mutableListOf<Int>().apply {
      for (i in 0 until mutableList.size) {
        add(mutableList[i].id)
      }
    }
    val paramsMap = buildRequestParams(accUnitSizeInfoBean).apply {
      this["unitIds"] = intList
    }
    try {
      Thread.sleep(100)
    } catch (e: Exception) {
      e.printStackTrace()
    }
    fetchLessonDetails(paramsMap)
  }

  private fun fetchLessonDetails(params: HashMap<String, Any>) {
    val unitIds = params["unitIds"].toString()
    // Captures the map of the load that sent this request. A later load replaces pendingRequests,
    // and the identity check below then drops this response.
    val requests = pendingRequests
    service.listSystemUnits(params)
        .compose(RxSchedulers.singleSchedulers())
        .subscribe(object : SingleSubscriber<List<ACCNewLessonBean>>() {
          override fun onRequestSuccess(data: List<ACCNewLessonBean>) {
            if (requests !== pendingRequests) {
              return
            }
            // An empty response posts an Error and leaves its key pending, so this load never
            // reaches Success.
            if (data.isEmpty()) {
              mutableLiveData.postValue(AResult.Error(Exception("获取单元详细数据错误")))
              return
            }
            //删除已完成的请求列表
            pendingRequests.remove((params["unitIds"] as List<*>).toString())
            //暂存数据
            unitLessons.addAll(data)
            //判断待完成请求列表是否已清空
            if (pendingRequests.isEmpty()) {
              //全部单元数据请求完成，回调
              mutableLiveData.postValue(AResult.Success(buildLessonList(unitLessons)))
            }
          }

          // Errors and failures post Error without the stale-load check used on success, and they
          // leave the key pending.
          override fun onRequestException(errorCode: Int, errorMessage: String) {
            super.onRequestException(errorCode, errorMessage)
            mutableLiveData.postValue(AResult.Error(Exception(errorMessage)))
          }

          override fun onRequestFailed(errorCode: Int, errorMessage: String) {
            ToastUtils.showDefaultToastSafely(LawApplication.instance, errorMessage)
            mutableLiveData.postValue(AResult.Error(Exception(errorMessage)))
          }
        })
  }

  private class UnitComparator<T> : Comparator<ACCNewLessonBean?> {
    override fun compare(first: ACCNewLessonBean?, second: ACCNewLessonBean?) = if (first != null
        && second != null) {
      first.unit - second.unit
    } else {
      -1
    }

    companion object {
      val instance = UnitComparator<Any?>()
    }
  }

  //排序，拼装
  private fun buildLessonList(lessons: ArrayList<ACCNewLessonBean>): ACCResultBean {
    // curVisible slot 0 is reset here, so it stays 0 when no course is marked in progress.
    curVisible[0] = 0
    resultLessons.clear()
    // This sorts unitLessons itself, because chunk responses can arrive in any order.
    lessons.sortWith(UnitComparator.instance)
    for (unit in lessons) {
      if (unit?.list == null) {
        continue
      }
      // True for the unit whose number equals the first unit of the loaded info; that unit gets no
      // placeholder row after its lessons.
      val curUnitMin = currentUnitInfo!!.data.units.first().unit == unit.unit
      //单元数据
      if (unit.list.size == 1 || unit.list.size == 2) {
        when {
          unit.list.size == 1 -> {
            val pushLesson = copyLessonHeader(unit).apply {
              localType = 5
              level = requestLevel
              list = arrayOf(unit.list[0]).apply {
                this[0].courseIndex = 1
              }
            }
            resultLessons.add(pushLesson)

            //判断是否是当前课程
            if (pushLesson.list[0].isNowProgress) {
              curVisible[0] = resultLessons.size - 1
            }
          }
          else -> {
            val pushLesson = copyLessonHeader(unit).apply {
              localType = 6
              level = requestLevel
              courseBeLeft = 2
              list = arrayOf(unit.list[0], unit.list[1]).apply {
                this[0].courseIndex = 1
                this[1].courseIndex = 2
              }
            }
            resultLessons.add(pushLesson)

            //判断是否是当前课程
            if (pushLesson.list[0].isNowProgress) {
              curVisible[0] = resultLessons.size - 1
            }
            if (pushLesson.list[1].isNowProgress) {
              curVisible[0] = resultLessons.size - 1
            }
          }
        }
        // Adds a type 4 placeholder row with one empty course whose courseIndex is 333, unless
        // this is the curUnitMin unit.
        if (!curUnitMin) {
          ACCNewLessonBean().apply {
            this.unit = unit.unit
            this.level = requestLevel
            list = arrayOf(ACCNewLessonBean.ACCCourseBean())
            localType = 4
            list = arrayOf(ACCNewLessonBean.ACCCourseBean().apply {
              courseIndex = 333
            })
          }.also {
            resultLessons.add(it)
          }
        }
        continue
      }
      //是否是等级测试或考试
      if (unit.isLevelTest == 1) {
        resultLessons.add(copyLessonHeader(unit).apply {
          level = requestLevel
          localType = 3
        })
        //判断是否是当前课程
        if (unit.list[0].isNowProgress) {
          curVisible[0] = resultLessons.size - 1
        }
        break
      }
      //具体课程按规则处理
      for (courseIndex in unit.list.indices) {
        if (courseIndex <= 0) {
          continue
        }
        when (courseIndex) {
          1 -> {
            copyLessonHeader(unit).apply {
              localType = 0
              level = requestLevel
              courseBeLeft = 2
              list = arrayOf(unit.list[0], unit.list[1]).apply {
                this[0].courseIndex = courseIndex
                this[1].courseIndex = courseIndex + 1
              }
            }.also {
              resultLessons.add(it)
              //判断是否是当前课程
              if (it.list[0].isNowProgress) {
                curVisible[0] = resultLessons.size - 1
              }
              if (it.list[1].isNowProgress) {
                curVisible[0] = resultLessons.size - 1
              }
            }
          }
          unit.list.size - 1 -> {
            copyLessonHeader(unit).apply {
              localType = 2
              level = requestLevel
              list = arrayOf(unit.list[courseIndex]).apply {
                this[0].courseIndex = courseIndex + 1
              }
              if (courseIndex % 2 == 0) {
                courseBeLeft = 1
              }
            }.also {
              resultLessons.add(it)
              //判断是否是当前课程
              if (it.list[0].isNowProgress) {
                curVisible[0] = resultLessons.size - 1
              }
            }

            // Here courseIndex is always the last index, so curUnitMin alone decides; the empty
            // branch adds no placeholder.
            if (unit.list.size - 1 == courseIndex && curUnitMin) {
            } else {
              //占位写法
              ACCNewLessonBean().apply {
                this.unit = unit.unit
                this.level = requestLevel
                list = arrayOf(ACCNewLessonBean.ACCCourseBean())
                localType = 4
                list = arrayOf(ACCNewLessonBean.ACCCourseBean().apply {
                  this.courseIndex = 333
                })
              }.also {
                resultLessons.add(it)
              }
            }
          }
          else -> {
            copyLessonHeader(unit).apply {
              localType = 1
              level = requestLevel
              list = arrayOf(unit.list[courseIndex]).apply {
                this[0].courseIndex = courseIndex + 1
              }
              if (courseIndex % 2 == 0) {
                courseBeLeft = 1
              }
            }.also {
              resultLessons.add(it)
              //判断是否是当前课程
              if (it.list[0].isNowProgress) {
                curVisible[0] = resultLessons.size - 1
              }
            }
          }
        }
      }
    }
    // A type 7 row always ends the list, even when no unit produced rows.
    resultLessons.add(ACCNewLessonBean().apply {
      localType = 7
    })
    return ACCResultBean(newLevelInfo(), resultLessons, curVisible)
  }

  /**
   * The copy shares the source's list array and course objects, so courseIndex writes during the
   * build also change the courses held in unitLessons.
   */
  private fun copyLessonHeader(info: ACCNewLessonBean) = ACCNewLessonBean().apply {
    unit = info.unit
    cnTitle = info.cnTitle
    enTitle = info.enTitle
    coverPhoto = info.coverPhoto
    backgroundPhoto = info.backgroundPhoto
    videoUrl = info.videoUrl
    isLevelTest = info.isLevelTest
    list = info.list
    id = info.id
  }
}
