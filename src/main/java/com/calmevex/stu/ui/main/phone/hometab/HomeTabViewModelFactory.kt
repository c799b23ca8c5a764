/*
 * Builds HomeViewModel by passing one StudentApi service from RetrofitManager into each loader
 * case, checker and helper view model, along with the LawApplication instance. It never reads
 * modelClass and always returns a HomeViewModel, cast to T without a check.
 */
package com.calmevex.stu.ui.main.phone.hometab

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.data.repository.BannerViewModel
import app.net.RetrofitManager
import app.net.StudentApi
import app.viewmodel.FixedConfigViewModel
import app.viewmodel.UserOrderChecker
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.ui.main.phone.hometab.repository.LoadActivityCase
import com.calmevex.stu.ui.main.phone.hometab.repository.LoadBannerCase
import com.calmevex.stu.ui.main.phone.hometab.repository.LoadDrainageCase
import com.calmevex.stu.ui.main.phone.hometab.repository.LoadHotCourseCase
import com.calmevex.stu.ui.main.phone.hometab.repository.LoadIntroduceCase
import com.calmevex.stu.ui.main.phone.hometab.viewmodel.HomeViewModel

class HomeTabViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // All eight collaborators below share this single api instance.
        val api = RetrofitManager.getInstance().getService(StudentApi::class.java)

        // 创建仓库实例
        val checker = UserOrderChecker(api)
        val loadBanner = LoadBannerCase(api)
        val loadDrainage = LoadDrainageCase(api)
        val loadActivity = LoadActivityCase(api)
        val loadHotCourse = LoadHotCourseCase(api)
        // These two are constructed directly and passed to HomeViewModel as plain constructor
        // arguments, not obtained from a ViewModelProvider.
        val bannerVM = BannerViewModel(api)
        val configVM = FixedConfigViewModel(api)
        val loadIntroduce = LoadIntroduceCase(api)

        // 创建ViewModel实例
        return HomeViewModel(
            checker,
            loadBanner,
            loadDrainage,
            loadActivity,
            loadHotCourse,
            bannerVM,
            configVM,
            loadIntroduce,
            LawApplication.getInstance()
        ) as T
    }
}
