/*
 * Pairs the share settings with the class content used on the share image. Both default to freshly
 * constructed instances.
 */
package com.calmevex.stu.ui.afterclassshare

import com.calmevex.stu.data.models.AppShareData
import com.calmevex.stu.data.models.ShareClassContent

data class MergedShareData(
    val shareData: AppShareData = AppShareData(),
    val shareContent: ShareClassContent = ShareClassContent()
)
