/*
 * Runs a phone-number account screen with three flows: password login, a four-step registration
 * and a three-step password reset. All panels share one layout and two header buttons, and an
 * integer state decides which panel is visible and what those buttons do. Button listeners call
 * UserHelper, which reports back by sending codes to the handler built in onCreate; the handler
 * then switches panels, writes the "poems" preferences and sets MyApplication statics. A
 * self-reposting runnable drives the resend-code countdown through the same handler. The avatar
 * path goes pick or capture, then system crop, then save to external storage, then upload, and
 * keeps the returned URL for registration.
 */
package me.calveren.poems.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import me.calveren.poems.app.utils.MyUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TestUser extends Activity {
    public String loginPhone, loginPassword, userName;
    TextView cancelButton, regButton, titleView, regPrivacyView, privacyButton, forgotView, regResendView, findResendView;
    LinearLayout loginContent, regContent1, regContent2, regContent3, regContent4, findContent1, findContent2, findContent3, privacyLayout;
    EditText phoneInput, passInput, regPhoneInput, regCodeInput, regPassInput, regPass2Input, regNameInput, findPhoneInput, findCodeInput, findPassInput, findPass2Input;
    TextView reg2PhoneView, find2PhoneView;
    private WebView privacyWebView;
    Button loginButton;
    UMSocialService socialService;
    InputMethodManager inputMethodManager;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private Animation fadeOutAnimation;
    /**
     * state is 0 for the login panel, 1 to 4 for registration panels regContent1 to regContent4,
     * and 10 to 12 for reset panels findContent1 to findContent3. The code tests state < 10 to
     * tell registration from reset, and handler cases test state != 0 so that code results
     * arriving after a return to login are ignored. countdown holds the seconds left before resend
     * and is set back to 60 on every code request.
     */
    int state = 0, countdown = 60;
    /**
     * Captured when the instance is constructed so that inner listeners and the handler can pass
     * the activity to analytics calls.
     */
    public Context context = this;
    /**
     * regCode and findCode hold the verification code delivered in the handler message. The code
     * step compares the typed code against them locally, and findCode is also sent with the new
     * password on reset.
     */
    String regPhone, regCode, regPass, regName, findPhone, findCode, findPass;
    JSONObject userInfo;
    public Handler handler;
    /**
     * Set only by the upload-success handler case, so it stays null when no avatar was uploaded
     * before the last registration step, and it is passed to registerUser as it is.
     */
    String avatarUrl;
    //User API
    private static final int REQUEST_PICK_IMAGE = 0;
    private static final int REQUEST_CAPTURE_IMAGE = 1;
    private static final int REQUEST_CROP_IMAGE = 2;
    /**
     * Both names are resolved against the external storage root. The camera writes
     * FACE_IMAGE_FILE, and the cropped bitmap is re-encoded into TEMP_IMAGE_FILE for upload.
     */
    private static final String TEMP_IMAGE_FILE = "tempImage.jpg";
    private static final String FACE_IMAGE_FILE = "faceImage.jpg";
    private ImageView regPicImage, sinaAuthImage;
    private String[] avatarOptions = {"选择本地图片", "拍照"};
    //flag
    private boolean fromPurchase, fromRecoverPurchase, fromGame;
    /**
     * Each tick posts the current countdown as message 20 and queues itself again one second
     * later. When countdown has reached 0 it posts message 21 and removes that queued repost,
     * which ends the loop. Starting from 60, messages carry 60, 59 … 1, 0, then 21 follows, and
     * countdown finishes at -1.
     */
    Runnable resendTimer = new Runnable() {
        @Override
        public void run() {
            // Dropping any already queued copy first keeps at most one pending tick, even if a
            // resend tap scheduled the runnable again.
            handler.removeCallbacks(this);
            handler.obtainMessage(20, countdown).sendToTarget();
            handler.postDelayed(this, 1000);
            if (countdown <= 0) {
                handler.obtainMessage(21).sendToTarget();
                // postDelayed above has already queued the next tick, so only this removal stops
                // the loop.
                handler.removeCallbacks(this);
            }
            // Decrementing after posting makes the first message carry the starting value, for
            // example 60.
            countdown -= 1;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_user);
        PushAgent.getInstance(this).onAppStart();
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.abc_fade_out);
        Intent fromIntent = getIntent();
        // The extras are checked in else-if order, so when several are present only the first one
        // found is read.
        if (fromIntent != null) {
            if (fromIntent.hasExtra("fromPurchase")) {
                fromPurchase = fromIntent.getBooleanExtra("fromPurchase", false);
            } else if (fromIntent.hasExtra("fromRecoverPurchase")) {
                fromRecoverPurchase = fromIntent.getBooleanExtra("fromRecoverPurchase", false);
            } else if (fromIntent.hasExtra("fromGame")) {
                fromGame = fromIntent.getBooleanExtra("fromGame", false);
            }
        }
        // The editor and the reader both target the "poems" file. The handler writes login results
        // through the editor and reads "userOrder" through prefs.
        prefsEditor = this.getSharedPreferences("poems", MODE_PRIVATE).edit();
        prefs = this.getSharedPreferences("poems", MODE_PRIVATE);
        // Assigned before initViews because the delayed keyboard timer and several listeners set
        // up there use it.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        initViews();
        // Built on the main thread, so handleMessage runs on the UI thread. The UserHelper calls
        // made below receive this handler and answer with the what codes handled here.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:      //登陆成功
                        // For login success, obj is the user JSONObject; the branch taken depends
                        // on its "auth_type" value.
                        userInfo = (JSONObject) msg.obj;
                        showToast(getString(R.string.login_success));
                        String userAvatar = "";
                        try {
                            // For "native" users, the id and name are required, while phone and
                            // avatar are stored only when present. userAvatar stays "" when there
                            // is no avatar. The login phone is put into MyApplication.userToken.
                            if (userInfo.get("auth_type").equals("native")) {
                                final String userId = userInfo.getString("user_id");
                                String userName = userInfo.getString("user_name");
                                if (userInfo.has("email")) {
                                    userInfo.getString("email");
                                }
                                if (userInfo.has("mobile_number")) {
                                    String userPhone = userInfo.getString("mobile_number");
                                    prefsEditor.putString("mobile_number", userPhone);
                                }
                                if (userInfo.has("avatar")) {
                                    userAvatar = userInfo.getString("avatar");
                                    prefsEditor.putString("avatar", userAvatar);
                                }
                                prefsEditor.putBoolean("logined", true);
                                prefsEditor.putString("user_id", userId);
                                prefsEditor.putString("user_name", userName);
                                // If a required key is missing, getString throws and the code
                                // jumps to the catch, so apply is skipped. Edits already put then
                                // stay pending in the shared editor until its next apply.
                                prefsEditor.apply();
                                Intent toHome = new Intent(TestUser.this, TestHome.class);
                                MyApplication.initialized = true;
                                MyApplication.userId = userId;
                                MyApplication.userName = userName;
                                MyApplication.userAvatar = userAvatar;
                                MyApplication.userToken = loginPhone;
                                // The caller receives result code 5 with an intent aimed at
                                // TestHome. finish only schedules teardown, so the alias thread
                                // below still starts.
                                setResult(5, toHome);
                                finish();
                                final PushAgent instance = PushAgent.getInstance(TestUser.this);
                                // Alias registration runs off the UI thread, and any failure is
                                // only printed.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            instance.addAlias(userId, "USER_ID");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }.start();
                            } else if (userInfo.get("auth_type").equals("sina")) {
                                prefsEditor.putString("weibo_id", userInfo.getString("weibo_id"));
                                prefsEditor.putString("weibo_name", userInfo.getString("weibo_name"));
                                prefsEditor.apply();
                                MyApplication.initialized = true;
                                Intent toHome = new Intent(TestUser.this, TestHome.class);
                                setResult(5, toHome);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs for every login success, whichever auth branch was taken.
                        inputMethodManager.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
                        break;
                    case 1:        //登陆失败
                        // obj is a status string. Only "invalid" and "failed" produce a toast; any
                        // other value shows nothing.
                        if (msg.obj.toString().equals("invalid")) {
                            showToast(getString(R.string.login_invalid));
                        } else if (msg.obj.toString().equals("failed")) {
                            showToast(getString(R.string.login_failed));
                        }
                        break;
                    // Code 10 means the phone can register. During registration (state 1 to 9) it
                    // moves to step 2, shows the phone and keeps the delivered code. During reset
                    // the same code means the number is unknown, so only a toast is shown.
                    case 10:     //已经注册--登录状态下，未注册--注册状态
                        if (state != 0) {
                            if (state < 10) {
                                regPhone = regPhoneInput.getText().toString();
                                regContent1.setVisibility(View.INVISIBLE);
                                regContent2.setVisibility(View.VISIBLE);
                                reg2PhoneView.setText(regPhone);
                                regButton.setText(R.string.user_next);
                                cancelButton.setText(R.string.user_return);
                                state = 2;
                                regCode = msg.obj.toString();
                            } else {
                                showToast(getString(R.string.code_notreg));
                            }
                        }
                        break;
                    // Code 11 mirrors code 10: during registration the number already exists, and
                    // during reset it moves to the code step at state 11 and keeps the code.
                    case 11:     //已经注册--注册状态，未注册--登录状态
                        if (state != 0) {
                            if (state < 10) {
                                showToast(getString(R.string.code_hasreg));
                            } else {
                                findPhone = findPhoneInput.getText().toString();
                                findContent1.setVisibility(View.INVISIBLE);
                                findContent2.setVisibility(View.VISIBLE);
                                find2PhoneView.setText(findPhoneInput.getText().toString());
                                regButton.setText(R.string.user_next);
                                cancelButton.setText(R.string.user_return);
                                state = 11;
                                findCode = msg.obj.toString();
                            }
                        }
                        break;
                    case 12:    //验证码遗漏
                        if (state != 0) {
                            showToast(getString(R.string.code_miss));
                        }
                        break;
                    // The panel switch here matches codes 10 and 11 but stores no new code.
                    // regCode or findCode keeps its earlier value, or stays null, and the code
                    // step compares the input against that value.
                    case 13:    //警告用户重新发送验证码
                        if (state != 0) {
                            if (state < 10) {
                                regPhone = regPhoneInput.getText().toString();
                                regContent1.setVisibility(View.INVISIBLE);
                                regContent2.setVisibility(View.VISIBLE);
                                reg2PhoneView.setText(regPhone);
                                regButton.setText(R.string.user_next);
                                cancelButton.setText(R.string.user_return);
                                state = 2;
                            } else {
                                findPhone = findPhoneInput.getText().toString();
                                findContent1.setVisibility(View.INVISIBLE);
                                findContent2.setVisibility(View.VISIBLE);
                                find2PhoneView.setText(findPhoneInput.getText().toString());
                                regButton.setText(R.string.user_next);
                                cancelButton.setText(R.string.user_return);
                                state = 11;
                            }
                            showToast(getString(R.string.code_warn));
                        }
                        break;
                    case 20:        //重新发送验证码倒计时
                        // obj is the Integer countdown. The value 0 is skipped, so the label shows
                        // (60) down to (1) and then code 21 restores it. state < 10 picks the
                        // registration or the reset resend label.
                        if (!msg.obj.toString().equals("0")) {
                            if (state < 10) {
                                regResendView.setClickable(false);
                                regResendView.setTextColor(getResources().getColor(R.color.clickcolor));
                                regResendView.setText(getString(R.string.reg_resend) + " (" + msg.obj.toString() + ") ");
                            } else {
                                findResendView.setClickable(false);
                                findResendView.setTextColor(getResources().getColor(R.color.clickcolor));
                                findResendView.setText(getString(R.string.reg_resend) + " (" + msg.obj.toString() + ") ");
                            }
                        }
                        break;
                    // Code 21 ends the countdown: it makes the current flow's resend label
                    // clickable again with its plain text and default colour.
                    case 21:
                        if (state < 10) {
                            regResendView.setClickable(true);
                            regResendView.setTextColor(getResources().getColor(R.color.defaultcolor));
                            regResendView.setText(getString(R.string.reg_resend));
                        } else {
                            findResendView.setClickable(true);
                            findResendView.setTextColor(getResources().getColor(R.color.defaultcolor));
                            findResendView.setText(getString(R.string.reg_resend));
                        }
                        break;
                    // Registration success copies the user fields into extras and preferences,
                    // then calls saveUserConfig with the stored "userOrder" value ("" if absent).
                    // Unlike login, it starts TestHome directly rather than returning a result. A
                    // missing key stops the remaining puts and skips apply, but the activity is
                    // still started.
                    case RegisterUserTask.SUCCESS_FLAG:  //注册成功
                        Intent toUserInfo = new Intent(TestUser.this, TestHome.class);
                        Bundle userBundle = new Bundle();
                        userInfo = (JSONObject) msg.obj;
                        showToast(getString(R.string.reg_success));
                        MobclickAgent.onEvent(context, "RegistSuccessed");
                        try {
                            userBundle.putString("user_id", userInfo.getString("user_id"));
                            userBundle.putString("user_name", userInfo.getString("user_name"));
                            userBundle.putString("email", userInfo.getString("email"));
                            userBundle.putString("mobile_number", userInfo.getString("mobile_number"));
                            userBundle.putString("avatar", userInfo.getString("avatar"));
                            prefsEditor.putBoolean("logined", true);
                            prefsEditor.putString("user_name", userInfo.getString("user_name"));
                            prefsEditor.putString("mobile_number", userInfo.getString("mobile_number"));
                            prefsEditor.putString("avatar", userInfo.getString("avatar"));
                            prefsEditor.putString("user_id", userInfo.getString("user_id"));
                            prefsEditor.apply();
                            UserHelper.saveUserConfig(TestUser.this, prefs.getString("userOrder", ""), userInfo.getString("user_id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        toUserInfo.putExtras(userBundle);
                        // finish only marks this activity for teardown, so the startActivity on
                        // the next line still runs.
                        finish();
                        startActivity(toUserInfo);
                        break;
                    case RegisterUserTask.FAIL_FLAG:    //注册失败
                        showToast(getString(R.string.reg_failed));
                        break;
                    case UploadAvatarTask.SUCCESS_FLAG:
                        // obj is the uploaded avatar URL, which registerUser sends in step 4.
                        avatarUrl = (String) msg.obj;
                        break;
                    // A successful reset hides the last reset panel, restores the login labels and
                    // sets state to 0.
                    case 40:    //重置密码成功
                        showToast(getString(R.string.find_success));
                        findContent3.setVisibility(View.INVISIBLE);
                        titleView.setText(getString(R.string.user_title_login));
                        cancelButton.setText(getString(R.string.user_cancel));
                        regButton.setText(getString(R.string.user_reg));
                        loginContent.setVisibility(View.VISIBLE);
                        state = 0;
                        break;
                    case 41:    //重置密码失败
                        showToast(getString(R.string.find_failed));
                        break;
                    default:
                        break;
                }
            }
        };

    }

    @Override
    public void onResume() {
        super.onResume();
        // Page and session timing are reported under the fixed name "SplashScreen" and paired with
        // onPause below.
        MobclickAgent.onPageStart("SplashScreen"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashScreen");
        MobclickAgent.onPause(this);
    }

    /**
     * Needs setContentView first, because every lookup returns null before the layout is inflated.
     * It binds the views and attaches all listeners; the listeners read handler only when events
     * fire, after onCreate has assigned it.
     */
    private void initViews() {
        /**登录注册--控件**/
        cancelButton = (TextView) findViewById(R.id.user_cancel);
        regButton = (TextView) findViewById(R.id.user_reg);
        titleView = (TextView) findViewById(R.id.user_title);
        phoneInput = (EditText) findViewById(R.id.login_phone);
        passInput = (EditText) findViewById(R.id.login_pass);
        loginButton = (Button) findViewById(R.id.login_btn);
        forgotView = (TextView) findViewById(R.id.pass_forgot);
        sinaAuthImage = (ImageView) findViewById(R.id.login_sina_auth);
        regPrivacyView = (TextView) findViewById(R.id.reg_privacy);
        privacyButton = (TextView) findViewById(R.id.privacy_btn);
        privacyLayout = (LinearLayout) findViewById(R.id.privacy_view);
        privacyWebView = (WebView) findViewById(R.id.privacy_text);
        //注册
        regPhoneInput = (EditText) findViewById(R.id.reg_phone);
        reg2PhoneView = (TextView) findViewById(R.id.reg2_phone);
        regCodeInput = (EditText) findViewById(R.id.reg_code);
        regResendView = (TextView) findViewById(R.id.reg_resend);
        regPassInput = (EditText) findViewById(R.id.reg_pass);
        regPass2Input = (EditText) findViewById(R.id.reg_pass2);
        regPicImage = (ImageView) findViewById(R.id.reg_pic);
        regNameInput = (EditText) findViewById(R.id.reg_name);
        //找回密码
        findPhoneInput = (EditText) findViewById(R.id.find_phone);
        find2PhoneView = (TextView) findViewById(R.id.find2_phone);
        findCodeInput = (EditText) findViewById(R.id.find_code);
        findResendView = (TextView) findViewById(R.id.find_resend);
        findPassInput = (EditText) findViewById(R.id.find_pass);
        findPass2Input = (EditText) findViewById(R.id.find_pass2);
        //Layout
        loginContent = (LinearLayout) findViewById(R.id.login_content);
        regContent1 = (LinearLayout) findViewById(R.id.reg_content1);
        regContent2 = (LinearLayout) findViewById(R.id.reg_content2);
        regContent3 = (LinearLayout) findViewById(R.id.reg_content3);
        regContent4 = (LinearLayout) findViewById(R.id.reg_content4);
        findContent1 = (LinearLayout) findViewById(R.id.find_content1);
        findContent2 = (LinearLayout) findViewById(R.id.find_content2);
        findContent3 = (LinearLayout) findViewById(R.id.find_content3);

        // Forces the keyboard up for the phone field once, 500 ms after setup, from a Timer
        // thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(phoneInput, InputMethodManager.SHOW_FORCED);
            }
        }, 500);
        // While the privacy overlay is visible, the listener returns false and does nothing.
        // Otherwise, on release it steps back one panel: registration step 1 goes to login and
        // reset step 10 goes to login. Step 0 finishes the activity.
        cancelButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                boolean ret = false;
                if (privacyLayout.getVisibility() != View.VISIBLE) {
                    switch (ev.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            cancelButton.setTextColor(getResources().getColor(R.color.clickcolor));
                            break;
                        case MotionEvent.ACTION_UP:
                            cancelButton.setTextColor(getResources().getColor(R.color.usertext));
                            switch (state) {
                                case 0:
                                    inputMethodManager.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
                                    finish();
                                    break;
                                case 1:
                                    regContent1.setVisibility(View.INVISIBLE);
                                    titleView.setText(R.string.user_title_login);
                                    regButton.setText(R.string.user_reg);
                                    loginContent.setVisibility(View.VISIBLE);
                                    inputMethodManager.showSoftInput(phoneInput, InputMethodManager.SHOW_FORCED);
                                    state = 0;
                                    break;
                                case 2:
                                    regContent2.setVisibility(View.INVISIBLE);
                                    regButton.setText(R.string.user_next);
                                    cancelButton.setText(R.string.user_cancel);
                                    regContent1.setVisibility(View.VISIBLE);
                                    state = 1;
                                    // Leaving the code step stops the countdown and re-arms it at
                                    // 60 for the next request.
                                    handler.removeCallbacks(resendTimer);
                                    countdown = 60;
                                    break;
                                case 3:
                                    regContent3.setVisibility(View.INVISIBLE);
                                    regContent2.setVisibility(View.VISIBLE);
                                    state = 2;
                                    break;
                                case 4:
                                    regContent4.setVisibility(View.INVISIBLE);
                                    regContent3.setVisibility(View.VISIBLE);
                                    regButton.setText(R.string.user_next);
                                    state = 3;
                                    break;
                                case 10:
                                    findContent1.setVisibility(View.INVISIBLE);
                                    titleView.setText(getString(R.string.user_title_login));
                                    regButton.setText(getString(R.string.user_reg));
                                    loginContent.setVisibility(View.VISIBLE);
                                    state = 0;
                                    // Leaving the reset phone step also stops the countdown; from
                                    // step 11 or 12 the timer keeps running.
                                    handler.removeCallbacks(resendTimer);
                                    countdown = 60;
                                    break;
                                case 11:
                                    findContent2.setVisibility(View.INVISIBLE);
                                    findContent1.setVisibility(View.VISIBLE);
                                    regButton.setText(getString(R.string.user_next));
                                    cancelButton.setText(getString(R.string.user_cancel));
                                    state = 10;
                                    break;
                                case 12:
                                    findContent3.setVisibility(View.INVISIBLE);
                                    findContent2.setVisibility(View.VISIBLE);
                                    regButton.setText(getString(R.string.user_next));
                                    cancelButton.setText(getString(R.string.user_return));
                                    state = 11;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    ret = true;
                }
                return ret;
            }
        });
        // The privacy text loads once from the bundled assets, and long-press is disabled on it.
        privacyWebView.loadUrl("file:///android_asset/www/about/privacy.html");
        privacyWebView.setLongClickable(false);
        // Hides the keyboard on every touch event and opens the privacy overlay on release. While
        // the overlay is open, the cancel and next listeners ignore touches.
        regPrivacyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                inputMethodManager.hideSoftInputFromWindow(regPhoneInput.getWindowToken(), 0);
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        regPrivacyView.setTextColor(getResources().getColor(R.color.clickcolor));
                        break;
                    case MotionEvent.ACTION_UP:
                        regPrivacyView.setTextColor(getResources().getColor(R.color.usertext));
                        privacyLayout.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // Closes the overlay on release, which makes the header buttons respond again.
        privacyButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        privacyButton.setTextColor(getResources().getColor(R.color.clickcolor));
                        break;
                    case MotionEvent.ACTION_UP:
                        privacyButton.setTextColor(getResources().getColor(R.color.usertext));
                        privacyLayout.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // Acts as "next" for every step and is blocked while the privacy overlay is visible.
        // Pressing down hides the keyboard; on release the current state decides whether to
        // validate input locally, call UserHelper, or advance the panel.
        regButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                boolean ret = false;
                if (privacyLayout.getVisibility() != View.VISIBLE) {
                    switch (ev.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            regButton.setTextColor(getResources().getColor(R.color.clickcolor));
                            inputMethodManager.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
                            break;
                        case MotionEvent.ACTION_UP:
                            regButton.setTextColor(getResources().getColor(R.color.usertext));
                            switch (state) {
                                case 0:
                                    loginContent.setVisibility(View.INVISIBLE);
                                    regContent1.setVisibility(View.VISIBLE);
                                    titleView.setText(R.string.user_reg);
                                    MobclickAgent.onEvent(context, "Regist");
                                    regButton.setText(R.string.user_next);
                                    state = 1;
                                    break;
                                case 1:
                                    // Requires at least 11 characters, which already implies
                                    // non-empty; a 10-digit entry shows the phone-missing toast.
                                    // validateMobile gets an empty path suffix here, and its reply
                                    // arrives as code 10, 11, 12 or 13.
                                    if (!regPhoneInput.getText().toString().equals("") && regPhoneInput.getText().toString().length() >= 11) {                  //手机号已填
                                        UserHelper.validateMobile(regPhoneInput.getText().toString(), handler, "");
                                        handler.postAtTime(resendTimer, 600000);
                                        // Resetting countdown after scheduling is safe because the
                                        // runnable runs later on this thread and then sees 60.
                                        countdown = 60;
                                    } else {                                                    //手机号未填
                                        showToast(getString(R.string.phone_miss));
                                    }
                                    break;
                                case 2:
                                    // Compared locally against the code from the handler message.
                                    // When regCode is null, equals is false, so the step stays at
                                    // 2.
                                    if (regCodeInput.getText().toString().equals(regCode)) {
                                        regContent2.setVisibility(View.INVISIBLE);
                                        regContent3.setVisibility(View.VISIBLE);
                                        regButton.setText(R.string.user_next);
                                        state = 3;
                                    } else {
                                        showToast(getString(R.string.code_failed));
                                        state = 2;
                                    }
                                    break;
                                case 3:
                                    // Both fields must be non-empty, at least 6 characters long
                                    // and equal. For example, "abc12" has 5 characters and gets
                                    // the too-short toast, while matching 6-character entries move
                                    // to step 4.
                                    if (!regPassInput.getText().toString().equals("") && !regPass2Input.getText().toString().equals("")) {
                                        if (regPassInput.getText().toString().length() >= 6 && regPass2Input.getText().toString().length() >= 6) {
                                            if (regPassInput.getText().toString().equals(regPass2Input.getText().toString())) {
                                                regPass = regPassInput.getText().toString();
                                                regContent3.setVisibility(View.INVISIBLE);
                                                regContent4.setVisibility(View.VISIBLE);
                                                regButton.setText(R.string.user_done);
                                                state = 4;
                                            } else {
                                                showToast(getString(R.string.pass_notmatch));
                                            }

                                        } else {
                                            showToast(getString(R.string.pass_short));
                                        }
                                    } else {
                                        showToast(getString(R.string.pass_miss));
                                    }
                                    break;
                                case 4:
                                    if (regNameInput.getText().toString().equals("")) {
                                        showToast(getString(R.string.name_miss));
                                    } else {
                                        regName = regNameInput.getText().toString();
                                        // Uses regPhone from step 1, regPass from step 3 and
                                        // avatarUrl if an upload finished; the reply comes back as
                                        // RegisterUserTask.SUCCESS_FLAG or FAIL_FLAG.
                                        UserHelper.registerUser(regName, regPass, regPhone, avatarUrl, handler);
                                    }
                                    break;
                                case 10:
                                    if (!findPhoneInput.getText().toString().equals("") && findPhoneInput.getText().toString().length() >= 11) {                  //手机号已填
                                        // The "/type/forgot" suffix makes the reply codes swap
                                        // meaning: 11 continues the reset, while 10 reports an
                                        // unregistered number.
                                        UserHelper.validateMobile(findPhoneInput.getText().toString(), handler, "/type/forgot");
                                        countdown = 60;
                                        handler.postAtTime(resendTimer, 600000);
                                    } else {                                                    //手机号未填
                                        showToast(getString(R.string.phone_miss));
                                    }
                                    break;
                                case 11:
                                    // Entering a wrong code keeps state at 11 and only shows a
                                    // toast.
                                    if (findCodeInput.getText().toString().equals(findCode)) {
                                        findContent2.setVisibility(View.INVISIBLE);
                                        findContent3.setVisibility(View.VISIBLE);
                                        regButton.setText(getString(R.string.user_done));
                                        state = 12;
                                    } else {
                                        showToast(getString(R.string.code_failed));
                                        state = 11;
                                    }
                                    break;
                                case 12:    //向服务器提交重置密码
                                    // Applies the same password rules as registration, then sends
                                    // the phone, new password and stored code; the reply arrives
                                    // as code 40 or 41.
                                    if (!findPassInput.getText().toString().equals("") && !findPass2Input.getText().toString().equals("")) {
                                        if (findPassInput.getText().toString().length() >= 6 && findPass2Input.getText().toString().length() >= 6) {
                                            if (findPassInput.getText().toString().equals(findPass2Input.getText().toString())) {
                                                findPass = findPassInput.getText().toString();
                                                UserHelper.resetPassword(findPhone, findPass, findCode, handler);
                                            } else {
                                                showToast(getString(R.string.pass_notmatch));
                                            }

                                        } else {
                                            showToast(getString(R.string.pass_short));
                                        }
                                    } else {
                                        showToast(getString(R.string.pass_miss));
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    ret = true;
                }
                return ret;
            }
        });
        // Opens the avatar chooser on finger release only.
        regPicImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        showAvatarDialog();
                        break;
                }
                return true;
            }
        });
        // Requests a new code for the phone currently in the field. The reply re-runs the code 10
        // or 13 transition, which at state 2 reapplies the same panel.
        regResendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHelper.validateMobile(regPhoneInput.getText().toString(), handler, "");
                handler.postAtTime(resendTimer, 60000);
                countdown = 60;
            }
        });
        /*************登录************/
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginButton.setTextColor(getResources().getColor(R.color.usertext));
                if (MyUtils.isNetworkAvailable(TestUser.this)) {
                    loginPhone = phoneInput.getText().toString();
                    loginPassword = passInput.getText().toString();
                    if (loginPhone.equals("") || loginPassword.equals("")) {
                        if (loginPhone.equals("")) {
                            showToast("请输入手机号码");
                        } else if (loginPassword.equals("")) {
                            showToast("请输入密码");
                        }
                    } else {
                        showToast(getString(R.string.logging));
                        MobclickAgent.onEvent(context, "Login");
                        UserHelper.loginUser(loginPhone, loginPassword, handler);
                    }
                } else {
                    showToast("网络连接不可用，请检查后重试");
                }
            }
        });
        // Pre-fills the reset phone field from the login phone and opens reset step 10.
        forgotView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        forgotView.setTextColor(getResources().getColor(R.color.clickcolor));
                        break;
                    case MotionEvent.ACTION_UP:
                        forgotView.setTextColor(getResources().getColor(R.color.defaultcolor));
                        titleView.setText(getString(R.string.user_find_title));
                        regButton.setText(getString(R.string.user_next));
                        findPhoneInput.setText(phoneInput.getText().toString());
                        loginContent.setVisibility(View.INVISIBLE);
                        findContent1.setVisibility(View.VISIBLE);
                        state = 10;
                        break;
                }
                return true;
            }
        });
        // The reset-flow resend, using the same "/type/forgot" suffix as step 10.
        findResendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHelper.validateMobile(findPhoneInput.getText().toString(), handler, "/type/forgot");
                handler.postAtTime(resendTimer, 60000);
                countdown = 60;
            }
        });
    }

    private void showToast(String toast) {
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }

	/*****************User API********************/

    /**
     * 显示选择头像对话框
     */
    final void showAvatarDialog() {
        // Each item index matches a request code. The capture intent asks the camera to write
        // FACE_IMAGE_FILE only when storage is mounted. Cancel just dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle("设置头像")
                .setItems(avatarOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            // 选择本地照片
                            case REQUEST_PICK_IMAGE:
                                Intent picture = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(picture, REQUEST_PICK_IMAGE);
                                break;
                            // 拍照
                            case REQUEST_CAPTURE_IMAGE:
                                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // 判断存储卡是否可用，存储照片文件
                                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                    camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
                                            new File(Environment.getExternalStorageDirectory(), FACE_IMAGE_FILE)));
                                }
                                startActivityForResult(camera, REQUEST_CAPTURE_IMAGE);
                                break;
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, capture or crop returns here without further action.
        if (resultCode == RESULT_CANCELED) return;
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                // The picked image's content URI goes straight to the cropper.
                startCrop(data.getData());
                break;
            case REQUEST_CAPTURE_IMAGE:
                // Crops the file the camera wrote to external storage, and shows a toast when
                // storage is not mounted.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File temp = new File(Environment.getExternalStorageDirectory(), FACE_IMAGE_FILE);
                    startCrop(Uri.fromFile(temp));
                } else {
                    showToast("未找到存储卡，无法存储照片！");
                }
                break;
            case REQUEST_CROP_IMAGE:
                // handleCropResult runs only when the crop result carries data.
                if (data != null) {
                    handleCropResult(data);
                }
                break;
        }
    }

    /**
     * Requests a 1:1 crop scaled to 320 × 320. "return-data" asks for the bitmap in the "data"
     * extra, which handleCropResult reads, rather than in a file.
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
        startActivityForResult(intent, REQUEST_CROP_IMAGE);
    }

    /**
     * Saves the crop, starts the upload (whose success stores avatarUrl through the handler), and
     * shows a rounded preview. If saving fails, the null path is passed to uploadAvatar, and
     * errors from rounding are only printed.
     */
    private void handleCropResult(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            String tempPath = saveBitmapToTemp(photo);
            UserHelper.uploadAvatar(tempPath, handler);
            try {
                Bitmap roundPhoto = UserHelper.toRoundBitmap(photo);
                regPicImage.setImageBitmap(roundPhoto);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 存储头像Bitmap到缓存
     */
    private String saveBitmapToTemp(Bitmap bitmap) {
        // Overwrites the same TEMP_IMAGE_FILE on every call, encoding JPEG at quality 80. It
        // returns the absolute path, or null if any IOException occurs.
        String path = null;
        File temp = new File(Environment.getExternalStorageDirectory(), TEMP_IMAGE_FILE);
        try {
            temp.createNewFile();
            FileOutputStream fos = new FileOutputStream(temp);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
            path = temp.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    @Override
    public void onBackPressed() {
        if (state == 0) {
            finish();
        } else {
            regContent1.setVisibility(View.INVISIBLE);
            regContent2.setVisibility(View.INVISIBLE);
            regContent3.setVisibility(View.INVISIBLE);
            regContent4.setVisibility(View.INVISIBLE);
            findContent1.setVisibility(View.INVISIBLE);
            findContent2.setVisibility(View.INVISIBLE);
            findContent3.setVisibility(View.INVISIBLE);
            cancelButton.setText(getString(R.string.user_cancel));
            regButton.setText(getString(R.string.user_reg));
            titleView.setText(getString(R.string.user_title_login));
            loginContent.setVisibility(View.VISIBLE);
            state = 0;
        }
    }
}
