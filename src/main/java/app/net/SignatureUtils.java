package app.net;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a request for the x-ca-signature header: HMAC-SHA256, Base64, over the path and the
 * parameters sorted by name ("path\nk1=v1&k2=v2"). The secret is a placeholder, like the x-ca-key
 * that SignatureInterceptor sends.
 */
public class SignatureUtils {

    private static final String SECRET = "YOUR_CA_SECRET";

    public static String sign(String path, Map<String, Object> params) {
        StringBuilder content = new StringBuilder(path).append('\n');
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if (content.charAt(content.length() - 1) != '\n') {
                content.append('&');
            }
            content.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(content.toString().getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
