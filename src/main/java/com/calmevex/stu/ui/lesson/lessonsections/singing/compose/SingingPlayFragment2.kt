package com.calmevex.stu.ui.lesson.lessonsections.singing.compose

/** The singing stage that SingingTabletActivity picks on devices with 4 GB of memory or less. */
class SingingPlayFragment2 : SingingPlayFragment() {
    fun release() = releaseResources()
}
