/*
 * Retrofit builds the call from this declaration: a POST to the fixed path, sending the caller's
 * body as is and parsing the reply into a LoginBean stream.
 */
package app.net;

import com.calmevex.stu.bean.LoginBean;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The one-key log-in, served by RetrofitClient.
 */
public interface LoginApi {
    @POST("/ac-common/oauth/mobile/stu")
    Observable<LoginBean> oneKeyLogin(@Body RequestBody body);
}
