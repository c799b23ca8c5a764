/*
 * Fetches the clock-in activity and posts it as an AResult into the inherited LiveData, after
 * deciding whether its bubble may show. A date saved in AppSettings for each id limits the bubble
 * to once per local calendar day. A stored timestamp from today clears the flag, and a bubble that
 * will show with text stores the current time.
 */
package app.viewmodel

import app.config.AppSettings
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultViewModel
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.data.models.ClockInActivity
import com.calmevex.stu.data.subscriber.MaybeSubscriber
import com.calmevex.stu.result.AResult
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

class ClockInViewModel(private val apiService: StudentApi) :
    ResultViewModel<ClockInActivity>() {

    /**
     * The id only keys the stored bubble date; the request itself does not take it.
     */
    fun loadClockInStatus(id: Long) {
        apiService.attendLesson
            .compose(RxSchedulers.maybeSchedulers())
            .subscribe(object : MaybeSubscriber<ClockInActivity>() {

                override fun onRequestSuccess(data: ClockInActivity) {
                    val date = AppSettings.getInstance().getClockInBubbleDate(id)
                    // 今天已显示过气泡则不再显示
                    if (date > 0) {
                        val lastDate =
                            Instant.ofEpochMilli(date).atZone(ZoneId.systemDefault())
                        // Example: a value saved at 09:00 today converts in the device zone to
                        // today's date, so isBubbleExist becomes 0. A value from yesterday leaves
                        // the server's flag unchanged.
                        if (LocalDate.from(lastDate) == LocalDate.now()) {
                            data.isBubbleExist = 0
                        }
                    }
                    // 记录气泡显示时间
                    if (data.isBubbleExist == 1 && !data.copywriting.isNullOrEmpty()) {
                        AppSettings.getInstance().setClockInBubbleDate(id, System.currentTimeMillis())
                    }
                    mutableLiveData.postValue(AResult.Success(data))
                }

                override fun onRequestFailed(code: Int, message: String?) {
                    mutableLiveData.postValue(AResult.Error(BusinessException(code, message)))
                }
            })
    }
}
