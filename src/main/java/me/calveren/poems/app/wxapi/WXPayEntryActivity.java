/*
 * Receives the WeChat SDK's callback when a payment finishes and acts on its outcome. onCreate, or
 * onNewIntent when the activity is reused, hands the delivering intent to the IWXAPI instance,
 * which calls back into onResp. A successful payment writes a purchase record for the stored user
 * id through the shared DBManager and opens TestHome. Denied, cancelled or unknown results show a
 * toast, log a failure event and close the activity. Analytics page and session tracking wrap the
 * activity's visible lifetime.
 */
package me.calveren.poems.app.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.TestHome;
import me.calveren.poems.app.database.DBManager;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    
    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
        
    private final String appId = "YOUR_WECHAT_APP_ID";
        
    private IWXAPI wxApi;
    private SharedPreferences preferences;   
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        
        // This must be set before any callback arrives, because recordPurchase reads user_id from
        // it; an absent key falls back to the empty string.
        preferences = getSharedPreferences("poems", Context.MODE_PRIVATE);
        // This is assigned before handleIntent runs below, since the response that call dispatches
        // can reach recordPurchase, which writes through this manager.
        MyApplication.dbManager = new DBManager(this);
    	// 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(this, appId);
        
        wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onResume()
	{
		MobclickAgent.onPageStart("SplashScreen");
	    MobclickAgent.onResume(this);
	    super.onResume();
	}

	@Override
	public void onPause()
	{
		MobclickAgent.onPageEnd("SplashScreen");
	    MobclickAgent.onPause(this);
	    super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replacing the stored intent keeps getIntent in step with the payment result now being
		// handled, not the one from creation.
		setIntent(intent);
        wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

    /**
     * 收到微信发送过来的支付完成的状态信息后，判断状态信息.执行恰当的操作
     */
	@Override
	public void onResp(BaseResp resp) {
		// 5: 微信支付结果
		if (resp.getType() == 5) {
			
            switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this, "认证失败，购买无法完成，请重试", Toast.LENGTH_SHORT).show();
                finish();
                MobclickAgent.onEvent(this, "PurchaseFailed");
                break;
            case BaseResp.ErrCode.ERR_OK:
            	this.recordPurchase();
            	MobclickAgent.onEvent(this, "PurchaseSuccessed");
            	
            	Intent home = new Intent(this,TestHome.class);
            	Toast.makeText(this, "购买成功", Toast.LENGTH_SHORT).show();
            	startActivity(home);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, "您已取消购买", Toast.LENGTH_SHORT).show();
                MobclickAgent.onEvent(this, "PurchaseFailed");
                finish();
                break;
            default:
                Toast.makeText(this, "发生未知错误，请关闭客户端重试或联系我们"+resp.errStr+resp.transaction, Toast.LENGTH_SHORT).show();
                MobclickAgent.onEvent(this, "PurchaseFailed");
                finish();
                break;
            }
		}
	}
	
	public void recordPurchase()
	{		
		String user_id = preferences.getString("user_id", "");
		
    	// The purchase is stored under the "purchase" key for the current user id, with a fixed
    	// value.
    	MyApplication.dbManager.insertConfig("purchase", user_id,"8994a2509ce0c8acedd42e074a159f66");
    	
	}
}
