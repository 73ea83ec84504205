/*
 * Runs the signed-in user's profile screen: renaming, password change, avatar replacement, Sina
 * Weibo linking and logout, with MyApplication.userToken shown in infoPhone. Each control is a
 * small static listener class holding the activity. Touch listeners tint the control on
 * ACTION_DOWN and act on ACTION_UP. Requests go through UserHelper and the Weibo SDK, and
 * UserHelper results come back as Message codes to the static callbackHandler, which updates
 * views, the "poems" SharedPreferences and MyApplication fields. The state field records whether
 * the password panel is open, so back closes that panel before leaving.
 */
package me.calveren.poems.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.LogoutAPI;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.TestHome;
import me.calveren.poems.app.UploadAvatarTask;
import me.calveren.poems.app.UserHelper;
import me.calveren.poems.app.support.sina.AccessTokenKeeper;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends Activity {
    /**
     * Filled by UserInfoActivity$$ViewInjector when ButterKnife.inject runs. The fields are
     * package-private so that class can assign them directly.
     */
    @InjectView(R.id.user_info)
    LinearLayout userInfo;

    @InjectView(R.id.info_phone)
    TextView infoPhone;

    @InjectView(R.id.info_name)
    LinearLayout infoName;

    @InjectView(R.id.name_ctn)
    EditText nameContent;

    @InjectView(R.id.info_avatar)
    LinearLayout infoAvatar;

    @InjectView(R.id.info_save)
    TextView infoSave;

    @InjectView(R.id.info_sina_btn)
    ImageView infoSinaBtn;

    @InjectView(R.id.info_sina_name)
    TextView infoSinaName;

    @InjectView(R.id.avatar_btn)
    ImageView avatarButton;

    @InjectView(R.id.info_logout)
    TextView infoLogout;

    @InjectView(R.id.info_pwdreset)
    LinearLayout pwdReset;

    @InjectView(R.id.reset_btn)
    ImageView resetButton;

    @InjectView(R.id.reset_return)
    TextView resetReturn;

    @InjectView(R.id.pwd_reset)
    LinearLayout resetLayout;

    @InjectView(R.id.reset_comfirm)
    TextView resetComfirm;

    @InjectView(R.id.old_pass)
    EditText resetOld;

    @InjectView(R.id.new_pass)
    EditText resetNew;

    @InjectView(R.id.new_pass2)
    EditText resetNew2;

    @InjectView(R.id.square_back)
    ImageView back;

    /**
     * Bound by the injector to a debounced click on square_back; ending the activity is all it
     * does.
     */
    @OnClick(R.id.square_back)
    public void closeThis() {
        finish();
    }

    /**
     * 0 while the profile panel shows and 2 while the password panel is open.
     * ResetRowTouchListener sets 2, and ResetReturnTouchListener and onBackPressed set it back to
     * 0.
     */
    int state = 0;
    SharedPreferences preferences;
    /**
     * One editor is shared by the activity, its listeners and the callback handler. Puts and
     * removes queue on it until the next apply from any of them.
     */
    SharedPreferences.Editor preferencesEditor;
    /**
     * Request codes for onActivityResult; the avatar picker dialog starts the pick and the capture
     * with the first two.
     */
    private static final int requestPick = 0, requestCapture = 1, requestCrop = 2;
    /**
     * faceImage.jpg is where the camera writes its photo, for the picker dialog and
     * onActivityResult alike; tempImage.jpg is overwritten by every cropped avatar before upload.
     */
    private static final String faceImageFile = "faceImage.jpg", tempImageFile = "tempImage.jpg";
    /**
     * Order matters: PickerChoiceListener treats index 0 as the gallery pick and index 1 as the
     * camera capture.
     */
    private String[] pickerItems = new String[]{"选择本地图片", "拍照"};

    /**
     * Used to fade in both the password panel and, from onBackPressed, the profile panel.
     */
    Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    Dialog progressDialog;
    InputMethodManager inputMethodManager;

    /*
     * 新浪微博
     */
    /** 微博认证信息 */
    AuthInfo authInfo;

    /** 新浪微博 SSO 授权处理类 */
    SsoHandler ssoHandler;


    /**
     * ButterKnife.inject must follow setContentView so every view field exists before the code
     * below touches it. The text watcher is added only after nameContent is filled, so the initial
     * setText does not arm the save button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        ButterKnife.inject(this);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        preferences = getSharedPreferences("poems",
                MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        infoPhone.setText(MyApplication.userToken);
        nameContent.setText(MyApplication.userName);
        // A cached avatar for the current user id replaces the layout's image only when
        // loadPicture returns one.
        Bitmap bitmap = UserHelper.loadPicture(MyApplication.userId);
        if (bitmap != null) {
            avatarButton.setImageBitmap(bitmap);
        }

        // 读取已保存的微博 AccessToken
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(this);
        // A valid stored token means the account is already linked, so the link button is hidden
        // and loses its listener. The cached name is shown only when both weibo_name and
        // weibo_avatar are stored. If either is empty, the profile is fetched again on a
        // background thread.
        if (accessToken.isSessionValid()) {
            infoSinaBtn.setVisibility(View.GONE);
            infoSinaBtn.setOnClickListener(null);
            if (preferences.getString("weibo_name", "").equals("")
                    || preferences.getString("weibo_avatar", "").equals("")) {
                // The uid string must be numeric; Long.parseLong throws for anything else.
                long uid = Long.parseLong(accessToken.getUid());

                // 在后台线程中获取微博用户信息
                new StoredWeiboProfileThread(this, accessToken, uid).start();
            } else {
                infoSinaName.setText("@" + preferences.getString("weibo_name", ""));
            }
        } else {
            // Not linked: the button starts authorization and the name label stays hidden until a
            // profile arrives.
            infoSinaBtn.setVisibility(View.VISIBLE);
            infoSinaName.setVisibility(View.GONE);
            infoSinaBtn.setOnClickListener(new WeiboLinkClickListener(this));
        }

        // Reassigned on every onCreate, so the static field points at the newest UserInfoActivity.
        // Each UserHelper call in this class passes this field as its callback.
        callbackHandler = new CallbackHandler(this);

        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.abc_fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.abc_fade_out);
        resetReturn.setOnTouchListener(new ResetReturnTouchListener(this));
        pwdReset.setOnTouchListener(new ResetRowTouchListener(this));
        resetComfirm.setOnTouchListener(new ResetConfirmTouchListener(this));
        infoName.setOnTouchListener(new NameRowTouchListener(this));
        nameContent.addTextChangedListener(new NameTextWatcher(this));
        infoLogout.setOnTouchListener(new LogoutTouchListener(this));
        infoAvatar.setOnTouchListener(new AvatarRowTouchListener(this));
    }


    /**
     * Three kinds of result arrive here: Weibo SSO authorization, the gallery or camera image, and
     * the crop output.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SSO 授权回调
        if (ssoHandler != null) {
            // The SSO handler is handed every result, whatever its request code, before the switch
            // below runs.
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        // Cancelled results of any kind stop here. Others are routed by request code along the
        // chain pick or capture, then crop, then save.
        if (resultCode != RESULT_CANCELED) {
            Uri resultUri;
            switch (requestCode) {
                case requestPick:
                    resultUri = data.getData();
                    startCrop(resultUri);
                    break;
                case requestCapture:
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // Reads back the faceImage.jpg that PickerChoiceListener named as the
                        // camera's EXTRA_OUTPUT, from the same external-storage root and under the
                        // same mounted check.
                        File tempFile = new File(Environment.getExternalStorageDirectory(), faceImageFile);
                        startCrop(Uri.fromFile(tempFile));
                    } else {
                        showToast("未找到存储卡，无法存储照片！");
                    }
                    break;
                case requestCrop:
                    // The crop was requested with return-data true, so its bitmap travels in the
                    // intent extras rather than in a file.
                    if (data != null)
                        saveAvatar(data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Static so that UserHelper requests can be given UserInfoActivity.callbackHandler. Created
     * with no Looper argument in onCreate, it delivers messages on the main thread.
     */
    public static Handler callbackHandler;
    void showToast(String msg) {
        Toast.makeText(UserInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Four rows of five (R, G, B, A, offset). Each colour channel keeps its value and gets an
     * offset of -50, while alpha is unchanged. A pixel (200, 120, 30) becomes (150, 70, 0), with
     * blue clamped at 0. This darkening is the pressed look of the avatar and reset icons.
     */
    final float[] colorMatrix = { 1, 0, 0, 0, -50, 0, 1, 0, 0, -50, 0, 0, 1,
            0, -50, 0, 0, 0, 1, 0 };

    /**
     * The choice goes to PickerChoiceListener. The negative button only dismisses the dialog.
     */
    final void showAvatarPicker() {
        new AlertDialog.Builder(this).setTitle("设置头像")
                .setItems(pickerItems, new PickerChoiceListener(this))
                .setNegativeButton("取消", new PickerCancelListener(this))
                .show();
    }

    /**
     * Asks the system crop activity for a 1:1 crop scaled to 320x320 and returned inline as bitmap
     * data. The result returns to onActivityResult under requestCrop.
     */
    private void startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, requestCrop);
    }

    /**
     * Takes the cropped bitmap from the "data" extra, writes it to tempImage.jpg and shows a
     * cancelable progress dialog. It then starts the upload, whose SUCCESS_FLAG or FAIL_FLAG
     * message dismisses that dialog. With no extras nothing happens.
     */
    private void saveAvatar(Intent result) {
        Bundle extras = result.getExtras();
        if (extras != null) {
            Bitmap bitmap = extras.getParcelable("data");
            String bitmapPath = saveTempBitmap(bitmap);
            progressDialog = ProgressDialog
                    .show(UserInfoActivity.this, "提示", "正在保存资料，请耐心等待");
            progressDialog.setCancelable(true);
            UserHelper.uploadAvatar(bitmapPath, callbackHandler);
        }
    }


    /**
     * Writes the bitmap as JPEG at quality 80 into tempImage.jpg at the external-storage root;
     * FileOutputStream truncates any earlier file. It returns the absolute path, or null after
     * printing the trace of an IOException.
     */
    private String saveTempBitmap(Bitmap src) {
        File file = new File(Environment.getExternalStorageDirectory(), tempImageFile);
        FileOutputStream outputStream;
        try {
            file.createNewFile();
            outputStream = new FileOutputStream(file);
            src.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            outputStream.flush();
            outputStream.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // With the password panel open, back does what the panel's return button does, and
        // additionally fades the profile panel in. Otherwise the default handling finishes the
        // activity.
        if (state == 2) {
            resetReturn.setTextColor(getResources().getColor(R.color.usertext));
            resetLayout.setVisibility(View.INVISIBLE);
            inputMethodManager.hideSoftInputFromWindow(resetOld.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(resetNew.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(resetNew2.getWindowToken(), 0);
            infoSave.setVisibility(View.VISIBLE);
            userInfo.startAnimation(fadeInAnimation);
            userInfo.setVisibility(View.VISIBLE);

            resetOld.setText("");
            resetNew.setText("");
            resetNew2.setText("");
            state = 0;
        } else
            super.onBackPressed();
    }

    /**
     * Fetches the profile for a token that was already stored when the screen opened, off the main
     * thread. UsersAPI.show hands the response to StoredWeiboProfileListener.
     */
    static class StoredWeiboProfileThread extends Thread {
        //获取用户的微博唯一ID和accessToken
        StoredWeiboProfileThread(UserInfoActivity activity1, Oauth2AccessToken token1, long userId1) {
            activity = activity1;
            this.token = token1;
            this.userId = userId1;
        }
        final UserInfoActivity activity;
        final Oauth2AccessToken token;
        final long userId;
        @Override
        public void run() {
            UsersAPI usersAPI = new UsersAPI(activity, "YOUR_WEIBO_APP_KEY", token);
            usersAPI.show(userId, new StoredWeiboProfileListener(this));
        }
    }

    /**
     * Caches the parsed user's c and j values as weibo_name and weibo_avatar. It then shows "@"
     * plus the stored name and hides and disarms the link button. An empty response or a null
     * parse changes nothing, and errors only print.
     */
    static class StoredWeiboProfileListener implements RequestListener {
        StoredWeiboProfileListener(StoredWeiboProfileThread parent) { parentTask = parent;}
        final StoredWeiboProfileThread parentTask;

        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {

                // 调用 User#parse 将JSON串解析成User对象
                User user = User.parse(response);
                if (user != null) {
                    // apply updates the in-memory preferences at once, so the getString two lines
                    // below already reads the new name.
                    parentTask.activity.preferencesEditor.putString("weibo_name", user.c).apply();
                    parentTask.activity.preferencesEditor.putString("weibo_avatar", user.j).apply();
                    parentTask.activity.infoSinaName.setText("@" + parentTask.activity.preferences.getString("weibo_name", ""));
                    parentTask.activity.infoSinaName.setVisibility(View.VISIBLE);
                    parentTask.activity.infoSinaBtn.setVisibility(View.GONE);
                    parentTask.activity.infoSinaBtn.setOnClickListener(null);
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts Weibo authorization. AuthInfo and SsoHandler are stored on the activity because
     * onActivityResult must forward the SSO result to this same ssoHandler. The outcome reaches
     * WeiboAuthResultListener.
     */
    static class WeiboLinkClickListener implements View.OnClickListener {
        WeiboLinkClickListener(UserInfoActivity activity0) {
            activity = activity0;
        }

        final UserInfoActivity activity;

        @Override
        public void onClick(View view) {
            activity.authInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "http://sns.whalecloud.com/sina2/callback", "");
            activity.ssoHandler = new SsoHandler(activity, activity.authInfo);
            activity.ssoHandler.authorize(new WeiboAuthResultListener(this));
        }
    }

    /**
     * On a valid token it saves the token through AccessTokenKeeper, records weibo_id and starts
     * LinkedWeiboProfileThread to fetch the profile. An error or a cancel leaves the screen as it
     * was.
     */
    static class WeiboAuthResultListener implements WeiboAuthListener {
        WeiboAuthResultListener(WeiboLinkClickListener parent) {
            parentListener = parent;
        }
        final WeiboLinkClickListener parentListener;

        @Override
        public void onComplete(Bundle values) {
            Oauth2AccessToken accessToken1 = Oauth2AccessToken.parseAccessToken(values);
            if(accessToken1.isSessionValid()) {
                AccessTokenKeeper.writeAccessToken(parentListener.activity, accessToken1);
                parentListener.activity.preferencesEditor.putString("weibo_id", accessToken1.getUid()).apply();
                long uid = Long.parseLong(accessToken1.getUid());
                new LinkedWeiboProfileThread(this, accessToken1, uid).start();
            } else {
                values.getString("code");
            }

        }

        @Override
        public void onWeiboException(WeiboException e) {
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Performs the same profile fetch as StoredWeiboProfileThread, but right after a fresh
     * authorization. It reaches the activity through parentListener.parentListener.
     */
    static class LinkedWeiboProfileThread extends Thread {
        //获取用户的微博唯一ID和accessToken
        LinkedWeiboProfileThread(WeiboAuthResultListener parent, Oauth2AccessToken token1, long userId1) {
            parentListener = parent;
            this.token = token1;
            this.userId = userId1;
        }
        final WeiboAuthResultListener parentListener;
        final Oauth2AccessToken token;
        final long userId;
        @Override
        public void run() {
            UsersAPI usersAPI = new UsersAPI(parentListener.parentListener.activity, "YOUR_WEIBO_APP_KEY", token);
            usersAPI.show(userId, new LinkedWeiboProfileListener(this));
        }
    }

    /**
     * Applies the same caching and view update as StoredWeiboProfileListener. It reaches the
     * activity through the thread, the auth listener and the link listener in turn. Exceptions are
     * ignored.
     */
    static class LinkedWeiboProfileListener implements RequestListener {
        LinkedWeiboProfileListener(LinkedWeiboProfileThread parent) { parentThread = parent;}
        final LinkedWeiboProfileThread parentThread;

        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {
                User user = User.parse(response);
                if(user != null) {
                    parentThread.parentListener.parentListener.activity.preferencesEditor.putString("weibo_name", user.c).apply();
                    parentThread.parentListener.parentListener.activity.preferencesEditor.putString("weibo_avatar", user.j).apply();
                    parentThread.parentListener.parentListener.activity.infoSinaName.setText("@" + parentThread.parentListener.parentListener.activity.preferences.getString("weibo_name", ""));
                    parentThread.parentListener.parentListener.activity.infoSinaName.setVisibility(View.VISIBLE);
                    parentThread.parentListener.parentListener.activity.infoSinaBtn.setVisibility(View.GONE);
                    parentThread.parentListener.parentListener.activity.infoSinaBtn.setOnClickListener(null);
                }
            }

        }

        @Override
        public void onWeiboException(WeiboException e) {

        }
    }

    /**
     * Dispatches by message.what. Codes 10 and 11 show reset_success and reset_failed, 32 carries
     * a Bitmap for the avatar, SUCCESS_FLAG and FAIL_FLAG follow the avatar upload, and 40 and 41
     * follow a profile update. Every branch except 32 dismisses progressDialog when one exists.
     */
    static class CallbackHandler extends Handler {
        CallbackHandler(UserInfoActivity activity0) {
            activity = activity0;
        }

        final UserInfoActivity activity;

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 10:
                    activity.showToast(activity.getString(R.string.reset_success));
                    // Clears the same login keys as LogoutTouchListener, except that avatar is
                    // removed rather than set to "0". Weibo stays linked. The branch then replaces
                    // this screen with TestHome.
                    activity.avatarButton.setImageResource(R.drawable.default_user_pic);
                    activity.preferencesEditor.remove("user_name");
                    activity.preferencesEditor.remove("mobile_number");
                    activity.preferencesEditor.remove("avatar");
                    activity.preferencesEditor.remove("user_id");
                    activity.preferencesEditor.putBoolean("logined", false);
                    activity.preferencesEditor.apply();
                    MyApplication.initialized = false;
                    MyApplication.userId = "none";
                    if(activity.progressDialog != null) {
                        activity.progressDialog.dismiss();
                    }

                    activity.startActivity(new Intent(activity, TestHome.class));
                    activity.finish();
                    break;
                case 11:
                    activity.showToast(activity.getString(R.string.reset_failed));
                    if(activity.progressDialog != null) {
                        activity.progressDialog.dismiss();
                        break;
                    }
                    break;
                case 32:
                    // obj must be a Bitmap here; the cast fails for anything else.
                    Bitmap bitmap = (Bitmap)message.obj;
                    activity.avatarButton.setImageBitmap(bitmap);
                    break;
                // obj is a String passed to updateUserProfile along with the current name; loadAvatar
                // runs too unless it is "0".
                case UploadAvatarTask.SUCCESS_FLAG:
                    UserHelper.updateUserProfile(MyApplication.userToken, activity.nameContent.getText().toString(), (String)message.obj, UserInfoActivity.callbackHandler);
                    if(!message.obj.toString().equals("0")) {
                        UserHelper.loadAvatar((String)message.obj, MyApplication.userId, UserInfoActivity.callbackHandler);
                    }

                    if(activity.progressDialog != null) {
                        activity.progressDialog.dismiss();
                        break;
                    }
                    break;
                case UploadAvatarTask.FAIL_FLAG:
                    activity.showToast("\u8bbe\u7f6e\u5931\u8d25,\u8bf7\u91cd\u65b0\u8bbe\u7f6e");
                    if(activity.progressDialog != null) {
                        activity.progressDialog.dismiss();
                        break;
                    }
                    break;
                case 40:
                    activity.showToast("\u8d44\u6599\u4fdd\u5b58\u6210\u529f");

                    try {
                        // obj must be a JSONObject holding user_name and avatar. If avatar is
                        // missing, MyApplication.userName is already updated when the
                        // JSONException is thrown, and the preferences stay untouched.
                        JSONObject jsonObject = (JSONObject)message.obj;
                        MyApplication.userName = jsonObject.getString("user_name");
                        // The avatar value is held in MyApplication.userAvatar, which the name save
                        // passes back to updateUserProfile.
                        MyApplication.userAvatar = jsonObject.getString("avatar");
                        activity.preferencesEditor.putString("user_name", MyApplication.userName);
                        activity.preferencesEditor.putString("avatar", MyApplication.userAvatar);
                        activity.preferencesEditor.apply();
                        // Setting the text to the new MyApplication.userName fires
                        // NameTextWatcher. The watcher sees the two names equal, so it greys out
                        // and disarms the save button.
                        activity.nameContent.setText(MyApplication.userName);
                        activity.resetOld.setText("");
                        activity.resetNew.setText("");
                        activity.resetNew2.setText("");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(activity.progressDialog != null) {
                        activity.progressDialog.dismiss();
                        break;
                    }
                    break;
                case 41:
                    activity.showToast("\u8d44\u6599\u4fdd\u5b58\u5931\u8d25,\u8bf7\u91cd\u8bd5");
                    if(activity.progressDialog != null) {
                        activity.progressDialog.dismiss();
                        break;
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Return button of the password panel. Release hides the panel and keyboard, restores the
     * profile panel and save button, clears the three fields and sets state to 0. Returning true
     * on ACTION_DOWN is what keeps the matching ACTION_UP coming to this listener.
     */
    static class ResetReturnTouchListener implements View.OnTouchListener {
        ResetReturnTouchListener(UserInfoActivity activity0) {
            activity = activity0;
        }
        final UserInfoActivity activity;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    activity.resetReturn.setTextColor(activity.getResources().getColor(R.color.clickcolor));
                    break;
                case MotionEvent.ACTION_UP:
                    activity.resetReturn.setTextColor(activity.getResources().getColor(R.color.usertext));
                    activity.resetLayout.setVisibility(View.INVISIBLE);
                    activity.inputMethodManager.hideSoftInputFromWindow(activity.resetOld.getWindowToken(), 0);
                    activity.inputMethodManager.hideSoftInputFromWindow(activity.resetNew.getWindowToken(), 0);
                    activity.inputMethodManager.hideSoftInputFromWindow(activity.resetNew2.getWindowToken(), 0);
                    activity.infoSave.setVisibility(View.VISIBLE);
                    activity.userInfo.setVisibility(View.VISIBLE);
                    activity.resetOld.setText("");
                    activity.resetNew.setText("");
                    activity.resetNew2.setText("");
                    activity.state = 0;
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Password row. Press darkens resetButton with colorMatrix. Release clears the fields, hides
     * the profile panel and save button, fades the reset panel in and sets state to 2, so back now
     * closes the panel.
     */
    static class ResetRowTouchListener implements View.OnTouchListener {
        ResetRowTouchListener(UserInfoActivity activity0) {
            activity = activity0;
        }
        final UserInfoActivity activity;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    activity.resetButton.setColorFilter(new ColorMatrixColorFilter(activity.colorMatrix));
                    break;
                case MotionEvent.ACTION_UP:
                    activity.resetButton.clearColorFilter();
                    activity.resetOld.setText("");
                    activity.resetNew.setText("");
                    activity.resetNew2.setText("");
                    activity.infoSave.setVisibility(View.INVISIBLE);
                    activity.userInfo.setVisibility(View.INVISIBLE);
                    activity.resetLayout.startAnimation(activity.fadeInAnimation);
                    activity.resetLayout.setVisibility(View.VISIBLE);
                    activity.state = 2;
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    static class ResetConfirmTouchListener implements View.OnTouchListener {
        ResetConfirmTouchListener(UserInfoActivity activity0) {
            activity = activity0;
        }
        final UserInfoActivity activity;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    activity.resetComfirm.setTextColor(activity.getResources().getColor(R.color.clickcolor));
                    break;
                case MotionEvent.ACTION_UP:
                    activity.resetComfirm.setTextColor(activity.getResources().getColor(R.color.usertext));
                    // Checks run in order. Any empty field shows pass_miss. Otherwise the new and
                    // repeated passwords must match exactly, so "abc" with "abd" shows
                    // pass_notmatch. Only then is the request sent.
                    if (activity.resetOld.getText().toString().equals("") || activity.resetNew.getText().toString().equals("")
                            || activity.resetNew2.getText().toString().equals("")) {
                        activity.showToast(activity.getString(R.string.pass_miss));
                    } else if (!activity.resetNew.getText().toString().equals(activity.resetNew2.getText().toString())) {
                        activity.showToast(activity.getString(R.string.pass_notmatch));
                    } else {
                        activity.inputMethodManager.hideSoftInputFromWindow(activity.resetOld.getWindowToken(), 0);
                        activity.inputMethodManager.hideSoftInputFromWindow(activity.resetNew.getWindowToken(), 0);
                        activity.inputMethodManager.hideSoftInputFromWindow(activity.resetNew2.getWindowToken(), 0);
                        // changePassword gets the user token, the old password and the new password;
                        // results come back through callbackHandler.
                        UserHelper.changePassword(MyApplication.userToken, activity.resetOld.getText().toString(),
                                activity.resetNew.getText().toString(), UserInfoActivity.callbackHandler);
                        // The dialog appears after the request has started. The handler's branches
                        // for 10 and 11 dismiss it through activity.progressDialog.
                        activity.progressDialog = ProgressDialog.show(activity,
                                "提示", "正在修改密码，请耐心等待。。。");
                        activity.progressDialog.setCancelable(true);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Name row. Release restores nameContent's colour and asks the input method to show the
     * keyboard for that field.
     */
    static class NameRowTouchListener implements View.OnTouchListener {
        NameRowTouchListener(UserInfoActivity activity0) {
            activity = activity0;
        }
        final UserInfoActivity activity;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    activity.nameContent.setTextColor(activity.getResources().getColor(R.color.clickcolor));
                    break;
                case MotionEvent.ACTION_UP:
                    activity.nameContent.setTextColor(activity.getResources().getColor(R.color.defaultcolor));

                    activity.nameContent.findFocus();
                    InputMethodManager imm = (InputMethodManager)activity.nameContent.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(activity.nameContent, 0);
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Re-evaluates the save button on every edit by comparing the field with
     * MyApplication.userName.
     */
    static class NameTextWatcher implements TextWatcher {
        NameTextWatcher(UserInfoActivity activity0) {
            activity = activity0;
        }
        final UserInfoActivity activity;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An unchanged name greys out the save button and removes its listener. At 16 or more
            // characters only a toast appears, and the button keeps whatever the previous edit
            // left. Any other edit arms it with a new SaveNameTouchListener.
            if (activity.nameContent.getText().toString().equals(MyApplication.userName)) {
                activity.infoSave.setTextColor(activity.getResources().getColor(R.color.clickcolor));
                activity.infoSave.setOnTouchListener(null);
            } else if (activity.nameContent.getText().toString().length() >= 16) {
                activity.showToast("不能超过16个字");
            } else {
                activity.infoSave.setTextColor(activity.getResources().getColor(R.color.usertext));
                activity.infoSave.setOnTouchListener(new SaveNameTouchListener(this));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Save button while armed. An empty name shows info_name_empty_notice. Otherwise it hides the
     * keyboard, sends the update and clears the password fields, which the handler's branch for 40
     * clears again on success.
     */
    static class SaveNameTouchListener implements View.OnTouchListener {
        SaveNameTouchListener(NameTextWatcher parent) {
            parentWatcher = parent;
        }
        final NameTextWatcher parentWatcher;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    parentWatcher.activity.infoSave.setTextColor(parentWatcher.activity.getResources().getColor(R.color.recordcancel));
                    break;
                case MotionEvent.ACTION_UP:
                    parentWatcher.activity.infoSave.setTextColor(parentWatcher.activity.getResources().getColor(R.color.usertext));
                    if (parentWatcher.activity.nameContent.getText().toString().equals("")) {
                        parentWatcher.activity.showToast(parentWatcher.activity.getString(R.string.info_name_empty_notice));
                    } else {
                        parentWatcher.activity.inputMethodManager.hideSoftInputFromWindow(parentWatcher.activity.nameContent.getWindowToken(),
                                0);
                        // Sends the token, the new name and the stored avatar value from
                        // MyApplication.userAvatar; callback cases 40 and 41 report the outcome.
                        UserHelper.updateUserProfile(MyApplication.userToken,
                                parentWatcher.activity.nameContent.getText().toString(), MyApplication.userAvatar,
                                UserInfoActivity.callbackHandler);
                        parentWatcher.activity.resetOld.setText("");
                        parentWatcher.activity.resetNew.setText("");
                        parentWatcher.activity.resetNew2.setText("");
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Logout. Release clears the stored login keys and marks MyApplication uninitialized. It then
     * asks Weibo to revoke the stored token, resets userId to "none" and replaces this screen with
     * TestHome. The revoke result arrives later in WeiboLogoutListener.
     */
    static class LogoutTouchListener implements View.OnTouchListener {
        LogoutTouchListener(UserInfoActivity activity0) {
            activity = activity0;
        }
        final UserInfoActivity activity;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    activity.infoLogout.setTextColor(activity.getResources().getColor(R.color.clickcolor));
                    break;
                case MotionEvent.ACTION_UP:
                    activity.infoLogout.setTextColor(activity.getResources().getColor(R.color.defaultcolor));
                    activity.preferencesEditor.remove("user_name");
                    activity.preferencesEditor.remove("mobile_number");
                    // Here avatar is set to "0" rather than removed; the callback handler's SUCCESS_FLAG case
                    // also treats "0" specially.
                    activity.preferencesEditor.putString("avatar", "0");
                    activity.preferencesEditor.remove("user_id");
                    activity.preferencesEditor.putBoolean("logined", false);
                    activity.preferencesEditor.apply();
                    MyApplication.initialized = false;

                    // 注销微博授权
                    LogoutAPI logoutAPI = new LogoutAPI(activity, "YOUR_WEIBO_APP_KEY", AccessTokenKeeper.readAccessToken(activity));
                    logoutAPI.logout(new WeiboLogoutListener(this));

                    MyApplication.userId = "none";

                    activity.startActivity(new Intent(activity, TestHome.class));
                    activity.finish();
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Clears the stored token only when the JSON result equals "true", ignoring case. Whenever the
     * body parses, it shows the link button and drops weibo_id and weibo_name, while weibo_avatar
     * stays. If the token survives, the next onCreate refetches the profile because weibo_name is
     * now empty. A body without a result key only prints the trace.
     */
    static class WeiboLogoutListener implements RequestListener {
        WeiboLogoutListener(LogoutTouchListener parent) { parentListener = parent;}
        final LogoutTouchListener parentListener;

        @Override
        public void onComplete(String response) {
            try{
                JSONObject returnData = new JSONObject(response);
                String result = returnData.getString("result");
                if ("true".equalsIgnoreCase(result)) {
                    AccessTokenKeeper.clear(parentListener.activity);
                }
                parentListener.activity.infoSinaBtn.setVisibility(View.VISIBLE);
                parentListener.activity.infoSinaName.setVisibility(View.GONE);
                parentListener.activity.preferencesEditor.remove("weibo_id");
                parentListener.activity.preferencesEditor.remove("weibo_name");
                parentListener.activity.preferencesEditor.apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            e.printStackTrace();
        }
    }

    /**
     * Avatar row. Press darkens the avatar with colorMatrix. Release clears the tint and opens the
     * picker dialog.
     */
    static class AvatarRowTouchListener implements View.OnTouchListener {
        AvatarRowTouchListener(UserInfoActivity activity0) {
            activity = activity0;
        }

        final UserInfoActivity activity;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    activity.avatarButton.setColorFilter(new ColorMatrixColorFilter(activity.colorMatrix));
                    break;
                case MotionEvent.ACTION_UP:
                    activity.avatarButton.clearColorFilter();
                    activity.showAvatarPicker();
            }

            return true;
        }
    }

    /**
     * Negative button of the picker; closing the dialog starts nothing.
     */
    static class PickerCancelListener implements DialogInterface.OnClickListener {
        PickerCancelListener(UserInfoActivity activity0) {
            activity = activity0;
        }

        final UserInfoActivity activity;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Handles the avatar picker choice with the request codes requestPick and requestCapture.
     */
    static class PickerChoiceListener implements DialogInterface.OnClickListener {
        PickerChoiceListener(UserInfoActivity activity0) {
            activity = activity0;
        }
        final UserInfoActivity activity;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the index into pickerItems: 0 opens the gallery picker, 1 the camera. Other
            // values start nothing.
            switch (which) {
                case 0:
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    activity.startActivityForResult(intent, requestPick);
                    break;
                case 1:
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The output file is named only when external storage is mounted.
                    // onActivityResult applies the same check before reading faceImage.jpg back.
                    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), faceImageFile)));
                    }

                    activity.startActivityForResult(intent, requestCapture);
            }

        }
    }
}
