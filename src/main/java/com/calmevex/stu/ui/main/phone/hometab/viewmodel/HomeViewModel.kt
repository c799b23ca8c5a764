/*
 * Drives the phone home tab: it holds one loading case per section and exposes each section as
 * read-only LiveData. The init block wires each case's live data into a MediatorLiveData that
 * forwards only Success results. loadHomeData always requests banners. It then picks either the
 * course path (activities, hot course, introduce) or the drainage path (drainage, introduce),
 * based on the loggedIn flag or a server order check.
 */
package com.calmevex.stu.ui.main.phone.hometab.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.config.AppSettings
import app.data.repository.BannerViewModel
import app.viewmodel.FixedConfigViewModel
import app.viewmodel.UserOrderChecker
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.ACIntroduceBean
import com.calmevex.stu.bean.BannerBean
import com.calmevex.stu.bean.DrainageInfoBean
import com.calmevex.stu.bean.FixedConfigBean
import com.calmevex.stu.bean.ListActivityBean
import com.calmevex.stu.bean.ListCourseInfoBean
import com.calmevex.stu.result.AResult
import com.calmevex.stu.ui.main.phone.hometab.repository.LoadActivityCase
import com.calmevex.stu.ui.main.phone.hometab.repository.LoadBannerCase
import com.calmevex.stu.ui.main.phone.hometab.repository.LoadDrainageCase
import com.calmevex.stu.ui.main.phone.hometab.repository.LoadHotCourseCase
import com.calmevex.stu.ui.main.phone.hometab.repository.LoadIntroduceCase
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.DeviceUtils
import f.k.b.viewmodel.BaseViewModel

class HomeViewModel(
    private val loadUserBasicInfo: UserOrderChecker,
    private val loadBannerCase: LoadBannerCase,
    private val loadDrainageCase: LoadDrainageCase,
    private val loadActivityCase: LoadActivityCase,
    private val loadHotCourseCase: LoadHotCourseCase,
    private val loadBannerConfigUseCase: BannerViewModel,
    private val loadFixedConfigCase: FixedConfigViewModel,
    private val loadIntroduceCase: LoadIntroduceCase,
    app: Application
) : BaseViewModel(app) {

    /**
     * Declared as LiveData so observers cannot post to it, but backed by MediatorLiveData; init
     * casts back to add sources.
     */
    val banners: LiveData<List<BannerBean>> = MediatorLiveData()
    val drainage: LiveData<List<DrainageInfoBean>> = MediatorLiveData()
    val activities: LiveData<List<ListActivityBean>> = MediatorLiveData()
    val hotCourse : LiveData<ListCourseInfoBean> = MediatorLiveData()
    val fixedConfig : LiveData<FixedConfigBean> = MediatorLiveData()
    val introduce: LiveData<List<ACIntroduceBean>> = MediatorLiveData()

    /**
     * Posts true when the course path is chosen and false when the order check succeeds without an
     * order. It is not posted when the check fails.
     */
    val loading = MediatorLiveData<Boolean>()
    /**
     * Set from hasOrder after a successful check. Once true, later loadHomeData calls skip the
     * check entirely.
     */
    private var loggedIn = false

    /**
     * Error results are dropped here, so each section keeps its last successful value and a failed
     * reload does not clear it. postValue delivers the forwarded value to observers asynchronously
     * on the main thread.
     */
    init {
        (banners as MediatorLiveData).addSource(loadBannerCase.liveData) { result ->
            if (result is AResult.Success) {
                (banners as MediatorLiveData).postValue(result.data)
            }
        }

        (drainage as MediatorLiveData).addSource(loadDrainageCase.liveData) { result ->
            if (result is AResult.Success) {
                (drainage as MediatorLiveData).postValue(result.data)
            }
        }

        (activities as MediatorLiveData).addSource(loadActivityCase.liveData) { result ->
            if (result is AResult.Success) {
                (activities as MediatorLiveData).postValue(result.data)
            }
        }

        (hotCourse as MediatorLiveData).addSource(loadHotCourseCase.liveData) { result ->
            if (result is AResult.Success) {
                (hotCourse as MediatorLiveData).postValue(result.data)
            }
        }

        (fixedConfig as MediatorLiveData).addSource(loadFixedConfigCase.liveData) { result ->
            if (result is AResult.Success) {
                (fixedConfig as MediatorLiveData).postValue(result.data)
            }
        }

        (introduce as MediatorLiveData).addSource(loadIntroduceCase.liveData) { result ->
            if (result is AResult.Success) {
                (introduce as MediatorLiveData).postValue(result.data)
            }
        }

    }

    fun setLoggedIn(loggedIn: Boolean) {
        this.loggedIn = loggedIn
    }

    fun isLoggedIn() = loggedIn


    fun loadHomeData() {
        // Banners of type 0 and the banner config are requested on every call, before the login
        // branch.
        loadBannerCase.loadBanners(0)
        loadBannerConfigUseCase.loadBanner(AppSettings.getInstance().stuId)
        if (loggedIn) {
            loading.postValue(loggedIn)
            loadCourseData()
        } else {
            // 原值为true或者服务器返回true，都按登录来处理
            loadUserBasicInfo.checkHasOrder(
                AppSettings.getInstance().stuId
            ) { success, error, hasOrder ->
                if (success) {
                    // A successful check overwrites the flag with hasOrder; for example, hasOrder
                    // false leaves it false, so the next call checks again.
                    setLoggedIn(hasOrder)
                    loading.postValue(isLoggedIn())
                    if (isLoggedIn()) {
                        loadCourseData()
                    } else {
                        loadDrainageData()
                    }
                } else {
                    // A failed check falls back to the drainage path without touching the flag or
                    // loading.
                    loadDrainageData()
                }
            }
        }
    }

    private fun loadCourseData() {
        loadActivityCase.loadActivities()
        loadHotCourseCase.loadHotCourse(AppSettings.getInstance().stuId, AppUtils.getChannelId(
            LawApplication.getAppContext()))
        loadIntroduceCase.loadIntroduce()
    }


    private fun loadDrainageData() {
        // The drainage type is 2 on tablets and 4 on other devices.
        loadDrainageCase.loadDrainage(if (DeviceUtils.isTablet()) 2 else 4)
        loadIntroduceCase.loadIntroduce()
    }
}
