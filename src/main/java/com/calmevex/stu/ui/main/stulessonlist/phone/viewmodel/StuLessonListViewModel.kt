/*
 * Exposes the lesson list that LessonListViewModel builds from the two loading cases as a typed
 * LiveData.
 */
package com.calmevex.stu.ui.main.stulessonlist.phone.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import app.lessonlist.LessonListViewModel
import app.lesson.detail.LessonDetailFetcher
import app.lessonlist.usecase.LoadStuLessonListCase
import com.calmevex.stu.data.models.StuLessonAbstract

class StuLessonListViewModel(
    loadStuLessonListCase: LoadStuLessonListCase,
    loadLessonSectionListCase: LessonDetailFetcher,
    app: Application
) : LessonListViewModel(loadStuLessonListCase, loadLessonSectionListCase, app) {

    /**
     * This is a getter, so each read calls getLessonListLiveData again.
     */
    val lessons: LiveData<List<StuLessonAbstract>>
        get() = getLessonListLiveData()
}
