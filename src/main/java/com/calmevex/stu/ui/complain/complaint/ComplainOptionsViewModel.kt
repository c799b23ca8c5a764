/*
 * Builds the rows of a complaint form from the students in a classroom and keeps one selection
 * each among the student rows and the complaint-type rows. execute wraps the given students in a
 * Single, runs studentTransformer and then typeTransformer on io threads, and publishes the
 * combined list as AResult.Success or AResult.Error from the main thread. Each transformer records
 * where its option rows sit in studentRange or typeRange. updateSelection reads those ranges, so
 * it can only select something after execute has delivered a list.
 */
package com.calmevex.stu.ui.complain.complaint

import app.config.AppSettings
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultHolder
import app.net.StudentApi
import com.calmevex.stu.bean.WebSocketResultBean
import com.calmevex.stu.result.AResult
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class ComplainOptionsViewModel(apiService: StudentApi) :
    ResultHolder<List<WebSocketResultBean.Student>, List<ComplainOptionData>>() {
    /**
     * Complaint type codes paired with display names; typeTransformer turns each pair into one
     * itemType 3 row, in this order.
     */
    private val typeOptions =
        listOf(
            Pair(1, "干扰学习"),
            Pair(2, "不良言论"),
            Pair(3, "不良举止"),
            Pair(4, "其他内容")
        )

    // Positions of the complaint type options in the result list
    private var typeRange : IntRange? = null

    // Positions of the student options in the result list
    private var studentRange : IntRange? = null

    /**
     * Turns the students into a header row followed by one itemType 2 row per other student, or
     * into the header and a single itemType 1 row when nobody else is present.
     */
    private fun studentTransformer(): SingleTransformer<List<WebSocketResultBean.Student>, List<ComplainOptionData>> {
        return SingleTransformer<List<WebSocketResultBean.Student>, List<ComplainOptionData>> { upstream ->
            upstream.observeOn(Schedulers.io())
                .map(Function<List<WebSocketResultBean.Student>, List<ComplainOptionData>> { t ->
                    val studentList = t.toMutableList()
                    // Drops only the first entry whose userId equals the current student's stuId;
                    // any later duplicate stays in the list and is skipped by the checks below.
                    val iterator = studentList.iterator()
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        if (next.userId.toLong() == AppSettings.getInstance().stuId) {
                            iterator.remove()
                            break
                        }
                    }

                    val resultList = ArrayList<ComplainOptionData>()
                    resultList.add(ComplainOptionData("选择举报对象", itemType = 0))
                    // True for an empty list as well as for one holding only the current student;
                    // both cases get the placeholder row, and studentRange is assigned only in the
                    // else branch.
                    if (studentList.none { it.userId.toLong() != AppSettings.getInstance().stuId }) {
                        resultList.add(ComplainOptionData("教室内没有其他人", itemType = 1))
                    } else {
                        val offset = resultList.size
                        // optionIndexInType is the index in the filtered studentList, not the row
                        // position; e.g. students [self, B, C] become [B, C], the header takes row
                        // 0, B and C take rows 1 and 2, so studentRange = 1..2.
                        studentList.forEachIndexed { index, student ->
                            if (student.userId.toLong() != AppSettings.getInstance().stuId) {
                                resultList.add(
                                    ComplainOptionData(
                                        complainStudentData = ComplainOptionData.ComplainStudentData(
                                            optionIndexInType = index,
                                            stuId = student.userId.toLong(),
                                            enName = student.enName
                                        ), itemType = 2
                                    )
                                )
                            }
                        }
                        val length = resultList.size - 1
                        studentRange = offset..length
                    }
                    resultList
                })

        }
    }

    /**
     * Appends a second header and the four typeOptions rows after whatever the student step
     * produced, and records their positions in typeRange.
     */
    private fun typeTransformer(): SingleTransformer<List<ComplainOptionData>, List<ComplainOptionData>> {
        return SingleTransformer<List<ComplainOptionData>, List<ComplainOptionData>> { upstream ->
            upstream.observeOn(Schedulers.io())
                .map(Function<List<ComplainOptionData>, List<ComplainOptionData>> { t ->
                    val resultList = t.toMutableList()
                    resultList.add(ComplainOptionData("选择违规内容", itemType = 0))
                    // Continuing the example, 3 rows plus this header make 4, so offset = 4 and
                    // the type rows fill 4..7, giving typeRange = 4..7.
                    val offset = resultList.size
                    typeOptions.forEachIndexed { index, pair ->
                        resultList.add(
                            ComplainOptionData(
                                complainTypeData = ComplainOptionData.ComplainTypeData(
                                    optionIndexInType = index,
                                    complainType = pair.first,
                                    complainTypeName = pair.second
                                ),
                                itemType = 3
                            )
                        )
                    }
                    val length = resultList.size - 1
                    typeRange = offset..length
                    resultList
                })
        }
    }


    /**
     * subscribeOn and the transformers' observeOn keep list building off the main thread; only the
     * observer callbacks below run on it.
     */
    override fun execute(parameters: List<WebSocketResultBean.Student>) {
        Single.create(StudentListOnSubscribe(parameters))
            .subscribeOn(Schedulers.io())
            .compose(studentTransformer())
            .compose(typeTransformer())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<List<ComplainOptionData>> {
                override fun onSuccess(t: List<ComplainOptionData>) {
                    mutableLiveData.value = AResult.Success(t)
                }

                override fun onError(e: Throwable) {
                    mutableLiveData.value = AResult.Error(BusinessException(e))
                }

                override fun onSubscribe(d: Disposable) {
                }

            })
    }

    // Selects the option at [index] within its group (2: students, 3: complaint types)
    fun updateSelection(kind: Int, index: Int) {
        // Acts only when the current value is a Success; otherwise nothing is changed or
        // republished.
        val result = mutableLiveData.value
        var dataList: List<ComplainOptionData>? = null
        if (result is AResult.Success) {
            dataList = result.data
        }
        if (dataList != null) {
            // Any other kind leaves the rows as they are but still republishes the list.
            when (kind) {
                2 -> {
                    // index is compared with row positions, so callers pass the row's place in the
                    // whole list (e.g. 2 for C above); every other row in the range is cleared,
                    // keeping one selection per group, and a null range does nothing.
                    studentRange?.forEach { it1 ->
                        dataList[it1].complainStudentData?.isSelect = it1 == index
                    }
                }
                3 -> {
                    typeRange?.forEach { it1 ->
                        dataList[it1].complainTypeData?.isSelect = it1 == index
                    }
                }
            }
            // isSelect was changed in place on the same row objects, so the same list is wrapped
            // again to notify observers.
            mutableLiveData.value = AResult.Success(dataList)
        }
    }
}
