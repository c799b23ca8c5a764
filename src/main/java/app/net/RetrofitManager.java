/*
 * Builds one OkHttp client and one Retrofit instance for the app and hands out cached API service
 * proxies. init stores the base URL and an extra interceptor, then initRetrofit assembles the
 * client with logging, that interceptor and error logging. getService creates each service
 * interface once and reuses it until init(String) rebuilds the client. Failed requests become a
 * text record from buildErrorLog, written to a log file named after the request path.
 */
package app.net;

import android.text.TextUtils;

import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.bean.HttpErrorLogBean;
import com.calmevex.stu.util.CommonUtils;
import com.calmevex.stu.util.DateUtils;
import com.calmevex.stu.util.logging.ErrorLogWriter;

import app.config.ServerUrls;
import app.json.datetime.DateTimeAdapter;

import app.core.common.log.Logger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.LocalDateTime;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {

    private static RetrofitManager instance;

    private OkHttpClient okHttpClient;
    private Retrofit retrofit;

    /**
     * Proxies keyed by interface canonical name; each is bound to the Retrofit that created it, so
     * init(String) empties this map after rebuilding.
     */
    private HashMap<String, Object> serviceCache = new HashMap<>();

    private String baseUrl;
    private Interceptor interceptor;


    /**
     * Reads the baseUrl and interceptor fields, so both must be set before this runs. OkHttp runs
     * application interceptors in the order added: logging first, then the supplied interceptor,
     * then error logging.
     */
    private void initRetrofit() {

        LoggingInterceptor loggingInterceptor = new LoggingInterceptor(new LoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logger.debug(message);
            }
        });

        ErrorLogInterceptor errorLogInterceptor = new ErrorLogInterceptor(new ErrorLogInterceptor.ErrorLogListener() {

            @Override
            public void onSuccess(JSONObject req_params) {

            }

            // Adds the current time and top activity name to the request JSON, maps it onto
            // HttpErrorLogBean, and writes the formatted record plus the raw JSON to a log file.
            // The outer catch stops any exception raised while logging.
            @Override
            public void onError(JSONObject req_params) {
                try {
                    HttpErrorLogBean bean = null;
                    try {
                        req_params.put("time", DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
                        req_params.put("activity", LawApplication.getTopActivityName());//存留页面
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        bean = new Gson().fromJson(req_params.toString(), HttpErrorLogBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A failed Gson mapping leaves bean null; the record text is then empty, but
                    // the raw JSON is still written.
                    String content = bean!=null? buildErrorLog(bean):"";
                    // Keeps "null" when bean is null or the URL handling throws, because the empty
                    // catch leaves the initial value.
                    String url="null";
                    // Makes a file-safe name: strip the API base URL, cut the query string, then
                    // replace other characters with '_'. Example: base plus "user/info?id=1"
                    // becomes "user/info", then "user_info". The character class also keeps '|'.
                    try {
                        //转成文件名
                        url=bean.url.replace(ServerUrls.getApiBaseUrl(),"");
                        if (url.contains("?")){
                            String[] split = url.split("\\?");
                            url=split[0];
                        }
                        url=url.replaceAll("[^0-9|a-z|A-Z]", "_");
                    } catch (Exception e) {
                    }
                    new ErrorLogWriter().setup("/"+ CommonUtils.nextSequence()+".log","url_"+url,"HttpErrorLog",content+"\r\n\r\n"+req_params.toString());
                } catch (Exception e) {

                }

            }
        });

        loggingInterceptor.setLevel(LoggingInterceptor.Level.BODY);

        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(interceptor)
                .addInterceptor(errorLogInterceptor)
                .build();

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(LocalDateTime.class, new DateTimeAdapter());
        Gson gson = builder.create();

        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * The whole check runs under the class lock, so concurrent first calls still produce one
     * object.
     */
    public static RetrofitManager getInstance() {
        synchronized (RetrofitManager.class) {
            if (instance == null) {
                synchronized (RetrofitManager.class) {
                    instance = new RetrofitManager();
                }
            }
            return instance;
        }
    }

    /**
     * Builds the client only if none exists yet; a later call while retrofit is set stores the
     * values but keeps the old client and cached services.
     */
    public void init(String baseUrl, Interceptor interceptor) {
        this.baseUrl = baseUrl;
        this.interceptor = interceptor;
        ensureInit();
    }

    /**
     * Rebuilds for the new base URL with the interceptor from the earlier init, then drops cached
     * services so new proxies bind to the new Retrofit.
     */
    public void init(String baseUrl) {
        this.baseUrl = baseUrl;
        initRetrofit();
        serviceCache.clear();
    }

    private void ensureInit() {
        if (retrofit == null) {
            initRetrofit();
        }
    }

    /**
     * The unchecked cast holds because each entry is stored under the canonical name of the class
     * it was created from.
     */
    public <T> T getService(Class<T> tClass) {
        ensureInit();

        Object service = serviceCache.get(tClass.getCanonicalName());
        if (service == null) {
            service = retrofit.create(tClass);
            serviceCache.put(tClass.getCanonicalName(), service);
        }
        return (T) service;
    }

    /** getService under the name some callers use. */
    public <T> T create(Class<T> tClass) {
        return getService(tClass);
    }

    public static RequestBody toJsonBody(JSONObject jsonObject) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
    }

    /** toJsonBody under the name some callers use. */
    public static RequestBody toRequestBody(JSONObject jsonObject) {
        return toJsonBody(jsonObject);
    }

    /**拼接错误信息**/
    public String buildErrorLog(HttpErrorLogBean bean){
        StringBuffer stringBuffer=new StringBuffer();
        try {
            stringBuffer.append("唯一标识:"+(new JSONObject(bean.headers).getString("request-id"))+"\r\n");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            stringBuffer.append("accesstoken:"+(new JSONObject(bean.headers).getString("access-token"))+"\r\n");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        stringBuffer.append("头转字符串:"+bean.headersToStr +"\r\n");
        stringBuffer.append("请求方式:"+bean.method +"\r\n");
        stringBuffer.append("完整路径:"+bean.url +"\r\n");
        stringBuffer.append("请求参数:"+bean.params +"\r\n");

        if (TextUtils.isEmpty(bean.ErrorMessage)){
            stringBuffer.append("请求返回码:"+bean.code +"\r\n");
            stringBuffer.append("请求时长:"+bean.tookMs +"\r\n");
            stringBuffer.append("报错时间:"+bean.time +"\r\n");
            stringBuffer.append("报错时停留页面:"+bean.activity +"\r\n");
            stringBuffer.append("请求返回内容:"+bean.body +"\r\n");
        }else{
            stringBuffer.append("报错信息:"+bean.ErrorMessage+"\r\n");
            try {
                stringBuffer.append("请求返回码:"+bean.code +"\r\n");
                stringBuffer.append("请求时长:"+bean.tookMs +"\r\n");
                stringBuffer.append("报错时间:"+bean.time +"\r\n");
                stringBuffer.append("报错时停留页面:"+bean.activity +"\r\n");
                stringBuffer.append("请求返回内容:"+bean.body +"\r\n");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return stringBuffer.toString();
    }
}
