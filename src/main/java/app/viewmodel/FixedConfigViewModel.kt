package app.viewmodel

import f.k.b.mvvm.ResultViewModel
import app.net.StudentApi
import com.calmevex.stu.bean.FixedConfigBean

/**
 * @description: 配置项ViewModel
 **/
class FixedConfigViewModel(service: StudentApi) :
    ResultViewModel<FixedConfigBean>() {

}
