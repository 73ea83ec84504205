package me.calveren.poems.app;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class TestCover$7 implements View.OnClickListener {
    final TestCover cover;
    final Map splash;

    TestCover$7(TestCover cover, Map splash) {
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
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 防止多次创建
            cover.startActivity(i);
        } else if ("web".equals(splash.get("clickAction"))) {
            try {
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
