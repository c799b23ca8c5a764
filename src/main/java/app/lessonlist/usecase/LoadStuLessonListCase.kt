package app.lessonlist.usecase

/** The lesson-list view models' name for the schedule loader. */
typealias LoadStuLessonListCase = app.lesson.detail.LessonListViewModel
