/*
 * Holds one process-wide Retrofit setup built against the bp server URL and hands out service
 * proxies for it. getInstance creates the client lazily under a class lock. The constructor then
 * builds an OkHttp client with 30-second timeouts, a body-level logging interceptor and
 * HeaderInterceptor. createService and its alias getService return one cached proxy per service
 * interface.
 */
package app.net;

import app.core.common.log.Logger;
import app.config.ServerUrls;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    private Retrofit retrofit;
    private static RetrofitClient instance = null;
    private String baseUrl;
    /**
     * The key is the interface's canonical name, so each interface maps to a single proxy for the
     * life of the client.
     */
    private HashMap<String, Object> serviceCache = new HashMap<>();

    private RetrofitClient(String baseUrl) {
        this.baseUrl = baseUrl;
        initRetrofit();
    }

    private void initRetrofit() {
        // This guard makes the call idempotent. createService calls it every time, so the build
        // happens only once.
        if (null == retrofit) {
            LoggingInterceptor interceptor = new LoggingInterceptor(message -> Logger.info(message));
            interceptor.setLevel(LoggingInterceptor.Level.BODY);

            // Application interceptors run in the order they are added. The logger therefore sees
            // each request before HeaderInterceptor adds its headers.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(interceptor)
                    .addInterceptor(new HeaderInterceptor())
                    .build();

            retrofit = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
    }

    public static RetrofitClient getInstance() {
        synchronized (RetrofitClient.class) {
            if (null == instance) {
                // The base URL is read only on the first call. A later change in ServerUrls does
                // not reach the existing client.
                instance = new RetrofitClient(ServerUrls.getBpUrl());
            }
            return instance;
        }
    }

    /**
     * Returns the Retrofit service for the given interface, creating and caching it on first use.
     *
     * @param serviceCls service interface
     * @param <T>        service type
     * @return the service instance
     */
    public <T> T createService(Class<T> serviceCls) {
        initRetrofit();
        Object result = serviceCache.get(serviceCls.getCanonicalName());
        if (result == null) {
            result = retrofit.create(serviceCls);
            serviceCache.put(serviceCls.getCanonicalName(), result);
        }

        // The cast holds because each key stores the proxy Retrofit created for that same
        // interface.
        return (T) result;
    }

    /** createService under the name most callers use. */
    public <T> T getService(Class<T> serviceCls) {
        return createService(serviceCls);
    }

    /**
     * Delegates to RetrofitManager, so the body's media type and encoding are whatever that method
     * produces.
     */
    public static RequestBody toJsonBody(JSONObject jsonObject) {
        return RetrofitManager.toJsonBody(jsonObject);
    }
}
