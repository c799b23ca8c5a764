/*
 * Adds the same app headers as HeaderInterceptor but with a JSON content type, then signs the
 * request. It collects a timestamp, a nonce, every query parameter, and either the form fields or
 * the top-level JSON fields into one map. SignatureUtils.sign turns that map plus the encoded URL
 * path into the x-ca-signature header. The timestamp and nonce go into both the headers and the
 * signed map, so the two must carry identical values.
 */
package app.net;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.CommonUtils;
import com.calmevex.stu.util.DeviceUtils;

import app.core.common.log.Logger;
import app.config.AppSettings;
import app.update.ApkDownloader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class SignatureInterceptor implements Interceptor {

    public SignatureInterceptor() {
        new com.google.gson.Gson();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder requestBuilder = original.newBuilder();
        // addHeader appends, so a Content-Type the request already has stays alongside this one.
        requestBuilder.addHeader("Content-Type", "application/json");
        requestBuilder.addHeader("request-id", CommonUtils.generateUuid());
        if (AppSettings.getInstance().isDebug()) {
            requestBuilder.addHeader("debug", "1");
        }

        requestBuilder.addHeader("appVersion", AppUtils.getAppVersionName());
        requestBuilder.addHeader("device", DeviceUtils.isPhone() ? "Android" : "AndroidPad");
        requestBuilder.addHeader("buildId", "20112411");
        requestBuilder.addHeader("channelId", AppUtils.getChannelId(LawApplication.getAppContext()) + "");
        // The match is on the exact full URL string, query included; listed URLs get no
        // access-token.
        if (!ApkDownloader.apiUrlList.contains(original.url().toString())) {
            String accessToken = AppSettings.getInstance().getAccessToken();
            if (!TextUtils.isEmpty(accessToken)) {
                requestBuilder.addHeader("access-token", accessToken);
                Logger.info("HTTP-access-token added");
            }
        }

        long timestamp = System.currentTimeMillis();
        // The nonce is the generated UUID in upper case with its hyphens removed, and it is reused
        // in the header and the map below.
        String nonce = CommonUtils.generateUuid().toUpperCase().replace("-", "");
        requestBuilder.addHeader("x-ca-version", "1.0.0");
        requestBuilder.addHeader("x-ca-key", "YOUR_CA_KEY");
        requestBuilder.addHeader("x-ca-timestamp", String.valueOf(timestamp));
        requestBuilder.addHeader("x-ca-nonce", nonce);

        // Later puts overwrite earlier ones. For ?a=1&a=2 only a="2" is signed, and a body field
        // named timestamp or nonce would replace the value sent in the header.
        HashMap<String, Object> param = new HashMap<>();
        param.put("timestamp", String.valueOf(timestamp));
        param.put("nonce", nonce);

        HttpUrl httpUrl = original.url();
        for (int i = 0; i < httpUrl.querySize(); i++) {
            param.put(httpUrl.queryParameterName(i), httpUrl.queryParameterValue(i));
        }

        RequestBody body = original.body();
        if (null != body) {
            // Form bodies contribute their decoded name/value pairs. Repeated field names keep
            // only the last value.
            if (body instanceof FormBody) {
                FormBody formBody = (FormBody) body;
                for (int j = 0; j < formBody.size(); j++) {
                    param.put(formBody.name(j), formBody.value(j));
                }
            } else {
                // Any other body is written into a buffer and read back as UTF-8 so its fields can
                // be signed; the original body object is still what gets sent.
                Buffer buffer = new Buffer();
                body.writeTo(buffer);
                String bodyStr = buffer.readUtf8();
                if (null != bodyStr && !"".equals(bodyStr)) {
                    // Only top-level keys are taken. Nested objects or arrays are signed as their
                    // JSON text via getString, and a non-empty body that is not a JSON object
                    // fails here.
                    JSONObject jsonObject = JSON.parseObject(bodyStr, Feature.OrderedField);
                    Set<String> keys = jsonObject.keySet();
                    if (!keys.isEmpty()) {
                        for (String key : keys) {
                            param.put(key, jsonObject.getString(key));
                        }
                    }
                }
            }
        }

        // Only the encoded path is passed, without host or query string; query values reach the
        // signature through the map.
        String signature = SignatureUtils.sign(original.url().encodedPath(), param);
        requestBuilder.addHeader("x-ca-signature", signature);
        Request request = requestBuilder.build();
        return chain.proceed(request);
    }

}
