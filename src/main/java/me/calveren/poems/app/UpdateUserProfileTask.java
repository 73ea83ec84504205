/*
 * Updates the user name and avatar for a mobile number with a form-encoded HTTP PUT to the user
 * endpoint, blocking until the reply arrives. On a "success" message the handler gets what code 40
 * with the reply's nested "user" object. Any other message, or any exception, sends code 41.
 */
package me.calveren.poems.app;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import me.calveren.poems.app.utils.MyUrl;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

final class UpdateUserProfileTask
		implements Runnable
{
	private final String mobileNumber;
	private final String userName;
	private final String avatar;
	private final Handler handler;

	UpdateUserProfileTask(String mobileNumber, String userName, String avatar, Handler handler) {
		this.mobileNumber = mobileNumber;
		this.userName = userName;
		this.avatar = avatar;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			String url = "http://venus.service.example/api/index.php/common/user.json";
			HttpPut putMethod = new HttpPut(url);

			putMethod.addHeader("Authorization", MyUrl.loserAuthorization);
			// This header is set explicitly, so it takes precedence over the entity's own content
			// type, which the client adds only when no such header is present.
			putMethod.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("mobile_number", mobileNumber));
			nameValuePairs.add(new BasicNameValuePair("user_name", userName));
			nameValuePairs.add(new BasicNameValuePair("avatar", avatar));

			putMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(putMethod);
			String responseString = EntityUtils.toString(response.getEntity());
			JSONObject result = new JSONObject(responseString);
			String message = result.getString("message");

			// getJSONObject("user") runs before the message is sent. A success reply without a
			// "user" object throws and ends in code 41 rather than 40.
			if (message.equals("success"))
				handler.obtainMessage(40, result.getJSONObject("user")).sendToTarget();
			else
				handler.obtainMessage(41).sendToTarget();
		}
		catch (Exception e) {
			e.printStackTrace();
			handler.obtainMessage(41).sendToTarget();
		}
	}
}
