// Server stand-in for WeChat's sign-in (a sign-in service, not rebuilt): the OAuth code exchange
// at https://api.weixin.qq.com/sns/oauth2/access_token, which stubs/hosts maps to this server.
// It answers a token, an openid and a unionid made from the code, so one code gives one unionid.
package example.lessons.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;

final class WeChatOAuth {
    private WeChatOAuth() {
    }

    /** The JSON answer to the code exchange (query: appid, secret, code, grant_type). */
    static String accessToken(Map<String, String> query) throws Exception {
        String code = query.get("code");
        if (code == null || code.isEmpty() || code.equals("null")) {
            return J.GSON.toJson(J.o("errcode", 40029, "errmsg", "invalid code"));
        }
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(code.getBytes(StandardCharsets.UTF_8));
        String hash = HexFormat.of().formatHex(digest);
        return J.GSON.toJson(J.o("access_token", "token-" + hash.substring(0, 32), "expires_in", 7200,
                "refresh_token", "refresh-" + hash.substring(32), "openid", "open-" + hash.substring(0, 16),
                "scope", "snsapi_userinfo", "unionid", "union-" + hash.substring(16, 32)));
    }
}
