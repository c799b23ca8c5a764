package app.net;

import com.calmevex.stu.data.ApiResult;

import h.a.z;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiService {
    /**
     * The body is posted as given, and the result envelope carries no data payload.
     */
    @POST("/bp/ac-client")
    z<ApiResult<Void>> postAcClient(@Body RequestBody body);
}
