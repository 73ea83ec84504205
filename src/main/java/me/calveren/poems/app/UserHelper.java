/*
 * Static entry points for the app's user, record, purchase and picture operations. Network calls
 * return at once: work runs on a new Thread with a Runnable task, through an AsyncHttpClient, or
 * through a REST/Retro service, and results arrive later as messages on the supplied Handler. Most
 * record and social queries post the same JSON shape {uid, action, data} to one actions endpoint,
 * and many first replace the "none" user id with a fixed id. The picture helpers read and write
 * PNG files under Poems/picture on external storage, and md5 hashes passwords before they are
 * sent.
 */
package me.calveren.poems.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.calveren.poems.app.model.Request;
import me.calveren.poems.app.network.RetroHelper;
import me.calveren.poems.app.utils.MyUrl;
import me.calveren.poems.app.utils.RestHelper;
import me.calveren.poems.app.widget.MyProgressBar;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserHelper {

    public static String empty = "";

    /**
     * The name the next uploaded record is given (UploadRecordTask sends it as record_name).
     */
    public static String recordName = "";

	public static void registerUser(String userName, String password, String mobileNumber, String avatar, Handler handler) {
        // RegisterUserTask takes mobileNumber first, so the arguments are reordered here. Swapping
        // them would send the user name as the mobile number.
        RegisterUserTask task = new RegisterUserTask(mobileNumber, password, userName, avatar, handler);
        new Thread(task).start();
    }

    public static void loginUser(String userName, String password, Handler handler) {
        // The password is hashed with md5 before login, matching what registerUser sends, so both
        // calls give the server the same digest.
        RestHelper.createUserService(RestHelper.createAdapter("http://venus.service.example/api/index.php/common/user"))
                .login(UserHelper.md5(password), userName, new LoginResponseHandler(handler));
    }

    public static void fetchUser(Context context, String userId, Handler handler) {
        AsyncHttpClient fetchUserClient = new AsyncHttpClient();
        // The client retries up to 5 times with a 10000 ms timeout and allows at most 5 parallel
        // connections. Every AsyncHttpClient built in this class uses these same settings.
        fetchUserClient.setMaxRetriesAndTimeout(5, 10000);
        fetchUserClient.setMaxConnections(5);
        fetchUserClient.setBasicAuth("YOUR_API_USER", "YOUR_API_PASSWORD");
        // userId is concatenated into the path as given, without URL encoding, so it must already
        // be path-safe.
        String fetchUserUrl = "http://venus.service.example/api/index.php/common/user/user_id/" + userId + ".json";
        fetchUserClient.get(context, fetchUserUrl, new FetchUserResponseHandler(handler));
    }

    public static void changePassword(String mobileNumber, String oldPassword, String newPassword, Handler handler) {
        ChangePasswordTask task = new ChangePasswordTask(mobileNumber, oldPassword, newPassword, handler);
        new Thread(task).start();
    }

    public static void resetPassword(String mobileNumber, String newPassword, String validationCode, Handler handler) {
        ResetPasswordTask task = new ResetPasswordTask(mobileNumber, newPassword, validationCode, handler);
        new Thread(task).start();
    }

    public static void updateUserProfile(String mobileNumber, String userName, String avatar, Handler handler) {
        UpdateUserProfileTask task = new UpdateUserProfileTask(mobileNumber, userName, avatar, handler);
        new Thread(task).start();
    }

    public static void validateMobile(String mobileNumber, Handler handler, String mobileNumberSuffix) {
        // The task takes the suffix before the handler, unlike this method's parameter order.
        ValidateMobileTask task = new ValidateMobileTask(mobileNumber, mobileNumberSuffix, handler);
        new Thread(task).start();
    }

    public static void uploadWithProgress(String userId, int contentId, String audioPath, String duration, ProgressBar progressBar,
                                            Handler handler, ConnectivityManager cm, String promotionTag) {
        UploadRecordTask uploadRecordTask = new UploadRecordTask(audioPath, contentId, duration, userId, promotionTag, handler, progressBar);
        // Unlike the Thread-based calls, the upload task is started through its own execute(). It
        // receives the progress bar so it can report progress while sending.
        uploadRecordTask.execute();
    }

    public static void uploadWithMyProgress(String userId, int contentId, String audioPath, MyProgressBar progressBar, Handler handler,
                                            ConnectivityManager cm, String promotionTag) {
        // This variant hands the ConnectivityManager to the task along with a MyProgressBar.
        NetworkUploadRecordTask uploadRecordTask = new NetworkUploadRecordTask(cm, progressBar, audioPath, contentId, userId, promotionTag, handler);
        uploadRecordTask.execute();
    }

    public static void uploadAvatar(String filePath, Handler handler) {
        UploadAvatarTask uploadAvatarTask = new UploadAvatarTask(filePath, handler);
        new Thread(uploadAvatarTask).start();
    }

    public static void checkPurchase(String partnerId, String orderId, String code, Handler handler, int quoteId) {
        AsyncHttpClient purchaseCheckClient = new AsyncHttpClient();
        purchaseCheckClient.setMaxRetriesAndTimeout(5, 10000);
        purchaseCheckClient.setMaxConnections(5);
        purchaseCheckClient.setBasicAuth("YOUR_API_USER", "YOUR_API_PASSWORD");
        Log.d("purchaseCheck", "http://3003.service.example/retrieve/" + partnerId + "/" + orderId);
        // The arguments are reordered for the response handler. The code string becomes its type,
        // so "fromPurchase" selects the what-1 reply, and quoteId becomes arg1 of that reply.
        // partnerId and orderId are concatenated into the path unencoded.
        purchaseCheckClient.get("http://3003.service.example/retrieve/" + partnerId + "/" + orderId, new PurchaseCheckResponseHandler(code, handler, quoteId));
    }

    public static void loadAvatar(String avatarUrl, String userId, Handler handler) {
        LoadAvatarTask task = new LoadAvatarTask(avatarUrl, userId, handler);
        new Thread(task).start();
    }

    public static String md5(String s) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // getBytes uses the platform default charset, so non-ASCII passwords hash according to
        // that charset.
        digest.update(s.getBytes() );
        byte[] messageDigest = digest.digest();

        // Create Hex String
        StringBuilder hexString = new StringBuilder();
        // Each byte becomes exactly two lowercase hex characters, giving 32 characters for the
        // 16-byte digest.
        for (byte b : messageDigest) {
            // Masking with 0xFF turns a negative byte into 0..255. For example, byte -1 gives "ff"
            // and byte 10 gives "a", which the loop below pads to "0a".
            String h = Integer.toHexString(0xFF & b);
            while (h.length() < 2) {
                h = "0" + h;
            }
            hexString.append(h);
        }
        return hexString.toString();
    }

    // Crops the bitmap to a centred square, masks it with a rounded shape and recycles the source.
    public static Bitmap toRoundBitmap(Bitmap bitmap) throws Exception {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;

        // For a portrait or square input the source is the top square (0, 0, w, w). For landscape
        // input the else branch takes the horizontally centred square. Either way the output side
        // equals the shorter edge.
        if (width <= height) {
            // With roundPx equal to half the side, drawRoundRect draws a full circle. Integer
            // division means an odd side of 201 gives a radius of 100.
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            // The clip is computed in integers before the float conversion. For 300x200: clip 50,
            // src (50, 0, 250, 200), output 200x200, radius 100. For 301x200 the clip is still 50,
            // so a 201-pixel-wide source is scaled into 200 pixels.
            float clip = (width - height) / 2;
            roundPx = height / 2 ;
            top = 0;
            bottom = height;
            left = clip;
            right = width - clip;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }

        Bitmap output = null;
        // If the ARGB_8888 allocation throws, the bitmap is created again with ARGB_4444, which
        // uses half the memory per pixel.
        try {
            output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
            output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        }
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);

        // Clearing to fully transparent ensures the area outside the circle keeps zero alpha.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps the picture only where the circle was just painted. The grey colour itself
        // never shows; it only supplies the mask's alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        // The input is recycled after drawing, so callers must not use the bitmap they passed in
        // once this returns.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return output;
    }

    public static void copyPicture(String sourcePath, String fileName) {
        FileInputStream fosFrom = null;
        FileOutputStream fosTo = null;
        File sourceFile = new File(sourcePath);
        // copyPicture, savePicture and loadPicture all use this same directory and add ".png" to
        // the name, so a file saved under a name can be loaded back with that name.
        String targetPath = Environment.getExternalStorageDirectory() + "/Poems/picture";
        File targetDirFile = new File(targetPath);
        if (!targetDirFile.exists()) {
            targetDirFile.mkdirs();
        }
        File targetFile = new File(targetPath, fileName + ".png");
        // Any existing file of that name is removed first, so the copy replaces it rather than
        // appending.
        if (targetFile.exists()) targetFile.delete();
        try {
            fosFrom = new FileInputStream(sourceFile);
            fosTo = new FileOutputStream(targetFile);
            // The file is copied in 1024-byte chunks, writing only the c bytes each read returned.
            byte bt[] = new byte[1024];
            int c;
            while ((c = fosFrom.read(bt)) != -1) {
                fosTo.write(bt, 0, c);
            }
            fosTo.flush();
            fosTo.close();
            fosFrom.close();
        } catch (FileNotFoundException e) {
            // Failures are only printed, and the caller gets no signal that the copy did not
            // happen.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void savePicture(Bitmap bitmap, String fileName) {
        FileOutputStream fosTo = null;
        String targetPath = Environment.getExternalStorageDirectory() + "/Poems/picture";
        File targetDirFile = new File(targetPath);
        if (!targetDirFile.exists()) {
            targetDirFile.mkdirs();
        }
        File targetFile = new File(targetPath, fileName + ".png");
        if (targetFile.exists()) targetFile.delete();
        try {
            fosTo = new FileOutputStream(targetFile);
            // Android ignores the quality value for PNG, which is lossless. The 90 has no effect
            // here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fosTo);
            fosTo.flush();
            fosTo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void likeRecord(String userId, String recordId, String type, Handler handler) {
        // The "none" user id makes the call return without starting a task. No message is ever
        // sent to the handler in that case.
        if (userId.equals("none")) return;
        LikeRecordTask task = new LikeRecordTask(userId, recordId, type, handler);
        new Thread(task).start();
    }

    public static void getRecordLikeInfo(String userId, String recordId, Handler handler) {
        // The read-only queries below swap the "none" user id for this fixed id, so a user who is
        // not logged in can still fetch record data.
        if (userId.equals("none"))
            userId = "f02811e8d31eec163392551c6ededed9";
        RecordLikeInfoTask task = new RecordLikeInfoTask(userId, recordId, handler);
        new Thread(task).start();
    }

    public static void getRecords(Context context, String userId, Handler handler) {
        if (userId.equals("none"))
            userId = "f02811e8d31eec163392551c6ededed9";
        // This call goes through the REST record service, using a request built by
        // Request.getPersonRec with the action get_records_by_uid, instead of the JSON actions
        // post.
        RestHelper.recordService().getRecordStuff(Request.getPersonRec(userId, "get_records_by_uid"), new RecordStuffResponseHandler(handler));
    }

    private static String toJson(Object object) {
        return new Gson().toJson(object);
    }

    public static void getUserLikes(Context context, String userId, Handler handler) {
        // The body has the shape {"uid": userId, "action": "get_user_likes"} and has no data
        // member, unlike most actions.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", userId);
            jsonObject.put("action", "get_user_likes");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setBasicAuth("YOUR_API_USER", "YOUR_API_PASSWORD");
        client.setMaxConnections(5);
        client.setMaxRetriesAndTimeout(5, 10000);
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
            stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The UTF-8 entity is posted with an application/json content type, and
        // UserLikesResponseHandler turns the reply into a message on the handler.
        client.post(context, "http://2000.service.example/actions", stringEntity, "application/json", new UserLikesResponseHandler(handler));
    }

    public static void getUptodateCommentCounts(Context context, String userId, Handler handler) {
        // The comment-module calls below go to a separate server on port 8001 through RetroHelper.
        // Each one wraps the handler in its own response handler.
        RetroHelper.createCommentModule("http://www.service.example:8001")
                .getUptodateCommentCounts(userId, new UptodateCommentCountsHandler(handler));
    }

    public static void getGoodFriendRecordsInfo(Context context, String userId, Handler handler) {
        RetroHelper.createCommentModule("http://www.service.example:8001")
                .getGoodFriendRecordsInfo(userId, new GoodFriendRecordsHandler(handler));
    }

    public static void getAllUptodateMessageInfo(Context context, String userId, Handler handler) {
        RetroHelper.createCommentModule("http://www.service.example:8001")
                .getAllUptodateMessageInfo(userId, new AllUptodateMessageHandler(handler));
    }

    public static void getUserLikeCount(Context context, String userId, Handler handler) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", userId);
            // This is the same body shape as getUserLikes but with a different action, and the
            // reply goes to UserLikeCountHandler.
            jsonObject.put("action", "get_user_like_count");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setBasicAuth("YOUR_API_USER", "YOUR_API_PASSWORD");
        client.setMaxConnections(5);
        client.setMaxRetriesAndTimeout(5, 10000);
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
            stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        client.post(context, "http://2000.service.example/actions", stringEntity, "application/json", new UserLikeCountHandler(handler));
    }

    public static void getFriendRecentRecord(Context context, String userId, int rowStart, Handler handler) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", userId);
            jsonObject.put("action", "get_friend_recent_record");
            JSONObject innerJson = new JSONObject();
            // This is a page request. row_start is the offset and row_num is fixed at 15, so the
            // next page after rowStart 0 starts at 15.
            innerJson.put("row_start", rowStart);
            innerJson.put("row_num", 15);
            jsonObject.put("data", innerJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setBasicAuth("YOUR_API_USER", "YOUR_API_PASSWORD");
        client.setMaxConnections(5);
        client.setMaxRetriesAndTimeout(5, 10000);
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
            stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        client.post(context, "http://2000.service.example/actions", stringEntity, "application/json", new FriendRecentRecordHandler(handler));
    }

    public static void getFriendRecByPoem(Context context, String userId, String poemId, Handler handler) {
        if (userId.equals("none"))
            userId = "f02811e8d31eec163392551c6ededed9";
        RestHelper.recordService().getRecordStuff(Request.getFriendRecByPoem(userId, poemId), new FriendRecByPoemHandler(handler));
    }

    public static void getHotRecordList(Context context, String userId, Handler handler) {
        if (userId.equals("none"))
            userId = "f02811e8d31eec163392551c6ededed9";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", userId);
            jsonObject.put("action", "get_hot_record_list");
            // The data member is sent as an empty object {}.
            JSONObject innerJson = new JSONObject();
            jsonObject.put("data", innerJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setBasicAuth("YOUR_API_USER", "YOUR_API_PASSWORD");
        client.setMaxConnections(5);
        client.setMaxRetriesAndTimeout(5, 10000);
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
            stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        client.post(context, "http://2000.service.example/actions", stringEntity, "application/json", new HotRecordListHandler(handler));
    }

    public static void deleteRecord(String userId, String recordId, Handler handler, int position) {
        DeleteRecordTask task = new DeleteRecordTask(userId, recordId, position, handler);
        new Thread(task).start();
    }

    public static void hideRecord(String userId, String recordId, String type, Handler handler, int position) {
        HideRecordTask task = new HideRecordTask(userId, recordId, type, position, handler);
        new Thread(task).start();
    }

    public static Bitmap loadPicture(String fileName) {
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, so
        // callers must check for null.
        return BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Poems/picture/" + fileName +
                ".png");
    }

    public static void getUserConfig(Context context, String userId, Handler handler) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", userId);
            jsonObject.put("action", "get_user_config");
            JSONObject innerJson = new JSONObject();
            // The type and tag values here must match those in saveUserConfig, so that this call
            // reads back the order that saveUserConfig stores.
            innerJson.put("type", "poems-for-kids:user-config");
            innerJson.put("tag", "order");
            jsonObject.put("data", innerJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setBasicAuth("YOUR_API_USER", "YOUR_API_PASSWORD");
        client.setMaxConnections(5);
        client.setMaxRetriesAndTimeout(5, 10000);
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
            stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike the other handlers, this one also receives the context and userId.
        client.post(context, "http://2000.service.example/actions", stringEntity, "application/json", new UserConfigResponseHandler(context, userId, handler));
    }

    static void shuffleOrder(Context context, String userId, SharedPreferences.Editor editor) {
        List<String> list = new ArrayList<>();
        // The list holds the 101 strings "0" to "100", and the shuffle puts them in random order.
        for (int i = 0; i < 101; i++) {
            list.add(i + "");
        }
        Collections.shuffle(list);
        String userOrder = "";
        for (int i = 0; i < list.size(); i++) {
            // Each entry is followed by a comma, so the result ends with one. For example:
            // "57,3,…,12,".
            userOrder += list.get(i) + ",";
        }
        // The value is only put into the editor. Committing or applying it is left to the caller
        // who owns the editor.
        editor.putString("userOrder", userOrder);
        // The same order string is sent to the server, so the local and remote orders start out
        // equal.
        saveUserConfig(context, userOrder, userId);
    }

    public static void saveUserConfig(Context context, String orderStr, String userId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", userId);
            jsonObject.put("action", "set_user_config");
            JSONObject innerJson = new JSONObject();
            innerJson.put("type", "poems-for-kids:user-config");
            innerJson.put("tag", "order");
            JSONObject contentJson = new JSONObject();
            contentJson.put("orderStr", orderStr);
            // The order travels nested as data.config.orderStr.
            innerJson.put("config", contentJson);
            jsonObject.put("data", innerJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setBasicAuth("YOUR_API_USER", "YOUR_API_PASSWORD");
        client.setMaxConnections(5);
        client.setMaxRetriesAndTimeout(5, 10000);
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
            stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No Handler is involved, so the caller learns nothing about the result;
        // SaveUserConfigResponseHandler gets only the context.
        client.post(context, "http://2000.service.example/actions", stringEntity, "application/json", new SaveUserConfigResponseHandler(context));
    }

    public static void getUserInfoList(Context context, String userId, JSONArray uidList, Handler handler) {
        if (userId.equals("none"))
            userId = "f02811e8d31eec163392551c6ededed9";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", userId);
            jsonObject.put("action", "get_userinfo_list");
            JSONObject dataJson = new JSONObject();
            dataJson.put("uid_list", uidList);
            jsonObject.put("data", dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setBasicAuth("YOUR_API_USER", "YOUR_API_PASSWORD");
        client.setMaxConnections(5);
        client.setMaxRetriesAndTimeout(5, 10000);
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
            stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        client.post(context, "http://2000.service.example/actions", stringEntity, "application/json",
                new UserInfoListResponseHandler(handler));
    }

    public static void getUserInfoListAgain(Context context, String userId, JSONArray uidList, Handler handler) {
        // This method sends exactly the same request as getUserInfoList. The only difference is
        // the response handler, which lets the caller tell the two replies apart.
        if (userId.equals("none"))
            userId = "f02811e8d31eec163392551c6ededed9";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", userId);
            jsonObject.put("action", "get_userinfo_list");
            JSONObject dataJson = new JSONObject();
            dataJson.put("uid_list", uidList);
            jsonObject.put("data", dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setBasicAuth("YOUR_API_USER", "YOUR_API_PASSWORD");
        client.setMaxConnections(5);
        client.setMaxRetriesAndTimeout(5, 10000);
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
            stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        client.post(context, "http://2000.service.example/actions", stringEntity, "application/json",
                new UserInfoListAgainResponseHandler(handler));
    }

    public static void getRecordsInfo(Context context, String userId, JSONArray recordIdList, Handler handler) {
        if (userId.equals("none"))
            userId = "f02811e8d31eec163392551c6ededed9";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", userId);
            // get_records_info replies go to PoemStringResponseHandler. The nearly identical
            // get_record_info_list below uses its own action and RecordStringResponseHandler.
            jsonObject.put("action", "get_records_info");
            JSONObject dataJson = new JSONObject();
            dataJson.put("record_id_list", recordIdList);
            jsonObject.put("data", dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setBasicAuth("YOUR_API_USER", "YOUR_API_PASSWORD");
        client.setMaxConnections(5);
        client.setMaxRetriesAndTimeout(5, 10000);
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
            stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        client.post(context, "http://2000.service.example/actions", stringEntity, "application/json", new PoemStringResponseHandler(handler));
    }

    public static void getRecordInfoList(Context context, String userId, JSONArray recordIdList, Handler handler) {
        if (userId.equals("none"))
            userId = "f02811e8d31eec163392551c6ededed9";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", userId);
            jsonObject.put("action", "get_record_info_list");
            JSONObject dataJson = new JSONObject();
            dataJson.put("record_id_list", recordIdList);
            jsonObject.put("data", dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setBasicAuth("YOUR_API_USER", "YOUR_API_PASSWORD");
        client.setMaxConnections(5);
        client.setMaxRetriesAndTimeout(5, 10000);
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
            stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        client.post(context, "http://2000.service.example/actions", stringEntity, "application/json", new RecordStringResponseHandler(handler));
    }

    /**
     * Posts {uid, action, data} to the actions endpoint from a worker thread and returns the reply
     * text; used by the Thread tasks.
     */
    static String postAction(String userId, String action, JSONObject data) throws Exception {
        JSONObject body = new JSONObject();
        body.put("uid", userId);
        body.put("action", action);
        // data is put as given; JSONObject.put removes the key when the value is null, so a null
        // data sends only uid and action.
        body.put("data", data);
        HttpPost httpPost = new HttpPost("http://2000.service.example/actions");
        // Authorization uses the same header as RegisterUserTask and UploadAvatarTask, not the
        // basic auth set on the async clients.
        httpPost.addHeader("Authorization", MyUrl.loserAuthorization);
        StringEntity entity = new StringEntity(body.toString(), HTTP.UTF_8);
        entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
        httpPost.setEntity(entity);
        // The request runs synchronously, and any network or parse exception propagates to the
        // calling task, which chooses what to report.
        HttpResponse response = new DefaultHttpClient().execute(httpPost);
        // The reply body is decoded as UTF-8 and returned unparsed.
        return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
    }

}
