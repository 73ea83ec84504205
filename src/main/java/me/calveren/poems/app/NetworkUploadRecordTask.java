/*
 * Uploads a recorded audio file in two stages on an AsyncTask, showing progress on a MyProgressBar
 * and reporting the outcome to a Handler. uploadAudio first posts the file as multipart. If that
 * reply's "status" is "success", it posts a JSON record that carries the returned
 * converted_file_name. The handler gets what code 20 with that name when the record reply's "ok"
 * is "true", and 21 for every other outcome, exceptions included. onPreExecute and onPostExecute
 * ask the ConnectivityManager whether a network is active and tell the bar.
 */
package me.calveren.poems.app;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.calveren.poems.app.utils.MyUrl;
import me.calveren.poems.app.widget.MyProgressBar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

final class NetworkUploadRecordTask
	extends AsyncTask<String, Integer, String>
{
	private final ConnectivityManager connectivityManager;
	private final MyProgressBar progressBar;
	private final String audioPath;
	private final int contentId;
	private final String userId;
	private final String promotionTag;
	private final Handler handler;

	NetworkUploadRecordTask(ConnectivityManager connectivityManager, MyProgressBar progressBar, String audioPath, int contentId, String userId, String promotionTag, Handler handler)
	{
		this.connectivityManager = connectivityManager;
		this.progressBar = progressBar;
		this.audioPath = audioPath;
		this.contentId = contentId;
		this.userId = userId;
		this.promotionTag = promotionTag;
		this.handler = handler;
	}

	@Override
	protected String doInBackground(String... strings) {
		return uploadAudio(strings);
	}

	/**
	 * Runs on the UI thread with the value from uploadAudio, which is always null. The bar is
	 * finished only if a network is active at that moment.
	 */
	protected void handleResult(String result) {
		if(getNetworkInfo() != null)
			progressBar.finishProgress();
	}

	@Override
	protected void onPostExecute(String result) {
		handleResult(result);
	}

	protected void updateProgress(Integer... value) {
		progressBar.showProgress(value[0]);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		updateProgress(values);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Checked once before the background work starts, so the flag reflects the network at
		// launch and not during the upload.
		if(getNetworkInfo() != null)
			progressBar.setNetworkAvailable(true);
		else
			progressBar.setNetworkAvailable(false);
	}

    /**
     * Returns null when no network is active, and both callbacks treat that as offline.
     */
    public NetworkInfo getNetworkInfo() {
        return connectivityManager.getActiveNetworkInfo();
    }

	protected String uploadAudio(String... strings) {
		try {
			String url;
			File file;
			FileInputStream inputStream;
			long size;
			int sum = 0;
			int length = -1;
			byte[] buffer = new byte[8192];

			url = "http://app-api.example/projects/poem/audio_upload.php";

			HttpClient httpClient = new DefaultHttpClient();
			file = new File(audioPath);
			inputStream = new FileInputStream(file.getPath());
			// The byte count from available() is the progress denominator. For an empty file, read
			// returns -1 at once, so the loop never divides by a size of 0.
			size = inputStream.available();
			publishProgress(1);
			while ( (length = inputStream.read(buffer)) != -1) {
				sum += length;
				// Scales the bytes read into 0–90 and leaves the last tenth for the two requests.
				// For example, a 20000-byte file read in 8192-byte chunks reports 36, then 73,
				// then 90.
				publishProgress( (int) ( ((float) sum / size) * 90f));
				Thread.sleep(1500);
			}

			FileBody fileBody = new FileBody(file);
			HttpPost httpPost = new HttpPost(url);
			httpPost.addHeader("Authorization", MyUrl.loserAuthorization);
			MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("file", fileBody);

			httpPost.setEntity(multipartEntity);

			HttpResponse httpResponse = httpClient.execute(httpPost);
			httpClient.getParams().setParameter("http.socket.timeout", 30000);
			// get the string result IF the upload success
			String urlSuffix = EntityUtils.toString(httpResponse.getEntity());
			JSONObject result = new JSONObject(urlSuffix);
			String message = result.getString("status");
			if (message.equals("success")) {
				httpClient = new DefaultHttpClient();
				String poemUrl = "http://record-api.example/record";
				httpPost = new HttpPost(poemUrl);
				httpPost.addHeader("Authorization", MyUrl.loserAuthorization);
				JSONObject entity = new JSONObject();

				// Ids above 100 are sent unchanged and the rest are sent plus one, so 5 becomes
				// "6", 100 becomes "101" and 150 stays "150".
				entity.put("content_id", String.valueOf(contentId > 100 ? contentId : contentId + 1));
				entity.put("format", "mp3");
				entity.put("length", String.valueOf(file.length()));
				entity.put("local_record_id", file.getName());
				entity.put("server_record_id", result.getString("converted_file_name"));
				entity.put("user_id", this.userId);
				entity.put("platform", "android");
				entity.put("app_verstion", BuildConfig.versionName);

				java.util.Date date = new java.util.Date(System.currentTimeMillis());
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
				String datetime = df.format(date);

				entity.put("promotion_date", datetime);
				// An empty promotionTag leaves the key out. A null tag throws here and ends in
				// code 21.
				if (!this.promotionTag.equals(""))
					entity.put("promotion_tag", promotionTag);
				httpPost.setEntity(new StringEntity(entity.toString()));

				publishProgress(95);
				httpResponse = httpClient.execute(httpPost);
				httpClient.getParams().setParameter("http.connection.timeout", 30000);
				JSONObject recordResult = new JSONObject(EntityUtils.toString(httpResponse.getEntity()));
				// 95 is published just before the record post and 100 once its reply is parsed, so
				// a failure in between leaves the bar at 95.
				publishProgress(100);
				inputStream.close();
				// the record server accepted the upload
				if (recordResult.getString("ok").equals("true")) {
					handler.obtainMessage(20, result.getString("converted_file_name")).sendToTarget();
					return null;
				}
				else {
					handler.obtainMessage(21).sendToTarget();
					return null;
				}
			}
			else {
				handler.obtainMessage(21).sendToTarget();
				return null;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			handler.obtainMessage(21).sendToTarget();
		}
		return null;
	}
}
