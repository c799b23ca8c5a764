package app.share.data

/**
 * A constant without an entry in keyFormats gets no key, so loadShareData returns null without a
 * request.
 */
enum class ShareDataType {
    // 手机课堂详情分享
    LESSON_DETAIL_REPORT_IMAGE_PHONE,

    // 手机课堂报告分享
    CLASS_ROOM_REPORT_IMAGE_PHONE,

    CLASS_ROOM_REPORT_PAD,

    // 课程介绍分享
    COURSE_INTRODUCTION,

    TEAM,

    // 成就
    ACHIEVE,
    // 课程列表
    COURSE_LIST,
    // 证书详情分享
    CERTIFICATE,

    // 购买页面
    PURCHASE_PAGE,
}
