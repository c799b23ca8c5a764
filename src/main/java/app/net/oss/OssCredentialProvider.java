/*
 * Supplies request signatures to the OSS client by asking the app server to sign each string:
 * signContent posts the content through StudentApi.signOss and returns the data field of the
 * reply.
 */
package app.net.oss;

import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.calmevex.stu.bean.OSSSignBean;

import app.net.RetrofitManager;
import app.net.StudentApi;

import org.json.JSONObject;

class OssCredentialProvider extends OSSCustomSignerCredentialProvider {

    OssCredentialProvider(OssUploader uploader) {

    }

    @Override
    public String signContent(String content) {
        // Stays null when the call throws or the body is null, so no signature is returned.
        String data = null;
        try {
            JSONObject object = new JSONObject();
            object.put("content", content);
            // execute() runs the request synchronously, blocking the calling thread until the
            // server answers.
            OSSSignBean ossSignBean = RetrofitManager.getInstance()
                    .getService(StudentApi.class)
                    .signOss(RetrofitManager.toJsonBody(object))
                    .execute().body();
            if (ossSignBean != null) {
                data = ossSignBean.getData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

}
