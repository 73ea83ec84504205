/*
 * Displays a page opened from a push message, loading the intent's Link extra into a WebView with
 * JavaScript enabled. The Title extra fills the header, and the Button extra decides whether a
 * confirm button shows. The page can call back through the "bridge" interface to open TestGame
 * with the same extras or close the activity; the confirm button takes the same openGame path.
 */
package me.calveren.poems.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class TestPush extends Activity {
    public String link = "";

    public String title = "";

    public String buttonText;

    public int poemIndex;

    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_push);
        PushAgent.getInstance(this).onAppStart();
        MobclickAgent.onEvent(this,"PushOpened");
        WebView mPushWeb = (WebView) findViewById(R.id.webpush);
        TextView mClose = (TextView) findViewById(R.id.close_btn);
        TextView mTitle = (TextView) findViewById(R.id.title);
        TextView mComfirmBtn = (TextView) findViewById(R.id.comfirm_btn);
        LinearLayout bottomView = (LinearLayout) findViewById(R.id.bottom_view);
        mPushWeb.getSettings().setJavaScriptEnabled(true);
        mPushWeb.addJavascriptInterface(new JsInterface(), "bridge");
        mClose.setOnClickListener(new CloseClickListener(this));
        mComfirmBtn.setOnClickListener(new ConfirmClickListener(this));

        // This is an online config value. "none" or an empty value makes the button fall back to
        // its built-in label.
        buttonText = MobclickAgent.getConfigParams(
                TestPush.this, "PUSH_BTN_TEXT");
        extras = getIntent().getExtras();
        if (extras != null) {
            try {
                link = extras.getString("Link");
                title = extras.getString("Title");
                // PoemId is one-based in the extras and zero-based here, so "5" becomes 4.
                poemIndex = Integer.valueOf(extras.getString("PoemId")) - 1;
                mTitle.setText(title);
                // A missing Button extra throws here and goes to the catch below.
                if (extras.getString("Button").equals("true")) {
                    bottomView.setVisibility(View.VISIBLE);
                    mComfirmBtn.setVisibility(View.VISIBLE);
                    if (buttonText.equals("none")
                            || buttonText.equals("")) {
                        mComfirmBtn.setText("点我参加");
                    } else {
                        mComfirmBtn.setText(buttonText);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
            // 获取服务链接
           mPushWeb.loadUrl(link);
        }
        mPushWeb.setWebViewClient(new PushWebViewClient(this));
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
     * Methods the loaded page can call as bridge.openGame() and bridge.closePage(). openGame
     * forwards every push extra to TestGame.
     */
    class JsInterface {
        @JavascriptInterface
        public void openGame() {
            Intent outIntent=new Intent(TestPush.this,TestGame.class);
            outIntent.putExtras(extras);
            startActivity(outIntent);
        }

        @JavascriptInterface
        public void placeholder() {

        }

        @JavascriptInterface
        public void closePage() {
            finish();
        }
    }

    static class CloseClickListener implements View.OnClickListener {
        final TestPush push;

        CloseClickListener(TestPush push) {
            this.push = push;
        }

        @Override
        public void onClick(View v) {
            push.finish();
        }
    }

    static class ConfirmClickListener implements View.OnClickListener {
        final TestPush push;

        ConfirmClickListener(TestPush push) {
            this.push = push;
        }

        @Override
        public void onClick(View v) {
            // An inner instance is created just to reuse openGame, so the button and the page open
            // the game the same way.
            push.new JsInterface().openGame();
        }
    }

    static class PushWebViewClient extends WebViewClient {
        final TestPush push;

        PushWebViewClient(TestPush push) {
            this.push = push;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }
    }
}
