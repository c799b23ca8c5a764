/*
 * Logs a phone in by posting directly to the server's SMS endpoints over OkHttp, without any app
 * screen. logIn first asks for a code and reads it back from serverState(). It then posts that
 * code and returns the reply's data object, from which callers take accessToken and id.
 */
package com.calmevex.stu.start;

import com.calmevex.stu.AppTestBase;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Logs a phone in at the server stand-in through its own endpoints, as an earlier session of the app would have. */
public final class ServerLogin {
    private static final String API = "http://dev-api.lessons.example";

    public static JsonObject logIn(String phone) throws Exception {
        post("/ac-common/ms-code", "{\"phone\":\"" + phone + "\",\"type\":1,\"mode\":0}");
        // The code is read from the server's state, not from a message. If the first post failed
        // this is null, and the second post then sends the text "null", because Java string
        // concatenation turns null into "null".
        String code = AppTestBase.serverState().smsCode(phone);
        return post("/ac-common/oauth/sms/stu", "{\"phone\":\"" + phone + "\",\"smsCode\":\"" + code + "\"}")
                .getAsJsonObject("data");
    }

    private static JsonObject post(String path, String json) throws Exception {
        Request request = new Request.Builder().url(API + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        // try-with-resources closes the response after body().string() has read it in full.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }
}
