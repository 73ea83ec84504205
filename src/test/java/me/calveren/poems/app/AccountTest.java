/*
 * Drives the app's account screens under Robolectric against the HTTP server that Host starts
 * before each test and stops after it. Helpers either talk to that server directly over HTTP to
 * set up or check its state, or drive TestUser and UserInfoActivity through their fields and
 * views, using Host.waitFor to wait until an asynchronous reply shows up as a toast, a state value
 * or a finished activity. The camera, gallery and crop apps are played by the test itself: it
 * reads the intent the activity started for a result and answers it with
 * ShadowActivity.receiveResult. Several tests stop the server partway through to check the failure
 * messages each screen shows.
 */
package me.calveren.poems.app;

import static me.calveren.poems.app.Host.prefs;
import static me.calveren.poems.app.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import me.calveren.poems.app.activity.UserInfoActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign in, register, reset password, profile, password, avatar, sign out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The one phone number most tests register and sign in with; after a native sign-in the app
     * also keeps it as MyApplication.userToken.
     */
    private static final String PHONE = "13800000001";
    /**
     * Base of the user endpoint, with no trailing slash because register appends ".json" and
     * serverTakes appends a "/check/..." path.
     */
    private static final String API = "http://venus.service.example/api/index.php/common/user";

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server start; tests that stop the server themselves still reach
        // tearDown.
        Host.startServer();
    }

    @After
    public void tearDown() {
        Host.stopServer();
    }

    // ---- helpers ----

    static String toast() {
        // Always the latest toast rather than one tied to a given action, so tests read it only
        // after the action that should raise it, or wait until it equals the expected text.
        return ShadowToast.getTextOfLatestToast();
    }

    static String string(int id) {
        // Expected texts come from the app's own string resources, so the assertions follow the
        // resource text rather than hard-coded copies.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Registers a user on the server, as another phone would. */
    static void register(String phone, String password) throws Exception {
        // setDoOutput turns the request into a POST with a form body; the password is sent as
        // UserHelper.md5 of the plain text, the same hash serverTakes sends, so a later sign-in
        // with the plain password matches it.
        HttpURLConnection post = (HttpURLConnection) new URL(API + ".json").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("mobile_number=" + phone + "&password=" + UserHelper.md5(password)
                + "&user_name=" + URLEncoder.encode("小明", "UTF-8") + "&avatar=").getBytes(StandardCharsets.UTF_8));
        // Reading the reply makes the request complete before register returns; the body is
        // discarded.
        post.getInputStream().close();
    }

    /** Whether the server takes this password for the phone. */
    static boolean serverTakes(String phone, String password) throws Exception {
        // The password hash and the phone travel in the URL path, so no request body is needed.
        URL check = new URL(API + "/check/" + UserHelper.md5(password) + "/mobile_number/" + phone + ".json");
        String reply = new String(check.openStream().readAllBytes(), StandardCharsets.UTF_8);
        // True only for a "message" of exactly "success"; a reply without that field throws
        // JSONException instead of returning false.
        return new JSONObject(reply).getString("message").equals("success");
    }

    /**
     * Returns only once the sign-in activity is finishing, which a refused sign-in does not cause,
     * so callers register the phone first.
     */
    static TestUser signIn(String phone, String password) throws Exception {
        TestUser user = Robolectric.buildActivity(TestUser.class).setup().get();
        user.phoneInput.setText(phone);
        user.passInput.setText(password);
        user.loginButton.performClick();
        Host.waitFor(user::isFinishing);
        return user;
    }

    /**
     * Registers and signs in PHONE before opening the profile, so the profile has a signed-in user
     * to show.
     */
    static UserInfoActivity profile() throws Exception {
        register(PHONE, "secret1");
        signIn(PHONE, "secret1");
        return Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)).setup().get();
    }

    /** A new user's registration up to the picture: phone, the code the server sent, password. */
    static TestUser registeredUpToThePicture() throws Exception {
        TestUser user = Robolectric.buildActivity(TestUser.class).setup().get();
        // The first tap on regButton moves the screen into registration; the second, with a phone
        // entered, asks the server for a code.
        tap(user.regButton);
        user.regPhoneInput.setText(PHONE);
        tap(user.regButton);
        // State 2 is awaited before regCode is read, because the field holds the server's code
        // only once that reply has arrived.
        Host.waitFor(() -> user.state == 2);
        user.regCodeInput.setText(user.regCode);
        // Submitting the correct code moves on to the password step; the last tap submits matching
        // passwords, leaving the screen at state 4 as the register test checks.
        tap(user.regButton);
        user.regPassInput.setText("secret1");
        user.regPass2Input.setText("secret1");
        tap(user.regButton);
        return user;
    }

    /** A registered user who forgot the password, with the reset code sent. */
    static TestUser resetCodeSent() throws Exception {
        // The phone must already be registered for the reset flow to send a code.
        register(PHONE, "secret1");
        TestUser user = Robolectric.buildActivity(TestUser.class).setup().get();
        user.phoneInput.setText(PHONE);
        tap(user.forgotView);
        tap(user.regButton);
        // Tapping the forgot link then regButton requests the reset code; findCode is readable
        // only after state 11 is reached.
        Host.waitFor(() -> user.state == 11);
        return user;
    }

    /** A picture taken with the host's camera, then cropped, for the profile's avatar. */
    static void avatarFromTheCamera(UserInfoActivity info) throws Exception {
        tap(info.findViewById(R.id.info_avatar));
        // Item 1 of the avatar chooser starts the camera; the register test picks item 0 for the
        // gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The activity names the output file in EXTRA_OUTPUT and reads the picture from there, so
        // a real JPEG is written at that path before RESULT_OK comes back with no data.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        pictureFile(new File(output.getPath()));
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Accepting the camera result makes the activity start the crop, which answerCrop then
        // answers.
        answerCrop(info);
    }

    /** The host's crop app: the cropped picture comes back inline, as "return-data" asks. */
    static void answerCrop(Activity activity) {
        // Each call consumes the next intent started for a result, so it must come right after the
        // step that starts the crop.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Bitmap picture = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        // The cropped picture is a 320x320 solid blue bitmap returned inline under the "data"
        // extra, with no file behind it.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
    }

    static File pictureFile(File file) throws Exception {
        // A small 64x64 bitmap compressed as JPEG at quality 90 is enough to give a decodable
        // image file.
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    // ---- sign in ----

    @Test
    public void signInFillsPrefsAndAppAndAnswers5() throws Exception {
        register(PHONE, "secret1");
        TestUser user = signIn(PHONE, "secret1");
        // A successful sign-in finishes TestUser with result code 5.
        assertEquals(5, shadowOf(user).getResultCode());
        assertTrue(prefs().getBoolean("logined", false));
        assertEquals(MyApplication.userId, prefs().getString("user_id", ""));
        assertEquals(PHONE, prefs().getString("mobile_number", ""));
        assertTrue(MyApplication.initialized);
        assertEquals("小明", MyApplication.userName);
        // For a phone sign-in the token kept by the app is the phone number itself.
        assertEquals(PHONE, MyApplication.userToken);
    }

    @Test
    public void signInRefusesEmptyOrWrongPasswordAndReportsFailures() throws Exception {
        register(PHONE, "secret1");
        // The order of the checks matters: an empty password is refused before any request, a
        // wrong one is refused by the server, a stopped server fails the request, and without a
        // network no request is made.
        TestUser user = Robolectric.buildActivity(TestUser.class).setup().get();
        user.phoneInput.setText(PHONE);
        user.loginButton.performClick();
        // Asserted without waiting because the empty-password check happens synchronously in the
        // click.
        assertEquals("请输入密码", toast());
        user.passInput.setText("secret2");
        user.loginButton.performClick();
        Host.waitFor(() -> string(R.string.login_invalid).equals(toast()));
        Host.stopServer();
        user.loginButton.performClick();
        Host.waitFor(() -> string(R.string.login_failed).equals(toast()));
        ConnectivityManager network = (ConnectivityManager) user.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app refuses before calling the server, so this toast too is
        // checked straight away.
        shadowOf(network).setActiveNetworkInfo(null);
        user.loginButton.performClick();
        assertEquals("网络连接不可用，请检查后重试", toast());
        assertFalse(user.isFinishing());
        // After all four failures no user is signed in and the user id is still "none".
        assertEquals("none", MyApplication.userId);
    }

    // ---- register ----

    @Test
    public void registerWithCodePasswordAvatarAndNameSignsInAndOpensHome() throws Exception {
        TestUser user = registeredUpToThePicture();
        // State 4 is the picture step reached by registeredUpToThePicture.
        assertEquals(4, user.state);
        // the avatar: picked in the gallery, cropped, uploaded
        tap(user.findViewById(R.id.reg_pic));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(user).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The gallery result must point at a readable image file, so one is written in the app's
        // cache directory and returned as a file Uri.
        File picture = pictureFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg"));
        shadowOf(user).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        answerCrop(user);
        // avatarUrl is set only after the cropped picture has been uploaded, so the name is
        // submitted after that wait.
        Host.waitFor(() -> user.avatarUrl != null);
        user.regNameInput.setText("小红");
        tap(user.regButton);
        Host.waitFor(user::isFinishing);
        Intent home = shadowOf(user).getNextStartedActivity();
        assertEquals(TestHome.class.getName(), home.getComponent().getClassName());
        // The started home intent is used to create TestHome before the stored user is compared
        // with the app's state.
        Robolectric.buildActivity(TestHome.class, home).create();
        assertEquals(prefs().getString("user_id", ""), MyApplication.userId);
        assertEquals(PHONE, MyApplication.userToken);
        assertEquals("小红", prefs().getString("user_name", ""));
        assertEquals(user.avatarUrl, prefs().getString("avatar", ""));
        // The upload returns a server URL, which is also what prefs keep as "avatar".
        assertTrue(user.avatarUrl.startsWith("http://venus.service.example/userAvatars/"));
        // The password set during registration is the one the server accepts afterwards.
        assertTrue(serverTakes(PHONE, "secret1"));
    }

    @Test
    public void registerRefusesKnownPhoneWrongCodeAndShortOrMismatchedPasswords() throws Exception {
        register(PHONE, "secret1");
        TestUser user = Robolectric.buildActivity(TestUser.class).setup().get();
        tap(user.regButton);
        user.regPhoneInput.setText(PHONE);
        tap(user.regButton);
        // A phone already registered through the server is refused at the code request with
        // code_hasreg.
        Host.waitFor(() -> string(R.string.code_hasreg).equals(toast()));
        user.regPhoneInput.setText("13800000002");
        tap(user.regButton);
        Host.waitFor(() -> user.state == 2);
        // Prefixing the real code with "x" guarantees a mismatch, and the check runs in the click,
        // so the toast is asserted at once.
        user.regCodeInput.setText("x" + user.regCode);
        tap(user.regButton);
        assertEquals(string(R.string.code_failed), toast());
        user.regCodeInput.setText(user.regCode);
        tap(user.regButton);
        // Two taps: the first submits the right code, the second submits empty passwords and
        // triggers pass_miss.
        tap(user.regButton);
        assertEquals(string(R.string.pass_miss), toast());
        // Five characters are refused as too short.
        user.regPassInput.setText("12345");
        user.regPass2Input.setText("12345");
        tap(user.regButton);
        assertEquals(string(R.string.pass_short), toast());
        // 123456 against 654321 are both long enough but differ, so only pass_notmatch is left to
        // raise.
        user.regPass2Input.setText("123456");
        user.regPassInput.setText("654321");
        tap(user.regButton);
        assertEquals(string(R.string.pass_notmatch), toast());
        // After every refusal the screen stays at state 3, the password step.
        assertEquals(3, user.state);
    }

    @Test
    public void withoutTheServerRegisteringAndAskingForACodeSayTheyFailed() throws Exception {
        TestUser user = registeredUpToThePicture();
        user.regNameInput.setText("小红");
        // The server is stopped only at the last step, so everything before it went through and
        // only the final register request fails.
        Host.stopServer();
        tap(user.regButton);
        Host.waitFor(() -> string(R.string.reg_failed).equals(toast()));
        // Back, then two taps, lead to a new code request, which fails without the server and
        // leaves the screen at state 1.
        user.onBackPressed();
        tap(user.regButton);
        tap(user.regButton);
        Host.waitFor(() -> string(R.string.code_miss).equals(toast()));
        assertEquals(1, user.state);
    }

    // ---- forgotten password ----

    @Test
    public void forgottenPasswordIsResetWithTheCode() throws Exception {
        TestUser user = resetCodeSent();
        // A wrong reset code is refused in the click itself, so the toast is checked without
        // waiting.
        user.findCodeInput.setText("x");
        tap(user.regButton);
        assertEquals(string(R.string.code_failed), toast());
        user.findCodeInput.setText(user.findCode);
        tap(user.regButton);
        user.findPassInput.setText("secret9");
        user.findPass2Input.setText("secret9");
        tap(user.regButton);
        // State 0 is reached only when the server has taken the new password.
        Host.waitFor(() -> user.state == 0);
        assertEquals(string(R.string.find_success), toast());
        assertTrue(serverTakes(PHONE, "secret9"));
        // After the reset only the new password is accepted; the old one no longer matches.
        assertFalse(serverTakes(PHONE, "secret1"));
    }

    @Test
    public void withoutTheServerAResetSaysItFailed() throws Exception {
        TestUser user = resetCodeSent();
        user.findCodeInput.setText(user.findCode);
        tap(user.regButton);
        user.findPassInput.setText("secret9");
        user.findPass2Input.setText("secret9");
        Host.stopServer();
        tap(user.regButton);
        Host.waitFor(() -> string(R.string.find_failed).equals(toast()));
        // The reset stays at state 12, the new-password step, so the user can try again.
        assertEquals(12, user.state);
    }

    // ---- profile ----

    @Test
    public void profileShowsTheUserAndSavesANewNameWhileWeiboNeverSignsIn() throws Exception {
        UserInfoActivity info = profile();
        assertEquals(PHONE, ((TextView) info.findViewById(R.id.info_phone)).getText().toString());
        EditText name = info.findViewById(R.id.name_ctn);
        assertEquals("小明", name.getText().toString());
        info.findViewById(R.id.info_sina_btn).performClick();
        // Under test the Weibo sign-in does not complete, so the button stays visible.
        assertEquals(View.VISIBLE, info.findViewById(R.id.info_sina_btn).getVisibility());
        name.setText("小明明");
        tap(info.findViewById(R.id.info_save));
        // Waiting on MyApplication.userName means the save reply has been handled before the toast
        // and prefs are checked.
        Host.waitFor(() -> "小明明".equals(MyApplication.userName));
        assertEquals("资料保存成功", toast());
        assertEquals("小明明", prefs().getString("user_name", ""));
    }

    @Test
    public void avatarFromTheCameraIsCroppedUploadedAndSaved() throws Exception {
        // The avatar is saved on external storage, so the state must be mounted before the profile
        // opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserInfoActivity info = profile();
        avatarFromTheCamera(info);
        // The saved picture is named after the user id under Poems/picture on external storage.
        File saved = new File(Environment.getExternalStorageDirectory(), "Poems/picture/" + MyApplication.userId + ".png");
        // Both the local file and the uploaded URL are awaited, since each is written by a
        // separate step.
        Host.waitFor(() -> saved.isFile() && MyApplication.userAvatar.startsWith("http://venus.service.example/userAvatars/"));
        assertEquals(MyApplication.userAvatar, prefs().getString("avatar", ""));
    }

    @Test
    public void passwordChangeChecksTheFieldsThenSignsOut() throws Exception {
        UserInfoActivity info = profile();
        tap(info.findViewById(R.id.info_pwdreset));
        EditText old = info.findViewById(R.id.old_pass), new1 = info.findViewById(R.id.new_pass),
                new2 = info.findViewById(R.id.new_pass2);
        View confirm = info.findViewById(R.id.reset_comfirm);
        // Empty fields are refused locally with pass_miss.
        tap(confirm);
        assertEquals(string(R.string.pass_miss), toast());
        old.setText("wrong12");
        new1.setText("secret7");
        new2.setText("secret8");
        tap(confirm);
        // Different new passwords are refused locally before the old one is checked.
        assertEquals(string(R.string.pass_notmatch), toast());
        new2.setText("secret7");
        tap(confirm);
        // With matching new passwords the request is sent; the wrong old password makes the server
        // refuse it, so the toast is awaited.
        Host.waitFor(() -> string(R.string.reset_failed).equals(toast()));
        old.setText("secret1");
        tap(confirm);
        // A successful change signs the user out, clears the logged-in flag and initialized state,
        // and opens home.
        Host.waitFor(info::isFinishing);
        assertEquals(string(R.string.reset_success), toast());
        assertFalse(prefs().getBoolean("logined", true));
        assertFalse(MyApplication.initialized);
        assertEquals(TestHome.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertTrue(serverTakes(PHONE, "secret7"));
    }

    @Test
    public void withoutTheServerNameAvatarAndPasswordSavesSayTheyFailed() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserInfoActivity info = profile();
        // The server is stopped after the profile is open, so all three saves below fail.
        Host.stopServer();
        ((EditText) info.findViewById(R.id.name_ctn)).setText("小明明");
        tap(info.findViewById(R.id.info_save));
        Host.waitFor(() -> "资料保存失败,请重试".equals(toast()));
        avatarFromTheCamera(info);
        // The wait also requires the progress dialog to be closed, so a failure must dismiss it
        // and not only show the toast.
        Host.waitFor(() -> "设置失败,请重新设置".equals(toast()) && !ShadowDialog.getLatestDialog().isShowing());
        tap(info.findViewById(R.id.info_pwdreset));
        ((EditText) info.findViewById(R.id.old_pass)).setText("secret1");
        ((EditText) info.findViewById(R.id.new_pass)).setText("secret7");
        ((EditText) info.findViewById(R.id.new_pass2)).setText("secret7");
        tap(info.findViewById(R.id.reset_comfirm));
        Host.waitFor(() -> string(R.string.reset_failed).equals(toast()) && !ShadowDialog.getLatestDialog().isShowing());
        // The failed name save leaves the app's stored name unchanged and the profile open.
        assertEquals("小明", MyApplication.userName);
        assertFalse(info.isFinishing());
    }

    @Test
    public void signOutClearsTheUserAndOpensHome() throws Exception {
        UserInfoActivity info = profile();
        tap(info.findViewById(R.id.info_logout));
        // Signing out happens within the tap: no waiting is needed before these checks.
        assertTrue(info.isFinishing());
        assertEquals("none", MyApplication.userId);
        assertFalse(MyApplication.initialized);
        assertFalse(prefs().getBoolean("logined", true));
        // The user id is removed from prefs, not just blanked.
        assertFalse(prefs().contains("user_id"));
        assertEquals(TestHome.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }
}
