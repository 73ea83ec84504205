package me.calveren.poems.app;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class TestCover$3 extends AsyncHttpResponseHandler {
    final TestCover cover;

    TestCover$3(TestCover cover) {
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
                int shown = 0;
                Map splash = MyApplication.dbManager.querySplash();
                if (!splash.isEmpty()) {
                    String sql_dt = splash.get("startTime").toString();
                    String eql_dt = splash.get("endTime").toString();
                    if (splash.get("imageUrl").toString()
                            .equals(iUrl)
                            && sql_dt.equals(sTime)
                            && eql_dt.equals(eTime)) {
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
        cover.showSplash();
    }
}
