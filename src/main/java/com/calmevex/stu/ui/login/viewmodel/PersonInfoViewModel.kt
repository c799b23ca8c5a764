/*
 * Exposes, as LiveData, the outcomes of three use cases: random-name generation, saving personal
 * info and an issue-touch load. Each use case's liveData is a source of a mediator, and Success
 * data goes to the matching result field. Error exceptions go to the shared errorData, or to
 * issueTouchError for the issue-touch load. The public methods only start the use cases, so
 * callers observe the fields for results.
 */
package com.calmevex.stu.ui.login.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import f.k.b.exception.BusinessException
import com.calmevex.stu.data.models.IssueTouchBean
import com.calmevex.stu.result.AResult
import com.calmevex.stu.ui.login.request.IssueTouchViewModel
import com.calmevex.stu.ui.login.request.RandomNameViewModel
import com.calmevex.stu.ui.login.request.SavePersonInfoParameters
import com.calmevex.stu.ui.login.request.SavePersonInfoUseCase
import com.calmevex.stu.util.DeviceUtils

class PersonInfoViewModel(
    private val savePersonInfoUseCase: SavePersonInfoUseCase,
    private val getRandomNameUseCase: RandomNameViewModel,
    private val loadIssueTouchUseCase: IssueTouchViewModel
) : ViewModel() {

    /**
     * The mutable mediators stay private and are exposed through the read-only getters below; the
     * issue-touch pair is public and mutable.
     */
    private val _nameResult = MediatorLiveData<String?>()
    private val _saveResult = MediatorLiveData<Boolean>()
    /**
     * Shared by the random-name and save sources, so the value alone does not tell which call
     * failed.
     */
    private val _errorData = MediatorLiveData<BusinessException?>()
    val issueTouchResult = MediatorLiveData<IssueTouchBean?>()
    val issueTouchError = MediatorLiveData<BusinessException?>()

    val nameResult: LiveData<String?>
        get() = _nameResult
    val saveResult: LiveData<Boolean>
        get() = _saveResult
    val errorData: LiveData<BusinessException?>
        get() = _errorData

    init {
        // Name errors reach _errorData only while _nameResult has an active observer, because the
        // mediator listens to its sources only then.
        _nameResult.addSource(getRandomNameUseCase.liveData, object : Observer<AResult<String?>> {
            override fun onChanged(result: AResult<String?>?) {
                if (result is AResult.Success) {
                    _nameResult.postValue(result.data)
                } else if (result is AResult.Error) {
                    _errorData.postValue(result.exception as BusinessException?)
                }
            }
        })

        // Likewise, save errors arrive only while _saveResult is observed.
        _saveResult.addSource(savePersonInfoUseCase.liveData, object : Observer<AResult<Boolean?>?> {
            override fun onChanged(result: AResult<Boolean?>?) {
                if (result is AResult.Success) {
                    _saveResult.postValue(true)
                } else if (result is AResult.Error) {
                    _errorData.postValue(result.exception as BusinessException?)
                }
            }
        })

        issueTouchResult.addSource(loadIssueTouchUseCase.liveData, object : Observer<AResult<IssueTouchBean?>?> {
            override fun onChanged(result: AResult<IssueTouchBean?>?) {
                if (result is AResult.Success) {
                    issueTouchResult.postValue(result.data)
                } else if (result is AResult.Error) {
                    issueTouchError.postValue(result.exception as BusinessException?)
                }
            }
        })
    }

    fun loadIssueTouch() {
        // ProfileViewModel makes the same call with 1 as the first argument; the second argument
        // depends only on DeviceUtils.isTablet.
        loadIssueTouchUseCase.fetchIssueTouch(2, if (DeviceUtils.isTablet()) 2 else 4)
    }

    fun getRandomName(requestType: Int) {
        getRandomNameUseCase.execute(requestType)
    }

    fun savePersonInfo(savePersonInfoParameters: SavePersonInfoParameters) {
        savePersonInfoUseCase.execute(savePersonInfoParameters)
    }


}
