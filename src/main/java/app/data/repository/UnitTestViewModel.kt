/*
 * Loads the unit test of one section and reports it through ResultHolder's LiveData: Loading at
 * the start, then Success with the bean or Error from either failure callback, both built the same
 * way; a null bean posts nothing.
 */
package app.data.repository

import app.net.ApiObserver
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.bean.ACCLessonUnitTestBean
import com.calmevex.stu.result.AResult
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultHolder

class UnitTestViewModel(
  private val service: StudentApi
) : ResultHolder<HashMap<String, Any>, ACCLessonUnitTestBean>() {

  /**
   * parameters carries the section id as a String under "sectionId".
   */
  fun loadUnitTest(parameters: HashMap<String, Any>) {
    mutableLiveData.postValue(AResult.Loading)
    // A missing key, or a value of another type such as a Long, makes this cast throw before any
    // request is sent, after Loading was already posted.
    service.getLessonUnitTest(parameters["sectionId"] as String)
        .compose(RxSchedulers.observableSchedulers())
        .subscribe(object : ApiObserver<ACCLessonUnitTestBean>() {
          override fun onSuccess(bean: ACCLessonUnitTestBean?) {
            bean?.let {
              mutableLiveData.postValue(AResult.Success(it))
            }
          }

          override fun onFailed(errorCode: Int, errorMessage: String?) {
            mutableLiveData.postValue(AResult.Error(BusinessException(errorCode, errorMessage)))
          }

          override fun onError(errorCode: Int, errorMessage: String?) {
            mutableLiveData.postValue(AResult.Error(BusinessException(errorCode, errorMessage)))
          }
        })
  }
}
