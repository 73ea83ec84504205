/*
 * Shows the users a target user follows, twenty rows at a time, with each row's follow icon taken
 * from the current user's own follow list. onCreate reads the target's stored relationship record,
 * or asks FindFriendControl to load it and waits for message 10 on MyHandler; onResume does the
 * same for the current user's record. showTargetList fills allItems and loadFirstPage exposes its
 * first page as visibleItems, which the adapter reads; stopping a scroll at the end of the list
 * adds another page. myFollowItems is shared by the icon drawing, the avatar click and the follow
 * button, which sends follow or unfollow requests through onChangeFollow to FindListHelper. A
 * background thread checks connectivity and, when offline, swaps the loading footer for a
 * no-network header.
 */
package me.calveren.poems.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import me.calveren.poems.app.TestHome;
import me.calveren.poems.app.fragment.UserRelationshipPagerFragment.OnChangeFollowActionR;
import me.calveren.poems.app.utils.FindFriendControl;
import me.calveren.poems.app.utils.FindListHelper;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsFollowActivity extends Activity implements OnClickListener, OnItemClickListener, OnChangeFollowActionR{
	/**
	 * Rows added per load. With 45 followees the list shows 20, then 40, then 45.
	 */
	public static final int PAGE_SIZE = 20;
	
	private String targetUserId;
	/**
	 * Logged-in user's id from the "poems" preferences, or an empty string if none is stored; it
	 * is sent as the follower in follow requests.
	 */
	String currentUserId;
	private String targetUserName;
	private SharedPreferences prefs;

	private String title;
	
	/**
	 * Parsed "follow_list" of the target's stored record; stays null until a record is read, and a
	 * JSON error keeps the earlier value.
	 */
	JSONArray targetFollowList;
	/**
	 * Parsed "follow_list" of the current user's record, filled the same way as targetFollowList.
	 */
	JSONArray myFollowList;
	/**
	 * A subList view over the first rows of allItems. It is reassigned for each page, not filled
	 * directly, and its size is the adapter's row count.
	 */
	List<Map<String,String>> visibleItems = new ArrayList<Map<String,String>>();
	/**
	 * Every row of the target's follow list, in reversed order, with totalCount taken from its
	 * size.
	 */
	List<Map<String,String>> allItems = new ArrayList<Map<String, String>>();
	/**
	 * Current user's follows. A row whose user_id matches an entry here gets that entry's status
	 * icon; the follow button adds and removes entries locally.
	 */
	List<Map<String,String>> myFollowItems = new ArrayList<Map<String,String>>();

	ListView friendsListView;
	FriendsFollowAdapter friendsAdapter;
	MyHandler handler;
	/**
	 * Set to this activity in onCreate, so every follow or unfollow from the adapter goes through
	 * onChangeFollow.
	 */
	OnChangeFollowActionR followActionListener;
	private ConnectivityManager connectivityManager;
	
	View footerView;
	Animation fadeInAnimation;
	LinearLayout loadingNotice;
	TextView showAllNotice;
	/**
	 * Set by onScroll and read when scrolling stops, to decide whether another page is loaded.
	 */
	boolean atListEnd;
	/**
	 * Upper bound for page growth, fixed in loadFirstPage.
	 */
	int totalCount;
	
	/**
	 * Header added to the list only when the network check finds no connection.
	 */
	View notNetNotice;
	
	@InjectView(R.id.friends_follow_title)
	TextView friendsFollowTitle;
	@InjectView(R.id.friends_follow_back)
	ImageView friendfollowBack;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_follow);
		ButterKnife.inject(this);
		// The launching intent must carry "user_id" and "user_name" extras for the target user.
		targetUserId = getIntent().getExtras().getString("user_id");
		targetUserName = getIntent().getExtras().getString("user_name");
		prefs = getSharedPreferences("poems", Context.MODE_PRIVATE);
		// Compared with row user ids in the adapter, so an empty value matches no real user.
		currentUserId = prefs.getString("user_id", "");
		followActionListener = this;
		
		connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		friendsListView = (ListView) findViewById(R.id.friends_follow_friends);
		// The title is the target's name followed by a fixed label.
		title = targetUserName+"的关注";
		friendsFollowTitle.setText(title);
		handler = new MyHandler();
		friendfollowBack.setOnClickListener(this);
		friendsAdapter = new FriendsFollowAdapter();
		// The adapter is attached before any data exists; getCount reads visibleItems, which is
		// empty until showTargetList runs below.
		friendsListView.setAdapter(friendsAdapter);
				
		footerView = getLayoutInflater().inflate(R.layout.loading_more_data_footer,null);
		loadingNotice = (LinearLayout) footerView.findViewById(R.id.loading_more_data_notice);
		showAllNotice = (TextView) footerView.findViewById(R.id.show_all_notice);
		fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.abc_fade_in);
		
		notNetNotice = getLayoutInflater().inflate(R.layout.goodfriends_list_not_net_notice, null);
		
		// The footer stays in the list but hidden; the scroll listener shows it only while a
		// further page is being added.
		footerView.setVisibility(View.GONE);
		friendsListView.addFooterView(footerView);	
		
		
		/*
		 * 从数据库获得目标用户的关注信息
		 */
		Map targetData = MyApplication.dbManager.queryConfig("relationship", targetUserId);
		// With no local record the profile is requested, and the list starts empty until its
		// reply (message 10) fills it.
		if (targetData.isEmpty()) {//本地数据库中没有目标用户的数据
			FindFriendControl.loadUserProfile (this, targetUserId, handler);
		} else {//本地数据库中有目标用户的数据
			try {
				// If the stored value is not valid JSON, targetFollowList stays null and the list
				// shows no rows.
				targetFollowList = new JSONObject(targetData.get("value").toString()).getJSONArray("follow_list");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		//设置关注列表
		showTargetList();
	}

	/**
	 * Builds allItems from targetFollowList, newest follow first, and shows its first page.
	 */
	void showTargetList() {
		// Clearing first lets a reload from message 10 replace the rows instead of appending to
		// them.
		allItems.clear();
		if (targetFollowList != null) {
			for (int i = 0; i < targetFollowList.length(); i++) {
				try {
					// An entry lacking any of the other five keys throws in getString and is
					// skipped whole. followStatus is only there when my own relationship was
					// stored before this one, so it may be empty.
					JSONObject obj = targetFollowList.getJSONObject(i);
					Map<String,String> item = new HashMap<String,String>();
					
					item.put("followStatus", obj.optString("followStatus"));
					item.put("user_id", obj.getString("user_id"));
					item.put("username", obj.getString("username"));
					item.put("mobile_number", obj.getString("mobile_number"));
					item.put("avatar", obj.getString("avatar"));
					item.put("record_count", obj.getString("record_count"));
					
					allItems.add(item);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		//反转
		Collections.reverse(allItems);
		//首页
		loadFirstPage();
	}
	
	//初始化状态并绑定事件
	@Override
	protected void onResume() {
		// Runs on every return to the front, so the current user's record is re-read from the
		// database each time and the icons are redrawn.
		super.onResume();
		
		/*
		 *从数据库获得当前用户的关注信息
		 */
		Map myData = MyApplication.dbManager.queryConfig("relationship", currentUserId);
		if (myData.isEmpty()) { //本地数据库中没有当前用户的数据
			FindFriendControl.loadUserProfile (this, currentUserId, handler);
		} else { //本地数据库中有当前用户的数据
			try {
				myFollowList = new JSONObject(myData.get("value").toString()).getJSONArray("follow_list");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		//设置关注列表
		showMyFollowList();
		
		// A new listener replaces the previous one on each resume.
		friendsListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				// A page is added only when scrolling comes to rest at the end; the footer fades
				// in first and the rows are added 250 ms later through the handler.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && atListEnd) {
					footerView.startAnimation(fadeInAnimation);
					footerView.setVisibility(View.VISIBLE);
					
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (refreshVisibleItems()) { //刷新列表视图后，隐藏页脚
								footerView.setVisibility(View.GONE);
							}
						}
					}, 250);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// totalItemCount includes the footer row, so this is true once the last list
				// position, footer included, is on screen.
				atListEnd = (firstVisibleItem + visibleItemCount >= totalItemCount);
			}
			
			public boolean refreshVisibleItems() {
				int nowItemCount = friendsAdapter.getCount();
				// Grows the shown count by one page, capped at totalCount. With 45 rows and 20
				// shown: 20 + 20 = 40 is below 45, so 40; on the next call 40 + 20 >= 45 gives 45.
				int newItemCount = nowItemCount + PAGE_SIZE >= totalCount ? totalCount : nowItemCount + PAGE_SIZE;
				
				visibleItems = allItems.subList(0, newItemCount);
				friendsAdapter.notifyDataSetChanged();
				
				// More rows left keeps the loading notice; once everything is shown the footer
				// switches to the all-shown notice.
				if (friendsAdapter.getCount() < allItems.size()) {
					loadingNotice.setVisibility(View.VISIBLE);
					showAllNotice.setVisibility(View.GONE);
				} else {
					loadingNotice.setVisibility(View.GONE);
					showAllNotice.setVisibility(View.VISIBLE);
				}
				
				// getCount returns visibleItems.size(), which now equals newItemCount, and that
				// tells the caller to hide the footer.
				if (friendsAdapter.getCount() == newItemCount)
					return true;
				return false;
			}
		});
		/* 检测网络是否连接正常，若不正常则显示无网络提示*/
		startNetworkCheck ();
	}
	
	/**
	 * Builds myFollowItems from myFollowList, which decides each row's follow icon, and redraws the rows.
	 */
	void showMyFollowList() {
		// A null list, meaning no record yet or a parse error, leaves the previous myFollowItems
		// in place. Unlike showTargetList, followStatus is required here, so an entry without it
		// is skipped.
		if (myFollowList != null) {
			myFollowItems.clear();
			for (int i = 0; i < myFollowList.length(); i++) {
				try {
					JSONObject obj = myFollowList.getJSONObject(i);
					Map<String,String> item = new HashMap<String,String>();
					
					item.put("followStatus", obj.getString("followStatus"));
					item.put("user_id", obj.getString("user_id"));
					item.put("username", obj.getString("username"));
					item.put("mobile_number", obj.getString("mobile_number"));
					item.put("avatar", obj.getString("avatar"));
					item.put("record_count", obj.getString("record_count"));
					
					myFollowItems.add(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		// This notify also redraws the rows built by showTargetList, which does not notify the
		// adapter itself.
		friendsAdapter.notifyDataSetChanged();
	}
	
	/*检测网络是否连接正常*/
	private void startNetworkCheck () {
		// getActiveNetworkInfo runs off the UI thread, and the list changes are posted back with
		// runOnUiThread because views may only be touched there. The footer and header are changed
		// only when offline.
		new Thread () {
			@Override
			public void run () {
				super.run();
				// Offline, the loading footer is swapped for the no-network header, on the UI
				// thread, and the header is taken out first so a later resume adds it only once.
				if (!isNetworkAvailable()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							friendsListView.removeFooterView(footerView);
							friendsListView.removeHeaderView(notNetNotice);
							friendsListView.addHeaderView(notNetNotice);
						}
					});
				}
			}
		}.start();
	}
	
	
	/**
	 * 第一次加载显示列表第一页记录
	 */
	private void loadFirstPage() {
		// totalCount is fixed here, so pages added later never go past the rows present at this
		// moment.
		totalCount = allItems.size();
		
		// 超过一页的记录则分页显示
		if (allItems.size() > PAGE_SIZE) { 
			// Example: 45 rows show rows 0 to 19 first.
			visibleItems = allItems.subList(0, PAGE_SIZE);
		} else {
			// Twenty rows or fewer are shown at once; an empty list yields an empty view and no
			// rows.
			visibleItems = allItems.subList(0, allItems.size());
		}
	}

	@Override
	public void onClick(View view) {
		// Only the back image registers this listener; finishing returns to the previous screen.
		switch (view.getId()) {
		case R.id.friends_follow_back:
			this.finish();
			break;

		default:
			break;
		}		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Toast.makeText(this, "点击..", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 点击关注事件监听回调
	 */
	@Override
	public void onChangeFollow(String fromUserId, String targetId, Boolean isAttention, AsyncHttpResponseHandler handler) {
		// The flag is inverted before the request. The adapter passes true to follow and false to
		// unfollow, so FindListHelper receives false for a follow and true for an unfollow.
		FindListHelper.followFriend(this, fromUserId, targetId, !isAttention, handler);
	}

	//判断网络是否连接正常
	final boolean isNetworkAvailable() {
		// With no active network getActiveNetworkInfo returns null, and the check yields false.
		return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable();
	}

	/**
	 * 定义Handle用于更新关注相关信息
	 */
	class MyHandler extends Handler {
		
		/**
		 * Only the enclosing activity creates an instance, in onCreate, and the same handler is
		 * passed to every profile load.
		 */
		private MyHandler() {
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Re-reads the two JSON arrays and rebuilds the rows from them. A record still missing
			// is requested again with this same handler.
			case 10:
				/*
				 * 从数据库中更新好友数据
				 */
				Map targetData = MyApplication.dbManager.queryConfig("relationship", targetUserId);
				if (targetData.isEmpty()) {
					FindFriendControl.loadUserProfile(FriendsFollowActivity.this, targetUserId, handler);
				} else {
					try {
						targetFollowList = new JSONObject(targetData.get("value").toString()).getJSONArray("follow_list");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Map myData = MyApplication.dbManager.queryConfig("relationship", currentUserId);
				if (myData.isEmpty()) {
					FindFriendControl.loadUserProfile(FriendsFollowActivity.this,currentUserId, handler);
				} else {
					try {
						myFollowList = new JSONObject(myData.get("value").toString()).getJSONArray("follow_list");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Rebuilding the target list calls loadFirstPage again, so any extra pages already
				// shown fall back to the first page. The notify in showMyFollowList then redraws
				// both lists.
				showTargetList();
				showMyFollowList();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 设置ListView的适配器
	 */
	class FriendsFollowAdapter extends BaseAdapter {

		private FriendsFollowAdapter() {
		}

		@Override
		public int getCount() {
			// Counts only the shown page; the footer and the header are not part of this adapter.
			return visibleItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows read visibleItems directly, so this returns no item.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, so no icon, star or listener from an earlier
			// row carries over.
			View view = View.inflate(FriendsFollowActivity.this, R.layout.activity_friends_follow_list_item, null);
			
			ImageView friendItemAvatar = (ImageView) view.findViewById(R.id.friends_follow_friend_avatar);
			ImageView friendItemStar = (ImageView) view.findViewById(R.id.friends_follow_friend_star);
			TextView friendItemName = (TextView) view.findViewById(R.id.friends_follow_friend_name);
			TextView friendItemWorksNum = (TextView) view.findViewById(R.id.friends_follow_friend_works_num);
			final ImageView followFriendBtn = (ImageView) view.findViewById(R.id.friends_follow_friend_btn);

			
			final Map<String,String> map = visibleItems.get(position);
			
			//设置头像
			try {
				// If loading the avatar throws, the default picture is shown instead.
				FindListHelper.displayUserPic(map.get("avatar"), friendItemAvatar, null);
			} catch (Exception e) {
				e.printStackTrace();
				friendItemAvatar.setImageResource(R.drawable.find_friend_default_user_pic);
			}
			
			//设置是否是作者的标志
			final String userId = map.get("user_id");
			// The star is shown for ids in the author list. A fresh row starts with the layout's
			// own visibility, so no other case needs handling.
			if (MyApplication.authorList.contains(userId))
				friendItemStar.setVisibility(View.VISIBLE);
			
			//设置用户名
			friendItemName.setText(map.get("username"));
			
			//设置用户发布的作品数量
			friendItemWorksNum.setText(map.get("record_count")+" 首作品");
			// This status comes from the target's list, not from the current user's. It is used
			// only to restore the icon after a failed request and may be empty.
			final String followStatus = map.get("followStatus");
			
			//设置头像点击事件
			friendItemAvatar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String currentUserId = getSharedPreferences("poems", Context.MODE_PRIVATE).getString("user_id", "");
					// Tapping one's own avatar opens the user menu of TestHome and closes this
					// screen.
					if(currentUserId.equals(map.get("user_id").toString())){//用户点击自己的头像
						Intent intent = new Intent(FriendsFollowActivity.this, TestHome.class);
						intent.putExtra("homeFragmentFlag", "home_menu_user");
						startActivityForResult(intent, 1);
						finish();
					}else{  //用户点击的是他人的头像
						Intent intent = new Intent(FriendsFollowActivity.this, FriendsPageActivity.class);
						//将用户信息传递给好友主页
						intent.putExtra("user_name", map.get("username").toString());
						intent.putExtra("user_pic", map.get("avatar").toString());
						intent.putExtra("user_id", map.get("user_id").toString());
						
						//判断是否已经关注,如果关注发送true,否则false
				    	if(myFollowItems!=null){
				    		// Each non-matching entry writes false, and a match writes its own
				    		// answer and stops the loop. Example: entries A, B with B followed and
				    		// the row showing B give false, then true. No match leaves false, and
				    		// an empty list sends no follow_status extra.
				    		for(Map<String,String> item : myFollowItems){
				    			String status = item.get("followStatus");
				    			
				    			if (!item.get("user_id").equals(userId)) {
				    				intent.putExtra("follow_status", false);
				    				continue;
				    			}
				    			if(status.equals("follow"))
				    				intent.putExtra("follow_status", true);
				    			else if(status.equals("follow_both"))
				    				intent.putExtra("follow_status", true);
				    			else
				    				intent.putExtra("follow_status", false);
				    			break;
				    		}
							startActivityForResult(intent, 2);
				    	}
					}
				}
			});
			
			//设置关注状态图标
			if(myFollowItems!=null){
	    		// The same scan as above: the icon is the plain follow icon unless a matching
	    		// entry is followed or mutually followed. An empty list keeps the layout's own
	    		// image.
	    		for(Map<String,String> item : myFollowItems){
	    			String status = item.get("followStatus");
	    			if (!item.get("user_id").equals(userId)) {
		    			followFriendBtn.setImageResource(R.drawable.followee_attention);
	    				continue;
	    			}
	    			if(status.equals("follow"))
	    				followFriendBtn.setImageResource(R.drawable.follow_ok_attention);
	    			else if(status.equals("follow_both"))
	    				followFriendBtn.setImageResource(R.drawable.followee_hufen);
	    			else
	    				followFriendBtn.setImageResource(R.drawable.followee_attention);
	    			break;
	    		}
	    	}
			
			//设置关注按钮的事件
			followFriendBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//关注代码
					//判断网络是否连接
		        	if (isNetworkAvailable()) {
			    		// A one-element array lets the listeners below write the flag, because
			    		// inner classes only read final locals.
			    		final boolean[] changedFlag = {true};
		    			// A matching followed entry opens the unfollow dialog. A match in any
		    			// other state ends the scan with nothing sent. Passing every entry
		    			// without a match, also in an empty list, sends a follow.
		    			for (int i = 0; i <= myFollowItems.size(); i++) {
		    				// The loop runs one step past the end. That step uses an empty map
		    				// whose user_id is null, so it never matches and falls through to the
		    				// follow branch.
		    				final Map mi = i < myFollowItems.size() ? myFollowItems.get(i) : new HashMap();
		    				String status = (String) mi.get("followStatus");
			    			
			    			if (userId.equals(mi.get("user_id"))) {
				    			//取消关注事件
			    				if(status.equals("follow") || status.equals("follow_both")) {
			    					final Dialog dialog = new Dialog(FriendsFollowActivity.this, R.style.MyDialog);
			    					dialog.setContentView(R.layout.friend_unfollow_dialog);
			    					
			    					TextView cancel = (TextView) dialog.findViewById(R.id.friend_unfollow_cancel);
			    					TextView confirm = (TextView) dialog.findViewById(R.id.friend_unfollow_confirm);
			    					TextView title = (TextView) dialog.findViewById(R.id.friend_unfollow_title);
			    					
			    					title.setText(String.format(FriendsFollowActivity.this.getString(R.string.friend_unfollow_title), map.get("username").toString()));
			    					
			    					cancel.setOnClickListener(new OnClickListener() {
			    						@Override
			    						public void onClick(View v) {
			    							dialog.dismiss();
			    						}
			    					});
			    					
			    					confirm.setOnClickListener(new OnClickListener() {
			    						
			    						@Override
			    						public void onClick(View v) {
			    							// The entry and the icon change before the server
			    							// replies; onFailure restores only the icon, from the
			    							// row's followStatus.
			    							myFollowItems.remove(mi);
			    		    				followFriendBtn.setImageResource(R.drawable.followee_attention);
			    		    				
			    		    				changedFlag[0] = false;
			    		    				
			    		    				//发送取消关注
			    		    				followActionListener.onChangeFollow(currentUserId, userId, changedFlag[0], new AsyncHttpResponseHandler() {
			    								
			    								@Override
			    								public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			    								}
			    								
			    								@Override
			    								public void onFailure(
			    										int statusCode,
			    										Header[] headers,
			    										byte[] responseBody,
			    										Throwable error) {
			    									//操作失败，恢复原图标
			    									Toast.makeText(FriendsFollowActivity.this, "操作失败，请重试", Toast.LENGTH_SHORT).show();
			    									if(followStatus.equals("follow"))
			    										followFriendBtn.setImageResource(R.drawable.follow_ok_attention);
			    									else if(followStatus.equals("follow_both"))
			    										followFriendBtn.setImageResource(R.drawable.followee_hufen);
			    									else
			    										followFriendBtn.setImageResource(R.drawable.followee_attention);
			    								}
			    							});
			    		    				
			    		    				dialog.dismiss();
			    		    			}
			    					});
			    					
			    					dialog.show();
			    					
				    				break;
			    				} else {
			    					break;
			    				}
			    			}
			    			
			    			if (i == myFollowItems.size()) {
			    				
			    				// Built from this row's data. It joins myFollowItems only after a
			    				// successful reply, and the notify then redraws every icon from
			    				// the updated list.
			    				final Map<String,String> newItem = new HashMap<String,String>();
			    				newItem.put("followStatus", "follow");
			    				newItem.put("user_id", map.get("user_id"));
			    				newItem.put("username", map.get("username"));
			    				newItem.put("mobile_number", map.get("mobile_number"));
			    				newItem.put("avatar", map.get("avatar"));
			    				newItem.put("record_count", map.get("record_count"));
			    				
			    				followFriendBtn.setImageResource(R.drawable.follow_ok_attention);
			    				
			    				changedFlag[0] = true;
			    				
			    				//发送关注
			    				followActionListener.onChangeFollow(currentUserId, userId, changedFlag[0], new AsyncHttpResponseHandler() {
									
									@Override
									public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
										myFollowItems.add(newItem);
										friendsAdapter.notifyDataSetChanged();
									}
									
									@Override
									public void onFailure(
											int statusCode,
											Header[] headers,
											byte[] responseBody,
											Throwable error) {
										//操作失败，恢复原图标
										Toast.makeText(FriendsFollowActivity.this,"操作失败，请重试",Toast.LENGTH_SHORT).show();
										if(followStatus.equals("follow"))
											followFriendBtn.setImageResource(R.drawable.follow_ok_attention);
										else if(followStatus.equals("follow_both"))
											followFriendBtn.setImageResource(R.drawable.followee_hufen);
										else
											followFriendBtn.setImageResource(R.drawable.followee_attention);
									}
								});
			    				break;
			    			}
		    			}
					}else{
						// Offline, no request is sent and the icon is left unchanged.
						Toast.makeText(FriendsFollowActivity.this, "网络链接异常..", Toast.LENGTH_SHORT).show();
					}
				}
			});
			return view;
		}
	}
}
