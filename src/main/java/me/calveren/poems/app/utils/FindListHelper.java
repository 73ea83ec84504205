/*
 * Posts JSON actions to the shared actions endpoint and shows user or cover images. Every request
 * body has the shape {uid, action, data}. postActions builds the basic-auth client and the JSON
 * entity that loadFriendList, followFriend and FindFriendControl.loadUserProfile all reuse, while
 * postActionWithHandler passes the raw reply to a Handler. The image helpers share one ImageLoader
 * and draw only when a view is given and no listener is passed.
 */
package me.calveren.poems.app.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.fragment.FindFriendSubPagerFragment;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindListHelper {

	/**
	 * One shared loader instance; the image library requires it to be configured before
	 * displayImage is called.
	 */
	static ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * type selects both the action and the cache key: 0 pairs the Weibo action with
	 * "weibo_friend", and 1 pairs the contacts action with "contact_friend". Any other type sends
	 * a body without an action; its reply is neither stored, yet fragment.loadFriends is still
	 * called with that type.
	 */
	public static void loadFriendList(final Context context,
			final String uid, final FindFriendSubPagerFragment fragment,
			final int type) {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			if (type == 0) {
				json.put("action", "get_poem_follow_in_weibo_follow");
			} else if (type == 1) {
				json.put("action", "get_poem_follow_in_contacts");
			}
			JSONObject other = new JSONObject();
			json.put("data", other);
			postActions(context, json.toString(),
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							try {
								// The reply must be a JSON array. A JSON object or an unparseable
								// body skips both the cache write and the fragment call.
								JSONArray respJson = new JSONArray(
										new String(arg2));
								if (type == 0) {
									MyApplication.dbManager
											.replaceConfig("weibo_friend",
													uid,
													respJson
															.toString());
								} else if (type == 1) {
									MyApplication.dbManager
											.replaceConfig("contact_friend",
													uid,
													respJson
															.toString());
								}
								// Called only after the cache write, and only when the reply
								// parsed.
								if (fragment != null) {
									fragment.loadFriends(type);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
						}

					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * isUnfollow chooses data.type "unfollow" or "follow"; a null isUnfollow throws
	 * NullPointerException on unboxing before any request is made.
	 */
	public static void followFriend(Context context,
			String uid, String targetUid, Boolean isUnfollow,
			AsyncHttpResponseHandler handler) {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			json.put("action", "follow_friend");
			if (isUnfollow) {
				json.put(
						"data",
						new JSONObject().put("type", "unfollow").put(
								"target_uid", targetUid));
			} else {
				json.put(
						"data",
						new JSONObject().put("type", "follow").put(
								"target_uid", targetUid));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postActions(context, json.toString(), handler);
	}

	/**
	 * Each call builds a new client with 5 retries, a 10000 ms timeout, at most 5 connections and
	 * basic auth. The body is sent as UTF-8 JSON, and the reply goes straight to the caller's
	 * handler.
	 */
	public static void postActions(Context context, String json,
			AsyncHttpResponseHandler handler) {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setMaxRetriesAndTimeout(5, 10000);
		httpClient.setMaxConnections(5);
		httpClient.setBasicAuth("YOUR_API_USER", "YOUR_API_PASSWORD");
		StringEntity entity = null;
		try {
			entity = new StringEntity(json, HTTP.UTF_8);
			entity.setContentType(new BasicHeader("Content-Type",
					"application/json"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpClient.post(context, "http://2000.service.example/actions",
				entity, "application/json", handler);
	}

	/**
	 * Sends message what with the reply decoded as a String. A failed request sends nothing, and
	 * unlike postActions no connection limit is set.
	 */
	public static void postActionWithHandler(Context context,
			String json, final Handler handler, final int what) {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setMaxRetriesAndTimeout(5, 10000);
		httpClient.setBasicAuth("YOUR_API_USER", "YOUR_API_PASSWORD");
		StringEntity entity = null;
		try {
			entity = new StringEntity(json, HTTP.UTF_8);
			entity.setContentType(new BasicHeader("Content-Type",
					"application/json"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpClient.post(context, "http://2000.service.example/actions",
				entity, "application/json", new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							byte[] arg2) {
						handler.obtainMessage(what, new String(arg2))
								.sendToTarget();
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
					}
				});
	}

	/**
	 * Shows url as a rounded image, falling back to the default user picture on failure or an
	 * empty url, and caches it in memory and on disk. With a null view or a non-null listener it
	 * does nothing.
	 */
	public static void displayUserPic(String url, ImageView imageView,
			ImageLoadingListener listener) throws Exception {
		if (imageView != null && listener == null) {
			DisplayImageOptions defaultImageOptions = new DisplayImageOptions.Builder()
					.displayer(new RoundedBitmapDisplayer(500))
					.showImageOnFail(R.drawable.find_friend_default_user_pic)
					.showImageForEmptyUri(R.drawable.find_friend_default_user_pic).cacheOnDisk(true)
					.cacheInMemory(true).build();
			imageLoader
					.displayImage(url, imageView, defaultImageOptions);
		}
	}

	/**
	 * 显示封面图片
	 * 
	 * @param url
	 *            图片url
	 * @param imageView
	 *            要显示的地方
	 * @param listener
	 *            为null时才显示
	 * @throws Exception
	 */
	public static void displayCover(String url, ImageView imageView,
			ImageLoadingListener listener, boolean ifClick) throws Exception {
		// Unlike displayUserPic, the image is drawn unrounded and falls back to cover_new.
		if (imageView != null && listener == null) {
			DisplayImageOptions defaultImageOptions = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.cover_new)
					.showImageForEmptyUri(R.drawable.cover_new).cacheOnDisk(true).cacheInMemory(true)
					.displayer(new SimpleBitmapDisplayer()).build();
			imageLoader
					.displayImage(url, imageView, defaultImageOptions);
		}
	}
}
