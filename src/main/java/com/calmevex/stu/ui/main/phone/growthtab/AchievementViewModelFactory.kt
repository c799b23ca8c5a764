/*
 * Builds a GrowthViewModel for ViewModelProvider. One StudentApi service from RetrofitManager is
 * created per create call and passed to every request object and child view model, along with the
 * application instance from LawApplication. Whatever modelClass is asked for, the object returned
 * is a GrowthViewModel cast to T.
 */
package com.calmevex.stu.ui.main.phone.growthtab

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.ui.main.phone.growthtab.request.AchievementListRequest
import com.calmevex.stu.ui.main.phone.growthtab.request.AchievementSummaryRequest
import com.calmevex.stu.ui.main.phone.growthtab.request.DiamondMarketConfigRequest
import com.calmevex.stu.ui.main.phone.growthtab.request.HasNewAwardRequest
import com.calmevex.stu.ui.main.phone.growthtab.request.StuStudyInfoRequest
import com.calmevex.stu.ui.main.phone.growthtab.viewmodel.GrowthViewModel
import app.net.RetrofitManager
import app.net.StudentApi
import app.viewmodel.ClockInViewModel
import app.viewmodel.StudentInfoViewModel

class AchievementViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        //网络请求
        val api = RetrofitManager.getInstance().getService(StudentApi::class.java)
        return GrowthViewModel(
            StudentInfoViewModel(api),
            //个人学习信息需求
            StuStudyInfoRequest(api),
            //钻石商城信息服务
            DiamondMarketConfigRequest(api),
            //个人成就列表
            AchievementListRequest(api),
            //获取新成就
            AchievementSummaryRequest(api),
            //是否存在获得了未显示的成就
            HasNewAwardRequest(api),
            //打卡
            ClockInViewModel(api),
            LawApplication.getInstance()
        ) as T
    }
}
