package com.calmevex.stu.ui.main.stulessonlist.phone.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import app.core.common.ui.lesson.list.LessonListViewModel
import app.lesson.detail.LessonDetailFetcher
import app.core.common.ui.lesson.list.usecase.LoadStuLessonListCase
import com.calmevex.stu.data.models.StuLessonAbstract

class StuLessonListViewModel(
    loadStuLessonListCase: LoadStuLessonListCase,
    loadLessonSectionListCase: LessonDetailFetcher,
    app: Application
) : LessonListViewModel(loadStuLessonListCase, loadLessonSectionListCase, app) {

    /**
     * Read-only view of the base class's lessonListLiveData, so callers can observe but not post.
     */
    val lessons: LiveData<List<StuLessonAbstract>>
        get() = lessonListLiveData
}
