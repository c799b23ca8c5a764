/*
 * Maps each kind of lesson section to the integer code compared against a section's type field, as
 * findVideoSection does for Video.
 */
package com.calmevex.stu.ui.lesson.detail.load

enum class SectionType(val code: Int) {
    /**
     * 单词
     */
    Word(1001),

    /**
     * 绘本
     */
    PicBook(1002),

    /**
     * 作业
     */
    Work(1003),

    /**
     * 课堂报告
     */
    Report(1004),

    /**
     * 单元测试
     */
    UnitTest(1005),

    /**
     * 单元测试报告
     */
    UnitTestReport(1006),

    /**
     * 测试答疑
     */
    TestAnswer(1007),

    /**
     * 课程视频
     */
    Video(101),

    /**
     * 核心知识点（课后知识点总结）
     */
    KeyPointPost(102),

    /**
     * 核心知识点（课前学习）
     */
    KeyPointPre(122),

    /**
     * 口语练习
     */
    Speaking(103),

    /**
     * 情景对话
     */
    Talking(104),

    /**
     * 每日阅读
     */
    Reading(105),

    /**
     * 每日K歌
     */
    Singing(106),

    /**
     * 每日Quiz
     */
    Quiz(107),

    /**
     * Codes are not in numeric order (KeyPointPre 122 comes before Speaking 103), so lookups must
     * compare code, not ordinal.
     */
    Unit(108),
    SystemReport(109),

    NGKSelection(114),
    NGKWord(115),
    NGKPicBook(116),
    NGKSentence(117)


}
