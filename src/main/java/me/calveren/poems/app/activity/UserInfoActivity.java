package me.calveren.poems.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.UserHelper;
import me.calveren.poems.app.support.sina.AccessTokenKeeper;

/**
 * Profile screen with two panels: the info panel (name, avatar, Weibo link, logout) and the
 * password-reset panel; state records which one is showing.
 */
public class UserInfoActivity extends Activity {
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

    @OnClick(R.id.square_back)
    public void closeThis() {
        finish();
    }

    /**
     * 0 while the info panel shows, 2 while the reset panel shows; the reset-panel touch listener
     * sets 2, and back press or the return button sets 0.
     */
    int state = 0;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    /**
     * Request codes for onActivityResult; the avatar picker dialog passes the literals 0 and 1, so
     * these values must stay in step with it.
     */
    private static final int requestPick = 0, requestCapture = 1, requestCrop = 2;
    /**
     * faceImage.jpg is where the camera writes its photo and is also hard-coded in the picker
     * dialog; tempImage.jpg is overwritten by every cropped avatar before upload.
     */
    private static final String faceImageFile = "faceImage.jpg", tempImageFile = "tempImage.jpg";
    /**
     * Order matters: the picker dialog treats index 0 as gallery pick and index 1 as camera
     * capture.
     */
    private String[] pickerItems = new String[]{"选择本地图片", "拍照"};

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
        Bitmap bitmap = UserHelper.loadPicture(MyApplication.userId);
        if (bitmap != null) {
            avatarButton.setImageBitmap(bitmap);
        }

        // 读取已保存的微博 AccessToken
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(this);
        // A valid stored token means the account is already linked, so the link button is hidden
        // and detached.
        if (accessToken.isSessionValid()) {
            infoSinaBtn.setVisibility(View.GONE);
            infoSinaBtn.setOnClickListener(null);
            // Either cached value missing forces a profile fetch, so clearing just one of them is
            // enough to refresh both.
            if (preferences.getString("weibo_name", "").equals("")
                    || preferences.getString("weibo_avatar", "").equals("")) {
                // Throws NumberFormatException if the stored uid is not numeric.
                long uid = Long.parseLong(accessToken.getUid());

                // 在后台线程中获取微博用户信息
                new UserInfoActivity$1(this, accessToken, uid).start();
            } else {
                infoSinaName.setText("@" + preferences.getString("weibo_name", ""));
            }
        } else {
            infoSinaBtn.setVisibility(View.VISIBLE);
            infoSinaName.setVisibility(View.GONE);
            infoSinaBtn.setOnClickListener(new UserInfoActivity$2(this));
        }

        // Static so the helper tasks and the nested listeners can post results without holding
        // this activity; it is replaced on every onCreate.
        callbackHandler = new UserInfoActivity$3(this);

        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.abc_fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.abc_fade_out);
        // The touch listeners return true, which consumes every event, so only their own ACTION_UP
        // handling acts as a click.
        resetReturn.setOnTouchListener(new UserInfoActivity$4(this));
        pwdReset.setOnTouchListener(new UserInfoActivity$5(this));
        resetComfirm.setOnTouchListener(new UserInfoActivity$6(this));
        infoName.setOnTouchListener(new UserInfoActivity$7(this));
        nameContent.addTextChangedListener(new UserInfoActivity$8(this));
        infoLogout.setOnTouchListener(new UserInfoActivity$9(this));
        infoAvatar.setOnTouchListener(new UserInfoActivity$10(this));
    }


    /**
     * Handles the Weibo SSO result and the three avatar steps: pick or capture, then crop, then
     * save.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SSO 授权回调
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        // A cancelled pick, photo or crop stops the chain here.
        if (resultCode != RESULT_CANCELED) {
            Uri resultUri;
            switch (requestCode) {
                case requestPick:
                    resultUri = data.getData();
                    startCrop(resultUri);
                    break;
                case requestCapture:
                    // The camera was only given an output file when storage was mounted, so
                    // without it there is no photo to crop.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File tempFile = new File(Environment.getExternalStorageDirectory(), faceImageFile);
                        startCrop(Uri.fromFile(tempFile));
                    } else {
                        showToast("未找到存储卡，无法存储照片！");
                    }
                    break;
                case requestCrop:
                    if (data != null)
                        saveAvatar(data);
                    break;
                default:
                    break;
            }
        }
    }

    public static Handler callbackHandler;
    void showToast(String msg) {
        Toast.makeText(UserInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 4x5 color matrix that subtracts 50 from red, green and blue and leaves alpha, darkening a
     * pressed button; e.g. pixel (200,120,30) becomes (150,70,0), clamped at 0.
     */
    final float[] colorMatrix = { 1, 0, 0, 0, -50, 0, 1, 0, 0, -50, 0, 0, 1,
            0, -50, 0, 0, 0, 1, 0 };

    final void showAvatarPicker() {
        new AlertDialog.Builder(this).setTitle("设置头像")
                .setItems(pickerItems, new UserInfoActivity$12(this))
                .setNegativeButton("取消", new UserInfoActivity$11(this))
                .show();
    }

    /**
     * Asks for a square 320x320 crop returned inline; return-data true is why saveAvatar reads the
     * bitmap from the "data" extra.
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
     * Writes the cropped bitmap to disk, then uploads it; the cancelable progress dialog is
     * dismissed by the callback handler.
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
     * Compresses as JPEG at quality 80 into tempImage.jpg, replacing any earlier copy; returns the
     * absolute path, or null if writing fails.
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

    /**
     * In state 2, back closes the reset panel and clears the password fields instead of leaving
     * the screen; any other state finishes normally.
     */
    @Override
    public void onBackPressed() {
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
}
