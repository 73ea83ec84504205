/*
 * Shows one user's profile page: a list header with the name, picture and follow counts, above a
 * paged list of that user's recordings. onCreate inflates the header, initViews builds the message
 * Handler and the scroll paging, and bindUserData reads the intent extras, fills the page from
 * cached database values and then asks for fresh data. Network and database results come back as
 * Handler messages keyed by what. Those messages rebuild the shared records list from JSON, merge
 * in local recordings when the page belongs to the signed-in user, and hand a prefix of records to
 * the adapter. Counts are written back to the database on background threads, so the next visit
 * can show them before the network answers.
 */
package me.calveren.poems.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.RecordInfo;
import me.calveren.poems.app.TestHome;
import me.calveren.poems.app.TestUser;
import me.calveren.poems.app.UserHelper;
import me.calveren.poems.app.adapter.FriendHomePageAdapter;
import me.calveren.poems.app.entity.HomePageRecord;
import me.calveren.poems.app.model.Poem;
import me.calveren.poems.app.model.RecordIdArray;
import me.calveren.poems.app.network.RetroHelper;
import me.calveren.poems.app.network.wrapper.CommentCountWrap;
import me.calveren.poems.app.utils.AlphaForegroundColorSpan;
import me.calveren.poems.app.utils.FindFriendControl;
import me.calveren.poems.app.utils.FindListHelper;
import me.calveren.poems.app.utils.MyUtils;
import me.calveren.poems.app.utils.ReportDialog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The activity is its own click listener for the back button, the follow image, the follow and
 * followee rows and, on the user's own page, the picture.
 */
public class FriendsPageActivity extends Activity implements View.OnClickListener {


	/**
	 * Number of records added per page. The first page and each load at the bottom of the list
	 * both step by this amount.
	 */
	public static final int PAGE_SIZE = 10;
	private static final String USER_ID_KEY = "user_id";
	private static final String FOLLOW_STATUS_KEY = "followStatus";

	/**
	 * These header fields are set by the view injector from headerView in onCreate, not from the
	 * activity layout.
	 */
	@InjectView(R.id.friends_follow_num) TextView followNum;
	@InjectView(R.id.friends_followee_num) TextView followeeNum;
	@InjectView(R.id.friends_person_username) TextView personName;

	@InjectView(R.id.friends_no_record_lay) RelativeLayout nolay;
	@InjectView(R.id.friends_no_record_word) TextView noTxt;
	@InjectView(R.id.friends_star) ImageView star;
	@InjectView(R.id.friends_no_netwrok) RelativeLayout noNetLay;

	@InjectView(R.id.friends_home_top) View homeTop;
	@InjectView(R.id.friends_person_pic_frame) View moveLay;

	/**
	 * Footer shown while the next page loads. It starts hidden, and it is replaced by a header
	 * notice when no network is found.
	 */
	View footerView;
	LinearLayout loadingLayout;
	TextView showAllText;
	/**
	 * Updated on every scroll callback and read when scrolling stops, to decide whether to append
	 * another page.
	 */
	boolean atBottom;
	Animation fadeInAnimation;
	/**
	 * Size of records when updateDisplayedRecords last ran; it caps how far appendNextPage can
	 * extend the list.
	 */
	int totalCount;
	ImageView followImage, homePic;
	TextView poetryCountText, titleText;
	ListView listView;

	String myUserId;
	SharedPreferences prefs;

	/**
	 * records holds every loaded record in display order, and visibleRecords is a subList view of
	 * a prefix of it. A structural change to records makes an older subList unusable, which is why
	 * each update below takes a fresh subList before handing it to the adapter.
	 */
	List<HomePageRecord> records = new ArrayList<>(), visibleRecords = new ArrayList<>();

	/**
	 * Loaded from the database once, when the activity is created. It supplies subjects for
	 * content ids above the built-in range.
	 */
	List<Poem> poems = MyApplication.dbManager.queryPoemsByPublishTime();
	FriendHomePageAdapter adapter;

	/**
	 * True when the viewed user is the signed-in user. In that case hidden records stay in the
	 * list and local recordings are merged in.
	 */
	boolean isSelf = false;
	/**
	 * Record ids for the like request; each record-list reply appends the ids of records that have
	 * a share URL.
	 */
	JSONArray recordIds = new JSONArray();
	String friendUserId;
	String userPic;
	View headerView, noNetworkView;
	LayoutInflater inflater;
	SwipeRefreshLayout refreshLayout;
	ImageView backButton;
	LinearLayout followLayout, followeeLayout;
	/**
	 * displayedCount is how many of records the adapter currently shows; position selects the
	 * record that a 303 message updates.
	 */
	int position, displayedCount;
	Handler handler;
	ConnectivityManager connectivityManager;
	/**
	 * Whether the signed-in user follows this user. It starts from the intent extra, may be set to
	 * true from the cached relationship list, and flips after a successful follow request.
	 */
	Boolean followStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_home_page);
		connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		backButton = (ImageView) findViewById(R.id.friend_home_page_back);
		titleText = (TextView) findViewById(R.id.friends_home_page_title);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		listView = (ListView) findViewById(R.id.friends_poemList);
		prefs = getSharedPreferences("poems", MODE_PRIVATE);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.friends_swipe_refresh_layout);
		headerView = inflater.inflate(R.layout.header_home_page_friends, listView, false);
		// Injects into headerView rather than the activity layout because the bound views live in
		// the list header. initViews and bindUserData both use these fields, so this must come
		// first.
		ButterKnife.inject(this, headerView);
		// initViews must run before bindUserData, because it creates the handler and looks up the
		// header views that bindUserData posts to and fills.
		initViews();
		bindUserData();
	}

	public void initViews() {
		interpolator = new AccelerateDecelerateInterpolator();
		headerHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
		// The collapsed offset is the negated header height plus the action bar height. For
		// example, a 300 px header and a 56 px bar give -244.
		collapsedOffset = -headerHeight + getActionBarHeight();
		followLayout = (LinearLayout) headerView.findViewById(R.id.friends_home_follow);
		followeeLayout = (LinearLayout) headerView.findViewById(R.id.friends_home_followee);
		homePic = (ImageView) headerView.findViewById(R.id.friends_home_pic);
		poetryCountText = (TextView) headerView.findViewById(R.id.friends_person_poetry_num);
		followImage = (ImageView) headerView.findViewById(R.id.friend_follow_img);
		alphaSpan = new AlphaForegroundColorSpan(getResources().getColor(R.color.find_friend_font_color));
		// myUserId is empty when no user id has been stored.
		myUserId = getSharedPreferences("poems", MODE_PRIVATE).getString(USER_ID_KEY, "");
		footerView = getLayoutInflater().inflate(R.layout.loading_more_data_footer, null);
		loadingLayout = (LinearLayout) footerView.findViewById(R.id.loading_more_data_notice);
		showAllText = (TextView) footerView.findViewById(R.id.show_all_notice);
		fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.abc_fade_in);
		noNetworkView = getLayoutInflater().inflate(R.layout.goodfriends_list_not_net_notice, null);
		// The footer starts hidden and only fades in when a scroll ends at the bottom.
		footerView.setVisibility(View.GONE);
		listView.addFooterView(footerView);
		// Created on the UI thread, so its messages run there. Background threads and network
		// helpers report back through it by message code.
		handler = new Handler() {
			@Override
			public void handleMessage(final android.os.Message message) {
				switch (message.what) {
					// Like update for the record at position. arg1 is the new like count, and arg2
					// equals 1 when the record is liked.
					case 303:
						records.get(position).likeCount = "" + message.arg1;
						if (message.arg2 == 1) records.get(position).liked = true;
						else records.get(position).liked = false;
						updatePoetryCount();
						adapter.setHomePageRecords(records.subList(0, displayedCount));
						adapter.notifyDataSetChanged();
						break;
					// A full record-list reply as a JSON string. The old records are dropped, a
					// non-empty reply is cached under homePage for this user, and each entry
					// without a disabled value becomes a HomePageRecord. A reply that fails to
					// parse breaks out before records is cleared.
					case 99:
						JSONArray array = null;
						try {
							array = new JSONArray((String) message.obj);
							records.clear();
							if (array.length() != 0) {
								// The raw reply is cached off the UI thread so that
								// loadLocalHomePage can rebuild the page from it on the next
								// visit.
								new Thread() {
									public void run() {
										super.run();
										MyApplication.dbManager.replaceConfig("homePage", friendUserId, (String) message.obj);
									}
								}.start();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply that is no array leaves the records shown as they are.
							break;
						}
						for (int i = 0; i < array.length(); i++) {
							try {
								JSONObject valueObj = ((JSONObject) array.get(i))
										.getJSONObject("value");
								// Entries whose value has a non-null disabled field are skipped
								// entirely.
								if (valueObj.isNull("disabled")) {
									String poemId, poemAuthor, poemTitle, recordName, poemTextOption, mp3Url;
									poemId = "" + valueObj.getInt("content_id");
									poemAuthor = valueObj.getJSONObject("content").getString("author");
									poemTitle = valueObj.getJSONObject("content").getString("subject");
									recordName = valueObj.getString("server_record_id");
									poemTextOption = "";
									String recordDate = "", url = "";
									// Content ids above 101 are looked up in poems from the
									// database, and the rest in MyApplication.rowsArray. If
									// nothing matches, poemTextOption stays empty.
									if (Integer.parseInt(poemId) > 101) {
										for (Poem poem : poems) {
											if (poem.content_id == Integer.parseInt(poemId))
												poemTextOption = poem.subject;
										}
									} else {
										JSONArray poemList = MyApplication.rowsArray;
										for (int j = 0; j < poemList.length(); j++) {
											try {
												JSONObject poemObj = poemList.getJSONObject(j)
														.getJSONObject("value");
												if (("" + poemObj.getInt("content_id")).equals(poemId)) {
													poemTextOption = poemObj.getString("subject");
												}

											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
									// The audio URL and the share URL are both built from
									// server_record_id. The share URL is later stripped back to
									// that id.
									mp3Url = "http://media.sample-api.example/poem/user_mp3/"
											+ valueObj.getString("server_record_id");
									String recordDuration = "";
									if (valueObj.has("duration"))
										recordDuration = valueObj.getString("duration");
									// time is read as epoch milliseconds and formatted as
									// yyyy-MM-dd in the device time zone. sortRecordsByDate parses
									// that same text.
									Date date = new Date(valueObj.getLong("time"));
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
									recordDate = sdf.format(date);
									url = "http://poem.sample-api.example/share/"
											+ valueObj.getString("server_record_id");
									// hide defaults to false when the field is absent or null.
									Boolean hide = false;
									if (!valueObj.isNull("hide"))
										hide = valueObj.getBoolean("hide");
									HomePageRecord record = new HomePageRecord(poemId,
											recordName, poemTextOption, mp3Url, recordDuration,
											recordDate, "0", url, hide, poemAuthor, poemTitle);
									// The record is added first and removed again if it is hidden
									// and the page belongs to someone else, so hidden records
									// survive only on the user's own page.
									records.add(record);
									record.recordName = valueObj.has("record_name") ? valueObj
											.getString("record_name") : "";
									if (!isSelf) {
										if (hide) records.remove(record);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						// On the user's own page, local recordings are merged in and the whole
						// list is sorted newest date first.
						if (isSelf) {
							loadLocalRecords();
							sortRecordsByDate();
						}
						if (records.size() != 0) {
							nolay.setVisibility(View.GONE);
						} else {
							if (!isSelf)
								noTxt.setText("他还没有开始录音哦");
							nolay.setVisibility(View.VISIBLE);
						}
						// For each record with a share URL, the URL prefixes and slashes are
						// stripped to leave the server record id. recordIds gets that id as is,
						// and listRIDs gets it with .mp3 also removed. For example, a share URL
						// ending in /share/abc gives abc in both lists.
						List<String> listRIDs = new ArrayList<>();
						for (int i = 0; i < records.size(); i++) {
							if (!records.get(i).shareUrl.equals("")) {
								recordIds.put(records.get(i).shareUrl
										.replace("http://poem.sample-api.example/share/", "")
										.replace("http://media.sample-api.example/poem/user_mp3/", "")
										.replace("/", ""));
								listRIDs.add(records.get(i).shareUrl
										.replace("http://poem.sample-api.example/share/", "")
										.replace("http://media.sample-api.example/poem/user_mp3/", "")
										.replace("/", "")
										.replace(".mp3",""));
							}
						}
						RecordIdArray riArray=new RecordIdArray();
						riArray.setRecord_ids(listRIDs);
						// Comment counts arrive through the Retrofit callback in
						// fetchCommentCounts. Like info is requested for recordIds with this
						// handler as the receiver.
						fetchCommentCounts(riArray);

						UserHelper.getRecordInfoList(FriendsPageActivity.this,MyApplication.userId, recordIds, handler);
						updatePoetryCount();
						// updateDisplayedRecords resets paging to the first page, so
						// displayedCount is valid for the subList below.
						updateDisplayedRecords();
						adapter.setHomePageRecords(records.subList(0, displayedCount));
						adapter.notifyDataSetChanged();
						break;
					// Shown after the report dialog signals that a report was sent.
					case ReportDialog.REPORT_SENT:
						Toast.makeText(FriendsPageActivity.this, "举报已发送",
								Toast.LENGTH_SHORT).show();
						break;
					// Messages 501, 502 and 503 carry the cached works, followee and follow counts
					// that loadSections sends. A null or empty value leaves the text as it is.
					case 501:
						String poemCount = (String) message.obj;
						if (!"".equals(poemCount) && poemCount != null)
							poetryCountText.setText("创作了" + poemCount + "首作品");
						break;
					case 502:
						String followeeCount = (String) message.obj;
						if (!"".equals(followeeCount) && followeeCount != null)
							followeeNum.setText(followeeCount);
						break;
					case 503:
						String followCount = (String) message.obj;
						if (!"".equals(followCount) && followCount != null)
							followNum.setText(followCount);
						break;
					// Acts only when no records are loaded. Someone else's page shows the
					// no-network layout, while the user's own page falls back to local recordings.
					case 1:
						if (records.size() == 0) {
							if (!isSelf)
							{
								noNetLay.setVisibility(View.VISIBLE);
								break;
							}
							loadLocalRecords();
							updatePoetryCount();
							updateDisplayedRecords();
							adapter.setHomePageRecords(records.subList(0, displayedCount));
							adapter.notifyDataSetChanged();
						}
						break;
					// Returns to the caller with result code 4, passing the index from message.obj
					// and the code 79 as handlnum, then closes this page.
					case 79:
						Intent intent = new Intent(FriendsPageActivity.this, TestHome.class);
						intent.putExtra("index", (int) (message.obj));
						intent.putExtra("handlnum", message.what);
						setResult(4, intent);
						finish();
						break;
					// Like info arrives as a JSON array of objects with key, isLiked and value.
					// Each entry updates the records whose share URL, with the share prefix
					// removed, equals key; for example, key abc matches the record whose share URL
					// is the prefix followed by abc.
					case 8:
						try {
							JSONArray likeList = new JSONArray((String) message.obj);
							if (likeList.length() != 0)
							{

								for (int i = 0; i < likeList.length(); i++) {
									for (int j = 0; j < records.size(); j++) {
										if (likeList.getJSONObject(i).getString("key")
												.equals(records.get(j).shareUrl
														.replace("http://poem.sample-api.example/share/", "")))
										{
											records.get(j).liked = likeList.getJSONObject(i).getBoolean("isLiked");
											records.get(j).likeCount = likeList.getJSONObject(i).getString("value");
										}
									}
								}
								updatePoetryCount();
								adapter.setHomePageRecords(records.subList(0, displayedCount));
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					// Follow and followee counts arrive in arg1 and arg2. They are shown and
					// saved, then refreshRelationCounts recomputes them from the cached
					// relationship if one exists.
					case 10:
						followNum.setText("" + message.arg1);
						refreshCounts("follow", "" + message.arg1);
						followeeNum.setText("" + message.arg2);
						refreshCounts("followee", "" + message.arg2);
						refreshRelationCounts();
						break;
					default:
						break;
				}
			}
		};
		// Loads the signed-in user's profile with this handler as the receiver.
		FindFriendControl.loadUserProfile(this, myUserId, handler);
		// The header is added here, before bindUserData calls setAdapter. ListView on older
		// platforms requires headers and footers to be added before the adapter is set.
		listView.addHeaderView(headerView);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops at the bottom, the footer fades in and the next page is
				// appended 250 ms later. The footer is hidden again only if the append reached its
				// target count.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (atBottom) {
						footerView.startAnimation(fadeInAnimation);
						footerView.setVisibility(View.VISIBLE);
						handler.postDelayed(new Runnable() {
							public void run() {
								if (appendNextPage())
									footerView.setVisibility(View.GONE);
							}
						}, 250);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
								 int totalItemCount) {
				// True when the last visible row is the last item, counting the header and footer
				// rows.
				atBottom = ((firstVisibleItem + visibleItemCount) >= totalItemCount);
			}

			// Grows the shown prefix by PAGE_SIZE, capped at totalCount. With 10 shown and
			// totalCount 15, nextTotal is 15 rather than 20; with 10 shown and totalCount 30, it
			// is 20. The loading notice stays while fewer than all records are shown; otherwise
			// the show-all notice appears.
			@SuppressWarnings("unchecked")
			public boolean appendNextPage() {
				int currentTotal = adapter.getCount(), nextTotal;
				if (currentTotal + PAGE_SIZE < totalCount)
					nextTotal = currentTotal + PAGE_SIZE;
				else
					nextTotal = totalCount;
				visibleRecords = records.subList(0, nextTotal);
				adapter.setHomePageRecords(visibleRecords);
				displayedCount = adapter.getCount();
				adapter.notifyDataSetChanged();
				if (adapter.getCount() < records.size()) {
					loadingLayout.setVisibility(View.VISIBLE);
					showAllText.setVisibility(View.GONE);
				} else {
					loadingLayout.setVisibility(View.GONE);
					showAllText.setVisibility(View.VISIBLE);
				}
				// Reports whether the adapter now has exactly nextTotal rows.
				return adapter.getCount() == nextTotal;
			}
		});
	}

	/**
	 * Resets paging to the first page: totalCount takes the record count, and the shown prefix is
	 * at most PAGE_SIZE long. For example, 23 records give totalCount 23 and displayedCount 10,
	 * while 4 records give 4 and 4.
	 */
	void updateDisplayedRecords() {
		totalCount = records.size();
		if (records.size() > PAGE_SIZE)
			visibleRecords = records.subList(0, PAGE_SIZE);
		else
			visibleRecords = records.subList(0, records.size());
		displayedCount = visibleRecords.size();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * Requests the comment counts of the given records and applies them to the
	 * loaded records once the response arrives.
	 *
	 * @param riArray, the ids of the records whose comment counts are requested
	 */
	private void fetchCommentCounts(RecordIdArray riArray) {
		RetroHelper
				.createCommentModule("http://www.service.example:8001")
				.getCommentCounts(riArray, new Callback() {
					@Override
					public void success(Object result, Response response) {

						applyCommentCounts((CommentCountWrap)result,response);
					}

					public void applyCommentCounts(CommentCountWrap result, Response response) {
						// Counts are applied only when the head code in the body is 200. Any other
						// code leaves records and the list unchanged.
						if(result.getHead().getCode()==HttpURLConnection.HTTP_OK)
						{
							for (int i = 0, j = 0; i < records.size(); i++) {

								// Counts are applied in order to the records with a share URL, the
								// ones whose ids were asked for: the j-th entry goes to the j-th
								// such record. Records beyond the returned data keep their count.
								if (records.get(i).shareUrl.equals("")) continue;
								if (result.getData() != null && j< result.getData().size()) {

									records.get(i).commentCount =  result.getData().get(j);
								}
								j++;
							}
						}
						else
						{
							return;
						}
						updatePoetryCount();
						// The shown prefix is capped at records.size() in case records has shrunk
						// since displayedCount was set. For example, displayedCount 10 with 7
						// records shows all 7.
						try {
							if (displayedCount> records.size())
								adapter.setHomePageRecords(records.subList(0,records.size()));
							else
								adapter.setHomePageRecords(records.subList(0, displayedCount));
						}catch (Exception e)
						{
							e.printStackTrace();
						}
						adapter.notifyDataSetChanged();
					}
					// A failed request leaves the comment counts as they were.
					@Override
					public void failure(RetrofitError retrofitError) {}
				});
	}

	public void onPause() {
		super.onPause();
		// Stops any playback the adapter started once the page leaves the foreground.
		adapter.stopPlayback();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the adapter's resources once the activity is destroyed.
		adapter.release();
	}

	/**
	 * Shows the number of loaded records as the works count and saves it for this user, so the
	 * cached value that loadSections reads matches the list.
	 */
	void updatePoetryCount() {
		if (records != null) {
			poetryCountText.setText("创作了" + records.size() + "首作品");
			refreshCounts("poetry", records.size() + "");
		}
	}

	/**
	 * Saves a count for friendUserId under the key chosen by which: follow, followee or poetry, or
	 * all three for all. Each save runs on its own thread, so the method returns before the write
	 * is done.
	 */
	private void refreshCounts(String which, final String what) {
		if (!"".equals(which) || which != null) {
			if ("followee".equals(which) || "all".equals(which)) {
				new Thread() {
					public void run() {
						super.run();
						MyApplication.dbManager.saveUserNum(friendUserId, what, "homePageFollowee");
					}
				}.start();
			}
			if ("follow".equals(which) || "all".equals(which)) {
				new Thread() {
					public void run() {
						super.run();
						MyApplication.dbManager.saveUserNum(friendUserId, what, "homePageFollow");
					}
				}.start();
			}
			if ("poetry".equals(which) || "all".equals(which)) {
				new Thread() {
					public void run() {
						super.run();
						MyApplication.dbManager.saveUserNum(friendUserId, what, "homePageWorks");
					}
				}.start();
			}
		}
	}

	/**
	 * Asks the database to send the cached counts for friendUserId to handler as messages 501
	 * (works), 502 (followee) and 503 (follow), each from its own thread. which selects one of
	 * them or all three. These are the keys refreshCounts writes.
	 */
	private void loadSections(String which) {
		if (!"".equals(which) || which != null) {
			if ("poetry".equals(which) || "all".equals(which)) {
				new Thread() {
					public void run() {
						super.run();
						MyApplication.dbManager
								.sendUserNumToHandler(friendUserId, "homePageWorks", 501,handler);
					}
				}.start();
			}
			if ("followee".equals(which) || "all".equals(which)) {
				new Thread() {
					public void run() {
						super.run();
						MyApplication.dbManager
								.sendUserNumToHandler(friendUserId, "homePageFollowee", 502, handler);
					}
				}.start();
			}
			if ("follow".equals(which) || "all".equals(which)) {
				new Thread() {
					public void run() {
						super.run();
						MyApplication.dbManager
								.sendUserNumToHandler(friendUserId, "homePageFollow", 503, handler);
					}
				}.start();
			}
		}
	}

	/**
	 * Reads which user to show from the intent extras, fills the page from cached counts,
	 * relationship and records, then schedules the network fetch. friendUserId is set first
	 * because loadSections, refreshCounts and the handler all read it.
	 */
	private void bindUserData() {
		nolay.setVisibility(View.GONE);
		// The intent must carry extras; getExtras() returns null otherwise and this line throws.
		friendUserId = getIntent().getExtras().getString(USER_ID_KEY);
		userName = getIntent().getExtras().getString("user_name");
		userPic = getIntent().getExtras().getString("user_pic");
		followStatus = getIntent().getExtras().getBoolean("follow_status",false);
		titleText.setText(userName + "的主页");
		loadSections("all");

		// Checks the signed-in user's cached relationship. If its follow_list has an entry for
		// friendUserId with followStatus follow, the page starts in the followed state even when
		// the extra said false.
		Map<String, Object> map = MyApplication.dbManager.queryConfig("relationship", myUserId);
		JSONArray jsonArray = null;
		try {
			if (map != null && map.size() > 0) {
				jsonArray = new JSONObject(map.get("value").toString())
						.getJSONArray("follow_list");
			}

			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					String followStatus1 = jsonArray.getJSONObject(i).getString(FOLLOW_STATUS_KEY);
					String account = jsonArray.getJSONObject(i).getString(USER_ID_KEY);
					if(account!=null)
					{
						if (friendUserId.equals(account) && "follow".equals(followStatus1))
						{
							followStatus=true;
						}
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A followed user gets the unattention image and an unfollowed one the attention image;
		// onClick swaps them by the same rule.
		if (followStatus) {
			followImage.setImageResource(R.drawable.friends_home_unattention);
		} else {
			followImage.setImageResource(R.drawable.friends_home_attention);
		}
		nameSpannable = new SpannableString(userName);
		// The id none shows the empty-records notice straight away.
		if (friendUserId.equals("none")) {
			noTxt.setText("他还没有开始录音哦");
			nolay.setVisibility(View.VISIBLE);
		}
		refreshRelationCounts();

		// isSelf must be set before loadLocalHomePage and the delayed fetch below, because both
		// use it to decide on hidden and local records.
		if (MyApplication.userId.equals(friendUserId))
			isSelf = true;

		// The fetch is posted 200 ms later, so it runs after bindUserData has returned and adapter
		// exists; the 99 reply handler passes records to adapter.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				UserHelper.getRecords(FriendsPageActivity.this,friendUserId, handler);
			}
		},200);
		updateDisplayedRecords();
		// The adapter is created over records, then loadLocalHomePage replaces the contents from
		// the cached reply, so the page shows something before the network answers.
		// loadLocalHomePage must run after this line because it updates the adapter.
		adapter = new FriendHomePageAdapter(this, this, records, friendUserId, listView, handler);
		updatePoetryCount();
		listView.setAdapter(adapter);
		loadLocalHomePage();
		if (isSelf) {
			adapter.setUpdating(isSelf);
			homePic.setOnClickListener(this);
			// The own page shows the locally stored picture when one loads; otherwise the header
			// keeps its current image.
			Bitmap userBitmap = UserHelper.loadPicture(MyApplication.userId);
			if (userBitmap != null) {
				homePic.setImageBitmap(userBitmap);
			}
			personName.setText(MyApplication.userName);
		} else {
			personName.setText(userName);
			adapter.setUserId(userName);
			// If showing the remote picture throws, the default picture is used instead.
			try {
				FindListHelper.displayUserPic(userPic,homePic, null);
			} catch (Exception e) {
				e.printStackTrace();
				homePic.setImageResource(R.drawable.default_user_pic);
			}
		}

		// The star is shown only for ids in MyApplication.authorList; otherwise it keeps its
		// layout visibility.
		if (MyApplication.authorList.contains(friendUserId))
			star.setVisibility(View.VISIBLE);

		followLayout.setOnClickListener(this);
		followeeLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		followImage.setOnClickListener(this);

		refreshLayout.setAnimationCacheEnabled(false);
		refreshLayout.setColorSchemeResources(R.color.blue_hot_poem_close,
				R.color.progress_bar_second_green,
				R.color.recordTimer, R.color.blue_hot_poem_close);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// With a network, a refresh keeps the spinner for 2 seconds, then stops it and
				// requests the records and the profile again. Without a network, it stops at once
				// and shows a toast.
				if (MyUtils.isNetworkAvailable(FriendsPageActivity.this)) {
					refreshLayout.setRefreshing(true);
					new Handler().postDelayed(new Runnable() {
						@Override public void run() {
							refreshLayout.setRefreshing(false);
							UserHelper.getRecords(FriendsPageActivity.this,friendUserId,handler);
							FindFriendControl.loadUserProfile(FriendsPageActivity.this, friendUserId, handler);
						}
					}, 2000);
				} else {
					refreshLayout.setRefreshing(false);
					Toast.makeText(FriendsPageActivity.this,
							getString(R.string.no_network),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		checkNetworkFooter();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the viewed user's profile each time the page comes to the foreground, including
		// right after onCreate.
		FindFriendControl.loadUserProfile(this, friendUserId, handler);
	}

	/**
	 * Checks connectivity off the UI thread. When offline, it swaps the paging footer for the
	 * no-network notice as an extra header; the view changes go through runOnUiThread because
	 * ListView may only be touched on the UI thread.
	 */
	private void checkNetworkFooter() {
		new Thread() {
			public void run() {
				super.run();
				if (!isNetworkAvailable()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listView.removeFooterView(footerView);
							listView.addHeaderView(noNetworkView);
						}
					});
				}
			};
		}.start();
	}

	/**
	 * Rebuilds records from the cached record-list reply saved by the 99 handler. With no cached
	 * entry, records stays empty after the clear.
	 */
	private void loadLocalHomePage() {
		records.clear();
		Map<String, Object> homePage = MyApplication.dbManager
				.queryConfig("homePage", friendUserId);
		if (homePage.size() != 0) {
			parseHomePage(homePage.get("value").toString());
		}

	}

	/**
	 * Sorts newest first by the yyyy-MM-dd date text, because the negated compareTo reverses the
	 * order. When a parse fails, the dates not yet parsed stay at the time of the call. Records on
	 * the same day keep their order, since Collections.sort is stable.
	 */
	void sortRecordsByDate() {
		Collections.sort(records, new Comparator() {
			public int compare(Object o1, Object o2) {
				return compareByDate((HomePageRecord) o1, (HomePageRecord) o2);
			};

			public int compareByDate(HomePageRecord poem1, HomePageRecord poem2) {
				Date date1 = new Date();
				Date date2 = new Date();
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					date1 = sdf.parse(poem1.date);
					date2 = sdf.parse(poem2.date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return -date1.compareTo(date2);
			}
		});
	}

	/**
	 * Adds recordings from the local database whose userId is none or the signed-in user. A
	 * recording with a share URL is marked not hidden. Any loaded record whose share URL is the
	 * share prefix plus this recording's trimmed shareUrl is removed first, so the local copy
	 * takes its place.
	 */
	void loadLocalRecords() {
		ArrayList<RecordInfo> listRI = (ArrayList<RecordInfo>) MyApplication.dbManager.queryAllRecords();
		for (int i = 0; i < listRI.size(); i++) {
			String userId = "" + listRI.get(i).userId, contentId = ""
					+ listRI.get(i).contentId, author = listRI.get(i).author, title = listRI.get(i).subject,
					recordName, poemTextOption = "";
			recordName = "" + listRI.get(i).recordId;
			try {
				// Local ids up to 100 index MyApplication.subjects, and larger ones are looked up
				// in poems. Any failure, such as a non-numeric id or an index out of range, leaves
				// the text empty.
				if (Integer.parseInt(contentId) > 100) {
					for (Poem poem : poems) {
						if (poem.content_id == Integer.parseInt(contentId))
							poemTextOption = poem.subject;
					}
				} else {
					poemTextOption = MyApplication.subjects[Integer.parseInt(contentId)];
				}
			} catch (Exception e) {
			}

			String mp3Url = listRI.get(i).recordPath, recordDuration = listRI.get(i).duration, recordDate = listRI
					.get(i).date.replace("/", "-");
			String position = "" + i, url = listRI.get(i).shareUrl;
			Boolean hide = true;
			if (!url.equals(""))
				hide = false;
			if (userId.equals("none")) {
				HomePageRecord record = new HomePageRecord(contentId, recordName, poemTextOption,
						mp3Url, recordDuration, recordDate.replace("/", "-"), "0", url, hide,
						author, title);
				record.isLocal = true;
				record.recordName = listRI.get(i).recordName;
				for (int j = 0; j < this.records.size(); j++) {
					if (this.records.get(j).shareUrl
							.equals("http://poem.sample-api.example/share/" + record.shareUrl.trim())) {
						this.records.remove(j);
					}
				}
				this.records.add(record);
			} else if (userId.equals(MyApplication.userId)) {
				HomePageRecord record = new HomePageRecord(contentId, recordName, poemTextOption,
						mp3Url, recordDuration, recordDate, "0", url, hide, author, title);
				record.isLocal = true;
				record.recordName = listRI.get(i).recordName;
				for (int j = 0; j < this.records.size(); j++) {
					if (this.records.get(j).shareUrl
							.equals("http://poem.sample-api.example/share/" + record.shareUrl.trim())) {
						this.records.remove(j);
					}
				}
				this.records.add(record);
			}
		}

		// Shows the empty notice when nothing at all was loaded. This method only ever shows the
		// notice, never hides it.
		if (records.size() == 0) {
			if (!isSelf)
				noTxt.setText("他还没有开始录音哦");
			nolay.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the follow and followee counts to the lengths of follow_list and followee_list in the
	 * cached relationship for friendUserId, and saves them. With no cached entry it requests the
	 * profile instead; with no id it does nothing.
	 */
	public void refreshRelationCounts() {
		if (friendUserId == null || friendUserId.equals("")) {
			return;
		}
		Map<String, Object> map = MyApplication.dbManager
				.queryConfig("relationship", friendUserId);
		if (map.isEmpty()) {
			FindFriendControl.loadUserProfile(this, friendUserId, handler);
		} else {
			try {
				JSONArray jsonArray = new JSONObject(map.get("value").toString())
						.getJSONArray("follow_list");
				JSONArray followeeArray = new JSONObject(map.get("value").toString())
						.getJSONArray("followee_list");
				followNum.setText("" + jsonArray.length());
				refreshCounts("follow", "" + jsonArray.length());
				followeeNum.setText("" + followeeArray.length());
				refreshCounts("followee", "" + followeeArray.length());
				if (!isSelf) {
					Map<String, Object> myMap = MyApplication.dbManager
							.queryConfig("relationship", myUserId);
					if (!myMap.isEmpty()) {
						JSONArray jsonArray1 = new JSONObject(myMap.get("value").toString())
								.getJSONArray("follow_list");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Parses the cached reply the same way the 99 handler does: disabled entries are skipped, and
	 * hidden records are dropped on others' pages. On the own page it merges local recordings and
	 * sorts by date before paging resets. records is not cleared here; loadLocalHomePage clears it
	 * first.
	 */
	private void parseHomePage(String result) {
		JSONArray array = null;
		try {
			array = new JSONArray(result);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject valueObj = ((JSONObject) array.get(i)).getJSONObject("value");
				if (valueObj.isNull("disabled")) {
					String poemId, poemAuthor, poemTitle, recordName, poemTextOption, mp3Url;
					poemId = "" + valueObj.getInt("content_id");
					poemAuthor = valueObj.getJSONObject("content").getString("author");

					poemTitle = valueObj.getJSONObject("content").getString("subject");
					recordName = valueObj.getString("server_record_id");
					poemTextOption = "";
					String recordDate = "", url = "";
					if (Integer.parseInt(poemId) > 101) {
						for (Poem poem : poems) {
							if (poem.content_id == Integer.parseInt(poemId))
								poemTextOption = poem.subject;
						}
					} else {// This is for local poem
						JSONArray poemList = MyApplication.rowsArray;
						for (int j = 0; j < poemList.length(); j++) {
							try {
								JSONObject poemObj = poemList.getJSONObject(j).getJSONObject(
										"value");
								if (("" + poemObj.getInt("content_id")).equals(poemId)) {
									poemTextOption = poemObj.getString("subject");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					mp3Url = "http://media.sample-api.example/poem/user_mp3/"
							+ valueObj.getString("server_record_id");
					String recordDuration = "";
					if (valueObj.has("duration"))
						recordDuration = valueObj.getString("duration");
					Date date = new Date(valueObj.getLong("time"));
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					recordDate = sdf.format(date);
					url = "http://poem.sample-api.example/share/"
							+ valueObj.getString("server_record_id");
					Boolean hide = false;
					if (!valueObj.isNull("hide"))
						hide = valueObj.getBoolean("hide");
					HomePageRecord record = new HomePageRecord(poemId, recordName, poemTextOption,
							mp3Url, "", recordDate, "0", url, hide, poemAuthor, poemTitle);
					record.recordName = valueObj.has("record_name")?valueObj.getString("record_name") : "";
					this.records.add(record);
					if (!isSelf) {
						if (hide) this.records.remove(record);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		if (isSelf) {
			loadLocalRecords();
			sortRecordsByDate();
		}
		updatePoetryCount();
		updateDisplayedRecords();
		adapter.setHomePageRecords(records.subList(0, displayedCount));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.friend_home_page_back:
				this.finish();
				break;
			case R.id.friend_follow_img:
				// The follow image needs a network and the logged-in flag. Without the flag, a
				// toast shows and the login screen opens.
				if (isNetworkAvailable()) {
					if (getSharedPreferences("poems", MODE_PRIVATE).getBoolean("logined", false)) {
						// The image is switched before the request so the tap shows at once. On
						// success followStatus flips and both profiles reload; on failure the
						// image is set back from the unchanged followStatus and a toast shows.
						if (followStatus) {
							followImage.setImageResource(R.drawable.friends_home_attention);
						} else {
							followImage.setImageResource(R.drawable.friends_home_unattention);
						}
						FindListHelper.followFriend(this, myUserId, friendUserId, followStatus,
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode, Header[] headers,
														  byte[] responseBody) {
										followStatus = !followStatus;
										FindFriendControl.loadUserProfile(FriendsPageActivity.this,
												myUserId, null);
										FindFriendControl.loadUserProfile(FriendsPageActivity.this,
												friendUserId, handler);
									}

									@Override
									public void onFailure(int statusCode, Header[] headers,
														  byte[] responseBody, Throwable error) {
										if (followStatus) {
											followImage.setImageResource(R.drawable.friends_home_unattention);
										} else {
											followImage.setImageResource(R.drawable.friends_home_attention);
										}
										Toast.makeText(FriendsPageActivity.this, "操作失败，请重试",
												Toast.LENGTH_SHORT).show();
									}
								});
					} else {
						Toast.makeText(this, getString(R.string.not_login_notice),
								Toast.LENGTH_SHORT).show();
						startActivity(new Intent(this, TestUser.class));
					}
				} else {
					Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
				}
				break;
			// Opens this user's follow list with request code 1; the followee list below uses code
			// 0. CLEAR_TOP closes any activities above an existing instance of the target in the
			// task.
			case R.id.friends_home_follow:
				Intent intent = new Intent(FriendsPageActivity.this,
						FriendsFollowActivity.class);
				intent.putExtra("page", 1);
				intent.putExtra("notMe", true);
				intent.putExtra(USER_ID_KEY, friendUserId);
				intent.putExtra("user_name", userName);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 1);
				break;
			case R.id.friends_home_followee:
				Intent intent3 = new Intent(FriendsPageActivity.this,
						FriendsFolloweeActivity.class);
				intent3.putExtra("page", 1);
				intent3.putExtra("notMe", true);
				intent3.putExtra(USER_ID_KEY, friendUserId);
				intent3.putExtra("user_name", userName);
				intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent3, 0);
				break;
		}
	}

	/* handle the parallax effect */
	private AlphaForegroundColorSpan alphaSpan;
	private SpannableString nameSpannable;
	/**
	 * headerHeight and collapsedOffset are set in initViews from dimension resources.
	 */
	private int headerHeight, extraOffset, collapsedOffset;
	private AccelerateDecelerateInterpolator interpolator;
	private TypedValue typedValue = new TypedValue();
	/**
	 * Reused by toRect on every transform so that no new RectF is allocated.
	 */
	private RectF startRect = new RectF();
	private RectF endRect = new RectF();
	private String userName;

	/**
	 * Limits value to the range from min to max. For example, clamp(1.4, 0, 1) is 1 and
	 * clamp(-0.2, 0, 1) is 0. It expects min to be no greater than max.
	 */
	public static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(value, max));
	}

	/**
	 * Moves and scales avatarImage toward avatarContainer by offset: 0 leaves it in place, and 1
	 * matches its centre and size to the container. For example, a 100 px wide image and a 50 px
	 * container at offset 0.5 give scaleX 0.75. The vertical shift subtracts homeTop's own Y
	 * translation.
	 */
	private void transformHeader(View avatarImage, View avatarContainer, float offset) {
		toRect(startRect, avatarImage);
		toRect(endRect, avatarContainer);

		float scaleX = 1F + (((endRect.width() / startRect.width()) - 1F) * offset);
		float scaleY = 1F + (((endRect.height() / startRect.height()) - 1F) * offset);

		float translationX = 0.5F * ((endRect.left + endRect.right) - (startRect.left + startRect.right))
				* offset;
		float translationY = 0.5F * ((endRect.top + endRect.bottom) - (startRect.top + startRect.bottom))
				* offset;
		ViewCompat.setTranslationX(avatarImage, translationX);
		ViewCompat.setTranslationY(avatarImage, translationY - ViewCompat.getTranslationY(homeTop));
		ViewCompat.setScaleX(avatarImage, scaleX);
		ViewCompat.setScaleY(avatarImage, scaleY);

	}

	/**
	 * Fills mainRect with the view's bounds in its parent and returns the same object.
	 */
	private RectF toRect(RectF mainRect, View anotherView) {
		mainRect.set(anotherView.getLeft(), anotherView.getTop(), anotherView.getRight(),
				anotherView.getBottom());
		return mainRect;
	}

	/**
	 * Estimates how far the list has scrolled in pixels, assuming every row is as tall as the
	 * first visible one and adding the header height once the first position is past 0. For
	 * example, position 2, row height 120, top -30 and header 400 give 30 + 240 + 400 = 670. With
	 * no children the result is 0.
	 */
	public int getListScrollOffset() {
		int result = 0;
		View firstChild = listView.getChildAt(0);
		if (firstChild != null) {
			int firstVisible = listView.getFirstVisiblePosition();
			int top = firstChild.getTop();
			int headerOffset = (firstVisible >= 1) ? headerView.getHeight() : 0;
			result = -top + firstVisible * firstChild.getHeight() + headerOffset;
		}
		return result;
	}

	/**
	 * Reads the height from a dimension resource, in pixels, rather than from the theme.
	 */
	public int getActionBarHeight() {
		return getResources().getDimensionPixelSize(R.dimen.action_height);
	}

	/**
	 * Sets the span alpha and reapplies it over the whole name. nameSpannable must already exist;
	 * bindUserData creates it.
	 */
	private void applyTitleAlpha(float offset) {
		alphaSpan.setAlpha(offset);
		nameSpannable.setSpan(alphaSpan, 0, nameSpannable.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * True only when there is an active network that reports itself available. It is called on a
	 * background thread in checkNetworkFooter as well as on the UI thread.
	 */
	boolean isNetworkAvailable() {
		return connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo().isAvailable();
	}
}
