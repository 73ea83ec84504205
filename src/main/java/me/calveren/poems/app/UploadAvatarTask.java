/*
 * Uploads one image file as a multipart POST on a worker thread. The server's JSON reply is turned
 * into a Handler message: SUCCESS_FLAG carries the stored path string from the reply, and
 * FAIL_FLAG means any error or a non-"0" code. UserHelper.uploadAvatar starts it on a new Thread.
 * The returned path is what a caller can later pass as the avatar to registration or profile
 * updates.
 */
package me.calveren.poems.app;

import android.os.Handler;

import java.io.File;

import me.calveren.poems.app.utils.MyUrl;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public final class UploadAvatarTask implements Runnable {
    final String filePath;
    final Handler handler;


    UploadAvatarTask(String filePath, Handler handler) {
        this.filePath = filePath;
        this.handler = handler;
    }


    @Override
    public void run() {
        try {
            File avatarFile = new File(filePath);
            // The part is always labelled image/jpeg, whatever format the file at filePath
            // actually has. A missing file surfaces as an exception inside the try and becomes
            // FAIL_FLAG.
            FileBody fileBody = new FileBody(avatarFile, "image/jpeg");
            HttpPost httpPost = new HttpPost("http://venus.service.example/userAvatars/upload.php");
            httpPost.addHeader("Authorization", MyUrl.loserAuthorization);
            MultipartEntity multipartEntity = new MultipartEntity();
            // The server reads the upload from the form field named "file".
            multipartEntity.addPart("file", fileBody);
            httpPost.setEntity(multipartEntity);
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            String response = EntityUtils.toString(httpEntity);
            JSONObject jsonObject = new JSONObject(response);
            // Only the exact string "0" counts as success. A reply without "code" makes getString
            // throw, which also ends in FAIL_FLAG.
            if (jsonObject.getString("code").equals("0"))
                handler.obtainMessage(UploadAvatarTask.SUCCESS_FLAG, jsonObject.getString("path")).sendToTarget();
            else
                handler.obtainMessage(UploadAvatarTask.FAIL_FLAG).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            handler.obtainMessage(UploadAvatarTask.FAIL_FLAG).sendToTarget();
        }
    }

    /**
     * The message what values 33 and 34 are distinct from RegisterUserTask's 30 and 31.
     */
    public static final int SUCCESS_FLAG = 33;
    public static final int FAIL_FLAG = 34;
}
