package me.calveren.poems.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;
import java.util.Timer;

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
    boolean playing = false;
    private boolean newUser = false;
    final float[] colorMatrix = new float[] { 1, 0, 0, 0, -50, 0, 1, 0, 0,
            -50, // 改变亮度
            0, 0, 1, 0, -50, 0, 0, 0, 1, 0 };
    int splashDuration = 3000;
    ImageView coverImage;
    ImageLoadingListener loadingListener;
    ImageLoader imageLoader = ImageLoader.getInstance();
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
        if (!settings.contains("FindFriendGuide")) {
            editor.remove("hasLaunched");
            editor.putBoolean("FindFriendGuide", true);
            editor.apply();
        }
        skipButton.setOnTouchListener(new TestCover$1(this, editor));
        if (settings.getBoolean("hasLaunched", false)) {
            // 非首次启动
            timer.schedule(new TestCover$2(this), splashDuration);
            // 获取开屏图配置
            AsyncHttpClient client = new AsyncHttpClient();
            client.setMaxConnections(5);
            client.setMaxRetriesAndTimeout(5, 10000);
            client.setBasicAuth("YOUR_USERNAME", "YOUR_PASSWORD");

            client.get("http://jupiter.sample-api.example/config/_design/config/_view/poemsforchild", new TestCover$3(this));
        } else if ((settings.getBoolean("hasLaunched", true) && settings
                .contains("hasLaunched")) == false) {
            // 首次启动：播放开场动画
            coverImage.setImageResource(R.drawable.cover_new);
            timer.cancel();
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

            if ((settings.getBoolean("hasLaunched", true)) == false) {
                skipButton.setOnTouchListener(new TestCover$4(this));
            }
        }
        PushAgent.getInstance(this).onAppStart();
        editor.putBoolean("hasLaunched", true);
        editor.apply();
    }


    public void showSplash() {
        Map splash = MyApplication.dbManager.querySplash();
        final Date nowTime = new Date();
        boolean splashOn = false;
        if (!splash.isEmpty()) {
            coverImage.setImageResource(R.color.buttonbg);
            Log.d("splashQuery", splash.toString());
            String sql_dt = (String) splash.get("startTime");
            String eql_dt = (String) splash.get("endTime");
            String iUrl = (String) splash.get("imageUrl");
            String linkUrl = (String) splash.get("linkUrl");
            int dupTimes = (Integer) splash.get("displayTimes");
            final int sown = (Integer) splash.get("shownTimes");
            Log.d("display" + dupTimes, "shown" + sown);
            final String clickAction = (String) splash.get("clickAction");
            final String actionData = (String) splash.get("actionData");
            splashDuration = Integer.parseInt("" + splash.get("duration"));
            try {
                splashOn = dupTimes >= sown
                        && (MyUtils.parseDate(sql_dt).before(nowTime) || MyUtils
                        .parseDate(sql_dt).equals(nowTime))
                        && MyUtils.parseDate(eql_dt).after(nowTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (splashOn) {
                // set imageLoader & listener
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnFail(R.drawable.cover).showImageForEmptyUri(R.drawable.cover)
                        .displayer(new FadeInBitmapDisplayer(1500)).cacheOnDisk(true)
                        .cacheInMemory(false).build();
                loadingListener = new TestCover$5(this, sql_dt, eql_dt, iUrl, linkUrl,
                        dupTimes, sown, clickAction, actionData);
                Log.d("splashUrl", iUrl);
                imageLoader.displayImage(iUrl, coverImage, options,
                        loadingListener);
                ImageView skip = (ImageView) findViewById(R.id.splashSkip);
                skip.setVisibility(View.VISIBLE);
                skip.setOnClickListener(new TestCover$6(this));

                coverImage.setOnClickListener(new TestCover$7(this, splash));
            } else {
                coverImage.setImageResource(R.drawable.cover);
            }
        } else {
            coverImage.setImageResource(R.drawable.cover);
        }
    }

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

        flowerImage.setOnTouchListener(new TestCover$8(this));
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
        player.setOnCompletionListener(new TestCover$9(this));
    }

}
