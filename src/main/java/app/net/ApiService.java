/*
 * Declares the Retrofit endpoints for this client. Their return types are either Rx Single/Maybe,
 * which rely on the RxJava2 adapter that RetrofitClient registers, or a plain Call.
 */
package app.net;

import com.calmevex.stu.bean.NewestLearningInfoBean;
import com.calmevex.stu.bean.OSSSignBean;
import com.calmevex.stu.data.ApiResult;
import com.calmevex.stu.data.models.AppShareData;

import io.reactivex.Maybe;
import io.reactivex.Single;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {
    @POST("/bp/ac-client")
    Single<ApiResult<Void>> postAcClient(@Body RequestBody body);

    /** The same endpoints as StudentApi's getLastReportId, signOss and getShareConfig, on this client. */
    @GET("/ac-client/stu-course-weekly-report/lastReportId")
    Single<ApiResult<NewestLearningInfoBean>> getLastReportId();

    /**
     * Unlike the other paths, this one has no leading slash. Retrofit therefore resolves it
     * relative to the base URL's path rather than from the host root.
     */
    @POST("ac-common/oss-sign")
    Call<OSSSignBean> signOss(@Body RequestBody params);

    @GET("/ac-client/share-config/getByKey")
    Maybe<ApiResult<AppShareData>> getAppShareData(@Query("key") String key);
}
