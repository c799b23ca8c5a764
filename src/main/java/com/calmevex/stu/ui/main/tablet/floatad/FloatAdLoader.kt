/*
 * Fetches the floating-ad list from StudentApi, loads every ad's icon with Glide on an IO thread,
 * and keeps only the ads whose icon actually loaded. The filtered list is then delivered on the
 * main thread and posted as an AResult.Success through the view model's mutableLiveData, so
 * observers receive ads whose iconDrawable is already set.
 */
package com.calmevex.stu.ui.main.tablet.floatad

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import f.k.b.mvvm.ResultViewModel
import app.net.RxSchedulers
import app.net.StudentApi
import com.bumptech.glide.Glide
import com.calmevex.stu.data.ApiResult
import com.calmevex.stu.data.models.FloatAD
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.result.AResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FloatAdLoader(private val service: StudentApi) : ResultViewModel<List<FloatAD>>() {
    fun loadFloatAds(context: Context) {
        service.listFloatAds()
            .compose(RxSchedulers.singleSchedulers())
            .observeOn(Schedulers.io())
            // Loads each icon up front and keeps only the ads whose icon could be loaded
            .map { response : ApiResult<List<FloatAD>> ->
                val ads = ArrayList<FloatAD>()
                // A null data list is not an error here: ads stays empty and is written back, so
                // the success callback receives an empty list. Ads with an empty icon string are
                // dropped without a load attempt.
                response.data?.forEach {
                    if (!TextUtils.isEmpty(it.icon)) {
                        var drawable: Drawable? = null
                        try {
                            // submit().get() blocks until the image is decoded, which is why this
                            // map runs after observeOn(Schedulers.io()). Any exception only drops
                            // that one ad.
                            drawable = Glide.with(context)
                                .load(it.icon)
                                .submit()
                                .get()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        if (drawable != null) {
                            it.iconDrawable = drawable
                            ads.add(it)
                        }
                    }
                }
                // Example: three ads, one with an empty icon and one whose load throws, leave a
                // list of one ad.
                response.data = ads
                return@map response
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleSubscriber<List<FloatAD>>() {
                override fun onRequestSuccess(data: List<FloatAD>) {
                    mutableLiveData.postValue(AResult.Success<List<FloatAD>>(data))
                }

                override fun onRequestFailed(code: Int, message: String?) {
                }
            })
    }
}
