/*
 * Pad adapter that adds nothing to NGKTimeBaseAdapter and only passes the layout id and view model
 * through.
 */
package com.calmevex.stu.ui.lesson.ngk.timechange.pad

import com.calmevex.stu.ui.lesson.ngk.timechange.common.NGKTimeBaseAdapter
import com.calmevex.stu.ui.lesson.ngk.timechange.viewmodel.TimeChangeViewModel

class TimeChangeAdapterPad(layoutId: Int, viewModel: TimeChangeViewModel) : NGKTimeBaseAdapter(layoutId,viewModel) {

}
