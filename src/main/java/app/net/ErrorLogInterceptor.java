/*
 * Reports each call through the chain to the listener as a JSON object from describe: method, url,
 * headers in two forms, elapsed milliseconds and the UTF-8 request body. A reply adds its status
 * code, and a failed status also adds its peeked body. A transport failure adds the exception text
 * instead. The listener runs inside intercept, before the response is returned or the exception is
 * rethrown.
 */
package app.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands each request, as the fields of HttpErrorLogBean, to the listener: onError for a non-2xx
 * status or a transport failure (which is then rethrown), onSuccess otherwise.
 */
public class ErrorLogInterceptor implements Interceptor {

    public interface ErrorLogListener {
        void onSuccess(JSONObject req_params);

        void onError(JSONObject req_params);
    }

    private final ErrorLogListener listener;

    public ErrorLogInterceptor(ErrorLogListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            JSONObject params = describe(request, start);
            put(params, "ErrorMessage", String.valueOf(e));
            listener.onError(params);
            // Rethrown so the caller still sees the failure; the listener only observes it.
            throw e;
        }
        JSONObject params = describe(request, start);
        put(params, "code", response.code());
        if (response.isSuccessful()) {
            listener.onSuccess(params);
        } else {
            // peekBody copies the body without consuming it, so the caller can still read the
            // response; Long.MAX_VALUE buffers it whole.
            put(params, "body", response.peekBody(Long.MAX_VALUE).string());
            listener.onError(params);
        }
        return response;
    }

    private static JSONObject describe(Request request, long start) {
        JSONObject params = new JSONObject();
        JSONObject headers = new JSONObject();
        // request.header gives the last value of a repeated name, so this object keeps one value
        // per name while headersToStr keeps them all.
        for (String name : request.headers().names()) {
            put(headers, name, request.header(name));
        }
        put(params, "method", request.method());
        put(params, "url", request.url().toString());
        put(params, "headers", headers.toString());
        put(params, "headersToStr", request.headers().toString());
        // Measured from before proceed, so it includes the call itself: 2_500_000 ns gives "2".
        put(params, "tookMs", String.valueOf((System.nanoTime() - start) / 1_000_000));
        if (request.body() != null) {
            try {
                Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                put(params, "params", buffer.readUtf8());
            } catch (IOException ignored) {
            }
        }
        return params;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }
}
