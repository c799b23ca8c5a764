/*
 * Checks the app/net rules directly, without any screens. sent() runs a request through the
 * interceptor under test and then a terminal one that captures it and returns an empty JSON 200,
 * so nothing leaves the process. The header tests inspect exactly what the app would send. The
 * envelope tests feed BaseBean objects straight into a recording ApiObserver and compare the order
 * and count of its callbacks. Each test calls app() before touching AppSettings.
 */
package com.calmevex.stu.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.calmevex.stu.AppTestBase;
import com.calmevex.stu.bean.BaseBean;
import com.calmevex.stu.ui.login.NewLoginActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.AppSettings;
import app.net.ApiObserver;
import app.net.HeaderInterceptor;
import app.net.SignatureInterceptor;
import app.net.SignatureUtils;
import app.update.ApkDownloader;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** The rules of app/net the jobs rest on: request headers and signature, the envelope's error codes. */
public class NetRulesTest extends AppTestBase {

    /** Sends the request through the interceptor and returns it as it would leave the app. */
    private static Request sent(Interceptor interceptor, Request request) throws Exception {
        // A one-element array lets the lambda below store the request, since a local variable
        // captured by a lambda must be effectively final.
        Request[] seen = new Request[1];
        // Interceptors run in the order they are added, so this second one sees the request after
        // the interceptor under test has changed it. It never calls proceed and ends the chain
        // with its own 200 reply.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).addInterceptor(chain -> {
            seen[0] = chain.request();
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), "{}")).build();
        }).build();
        // The response is closed to release its body; only the captured request matters here.
        client.newCall(request).execute().close();
        return seen[0];
    }

    @Test
    public void signedRequestsCarryTheClientHeadersAndASignatureOverPathQueryAndBody() throws Exception {
        app();
        AppSettings.getInstance().setAccessToken("token-1");
        Request request = new Request.Builder().url("http://dev-api.lessons.example/ac-client/stu-lesson/list?courseId=11")
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"level\":2,\"name\":\"x\"}")).build();

        Request out = sent(new SignatureInterceptor(), request);

        assertEquals("token-1", out.header("access-token"));
        assertEquals("Android", out.header("device"));
        // buildId and x-ca-version are fixed values of this build, so they can be compared
        // exactly.
        assertEquals("20112411", out.header("buildId"));
        assertEquals("1.0.0", out.header("x-ca-version"));
        // The nonce changes with every request, so only its length of 32 characters is checked.
        assertEquals(32, out.header("x-ca-nonce").length());
        // Rebuilds the expected signature from the sent timestamp and nonce, the query parameter
        // and the JSON body's fields as strings (level 2 becomes "2"). It is signed over the path
        // alone, without host or query string.
        Map<String, Object> params = new HashMap<>();
        params.put("timestamp", out.header("x-ca-timestamp"));
        params.put("nonce", out.header("x-ca-nonce"));
        params.put("courseId", "11");
        params.put("level", "2");
        params.put("name", "x");
        assertEquals(SignatureUtils.sign("/ac-client/stu-lesson/list", params), out.header("x-ca-signature"));
    }

    @Test
    public void noTokenIsSentWithoutOneStoredNorToDownloadUrls() throws Exception {
        app();
        String download = "http://dev-client.lessons.example/app/latest.apk";
        Request get = new Request.Builder().url(download).build();
        assertNull(sent(new HeaderInterceptor(), get).header("access-token"));

        AppSettings.getInstance().setAccessToken("token-2");
        // Listing the URL in ApkDownloader.apiUrlList makes HeaderInterceptor leave out the token
        // even when one is stored. The finally block removes the URL again so this shared static
        // list does not carry over into other tests.
        ApkDownloader.apiUrlList.add(download);
        try {
            assertNull(sent(new HeaderInterceptor(), get).header("access-token"));
            // A URL not in the list does get the stored token, which shows the omission above
            // comes from the list.
            assertEquals("token-2", sent(new HeaderInterceptor(),
                    new Request.Builder().url("http://test-bp.lessons.example/bp/ac-client").build()).header("access-token"));
        } finally {
            ApkDownloader.apiUrlList.remove(download);
        }
    }

    /**
     * Records each callback as a string so the tests can assert both their order and their count.
     */
    private static final class Recorder extends ApiObserver<BaseBean> {
        final List<String> calls = new ArrayList<>();

        @Override
        protected void onError(int errCode, String errMessage) {
            calls.add("error " + errCode);
        }

        @Override
        protected void onSuccess(BaseBean bean) {
            calls.add("success");
        }

        @Override
        protected void onFailed(int errCode, String errMessage) {
            calls.add("failed " + errCode + " " + errMessage);
        }
    }

    private static BaseBean bean(int errorCode, String message) {
        BaseBean bean = new BaseBean();
        bean.errorCode = errorCode;
        bean.errorMessage = message;
        return bean;
    }

    @Test
    public void theEnvelopesErrorCodeDecidesTheCallback() throws Exception {
        app();
        Recorder recorder = new Recorder();
        // The expected order is as follows. Code 0 gives success. 80080001 and 80080099 give no
        // callback at all. 80080100 and 2010 each give onFailed with the server's message. onError
        // is never called for any of them.
        recorder.onNext(bean(0, ""));
        recorder.onNext(bean(80080001, "ignored"));
        recorder.onNext(bean(80080099, "ignored"));
        recorder.onNext(bean(80080100, "not ignored"));
        recorder.onNext(bean(2010, "一天只能学习一堂新课"));
        assertEquals(List.of("success", "failed 80080100 not ignored", "failed 2010 一天只能学习一堂新课"), recorder.calls);
    }

    @Test
    public void anExpiredLogInGoesToTheLogInScreenOnce() throws Exception {
        app();
        AppSettings.getInstance().setAccessToken("expired");
        Recorder recorder = new Recorder();
        recorder.onNext(bean(102, "登录过期"));
        // The same expiry code arrives twice, as it would when two requests fail together.
        recorder.onNext(bean(102, "登录过期"));

        // Code 102 reaches none of the callbacks. Instead the stored token is cleared and the
        // log-in screen is started.
        assertTrue(recorder.calls.isEmpty());
        assertEquals("", AppSettings.getInstance().getAccessToken());
        assertEquals(NewLoginActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // After the first 102, the second one starts no further activity, so the log-in screen
        // opens once.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
