/*
 * Runs the launch screen and decides where the app goes next, using the "poems" preferences to
 * tell a first launch from a later one. On a first launch it shows the intro cover with spinning
 * flowers and optional music, and it leaves only through the skip button. On later launches a
 * timer opens TestHome after splashDuration. Meanwhile SplashConfigHandler fetches remote config,
 * stores the splash record through MyApplication.dbManager and calls showSplash, which decides
 * whether a remote splash image appears. The static nested listeners all hold the activity and
 * read or change its fields directly.
 */
package me.calveren.poems.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import me.calveren.poems.app.activity.FriendsPageActivity;
import me.calveren.poems.app.utils.MyUtils;

public class TestCover extends Activity{
    ImageView playButton;
    ImageView flowerImage;
    ImageView skipButton;
    private ImageView flowerTop1;//花朵
    private ImageView flowerTop2;
    private ImageView flowerTop3;
    private ImageView flowerMid1;
    private ImageView flowerMid2;
    private ImageView flowerBot1;
    private ImageView flowerBot2;
    public MediaPlayer player;
    /**
     * True only while the intro music is playing. PlayTouchListener flips it and
     * MusicCompletionListener resets it, so the play and pause icon follows this flag.
     */
    boolean playing = false;
    private boolean newUser = false;
    /**
     * A 4x5 Android ColorMatrix: each of R, G and B passes through unchanged and is offset by -50,
     * while alpha is untouched. The skip and play buttons use it as a pressed-state tint.
     */
    final float[] colorMatrix = new float[] { 1, 0, 0, 0, -50, 0, 1, 0, 0,
            -50, // 改变亮度
            0, 0, 1, 0, -50, 0, 0, 0, 1, 0 };
    /**
     * Milliseconds before OpenHomeTask fires on a later launch. showSplash overwrites it from the
     * stored record, but only after the timer has already been scheduled with the value it held at
     * that point.
     */
    int splashDuration = 3000;
    ImageView coverImage;
    ImageLoadingListener loadingListener;
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shared by onCreate, finish and the splash click listeners. Once cancelled it cannot schedule
     * again, so every path that cancels it must leave the screen by some other route.
     */
    Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_cover);
        skipButton = (ImageView) findViewById(R.id.cover_skip);
        coverImage = (ImageView) findViewById(R.id.cover);
        // 读取配置
        SharedPreferences settings = getSharedPreferences("poems", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // 第一次启动
        if (!settings.contains("hasLaunched")) {
            editor.putBoolean("newUser", true);
            editor.apply();
            newUser = true;
        }
        // When FindFriendGuide has never been written, hasLaunched is removed. That makes the
        // check below take the intro branch once more, even for a user who has launched before.
        if (!settings.contains("FindFriendGuide")) {
            editor.remove("hasLaunched");
            editor.putBoolean("FindFriendGuide", true);
            editor.apply();
        }
        // This is the default skip behaviour. It is replaced further down only when the stored
        // hasLaunched flag is explicitly false.
        skipButton.setOnTouchListener(new WelcomeSkipTouchListener(this, editor));
        // This reads the flag after the edits above, so it is true only for a returning user whose
        // FindFriendGuide key already existed.
        if (settings.getBoolean("hasLaunched", false)) {
            // 非首次启动
            timer.schedule(new OpenHomeTask(this), splashDuration);
            // 获取开屏图配置
            AsyncHttpClient client = new AsyncHttpClient();
            client.setMaxConnections(5);
            client.setMaxRetriesAndTimeout(5, 10000);
            client.setBasicAuth("YOUR_USERNAME", "YOUR_PASSWORD");

            // The response is handled by SplashConfigHandler. Whether it succeeds or fails, it
            // ends in showSplash, while the timer above fires independently of it.
            client.get("http://jupiter.sample-api.example/config/_design/config/_view/poemsforchild", new SplashConfigHandler(this));
        } else if ((settings.getBoolean("hasLaunched", true) && settings
                .contains("hasLaunched")) == false) {
            // 首次启动：播放开场动画
            coverImage.setImageResource(R.drawable.cover_new);
            // No home task was scheduled on this path. The intro stays until the skip button's
            // listener leaves it.
            timer.cancel();
            // bindFlowers must run first, because the flower fields and flowerImage are only
            // looked up there and stay null until then.
            bindFlowers();
            setupMusic();
            LinearInterpolator mAnimToolbarRotateInterpolator = new LinearInterpolator();
            // 花朵集合
            Animation Flower1 = AnimationUtils.loadAnimation(this,
                    R.anim.re_reotate);
            Flower1.setInterpolator(mAnimToolbarRotateInterpolator);
            Animation Flower2 = AnimationUtils.loadAnimation(this,
                    R.anim.rotate);
            Flower2.setInterpolator(mAnimToolbarRotateInterpolator);
            Animation Flower3 = AnimationUtils
                    .loadAnimation(this, R.anim.rotate);
            Flower3.setInterpolator(mAnimToolbarRotateInterpolator);
            Animation Flower4 = AnimationUtils.loadAnimation(this,
                    R.anim.rotate);
            Flower4.setInterpolator(mAnimToolbarRotateInterpolator);
            Animation Flower5 = AnimationUtils.loadAnimation(this,
                    R.anim.re_reotate);
            Flower5.setInterpolator(mAnimToolbarRotateInterpolator);
            Animation Flower6 = AnimationUtils.loadAnimation(this,
                    R.anim.re_reotate);
            Flower6.setInterpolator(mAnimToolbarRotateInterpolator);
            Animation Flower7 = AnimationUtils
                    .loadAnimation(this, R.anim.rotate);
            Flower7.setInterpolator(mAnimToolbarRotateInterpolator);
            Animation FlowerMain = AnimationUtils.loadAnimation(this,
                    R.anim.rotate);
            FlowerMain.setInterpolator(mAnimToolbarRotateInterpolator);
            // 开始动画
            flowerTop1.startAnimation(Flower1);
            flowerTop2.startAnimation(Flower2);
            flowerTop3.startAnimation(Flower3);
            flowerMid1.startAnimation(Flower4);
            flowerMid2.startAnimation(Flower5);
            flowerBot1.startAnimation(Flower6);
            flowerBot2.startAnimation(Flower7);
            flowerImage.startAnimation(FlowerMain);

            // getBoolean with a default of true returns false only when the key exists and holds
            // false. Only then does the skip button switch to SkipTouchListener, which closes the
            // activity without opening WelcomeActivity.
            if ((settings.getBoolean("hasLaunched", true)) == false) {
                skipButton.setOnTouchListener(new SkipTouchListener(this));
            }
        }
        PushAgent.getInstance(this).onAppStart();
        // Written on every path, so the next start is treated as a later launch unless the
        // FindFriendGuide check removes the key again.
        editor.putBoolean("hasLaunched", true);
        editor.apply();
    }


    /**
     * Builds its result from the stored splash record only, never from the network response
     * directly. An empty record, a failed date parse or a record out of range all fall back to the
     * default cover image.
     */
    public void showSplash() {
        Map splash = MyApplication.dbManager.querySplash();
        final Date nowTime = new Date();
        boolean splashOn = false;
        if (!splash.isEmpty()) {
            coverImage.setImageResource(R.color.buttonbg);
            Log.d("splashQuery", splash.toString());
            String startTime = (String) splash.get("startTime");
            String endTime = (String) splash.get("endTime");
            String imageUrl = (String) splash.get("imageUrl");
            String linkUrl = (String) splash.get("linkUrl");
            // The record must hold Integer values for displayTimes and shownTimes; other types
            // would fail these casts.
            int displayTimes = (Integer) splash.get("displayTimes");
            final int shownTimes = (Integer) splash.get("shownTimes");
            Log.d("display" + displayTimes, "shown" + shownTimes);
            final String clickAction = (String) splash.get("clickAction");
            final String actionData = (String) splash.get("actionData");
            // This is written back as the duration when SplashShownListener records a showing.
            splashDuration = Integer.parseInt("" + splash.get("duration"));
            try {
                // The splash shows while shownTimes is at most displayTimes, the start time is at
                // or before now, and the end time is after now. For example, displayTimes 2,
                // shownTimes 1 and a window from yesterday to tomorrow gives true.
                splashOn = displayTimes >= shownTimes
                        && (MyUtils.parseDate(startTime).before(nowTime) || MyUtils
                        .parseDate(startTime).equals(nowTime))
                        && MyUtils.parseDate(endTime).after(nowTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (splashOn) {
                // set imageLoader & listener
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnFail(R.drawable.cover).showImageForEmptyUri(R.drawable.cover)
                        .displayer(new FadeInBitmapDisplayer(1500)).cacheOnDisk(true)
                        .cacheInMemory(false).build();
                // This listener carries the record's values so that a completed load can store
                // shownTimes + 1.
                loadingListener = new SplashShownListener(this, startTime, endTime, imageUrl, linkUrl,
                        displayTimes, shownTimes, clickAction, actionData);
                Log.d("splashUrl", imageUrl);
                imageLoader.displayImage(imageUrl, coverImage, options,
                        loadingListener);
                ImageView skip = (ImageView) findViewById(R.id.splashSkip);
                skip.setVisibility(View.VISIBLE);
                skip.setOnClickListener(new SplashSkipClickListener(this));

                // The whole record map is handed over, so a tap routes by its clickAction and
                // actionData values.
                coverImage.setOnClickListener(new SplashClickListener(this, splash));
            } else {
                coverImage.setImageResource(R.drawable.cover);
            }
        } else {
            coverImage.setImageResource(R.drawable.cover);
        }
    }

    /**
     * Opens the profile named by a splash action. If the id equals the logged-in user_id, it opens
     * TestHome on the user menu and finishes; otherwise it opens FriendsPageActivity with the
     * name, picture, id and follow_status false.
     */
    final void openUser(String id, String name, String pic) {
        SharedPreferences settings = getSharedPreferences("poems", MODE_PRIVATE);
        if (settings.getString("user_id", "").equals(id)) {
            Intent intent = new Intent(this, TestHome.class);
            intent.putExtra("homeFragmentFlag", "home_menu_user");
            startActivityForResult(intent, 0);
            finish();
        } else {
            Intent intent = new Intent(TestCover.this, FriendsPageActivity.class);
            intent.putExtra("user_name", name);
            intent.putExtra("user_pic", pic);
            intent.putExtra("user_id", id);
            intent.putExtra("follow_status", false);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
     * Cancelling the timer here keeps OpenHomeTask from opening TestHome after the screen has
     * already been left by another path.
     */
    @Override
    public void finish() {
        super.finish();
        timer.cancel();
        coverImage.destroyDrawingCache();
    }

    /**
     * 绑定花朵
     */
    private void bindFlowers() {
        playButton = (ImageView) findViewById(R.id.cover_play);
        flowerImage = (ImageView) findViewById(R.id.cover_flower);
        flowerTop1 = (ImageView) findViewById(R.id.flower_top1);
        flowerTop2 = (ImageView) findViewById(R.id.flower_top2);
        flowerTop3 = (ImageView) findViewById(R.id.flower_top3);
        flowerMid1 = (ImageView) findViewById(R.id.flower_mid1);
        flowerMid2 = (ImageView) findViewById(R.id.flower_mid2);
        flowerBot1 = (ImageView) findViewById(R.id.flower_bot1);
        flowerBot2 = (ImageView) findViewById(R.id.flower_bot2);

        playButton.bringToFront();
        playButton.setVisibility(View.VISIBLE);
        flowerImage.setVisibility(View.VISIBLE);
        skipButton.setVisibility(View.VISIBLE);
        flowerTop1.setVisibility(View.VISIBLE);
        flowerTop2.setVisibility(View.VISIBLE);
        flowerTop3.setVisibility(View.VISIBLE);
        flowerMid1.setVisibility(View.VISIBLE);
        flowerMid2.setVisibility(View.VISIBLE);
        flowerBot1.setVisibility(View.VISIBLE);
        flowerBot2.setVisibility(View.VISIBLE);

        flowerImage.setOnTouchListener(new PlayTouchListener(this));
    }

    /**
     * 配置播放音乐
     */
    private void setupMusic() {
        try {
            player = MediaPlayer.create(this, R.raw.cover);
        } catch (Exception e) {
            e.printStackTrace();
        }
        player.setOnCompletionListener(new MusicCompletionListener(this));
    }

    /**
     * Skip handling for the default case: pressing tints the button, and releasing releases the
     * player, opens WelcomeActivity, marks hasLaunched and finishes. Returning true claims the
     * gesture, so the ACTION_UP event is delivered here.
     */
    static class WelcomeSkipTouchListener implements View.OnTouchListener {
        final TestCover cover;
        final SharedPreferences.Editor editor;

        WelcomeSkipTouchListener(TestCover cover, SharedPreferences.Editor editor) {
            this.cover = cover;
            this.editor = editor;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 滤镜风格，用于改变图片效果
                    cover.skipButton.setColorFilter(new ColorMatrixColorFilter(
                            cover.colorMatrix));// 设置颜色
                    break;
                case MotionEvent.ACTION_UP:
                    cover.skipButton.clearColorFilter();
                    if (cover.flowerImage != null)
                        cover.player.release();
                    cover.startActivity(new Intent(cover, WelcomeActivity.class));
                    editor.putBoolean("hasLaunched", true);
                    editor.apply();
                    cover.finish();
                    break;
            }
            return true;
        }
    }

    /**
     * Scheduled on the Timer, so run() executes on the timer's own thread. It opens TestHome and
     * finishes the cover screen.
     */
    static class OpenHomeTask extends TimerTask {
        final TestCover cover;

        OpenHomeTask(TestCover cover) {
            this.cover = cover;
        }

        @Override
        public void run() {
            cover.startActivity(new Intent(cover, TestHome.class));
            cover.finish();
        }
    }

    /**
     * Handles the config response. It reads rows[0].value, stores example_records if present, and
     * refreshes the stored splash record before calling showSplash.
     */
    static class SplashConfigHandler extends AsyncHttpResponseHandler {
        final TestCover cover;

        SplashConfigHandler(TestCover cover) {
            this.cover = cover;
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String jsonStr = new String(bytes, "UTF-8");
                JSONObject result = new JSONObject(jsonStr);
                result = result.getJSONArray("rows").getJSONObject(0)
                        .getJSONObject("value");
                if (result.has("example_records")) {
                    MyApplication.dbManager.replaceConfig("example_records", "example_records",
                            result.getString("example_records"));
                }
                if (result.has("splash")) {
                    JSONObject splashJson = result.getJSONObject("splash");
                    Log.d("splashJson", splashJson.toString());
                    String iUrl = splashJson.getString("image_url");
                    String sTime = splashJson.getString("start_time");
                    String eTime = splashJson.getString("end_time");
                    // The showing count is kept only for the same campaign. A stored record with
                    // the same image URL, start time and end time and shownTimes 2 is rewritten
                    // with 2, while any other value of those three starts again at 0.
                    int shown = 0;
                    Map splash = MyApplication.dbManager.querySplash();
                    if (!splash.isEmpty()) {
                        String storedStartTime = splash.get("startTime").toString();
                        String storedEndTime = splash.get("endTime").toString();
                        if (splash.get("imageUrl").toString()
                                .equals(iUrl)
                                && storedStartTime.equals(sTime)
                                && storedEndTime.equals(eTime)) {
                            shown = Integer.parseInt("" + splash.get(
                                    "shownTimes"));
                        }
                    }
                    try {
                        MyApplication.dbManager.replaceSplash(
                                splashJson.getString("start_time"),
                                splashJson.getString("end_time"),
                                splashJson.getString("image_url"),
                                splashJson.getString("link_url"),
                                splashJson.getInt("duration"),
                                splashJson.getInt("display_times"),
                                shown,
                                splashJson.getString("click_action"),
                                splashJson.getString("action_data"));
                    } catch (JSONException e) {// 缺少字段
                        e.printStackTrace();
                    }
                    cover.showSplash();
                }
            } catch (Exception e) {
                e.printStackTrace();
                cover.coverImage.setImageResource(R.drawable.cover);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes,
                       Throwable throwable) {
            // On a network failure, the previously stored record is used, so a splash can still
            // appear offline.
            cover.showSplash();
        }
    }

    /**
     * Skip handling used only when the stored launch flag is explicitly false. It releases the
     * player when one exists and finishes without opening another screen.
     */
    static class SkipTouchListener implements View.OnTouchListener {
        final TestCover cover;

        SkipTouchListener(TestCover cover) {this.cover = cover;}

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 滤镜风格，用于改变图片效果
                    cover.skipButton.setColorFilter(new ColorMatrixColorFilter(
                            cover.colorMatrix));// 设置颜色
                    break;
                case MotionEvent.ACTION_UP:
                    cover.skipButton.clearColorFilter();
                    if (cover.player != null)
                        cover.player.release();
                    cover.finish();
                    break;
            }
            return true;
        }
    }

    /**
     * Only onLoadingComplete acts, so a showing is counted only when the image has actually been
     * displayed. Failed or cancelled loads leave the count unchanged.
     */
    static class SplashShownListener implements ImageLoadingListener {
        final TestCover cover;
        final String startTime;
        final String endTime;
        final String imageUrl;
        final String linkUrl;
        final int displayTimes;
        final int shownTimes;
        final String clickAction;
        final String actionData;

        SplashShownListener(TestCover cover, String startTime, String endTime, String imageUrl, String linkUrl, int displayTimes, int shownTimes, String clickAction, String actionData) {
            this.cover = cover;
            this.startTime = startTime;
            this.endTime = endTime;
            this.imageUrl = imageUrl;
            this.linkUrl = linkUrl;
            this.displayTimes = displayTimes;
            this.shownTimes = shownTimes;
            this.clickAction = clickAction;
            this.actionData = actionData;
        }

        @Override
        public void onLoadingStarted(String s, View view) {

        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            // The whole record is rewritten with the same values except shownTimes + 1, which
            // keeps showSplash's displayTimes check moving toward its limit.
            MyApplication.dbManager.replaceSplash(startTime, endTime,
                    imageUrl, linkUrl, cover.splashDuration, displayTimes,
                    shownTimes + 1, clickAction,
                    actionData);
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    }

    /**
     * Cancels the timer so OpenHomeTask does not open a second TestHome, then opens TestHome right
     * away.
     */
    static class SplashSkipClickListener implements View.OnClickListener {
        final TestCover cover;

        SplashSkipClickListener(TestCover cover) {
            this.cover = cover;
        }

        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(cover,"SplashSkiped");
            cover.timer.cancel();
            cover.startActivity(new Intent(cover, TestHome.class));
        }
    }

    /**
     * Opens TestHome first and cancels the timer. It then routes on clickAction: "user", "square"
     * or "web" start a further screen on top, while any other value leaves only TestHome. The
     * cover finishes at the end in every case.
     */
    static class SplashClickListener implements View.OnClickListener {
        final TestCover cover;
        final Map splash;

        SplashClickListener(TestCover cover, Map splash) {
            this.cover = cover;
            this.splash = splash;
        }

        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(cover,"SplashClicked");
            Intent i = new Intent();
            cover.startActivity(new Intent(cover, TestHome.class));
            cover.timer.cancel();
            Log.d("spalsh", "click");
            if ("user".equals(splash.get("clickAction"))) {
                Log.d("spalsh", "user");
                try {
                    // actionData must be JSON holding user_id, avatar and user_name; if any is
                    // missing, TestHome is started again instead.
                    JSONObject action = new JSONObject(
                            splash.get("actionData") + "");
                    String id = action.getString("user_id");
                    String pic = action.getString("avatar");
                    String name = action.getString("user_name");
                    cover.openUser(id, name, pic);
                } catch (JSONException e) {
                    e.printStackTrace();
                    cover.startActivity(new Intent(cover, TestHome.class));
                }
            } else if ("square".equals(splash.get("clickAction"))) {
                i.setClass(cover, TestHome.class);
                i.putExtra("homeFragmentFlag", "home_menu_square");
                i.putExtra("user_id", cover.getSharedPreferences("poems", cover.MODE_PRIVATE).getString(
                        "user_id", "none"));
                i.putExtra("hasLogined", cover.getSharedPreferences("poems", cover.MODE_PRIVATE).getBoolean(
                        "logined", false));
                i.putExtra("from_push",true);
                // Clearing the top reuses an existing TestHome in the task rather than stacking a
                // new one above the one started just before.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 防止多次创建
                cover.startActivity(i);
            } else if ("web".equals(splash.get("clickAction"))) {
                try {
                    // linkUrl is parsed into an intent, and its class is then replaced with
                    // HotPoemWebActivity, so the parsed data and extras reach that screen. A parse
                    // failure falls back to TestHome.
                    Intent i1 = Intent.parseUri(splash.get("linkUrl").toString(), 0);
                    i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i1.setClass(cover, HotPoemWebActivity.class);
                    cover.startActivity(i1);
                } catch (Exception e) {
                    e.printStackTrace();
                    cover.startActivity(new Intent(cover, TestHome.class));
                }
            }
            cover.finish();

        }
    }

    /**
     * Toggles the intro music on ACTION_UP. While it plays, the window keeps the screen on and the
     * button shows the pause image; pausing restores the play image and lets the screen sleep
     * again.
     */
    static class PlayTouchListener implements View.OnTouchListener {
        final TestCover cover;

        PlayTouchListener(TestCover cover) {
            this.cover = cover;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 滤镜风格，用于改变图片效果
                    cover.playButton.setColorFilter(new ColorMatrixColorFilter(
                            cover.colorMatrix));// 设置颜色
                    break;
                case MotionEvent.ACTION_UP:
                    cover.playButton.clearColorFilter();
                    if (cover.playing) {
                        cover.playButton.setImageResource(R.drawable.cover_play);
                        cover.getWindow().clearFlags(
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        cover.player.pause();
                        cover.playing = false;
                    } else {
                        cover.playButton.setImageResource(R.drawable.cover_pause);
                        cover.getWindow().setFlags(
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        cover.playing = true;
                        cover.player.start();
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * When the track ends, the player is rewound to the start and the UI returns to the stopped
     * state, so the next tap plays from the beginning.
     */
    static class MusicCompletionListener implements MediaPlayer.OnCompletionListener {
        final TestCover cover;

        MusicCompletionListener(TestCover cover) {
            this.cover = cover;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            cover.playButton.setImageResource(R.drawable.cover_play);
            cover.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            cover.player.pause();
            cover.player.seekTo(0);
            cover.playing = false;
        }
    }
}
