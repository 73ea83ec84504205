package me.calveren.poems.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.TestHome;
import me.calveren.poems.app.UserHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Results posted by the helper tasks, keyed by message.what; every failure case dismisses the
 * progress dialog when one exists.
 */
class UserInfoActivity$3 extends Handler {
    UserInfoActivity$3(UserInfoActivity activity0) {
        activity = activity0;
    }

    final UserInfoActivity activity;

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            // Shown with the reset_success string: clears the login keys, marks logged out and
            // returns to TestHome.
            case 10:
                activity.showToast(activity.getString(R.string.reset_success));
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
            // obj must be a Bitmap.
            case 32:
                Bitmap bitmap = (Bitmap)message.obj;
                activity.avatarButton.setImageBitmap(bitmap);
                break;
            // obj is a String passed to updateUserProfile along with the current name; loadAvatar
            // runs too unless it is "0".
            case 33:
                UserHelper.updateUserProfile(MyApplication.userToken, activity.nameContent.getText().toString(), (String)message.obj, UserInfoActivity.callbackHandler);
                if(!message.obj.toString().equals("0")) {
                    UserHelper.loadAvatar((String)message.obj, MyApplication.userId, UserInfoActivity.callbackHandler);
                }

                if(activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                    break;
                }
                break;
            case 34:
                activity.showToast("\u8bbe\u7f6e\u5931\u8d25,\u8bf7\u91cd\u65b0\u8bbe\u7f6e");
                if(activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                    break;
                }
                break;
            // obj must be a JSONObject with user_name and avatar; a missing key skips the updates
            // but the dialog is still dismissed.
            case 40:
                activity.showToast("\u8d44\u6599\u4fdd\u5b58\u6210\u529f");

                try {
                    JSONObject jsonObject = (JSONObject)message.obj;
                    MyApplication.userName = jsonObject.getString("user_name");
                    // The avatar value is held in MyApplication.userAvatar, which the name save
                    // passes back to updateUserProfile.
                    MyApplication.userAvatar = jsonObject.getString("avatar");
                    activity.preferencesEditor.putString("user_name", MyApplication.userName);
                    activity.preferencesEditor.putString("avatar", MyApplication.userAvatar);
                    activity.preferencesEditor.apply();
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
