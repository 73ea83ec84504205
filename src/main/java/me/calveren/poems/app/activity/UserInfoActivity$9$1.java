package me.calveren.poems.app.activity;

import android.view.View;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import me.calveren.poems.app.support.sina.AccessTokenKeeper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of the Weibo logout request.
 */
class UserInfoActivity$9$1 implements RequestListener {
    UserInfoActivity$9$1(UserInfoActivity$9 parent) { parentListener = parent;}
    final UserInfoActivity$9 parentListener;

    @Override
    public void onComplete(String response) {
        try{
            // If the response is not JSON, nothing is cleared and the UI is left as is.
            JSONObject returnData = new JSONObject(response);
            String result = returnData.getString("result");
            // The stored token is cleared only when result is "true", in any letter case; the UI
            // and the keys are reset either way.
            if ("true".equalsIgnoreCase(result)) {
                AccessTokenKeeper.clear(parentListener.activity);
            }
            parentListener.activity.infoSinaBtn.setVisibility(View.VISIBLE);
            parentListener.activity.infoSinaName.setVisibility(View.GONE);
            parentListener.activity.preferencesEditor.remove("weibo_id");
            // weibo_avatar is kept, but removing weibo_name alone makes onCreate fetch the profile
            // again.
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
