/*
 * Registers a user on a worker thread. It posts the mobile number, the MD5-hashed password, the
 * user name and the avatar as a UTF-8 form. It then reports back through the Handler: SUCCESS_FLAG
 * carries the returned user JSON, and FAIL_FLAG covers every other outcome.
 * UserHelper.registerUser builds this task and starts it on a new Thread, so run() never blocks
 * the UI thread.
 */
package me.calveren.poems.app;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import me.calveren.poems.app.utils.MyUrl;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

final class RegisterUserTask implements Runnable {
    final String mobileNumber;
    final String password;
    final String userName;
    final String avatar;
    final Handler handler;


    RegisterUserTask(String mobileNumber, String password, String userName, String avatar, Handler handler) {
        this.mobileNumber = mobileNumber;
        this.password = password;
        this.userName = userName;
        this.avatar = avatar;
        this.handler = handler;
    }


    @Override
    public void run() {
        try {
            HttpPost httpPost = new HttpPost("http://venus.service.example/api/index.php/common/user.json");
            httpPost.addHeader("Authorization", MyUrl.loserAuthorization);
            // The 2 is only an initial capacity. The list grows to hold all four fields.
            List<NameValuePair> params = new ArrayList<NameValuePair>(2);
            params.add(new BasicNameValuePair("mobile_number", mobileNumber));
            // The server receives the 32-character lowercase hex digest from UserHelper.md5, never
            // the plain password.
            params.add(new BasicNameValuePair("password", UserHelper.md5(password)));
            params.add(new BasicNameValuePair("user_name", userName));
            params.add(new BasicNameValuePair("avatar", avatar));
            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();

            String response = EntityUtils.toString(httpEntity);
            JSONObject jsonResponse = new JSONObject(response);
            // A reply whose "user" key is missing or JSON null counts as failure. Any other value
            // is read as an object and passed on.
            if (!jsonResponse.isNull("user")) {
                // The user JSONObject travels as the message obj, and the receiver reads its
                // fields from there.
                handler.obtainMessage(RegisterUserTask.SUCCESS_FLAG, jsonResponse.getJSONObject("user")).sendToTarget();
            }
            else
                handler.obtainMessage(RegisterUserTask.FAIL_FLAG).sendToTarget();
        } catch (Exception e) {
            // Network errors, a non-JSON body, or a "user" value that is not an object all land
            // here. The failure message carries no obj.
            e.printStackTrace();
            handler.obtainMessage(RegisterUserTask.FAIL_FLAG).sendToTarget();
        }
    }

    /**
     * These values (30, 31) differ from UploadAvatarTask's 33 and 34, so one Handler can serve
     * both tasks and still tell the replies apart.
     */
    public static final int SUCCESS_FLAG = 30;
    public static final int FAIL_FLAG = 31;
}
