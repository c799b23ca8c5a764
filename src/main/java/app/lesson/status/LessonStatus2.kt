package app.lesson.status

/**
 * LessonStatusResolver produces these, and ENDED overrides any time-based state.
 */
enum class LessonStatus2 {
    WAITING,    // 等待上课
    COUNT_DOWN, // 准备上课
    IN_CLASS,   // 已上课
    ENDED       // 已下课
}
