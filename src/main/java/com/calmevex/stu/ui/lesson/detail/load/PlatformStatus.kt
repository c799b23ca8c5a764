package com.calmevex.stu.ui.lesson.detail.load

import com.calmevex.stu.data.models.LessonDetailPlatform

/**
 * 平台状态
 */
class PlatformStatus(val enabled: Boolean, val platform: LessonDetailPlatform?)
