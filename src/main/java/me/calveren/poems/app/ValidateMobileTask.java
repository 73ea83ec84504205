/*
 * Requests a validation check for a mobile number with a blocking HTTP GET and maps the reply's
 * integer "code" to a handler message. Code 0 sends what 10 and code 1 sends what 11, both with
 * the reply's "validation_code". Code 2 sends what 13. Any other code, a missing key or an
 * exception sends what 12.
 */
package me.calveren.poems.app;

import android.os.Handler;

import me.calveren.poems.app.utils.MyUrl;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

final class ValidateMobileTask
		implements Runnable
{
	private final String mobileNumber;
	private final String mobileNumberSuffix;
	private final Handler handler;

	ValidateMobileTask(String mobileNumber, String mobileNumberSuffix, Handler handler) {
		this.mobileNumber = mobileNumber;
		this.mobileNumberSuffix = mobileNumberSuffix;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			// The number and its suffix are joined directly into the path before ".json". For
			// example, "123" with suffix "45" gives ".../mobile_number/12345.json".
			String url = "http://venus.service.example/api/index.php/validation/mobile/mobile_number/" + mobileNumber + mobileNumberSuffix + ".json";
			HttpGet httpGet = new HttpGet(url);

			httpGet.addHeader("Authorization", MyUrl.loserAuthorization);

			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(httpGet);
			String responseString = EntityUtils.toString(response.getEntity());
			JSONObject result = new JSONObject(responseString);
			// getInt throws if "code" is missing or not numeric, which the catch turns into what
			// 12.
			int validationCode = result.getInt("code");

			switch (validationCode) {
			case 0:
				handler.obtainMessage(10, result.getString("validation_code")).sendToTarget();
				break;
			case 1:
				handler.obtainMessage(11, result.getString("validation_code")).sendToTarget();
				break;
			case 2:
				handler.obtainMessage(13).sendToTarget();
				break;
			default:
				handler.obtainMessage(12).sendToTarget();
				break;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			handler.obtainMessage(12).sendToTarget();
		}
	}
}
