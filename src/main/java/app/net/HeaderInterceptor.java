/*
 * Adds the same set of headers to every outgoing OkHttp request before passing it on down the
 * chain. The values come from app settings and utilities, such as version, device kind, channel, a
 * fresh request id and the access token. Requests whose full URL appears in
 * ApkDownloader.apiUrlList are sent without the token.
 */
package app.net;

import android.text.TextUtils;

import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.CommonUtils;
import com.calmevex.stu.util.DeviceUtils;

import app.core.common.log.Logger;
import app.config.AppSettings;
import app.update.ApkDownloader;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {

    public HeaderInterceptor() {
        new com.google.gson.Gson();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder requestBuilder = original.newBuilder();
        // addHeader appends rather than replaces. A header the request already carries stays
        // alongside the one added here.
        requestBuilder.addHeader("Content-Type", "application/octet-stream");
        // A new id is generated on every intercept call, so a retried request gets a different
        // request-id.
        requestBuilder.addHeader("request-id", CommonUtils.generateUuid());
        if (AppSettings.getInstance().isDebug()) {
            requestBuilder.addHeader("debug", "1");
        }

        requestBuilder.addHeader("appVersion", AppUtils.getAppVersionName());
        requestBuilder.addHeader("device", DeviceUtils.isPhone() ? "Android" : "AndroidPad");
        requestBuilder.addHeader("buildId", "20112411");
        requestBuilder.addHeader("channelId", AppUtils.getChannelId(LawApplication.getAppContext()) + "");
        // The match is on the exact full URL string, query included. A listed endpoint called with
        // different query parameters still gets the token.
        if (!ApkDownloader.apiUrlList.contains(original.url().toString())) {
            String accessToken = AppSettings.getInstance().getAccessToken();
            // A null or empty token simply leaves the header off; the request still proceeds.
            if (!TextUtils.isEmpty(accessToken)) {
                requestBuilder.addHeader("access-token", accessToken);
                Logger.info("HTTP-access-token added");
            }
        }

        Request request = requestBuilder.build();

        return chain.proceed(request);
    }

}
