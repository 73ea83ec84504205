/*
 * Process-wide Application subclass whose static fields hold state that other classes read
 * directly; RecordHelper, for example, uses dbManager, userId and poemRows. onCreate runs in a
 * fixed order: it creates the database manager, configures the app info for the SDK, loads the
 * bundled poem JSON into subjects and authors on the main thread, starts UpdateService,
 * initializes ImageLoader, and finally queries poems on a background thread. poems stays null
 * until that thread finishes, so readers must tolerate null.
 */
package me.calveren.poems.app;

import android.app.Application;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.calveren.poems.app.database.DBManager;
import me.calveren.poems.app.model.Poem;
import me.calveren.poems.app.model.User;
import me.calveren.poems.app.service.UpdateService;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyApplication extends Application {

	private JSONObject rootJson;
	public static List<HashMap<String, Object>> poemRows;
	public static JSONArray rowsArray;
	public static JSONArray poemArray;
	public static String userId = "none";
	public static String userName = "";
	public static String userToken = "";
	public static String userAvatar = "0";
	/**
	 * Sized 101 to match loadPoems, which fills exactly the first 101 rows.
	 */
	public static String[] subjects = new String[101];
	public static String[] authors = new String[101];
	public static List<String> subjectList = new ArrayList<String>();
	public static List<String> authorList = new ArrayList<String>();
	public static List<String> titleList = new ArrayList<String>();
	public static List<HashMap<String, Object>> favoriteRows = new ArrayList<HashMap<String, Object>>();

	public static boolean updateChecked = false;
	public static boolean loginChecked = false;
	public static MiAppInfo appInfo;
	public static User currentUser = null;
	private List<HashMap<String, Object>> cachedRows = null;
	public static DBManager dbManager;
	public static List<Poem> poems;
	public static boolean initialized;

	@Override
	public void onCreate() {
		super.onCreate();
		// Created first because the background query below and RecordHelper both depend on it.
		dbManager = new DBManager(MyApplication.this);
		appInfo = new MiAppInfo();
		appInfo.a("YOUR_APP_ID");
		appInfo.b("YOUR_APP_KEY");
		appInfo.a(ScreenOrientation.vertical);
		MiCommplatform.a(this, appInfo);

		// Runs synchronously before onCreate returns, so subjects and authors are filled before
		// any activity starts, or left partly null if loading fails.
		loadPoems();
		Intent appService = new Intent();
		appService.setClass(this.getApplicationContext(), UpdateService.class);
		startService(appService);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				MyApplication.this).build();
		ImageLoader.getInstance().init(config);
		// The query result is assigned to the static poems without synchronization, and any reader
		// that runs before it completes sees null.
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				poems = dbManager.queryPoemsByPublishTime();
			}
		};
		thread.start();
	}

	private void loadPoems() {
		InputStream inputStream;
		try {
			inputStream = this.getResources().openRawResource(R.raw.poemjson);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream, "UTF-8"));
			StringBuilder builder = new StringBuilder();
			String line;
			// readLine drops line terminators, so the JSON text is concatenated with no line
			// breaks.
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			rootJson = new JSONObject(builder.toString());
			rowsArray = rootJson.getJSONArray("rows");
			// Reads exactly 101 rows; if "rows" holds fewer, getJSONObject throws, the catch below
			// stops the loop, and the remaining slots stay null while the ones already read are
			// kept.
			for (int index = 0; index < 101; index++) {
				JSONObject valueObj = rowsArray.getJSONObject(index).getJSONObject("value");
				subjects[index] = valueObj.getString("subject");
				authors[index] = valueObj.getString("author");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

	}

	public static void setInitialized(boolean value) {
		initialized = value;
	}
}
