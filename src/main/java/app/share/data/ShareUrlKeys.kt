/*
 * Maps every ShareDataType to the template of its share content key, where %s receives the id as
 * text.
 */
package app.share.data

/**
 * ACHIEVE alone has no placeholder, so its key never depends on the id.
 */
val keyFormats = mapOf(ShareDataType.LESSON_DETAIL_REPORT_IMAGE_PHONE to "%s_CourseListReport",
        ShareDataType.CLASS_ROOM_REPORT_IMAGE_PHONE to "%s_CourseDetails",
        ShareDataType.CLASS_ROOM_REPORT_PAD to "%s_CourseEnd",
        ShareDataType.COURSE_INTRODUCTION to "%s_CourseIntroduction",
        ShareDataType.TEAM to "%s_TeamToShare",
        ShareDataType.ACHIEVE to "AchieToShare",
        ShareDataType.COURSE_LIST to "%s_CourseList",
        ShareDataType.CERTIFICATE to "%s_Certificate",
        ShareDataType.PURCHASE_PAGE to "%s__PurchasePage"
)
