/*
 * Shows a user's follow list page by page. onCreate binds the views, picks the user id, and
 * installs the adapter and a hidden loading footer. Each onResume reads the cached relationship
 * record and either parses its follow_list or requests the profile, whose reply arrives at
 * MyHandler as message 10. showFollowList turns the JSON into row maps in allItems, shows the
 * first PAGE_SIZE rows through visibleItems, and installs UserFollowScrollListener for later
 * pages. The adapter hands itself to row listeners, which edit visibleItems maps and send follow
 * changes back through onChangeFollow.
 */
package me.calveren.poems.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.fragment.UserRelationshipPagerFragment;
import me.calveren.poems.app.utils.FindFriendControl;
import me.calveren.poems.app.utils.FindListHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFollowActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, UserRelationshipPagerFragment.OnChangeFollowActionR {

	/**
	 * Receives message 10 after a profile request, and also runs the delayed HideFooterTask posts.
	 */
	MyHandler handler;

	private String titleText;
	/**
	 * All parsed rows in display order, which is follow_list reversed.
	 */
	List<Map<String, String>> allItems = new ArrayList<Map<String, String>>();
	/**
	 * Prefix view of allItems that the adapter shows; it shares the row maps, so status edits made
	 * through it also change allItems.
	 */
	List<Map<String, String>> visibleItems = new ArrayList<Map<String, String>>();

	/**
	 * Rows added per page: 45 rows show as 20, then 40, then 45.
	 */
	public static final int PAGE_SIZE = 20;
	UserFollowAdapter adapter;
	@InjectView(R.id.user_follow_back)
	ImageView userFollowBack;
	ListView friendsList;
	private SharedPreferences prefs;
	/**
	 * Set to this activity in onCreate; row listeners send follow and unfollow requests through
	 * it.
	 */
	UserRelationshipPagerFragment.OnChangeFollowActionR followActionListener;
	JSONArray followList;
	JSONArray followeeList;
	View loadingFooter;
	LinearLayout loadingMoreNotice;
	TextView showAllNotice;
	/**
	 * Written by onScroll: true when the last list child, footer included, is on screen.
	 */
	boolean isAtEnd;
	Animation fadeInAnimation;
	/**
	 * Size of allItems at the last updateVisibleItems call; loadNextPage never extends past it.
	 */
	int totalCount;
	private ConnectivityManager connectivityManager;
	View notNetNotice;
	/**
	 * User whose list is shown: the userId intent extra, else the stored login id, or empty if
	 * neither is set.
	 */
	String userId;
	private String userName;

	/**
	 * Keys read from each follow_list JSON entry and reused as keys of the row maps.
	 */
	private static final String KEY_FOLLOW_STATUS = "followStatus";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_MOBILE_NUMBER = "mobile_number";
	private static final String KEY_AVATAR = "avatar";
	private static final String KEY_RECORD_COUNT = "record_count";

	@InjectView(R.id.user_follow_title)
	TextView userFollowTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_follow);
		// Must run before userFollowTitle and userFollowBack are used below, since it fills them.
		ButterKnife.inject(this);
		followActionListener = this;
		connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		friendsList = (ListView) this.findViewById(R.id.user_follow_friends);

		titleText = this.getResources().getString(
				R.string.user_follow_title_follow);
		handler = new MyHandler();
		if (this.getIntent().hasExtra("userId")) {
			userId = this.getIntent().getStringExtra("userId");
		} else {
			prefs = this.getSharedPreferences("poems", Context.MODE_PRIVATE);
			userId = prefs.getString("user_id", "");
		}
		userFollowTitle.setText(titleText);

		userFollowBack.setOnClickListener(this);
		adapter = new UserFollowAdapter();
		friendsList.setAdapter(adapter);

		loadingFooter = getLayoutInflater().inflate(
				R.layout.loading_more_data_footer, null);
		loadingMoreNotice = (LinearLayout) loadingFooter
				.findViewById(R.id.loading_more_data_notice);
		showAllNotice = (TextView) loadingFooter
				.findViewById(R.id.show_all_notice);

		fadeInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.abc_fade_in);
		notNetNotice = getLayoutInflater().inflate(
				R.layout.goodfriends_list_not_net_notice, null);
		// The footer starts hidden; the scroll listener fades it in when the list is idle at its
		// end.
		loadingFooter.setVisibility(View.GONE);
		friendsList.addFooterView(loadingFooter);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// 若本地已有数据则不进行联网请求
		Map map;
		// Both lists are emptied because showFollowList appends to allItems; without this, each
		// resume would add the rows again.
		visibleItems.clear();
		allItems.clear();
		// An empty map means nothing is cached for this user. The profile is then requested, and
		// its reply (message 10) builds the rows; followList is still null on a first visit.
		map = MyApplication.dbManager.queryConfig("relationship", userId);
		if (map.isEmpty()) {
			FindFriendControl.loadUserProfile(this, userId, handler);
		} else {
			try {
				followList = new JSONObject(map.get("value").toString())
						.getJSONArray("follow_list");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Runs even right after a request, showing followList as it stands until message 10
		// arrives.
		showFollowList();
	}

	/**
	 * Builds the rows from followList, installs the paging listener and checks the network: on
	 * each resume, and again when the profile reply (message 10) has filled the cache.
	 */
	private void showFollowList() {
		if (followList != null) {
			for (int i = 0; i < followList.length(); i++) {

				try {
					// An entry that lacks any of the six keys throws here and is skipped whole,
					// because the map is added only after every put succeeds.
					JSONObject temp = followList.getJSONObject(i);
					Map<String, String> followItem = new HashMap<String, String>();
					followItem.put(KEY_FOLLOW_STATUS,
							temp.getString(KEY_FOLLOW_STATUS));
					followItem.put(KEY_USER_ID, temp.getString(KEY_USER_ID));
					followItem.put(KEY_USERNAME, temp.getString(KEY_USERNAME));
					followItem.put(KEY_MOBILE_NUMBER,
							temp.getString(KEY_MOBILE_NUMBER));
					followItem.put(KEY_AVATAR, temp.getString(KEY_AVATAR));
					followItem.put(KEY_RECORD_COUNT,
							temp.getString(KEY_RECORD_COUNT));
					allItems.add(followItem);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}
		// Reverses the order: follow_list [A, B, C] is shown as C, B, A.
		Collections.reverse(allItems);
		updateVisibleItems();
		adapter.notifyDataSetChanged();
		// A new scroll listener is set on each call, and paging goes on from the first page that
		// updateVisibleItems just set.
		friendsList.setOnScrollListener(new UserFollowScrollListener(this));
		checkNetworkStatus();
	}

	private void checkNetworkStatus() {
		// The check runs on a new thread, and NetworkCheckThread posts its view changes back to
		// the UI thread.
		new NetworkCheckThread(this).start();
	}

	// 根据allitems重新确定总的和可见的items
	private void updateVisibleItems() {
		totalCount = allItems.size();

		// For example, 45 rows show 20 and 7 rows show all 7; an empty allItems gives an empty
		// view.
		if (allItems.size() > PAGE_SIZE) {
			visibleItems = allItems.subList(0, PAGE_SIZE);
		} else {
			visibleItems = allItems.subList(0, allItems.size());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_follow_back: {
			finish();
			break;
		}
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Toast.makeText(this, "点击..", Toast.LENGTH_SHORT).show();

	}

	class MyHandler extends Handler {

		private MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On message 10 the cache is read again, and the profile is requested again if it is
			// still empty. The rows are then rebuilt from it.
			case 10: {
				Map map = MyApplication.dbManager.queryConfig("relationship", userId);
				if (map.isEmpty()) {
					FindFriendControl.loadUserProfile(UserFollowActivity.this,
							userId, handler);
				} else {
					try {
						followList = new JSONObject(map.get("value").toString())
								.getJSONArray("follow_list");
						followeeList = new JSONObject(map.get("value")
								.toString()).getJSONArray("followee_list");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Cleared so that a repeated message 10 does not append the same rows twice.
				allItems.clear();
				showFollowList();
				break;
			}
			default:
				break;
			}

		};
	}

	class UserFollowAdapter extends BaseAdapter {

		// 供外部的监听器访问所属的Activity
		final UserFollowActivity activity = UserFollowActivity.this;

		private UserFollowAdapter() {
		}

		@Override
		public int getCount() {
			return visibleItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read from visibleItems directly; this returns null.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row view is inflated on every call rather than reusing convertView, and the
			// listeners below are bound to this position's map.
			convertView = View.inflate(UserFollowActivity.this,
					R.layout.activity_user_follow_list_item, null);
			ImageView item_avatarImage = (ImageView) convertView
					.findViewById(R.id.follow_friend_list_avatar);
			ImageView item_starImage = (ImageView) convertView
					.findViewById(R.id.follow_friend_star);
			final ImageView item_followButton = (ImageView) convertView
					.findViewById(R.id.friend_list_follow_btn);
			TextView item_nameText = (TextView) convertView
					.findViewById(R.id.follow_friend_list_name);
			TextView item_worksText = (TextView) convertView
					.findViewById(R.id.follow_friend_works_num);
			// The same map object held in allItems; the listeners edit it in place.
			Map<String, String> item = visibleItems.get(position);
			// If loading the avatar throws, the default picture is shown instead.
			try {
				FindListHelper.displayUserPic(item.get(KEY_AVATAR),
						item_avatarImage, null);

			} catch (Exception e) {
				e.printStackTrace();
				item_avatarImage
						.setImageResource(R.drawable.find_friend_default_user_pic);
			}
			// The star shows only for ids in MyApplication.authorList; otherwise it keeps the
			// layout's visibility.
			if (MyApplication.authorList.contains(item.get(KEY_USER_ID))) {
				item_starImage.setVisibility(View.VISIBLE);
			}
			item_nameText.setText(item.get(KEY_USERNAME));
			item_worksText.setText(item.get(KEY_RECORD_COUNT)
					+ " 首作品");

			// follow uses follow_attention_gray, follow_both uses followee_hufen, and any other
			// status uses followee_attention.
			final String followStatus = item.get(KEY_FOLLOW_STATUS);
			 if (followStatus.equals("follow")) {
			
			 item_followButton.setImageResource(R.drawable.follow_attention_gray);
			
			 } else if (followStatus.equals("follow_both")) {
			
			 item_followButton.setImageResource(R.drawable.followee_hufen);
			 } else {
			 item_followButton
			 .setImageResource(R.drawable.followee_attention);
			 }

			item_avatarImage.setOnClickListener(new FriendClickListener(this,
					item));
			// The listener keeps the status read here; the list refresh it triggers rebinds the
			// row with the new one.
			item_followButton.setOnClickListener(new FollowButtonListener(
					this, followStatus, item, position, item_followButton));
			return convertView;
		}
	}

	/**
	 * Rows call this with true to follow and false to unfollow; the flag is inverted before
	 * FindListHelper.followFriend receives it, so a follow tap passes false.
	 */
	@Override
	public void onChangeFollow(String fromUserId, String friendId,
			Boolean followStatus, AsyncHttpResponseHandler responseHandler) {
		FindListHelper.followFriend(this, fromUserId, friendId,
				!followStatus, responseHandler);
	}

	/**
	 * False when there is no active network, which getActiveNetworkInfo reports as null, or when
	 * the active one is not available.
	 */
	final boolean isNetworkAvailable() {
		return connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo().isAvailable();
	}

}
