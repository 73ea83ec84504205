/*
 * Collects the user's social graph and posts it to the actions endpoint. Phone contacts are
 * reduced to number and name records. The Weibo profile and followed users are fetched on two
 * threads and merged into one shared result object. A profile's follow and followee lists are
 * tagged with a status relative to the signed-in user. Each path stores its JSON through
 * MyApplication.dbManager.replaceConfig and reports to a caller-supplied Handler with message
 * codes 10 to 13. The Weibo path depends on call order through static state: loadWeiboFriends
 * resets the counter and result, collectWeiboResult counts the two replies, and the second reply
 * triggers uploadWeiboRelationship.
 */
package me.calveren.poems.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.legacy.FriendshipsAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.support.contact.ContactList;
import me.calveren.poems.app.support.contact.ContactUnit;
import me.calveren.poems.app.support.sina.AccessTokenKeeper;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFriendControl {

	/**
	 * Merged Weibo result, filled under the keys "myself", "follow" and "followee" by
	 * collectWeiboResult. The same object goes out as the obj of messages 10 and 13, and
	 * loadWeiboFriends replaces it on every call.
	 */
	static JSONObject relationshipResult = new JSONObject();
	/**
	 * Both uid and appContext are set by loadWeiboFriends so that collectWeiboResult, which runs
	 * inside SDK callbacks with no context argument, can pass them to uploadWeiboRelationship.
	 */
	private static String uid;
	private static Context appContext;
	/**
	 * Counts Weibo results handed to collectWeiboResult since the last reset; the upload is
	 * considered once it reaches 2, the profile plus the follow list.
	 */
	private static int completedCount = 0;

	/**
	 * 上传通信录联系人
	 * 
	 * @param context
	 *            应用上下文
	 * @param uid
	 *            当前登录用户号码
	 * @param handler
	 *            上传完成后要处理消息的handler
	 */
	public static void uploadContacts(final Context context, final String uid,
			final Handler handler) {
		// Reading contacts and the blocking HTTP call both run on this new thread, so the caller
		// returns at once and learns the outcome only through handler messages.
		new Thread() {
			public void run() {
				ContactList contactList = new ContactList();
				List<ContactUnit> contacts = contactList.listContacts(context);
				JSONArray contactArray = new JSONArray();
				JSONObject json = new JSONObject();
				// A contact is skipped when its phone is empty or when building its JSON throws.
				// An empty contact list still produces an empty data array, which is cached and
				// posted.
				for (ContactUnit contact : contacts) {
					JSONObject contactJson = new JSONObject();
					try {
						if (!contact.getPhone().isEmpty()) {
							try {
								// Dashes and spaces are stripped, so "12-34 56" is sent as
								// "123456".
								contactJson.put(
										"number",
										contact.getPhone().replace("-", "")
												.replace(" ", ""));
							} catch (Exception e) {
								e.printStackTrace();
								continue;
							}
							contactJson.put("first_name", contact.getName());
							// The contact's label, not a second part of the name, is what goes
							// into last_name.
							contactJson.put("last_name", contact.getLabel());
						} else {
							continue;
						}
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}
					contactArray.put(contactJson);
				}
				try {
					json.put("uid", uid);
					json.put("action", "upload_contacts");
					json.put("data", contactArray);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// The cache write and message 11 happen before the upload starts, so 11 means the
				// contacts were read, not that the server received them.
				MyApplication.dbManager.replaceConfig("contact", "contact",
						contactArray.toString());
				handler.obtainMessage(11).sendToTarget();
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost("http://2000.service.example/actions");
				// This request authenticates with the header value MyUrl.loserAuthorization, while
				// the other requests in this file use basic auth on an AsyncHttpClient.
				httpPost.addHeader("Authorization", MyUrl.loserAuthorization);
				try {
					StringEntity entity = new StringEntity(json.toString(),
							HTTP.UTF_8);
					entity.setContentType(new BasicHeader("Content-Type",
							"application/json"));
					httpPost.setEntity(entity);
					HttpResponse httpResp = httpClient.execute(httpPost);
					Log.d("uploadContact", json.toString());
					JSONObject respJson = new JSONObject(EntityUtils.toString(httpResp.getEntity()));
					Log.d("uploadContact", respJson.toString());
					// Message 12 is sent only when the reply parses and its "ok" field is true. A
					// network error, a non-JSON body or a missing "ok" key ends in the catch
					// below, and no message is sent.
					if (respJson.getBoolean("ok")) {
						MobclickAgent.onEvent(context,
								"CONTACT_UPLOAD_SUCCESS");
						handler.obtainMessage(12).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 从微博载入用户信息及好友列表
	 * 
	 * @param context
	 *            应用上下文
	 * @param uid
	 *            当前登录用户号码
	 * @param handler
	 *            获取到数据后要处理消息的handler
	 */
	public static void loadWeiboFriends(final Context context,
			final String uid, final Handler handler) {
		// The static fields are reset before any thread starts, so a previous run's partial result
		// or count cannot trigger an early upload.
		FindFriendControl.appContext = context;
		FindFriendControl.uid = uid;
		completedCount = 0;
		relationshipResult = new JSONObject();
		final Oauth2AccessToken mAccessToken = AccessTokenKeeper
				.readAccessToken(context);
		// Without a valid stored token nothing is requested and the handler gets no message.
		if (mAccessToken.isSessionValid()) {
			new Thread() {
				@Override
				public void run() {
					// Requests the token owner's own profile. A non-empty, parseable reply has its
					// User fields a, c and j copied into fid, name and profile_image_url, and the
					// result is handed to collectWeiboResult as "myself".
					UsersAPI mUsersAPI = new UsersAPI(context,
							"YOUR_WEIBO_APP_KEY", mAccessToken);
					mUsersAPI.show(Long.parseLong(mAccessToken
							.getUid()), new RequestListener() {

						@Override
						public void onComplete(String response) {
							if (!TextUtils.isEmpty(response)) {
								User user = User.parse(response);
								if (user != null) {
									JSONObject myself = new JSONObject();
									try {
										myself.put("fid", user.a);
										myself.put("name", user.c);
										myself.put("profile_image_url",
												user.j);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									if (handler != null) {
										collectWeiboResult(myself, "myself",
												handler);
									}
								}
							}
						}

						@Override
						public void onWeiboException(WeiboException arg0) {
							// Only logged; "myself" then never arrives, the count stays below 2
							// and no upload happens.
							arg0.printStackTrace();
						}
					});
				}
			}.start();
			// Runs in parallel with the profile thread. The three requests are nested in each
			// other's callbacks, so each starts only after the previous reply has been handled,
			// and all of them append to the one friends array.
			new Thread() {
				@Override
				public void run() {
					final JSONArray friends = new JSONArray();
					final FriendshipsAPI mFriendShipAPI = new FriendshipsAPI(context,
							"YOUR_WEIBO_APP_KEY", mAccessToken);
					// 依次读取第1、2、3页，每页200人
					mFriendShipAPI.a(Long.parseLong(mAccessToken
							.getUid()), 200, 1, new RequestListener() {

						@Override
						public void onComplete(String response) {
							try {
								JSONArray userArray = new JSONObject(response)
										.getJSONArray("users");
								// An entry missing id, screen_name or profile_image_url is skipped
								// by the continue below instead of aborting the whole page.
								for (int i = 0; i < userArray.length(); i++) {
									JSONObject jo = new JSONObject();
									try {
										jo.put("fid",
												userArray.getJSONObject(i)
														.getString("id"));
										jo.put("name",
												userArray.getJSONObject(i)
														.getString(
																"screen_name"));
										jo.put(
												"profile_image_url",
												userArray
														.getJSONObject(i)
														.getString(
																"profile_image_url"));
									} catch (JSONException e) {
										e.printStackTrace();
										continue;
									}
									friends.put(jo);
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							// This sits outside the try, so the second request is sent even when
							// the first reply failed to parse.
							mFriendShipAPI.a(Long.parseLong(mAccessToken
									.getUid()), 200, 2, new RequestListener() {

								@Override
								public void onComplete(String response) {
									try {
										JSONArray userArray = new JSONObject(
												response).getJSONArray("users");
										// An empty second reply ends the chain with what has been
										// gathered so far. For example, 150 entries from the first
										// reply and none from the second deliver a follow list of
										// 150; only a non-empty reply leads to the third request.
										if (userArray.length() > 0) {
											for (int i = 0; i < userArray.length(); i++) {
												JSONObject jo = new JSONObject();
												try {
													jo.put(
															"fid",
															userArray
																	.getJSONObject(
																			i)
																	.getString("id"));
													jo.put(
															"name",
															userArray
																	.getJSONObject(
																			i)
																	.getString(
																			"screen_name"));
													jo.put(
															"profile_image_url",
															userArray
																	.getJSONObject(
																			i)
																	.getString(
																			"profile_image_url"));
												} catch (JSONException e) {
													e.printStackTrace();
													continue;
												}
												friends.put(jo);
											}
											mFriendShipAPI.a(Long.parseLong(mAccessToken
													.getUid()), 200, 3,
													new RequestListener() {
														@Override
														public void onComplete(
																String response) {
															try {
																JSONArray userArray = new JSONObject(
																		response).getJSONArray("users");
																if (userArray
																		.length() > 0) {
																	for (int i = 0; i < userArray
																			.length(); i++) {
																		JSONObject jo = new JSONObject();
																		try {
																			jo.put(
																					"fid",
																					userArray
																							.getJSONObject(
																									i)
																							.getString(
																									"id"));
																			jo.put(
																					"name",
																					userArray
																							.getJSONObject(
																									i)
																							.getString(
																									"screen_name"));
																			jo.put(
																					"profile_image_url",
																					userArray
																							.getJSONObject(
																									i)
																							.getString(
																									"profile_image_url"));
																		} catch (JSONException e) {
																			e.printStackTrace();
																			continue;
																		}
																		friends.put(jo);
																	}
																}
																// The third step always reports here, whether its
																// reply was empty or not. A JSON error in that reply
																// skips this step, so "follow" is never collected.
																if (handler != null) {
																	collectWeiboResult(
																			friends,
																			"follow",
																			handler);
																}
															} catch (JSONException e3) {
																e3.printStackTrace();
															}
														}

														// Errors from any step only end the chain; "follow"
														// stays unset, the count stays below 2 and no upload
														// happens.
														@Override
														public void onWeiboException(
																WeiboException arg0) {
														}
													});
										} else if (handler != null) {
											collectWeiboResult(friends,
													"follow", handler);
										}
									} catch (JSONException e3) {
										e3.printStackTrace();
									}
								}

								@Override
								public void onWeiboException(WeiboException arg0) {
								}
							});
						}

						@Override
						public void onWeiboException(WeiboException arg0) {
						}
					});
				}
			}.start();
		}
	}

	/**
	 * Stores json under the key uid and sends message 10 at once, then posts the data with basic
	 * auth. Message 13 follows only on a successful response, and a failure produces no message.
	 * Both messages carry relationshipResult, which is the same object as json when
	 * collectWeiboResult is the caller.
	 */
	static void uploadWeiboRelationship(Context context, JSONObject json,
			String uid, final Handler handler) {
		MyApplication.dbManager.replaceConfig("weibo", uid, json.toString());
		if (handler != null) {
			handler.obtainMessage(10, relationshipResult).sendToTarget();
		}
		JSONObject postJson = new JSONObject();
		try {
			postJson.put("uid", uid);
			postJson.put("action", "upload_weibo_relationship");
			postJson.put("data", json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setBasicAuth("YOUR_API_USER", "YOUR_API_PASSWORD");
		httpClient.setMaxConnections(5);
		// Up to 5 retries with a 10000 ms timeout per attempt, as AsyncHttpClient defines these
		// two arguments.
		httpClient.setMaxRetriesAndTimeout(5, 10000);
		StringEntity entity = null;
		try {
			entity = new StringEntity(postJson.toString(), HTTP.UTF_8);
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
						if (handler != null) {
							handler.obtainMessage(13, relationshipResult)
									.sendToTarget();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
					}
				});
	}

	/**
	 * Callers must pass a JSONObject for "myself" and a JSONArray for any other name, because of
	 * the casts below.
	 */
	static void collectWeiboResult(Object result, String name, Handler handler) {
		completedCount++;
		try {
			if (!"myself".equals(name)) {
				relationshipResult.put(name, (JSONArray) result);
			} else {
				relationshipResult.put(name, (JSONObject) result);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 自己的信息和关注列表都返回后再上传
		if (completedCount >= 2) {
			JSONArray followeeArray = new JSONArray();
			try {
				relationshipResult.put("followee", followeeArray);
				if (relationshipResult.getJSONArray("follow")
						.length() > 0) {
					if (handler != null) {
						uploadWeiboRelationship(appContext,
								relationshipResult, uid, handler);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Requests a profile's follow and followee lists and tags each entry with followStatus
	 * relative to the signed-in user. The reply is stored under "relationship" and the viewed uid,
	 * and message 10 goes out with arg1 as the follow count and arg2 as the followee count.
	 */
	public static void loadUserProfile(Context context, final String uid,
			final Handler handler) {
		try {
			JSONObject json = new JSONObject();
			json.put("uid", uid);
			json.put("action", "get_user_profile");
			JSONObject jsonData = new JSONObject();
			json.put("data", jsonData);
			final SharedPreferences sp = context.getSharedPreferences(
					"poems",
					Context.MODE_PRIVATE);
			// The stored login id is compared with uid; an absent stored id reads as empty, so
			// isSelf is false for any non-empty uid.
			final Boolean isSelf = sp.getString("user_id", "").equals(uid);
			FindListHelper.postActions(context, json.toString(),
					new AsyncHttpResponseHandler() {
						JSONObject respJson;
						JSONArray followList;
						JSONArray followeeList;

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							try {
								respJson = new JSONObject(new String(arg2,
										"UTF-8"));
								// A reply lacking either list is dropped: nothing is stored and no
								// message is sent.
								if (respJson.has("follow_list")
										&& respJson
												.has("followee_list")) {
									followList = respJson
											.getJSONArray("follow_list");
									followeeList = respJson
											.getJSONArray("followee_list");
									// On one's own profile, followee entries become "followee", or
									// "followee_both" when the same user_id is also in
									// follow_list, and follow entries become "follow" or
									// "follow_both" the same way. For example, follow ids {A, B}
									// and followee ids {B, C} give A=follow, B=follow_both,
									// B=followee_both and C=followee.
									if (isSelf) {
										if (followeeList.length() > 0) {
											for (int i = 0; i < followeeList
													.length(); i++) {
												followeeList.getJSONObject(i)
														.put("followStatus",
																"followee");
												if (followList.length() > 0) {
													for (int j = 0; j < followList
															.length(); j++) {
														if (followeeList.getJSONObject(
																i).getString(
																	"user_id")
																.equals(followList
																		.getJSONObject(
																				j)
																		.getString(
																				"user_id"))) {
															followeeList.getJSONObject(i)
															.put("followStatus", "followee_both");
														}
													}
												}
											}
										}
										if (followList.length() > 0) {
											for (int i = 0; i < followList
													.length(); i++) {
												followList.getJSONObject(i)
														.put("followStatus",
																"follow");
												if (followeeList.length() > 0) {
													for (int j = 0; j < followeeList
															.length(); j++) {
														if (followList.getJSONObject(
																i).getString(
																	"user_id")
																.equals(followeeList
																		.getJSONObject(
																				j)
																		.getString(
																				"user_id"))) {
															followList.getJSONObject(i)
															.put("followStatus", "follow_both");
														}
													}
												}
											}
										}
									} else {
										// On another user's profile, statuses are judged against
										// the signed-in user's own stored relationship reply, such
										// as the one this method stores when isSelf is true. With
										// no stored entry, no entry is tagged.
										Map<String, Object> map = MyApplication.dbManager
												.queryConfig("relationship", sp.getString("user_id", ""));
										if(! map.isEmpty()){
											JSONObject j = new JSONObject(map.get("value") + "");
											if (followeeList.length() > 0) {
												for (int i = 0; i < followeeList
														.length(); i++) {
													// Each entry starts at "none" and becomes "follow"
													// when its user_id is in the signed-in user's
													// follow_list. It becomes "follow_both" when that id
													// is also in the signed-in user's followee_list,
													// which is checked only after a follow match. For
													// example, own follow {X} and own followee {X, Y}
													// give X=follow_both and Y=none.
													followeeList.getJSONObject(i)
															.put("followStatus",
																	"none");
													if (j.has("follow_list")) {
														for (int k = 0; k < j
																.getJSONArray(
																		"follow_list")
																.length(); k++) {
															if (j.getJSONArray(
																	"follow_list")
																	.getJSONObject(
																			k)
																	.getString(
																			"user_id")
																	.equals(followeeList
																			.getJSONObject(
																					i)
																			.getString(
																					"user_id"))) {
																followeeList
																		.getJSONObject(
																				i)
																		.put("followStatus",
																				"follow");
																for(int h = 0; h < j.getJSONArray(
																		"followee_list").length(); h++){
																	if (j.getJSONArray(
																			"followee_list")
																			.getJSONObject(h)
																			.getString(
																					"user_id")
																			.equals(followeeList
																					.getJSONObject(
																							i)
																					.getString(
																							"user_id"))) {
																		followeeList
																		.getJSONObject(
																				i)
																		.put("followStatus",
																				"follow_both");
																	}
																}
															}
														}
													}
												}
											}
											// The same rule applied to the viewed profile's
											// follow_list.
											if (followList.length() > 0) {
												for (int i = 0; i < followList
														.length(); i++) {
													followList.getJSONObject(i)
															.put("followStatus",
																	"none");
													if (j.has("follow_list")) {
														for (int k = 0; k < j
																.getJSONArray(
																		"follow_list")
																.length(); k++) {
															if (j.getJSONArray(
																	"follow_list")
																	.getJSONObject(
																			k)
																	.getString(
																			"user_id")
																	.equals(followList
																			.getJSONObject(
																					i)
																			.getString(
																					"user_id"))) {
																followList
																		.getJSONObject(
																				i)
																		.put("followStatus",
																				"follow");
																for(int h = 0; h < j.getJSONArray(
																		"followee_list").length(); h++){
																	if (j.getJSONArray(
																			"followee_list")
																			.getJSONObject(h)
																			.getString(
																					"user_id")
																			.equals(followList
																					.getJSONObject(
																							i)
																					.getString(
																							"user_id"))) {
																		followList
																		.getJSONObject(
																				i)
																		.put("followStatus",
																				"follow_both");
																	}
																}
															}
														}
													}
												}
											}
										}
									}
									// The reply is stored with the added followStatus fields under
									// the viewed uid, so a call on one's own profile supplies what
									// the else branch above reads later.
									MyApplication.dbManager.replaceConfig(
											"relationship", uid, respJson
													.toString());
									if (handler != null) {
										handler.obtainMessage(
												10,
												followList.length(),
												followeeList.length())
												.sendToTarget();
									}
								}
							} catch (Exception e) {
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
}
