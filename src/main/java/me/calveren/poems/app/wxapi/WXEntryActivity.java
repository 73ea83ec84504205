/*
 * Empty activity that inherits all of its WeChat callback handling from WXCallbackActivity.
 */
package me.calveren.poems.app.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
