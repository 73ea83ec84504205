/*
 * Shows the list stored as followee_list in the viewed user's cached relationship record, 20 rows
 * at a time, with a follow button on each row whose state comes from the logged-in user's own
 * follow_list. onCreate reads the viewed user's cache entry and onResume reads the current user's.
 * On a cache miss either one asks loadUserProfile to fetch the entry, and MyHandler rebuilds both
 * lists when message 10 arrives. The adapter draws visibleItems, a leading subList of
 * followeeItems, which grows by one page when scrolling stops at the end. Follow and unfollow
 * clicks change the button at once, go through onChangeFollow to followFriend, and restore the
 * button from the row's own status on failure.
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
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
import me.calveren.poems.app.TestHome;
import me.calveren.poems.app.fragment.UserRelationshipPagerFragment;
import me.calveren.poems.app.utils.FindFriendControl;
import me.calveren.poems.app.utils.FindListHelper;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsFolloweeActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,UserRelationshipPagerFragment.OnChangeFollowActionR{
	/**
	 * Keys shared by the JSON records, the row maps built from them and the follow records created
	 * on a follow click.
	 */
	private static final String KEY_FOLLOW_STATUS = "followStatus";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_MOBILE_NUMBER = "mobile_number";
	private static final String KEY_AVATAR = "avatar";
	private static final String KEY_RECORD_COUNT = "record_count";
	
	/**
	 * Header put on the list by startNetworkCheck when no network is available.
	 */
	View notNetView;
	/**
	 * Stays null until a cache entry for userId parses; a failed parse keeps the previous value.
	 */
	JSONArray followeeArray;
	/**
	 * The logged-in user's follow_list, read in onResume and on message 10.
	 */
	JSONArray followArray;
	
	/**
	 * Set to this activity in onCreate, so follow changes reach onChangeFollow below.
	 */
	UserRelationshipPagerFragment.OnChangeFollowActionR followActionListener;
	
	@InjectView(R.id.friends_followee_title)
    TextView friendsFolloweeTitle;
	@InjectView(R.id.friends_followee_back)
    ImageView friendfolloweeBack;
    private String title; 
    ListView listView;
    FriendsFolloweeAdapter friendsAdapter;
	MyHandler handler;
	/**
	 * Whose list is shown, taken from the starting intent; currentUserId comes from preferences
	 * and is "" when none is stored.
	 */
	private String userId;
	private String userName;
	private SharedPreferences prefs;
	String currentUserId;
	

	private ConnectivityManager connectivityManager;

	View footerView;
	LinearLayout loadingLayout;
	TextView showAllNotice;

	/**
	 * Written by onScroll and read when scrolling stops, to decide whether to load the next page.
	 */
	boolean atListEnd;
	public static final int PAGE_SIZE = 20;

	/**
	 * A subList view of followeeItems, not a copy, so each rebuild of followeeItems must be
	 * followed by sliceVisibleItems; a subList fails once its backing list is structurally
	 * changed.
	 */
	List<Map<String, String>> visibleItems = new ArrayList<Map<String, String>>();
	/**
	 * Rows in reverse order of followeeArray.
	 */
	List<Map<String, String>> followeeItems = new ArrayList<Map<String, String>>();
	/**
	 * Searched by user id for each row to choose its button image and the follow_status passed to
	 * FriendsPageActivity.
	 */
	List<Map<String, String>> followItems = new ArrayList<Map<String, String>>();
	
	/**
	 * Size of followeeItems as of the last sliceVisibleItems call; caps paging.
	 */
	int followeeTotal;

	Animation fadeInAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_followee);
		ButterKnife.inject(this);
		
		// The starting intent must carry extras, or getExtras() returns null and this line throws.
		userId = getIntent().getExtras().getString("user_id");
		userName = getIntent().getExtras().getString("user_name");
		prefs = getSharedPreferences("poems", MODE_PRIVATE);
		currentUserId = prefs.getString("user_id", "");
		followActionListener = this;
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		listView = (ListView)findViewById(R.id.friends_followee_friends);
		// String concatenation turns a missing user_name into the text "null" here.
		title = userName+"的粉丝";
        friendsFolloweeTitle.setText(title);
        handler = new MyHandler();

        friendfolloweeBack.setOnClickListener(this);
		
        friendsAdapter = new FriendsFolloweeAdapter();
		listView.setAdapter(friendsAdapter);
		footerView = getLayoutInflater().inflate(R.layout.loading_more_data_footer, null);
		loadingLayout = (LinearLayout) footerView.findViewById(R.id.loading_more_data_notice);
		showAllNotice = (TextView) footerView.findViewById(R.id.show_all_notice);
		fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.abc_fade_in);

		// 网络异常提示
		notNetView = getLayoutInflater().inflate(R.layout.goodfriends_list_not_net_notice, null);
		// Hidden until a scroll reaches the end of the list.
		footerView.setVisibility(View.GONE);	
		listView.addFooterView(footerView);
		
		// On a cache miss a load is requested and followeeArray stays null, so the list opens
		// empty until its reply (message 10) fills it.
		Map<String, Object> dbCache = MyApplication.dbManager.queryConfig("relationship", userId);
		if (dbCache.isEmpty()) {
			FindFriendControl.loadUserProfile(this, userId,handler);
		} else {
			try {
				// A JSONException leaves followeeArray null, so showFolloweeList shows an empty
				// list.
				followeeArray = new JSONObject(dbCache.get("value").toString()).getJSONArray("followee_list");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Runs in both cache branches; with a null array it just slices an empty list.
		showFolloweeList();
	}

	/**
	 * Builds followeeItems from followeeArray and shows its first page.
	 */
	void showFolloweeList() {
		// Cleared first so a rebuild on message 10 doesn't append the same users twice.
		followeeItems.clear();
		if (followeeArray != null) {
			for (int i = 0; i < followeeArray.length(); i++) {
				try {
					JSONObject jsonUser = followeeArray.getJSONObject(i);
					Map<String, String> mapUser = new HashMap<String, String>();
					mapUser.put(KEY_FOLLOW_STATUS, jsonUser.optString(KEY_FOLLOW_STATUS));
					mapUser.put(KEY_USER_ID, jsonUser.getString(KEY_USER_ID));
					mapUser.put(KEY_USERNAME, jsonUser.getString(KEY_USERNAME));
					mapUser.put(KEY_MOBILE_NUMBER, jsonUser.getString(KEY_MOBILE_NUMBER));
					mapUser.put(KEY_AVATAR, jsonUser.getString(KEY_AVATAR));
					mapUser.put(KEY_RECORD_COUNT, jsonUser.getString(KEY_RECORD_COUNT));
					// A record lacking any of the other five fields throws in getString and is
					// skipped whole. The follow status is only there when my own relationship
					// was stored before this one, so it may be empty.
					followeeItems.add(mapUser); 
				} catch (JSONException e) {e.printStackTrace();}
				
			}
		}
		// Example: array records A, B, C are listed as C, B, A.
		Collections.reverse(followeeItems);
		// Resets paging to the first page, so rows loaded by earlier scrolling are dropped on
		// every rebuild.
		sliceVisibleItems();
			
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Read again on every resume, so the buttons follow the cache as it stands when the screen
		// comes back to the front.
		Map<String, Object> dbCache = MyApplication.dbManager.queryConfig("relationship", currentUserId);
		if (dbCache.isEmpty()) {
			FindFriendControl.loadUserProfile(this, currentUserId,handler);
		} else {
			try {
				followArray = new JSONObject(dbCache.get("value").toString()).getJSONArray("follow_list");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// If the parse failed or the cache missed, followArray keeps its earlier value, possibly
		// null.
		showFollowList();
		
		// Set on each resume; the new anonymous listener replaces the previous one.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && atListEnd) {
					footerView.startAnimation(fadeInAnimation);
					footerView.setVisibility(View.VISIBLE);
					
					// The 250 ms delay lets the footer fade in before the next page is sliced.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (loadNextPage()) {
								footerView.setVisibility(View.GONE);
							}
						}
					}, 250);
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: first 15, 6 visible, total 21 gives 21 >= 21, so the list counts as at
				// its end.
				atListEnd = (firstVisibleItem + visibleItemCount) >= totalItemCount;
			}
			
			 public boolean loadNextPage() {
		         // Example with followeeTotal 45: count 20 gives 40 < 45 and subList(0, 40); the
		         // next call gives 60, capped to 45.
		         int newLastPositionToLoad = friendsAdapter.getCount() + PAGE_SIZE;
		         if(newLastPositionToLoad < followeeTotal){
		        	 visibleItems = followeeItems.subList(0, newLastPositionToLoad);
		         	} else {
		         		newLastPositionToLoad = followeeTotal;
		         		visibleItems = followeeItems.subList(0, newLastPositionToLoad);
		         	}
		         	friendsAdapter.notifyDataSetChanged();
		         	
		         	// The loading notice stays while rows remain unshown; once all rows are listed
		         	// the show-all notice replaces it.
		         	if(friendsAdapter.getCount() < followeeItems.size()){
		         		loadingLayout.setVisibility(View.VISIBLE);
		         		showAllNotice.setVisibility(View.GONE);
		         	}else{
		         		loadingLayout.setVisibility(View.GONE);
		         		showAllNotice.setVisibility(View.VISIBLE);
		         	}
		         
		         // return true if total number of items in the ListView == newLastPositionToLoad
		         return friendsAdapter.getCount() == newLastPositionToLoad;
		    }
		});
		
		
		// Runs on each resume, so the notice header can reappear after returning to this screen.
		startNetworkCheck();
	}

	/**
	 * Builds followItems, my own follows, which decide each row's button, and redraws the rows.
	 */
	void showFollowList() {
		// With no array, followItems keeps its earlier contents rather than being emptied.
		if (followArray != null) {
			followItems.clear();
			for (int i = 0; i < followArray.length(); i++) {
				try {
					JSONObject jsonUser = followArray.getJSONObject(i);
					Map<String, String> mapUser = new HashMap<String, String>();
					// Unlike the followee records, a follow record without followStatus throws
					// here and is skipped.
					mapUser.put(KEY_FOLLOW_STATUS, jsonUser.getString(KEY_FOLLOW_STATUS));
					mapUser.put(KEY_USER_ID, jsonUser.getString(KEY_USER_ID));
					mapUser.put(KEY_USERNAME, jsonUser.getString(KEY_USERNAME));
					mapUser.put(KEY_MOBILE_NUMBER, jsonUser.getString(KEY_MOBILE_NUMBER));
					mapUser.put(KEY_AVATAR, jsonUser.getString(KEY_AVATAR));
					mapUser.put(KEY_RECORD_COUNT, jsonUser.getString(KEY_RECORD_COUNT));
					followItems.add(mapUser);
				} catch (JSONException e) {e.printStackTrace();}
			}
		}
		// Buttons depend on followItems, so visible rows are redrawn even if followItems didn't
		// change.
		friendsAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Runs the check on a new thread each time; with no network the footer is swapped for the
	 * notice header on the UI thread, taken out first so that it is shown once.
	 */
	private void startNetworkCheck() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				if ( isNetworkAvailable() == false ) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listView.removeFooterView(footerView);
							listView.removeHeaderView(notNetView);
							listView.addHeaderView(notNetView);
						}
					});
				}
			}
		}.start();
	}
	
	/**
	 * Example: 45 items give subList(0, 20), 7 give subList(0, 7), and 0 give an empty view.
	 */
	private void sliceVisibleItems() {
		followeeTotal = followeeItems.size();
		if(followeeItems.size() > PAGE_SIZE){
			visibleItems = followeeItems.subList(0, PAGE_SIZE);
		}else{
			visibleItems = followeeItems.subList(0, followeeItems.size());
		}
	}
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.friends_followee_back:
            finish();
            break;
        default:
        	break;
		}
	}

	/**
	 * For message 10, both cache entries are read again, and a load is requested for any entry
	 * still empty. The item lists are then rebuilt from them.
	 */
	class MyHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				
				Map<String, Object> dbCache = MyApplication.dbManager.queryConfig("relationship", userId);
				if (dbCache.isEmpty()) {
					FindFriendControl.loadUserProfile(FriendsFolloweeActivity.this, userId,FriendsFolloweeActivity.this.handler);
				} else {
					try {
						followeeArray = new JSONObject(dbCache.get("value").toString()).getJSONArray("followee_list");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				Map<String, Object> dbCache2 = MyApplication.dbManager.queryConfig("relationship", currentUserId);
				if (dbCache2.isEmpty()) {
					FindFriendControl.loadUserProfile(FriendsFolloweeActivity.this, currentUserId,FriendsFolloweeActivity.this.handler);
				} else {
					try {
						followArray = new JSONObject(dbCache2.get("value").toString()).getJSONArray("follow_list");
					}  catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Both rebuilds run even when a load was just requested, using whatever arrays are
				// already held.
				showFolloweeList();
				showFollowList();
			break;
			}
		}
	}
	
	/**
	 * getItem returns null, so row data is read from visibleItems directly.
	 */
	class FriendsFolloweeAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return visibleItems.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Each call inflates a fresh row and ignores convertView, so no earlier row state
			// carries over.
			final View view = View.inflate(FriendsFolloweeActivity.this, R.layout.activity_friends_follow_list_item,null);
			ImageView friendAvatar = (ImageView) view.findViewById(R.id.friends_follow_friend_avatar);
			ImageView friendStar = (ImageView) view.findViewById(R.id.friends_follow_friend_star);
			TextView friendName = (TextView) view.findViewById(R.id.friends_follow_friend_name);
			TextView friendWorksNum = (TextView) view.findViewById(R.id.friends_follow_friend_works_num);
			final ImageView friendFollowBtn = (ImageView) view.findViewById(R.id.friends_follow_friend_btn);
			
			final Map<String, String> item = visibleItems.get(position);
			try {
				// Any exception from the image loader falls back to the default picture.
				FindListHelper.displayUserPic(item.get(KEY_AVATAR), friendAvatar, null);
			} catch (Exception e) {
				e.printStackTrace();
				friendAvatar.setImageResource(R.drawable.find_friend_default_user_pic);
			}
			
			final String userId = item.get(KEY_USER_ID);
			// The star is only switched on, which is enough because the row was just inflated.
			if (MyApplication.authorList.contains(userId) == true) {
				friendStar.setVisibility(View.VISIBLE);
			}
			
			friendName.setText(item.get(KEY_USERNAME));
			friendWorksNum.setText(item.get(KEY_RECORD_COUNT) + " 首作品");
	        // The row's original status, used by both failure handlers to put the button back.
	        final String followStatus = item.get(KEY_FOLLOW_STATUS);
	        
	        friendAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences prefs = FriendsFolloweeActivity.this.getSharedPreferences("poems", Context.MODE_PRIVATE);
					final String loggedInUserId = prefs.getString("user_id", "");
					
					// Tapping one's own avatar opens TestHome on the user menu and closes this
					// screen.
					if (loggedInUserId.equals(item.get(KEY_USER_ID).toString() ) == true) {
						Intent intent = new Intent(FriendsFolloweeActivity.this,TestHome.class);
						intent.putExtra("homeFragmentFlag", "home_menu_user");
						startActivityForResult(intent,0);
						finish();
					} else {
						Intent intent =new Intent(FriendsFolloweeActivity.this,FriendsPageActivity.class);
						intent.putExtra("user_name",item.get(KEY_USERNAME).toString());
						intent.putExtra("user_pic", item.get(KEY_AVATAR).toString());
						intent.putExtra("user_id", item.get(KEY_USER_ID).toString());
						// Each non-matching entry writes false, a match writes its own value and
						// stops. Example: [X follow, Y follow_both] on row Y writes false, then
						// true. With an empty followItems no follow_status extra is put.
						if (followItems!=null) {
							for(Map<String, String> item2:followItems){
								String followStatus2 = item2.get(KEY_FOLLOW_STATUS);
								if(item2.get(KEY_USER_ID).equals( userId) != true){
									intent.putExtra("follow_status", false);
								}else{
									if (followStatus2.equals("follow") == true) {
										intent.putExtra("follow_status", true);
									} else if (followStatus2.equals("follow_both") == true) {
										intent.putExtra("follow_status", true);
									}else {
										intent.putExtra("follow_status", false);
									}
									break;
								}	
							}
							startActivityForResult(intent,0);
						}
					}
				}
			});
	        if (followItems!=null) {
			// Same scan as the avatar click: a match picks the image from its status, otherwise
			// the last non-matching entry leaves followee_attention. An empty followItems leaves
			// the layout's image.
			for(Map<String, String> item2:followItems){
				String followStatus2 = item2.get(KEY_FOLLOW_STATUS);
				if(item2.get(KEY_USER_ID).equals( userId) != true){
					friendFollowBtn.setImageResource(R.drawable.followee_attention);
				}else{
					if (followStatus2.equals("follow") == true) {
						friendFollowBtn.setImageResource(R.drawable.follow_ok_attention);
					} else if (followStatus2.equals("follow_both") == true) {
						friendFollowBtn.setImageResource(R.drawable.followee_hufen);
					}else {
						friendFollowBtn.setImageResource(R.drawable.followee_attention);
					}
					break;
				}
			}
			
			 friendFollowBtn.setOnClickListener(new View.OnClickListener() {
    			 @Override
    			 public void onClick(View v) {
    				 
    				 if (isNetworkAvailable() == true) {
    					 // A one-element array so the inner listeners can assign it, as captured
    					 // locals must be effectively final.
    					 final boolean[] followState = {true};
    					 // A match with follow or follow_both asks to confirm an unfollow. A match
    					 // with another status does nothing. Passing every item without a match,
    					 // also in an empty followItems, follows the user.
    					 for(int i=0;i<=followItems.size();i++){
    						// Index followItems.size() gets an empty map, whose null id never
    						// equals userId, so the loop's last pass reaches the follow branch.
    						// Example: size 2 scans indexes 0 and 1, then follows at index 2.
    						final Map<String, String> item2 = i < followItems.size() ? followItems.get(i) : new HashMap<String, String>();
    						final String followStatus2 = item2.get(KEY_FOLLOW_STATUS);
    						if(userId.equals(item2.get(KEY_USER_ID)) == true){
    							if (followStatus2.equals("follow") == true || followStatus2.equals("follow_both") == true) {
    								final Dialog dialog = new Dialog(FriendsFolloweeActivity.this, R.style.MyDialog);
    						    	
    								dialog.setContentView(R.layout.friend_unfollow_dialog);
    								TextView friendUnfollowCancel = (TextView) dialog.findViewById(R.id.friend_unfollow_cancel);
    								TextView friendUnfollowConfirm = (TextView) dialog.findViewById(R.id.friend_unfollow_confirm);
    								TextView friendUnfollowTitle = (TextView) dialog.findViewById(R.id.friend_unfollow_title);
    								
    								friendUnfollowTitle.setText(String.format(FriendsFolloweeActivity.this.getString(R.string.friend_unfollow_title), item.get(KEY_USERNAME).toString()));
    		    					friendUnfollowCancel.setOnClickListener(new View.OnClickListener() {
    									@Override
    									public void onClick(View v) {
    										dialog.dismiss();
    									}
    								});
    		    					friendUnfollowConfirm.setOnClickListener(new View.OnClickListener() {
    									@Override
    									public void onClick(View v) {
    										//取消关注
    										followItems.remove(item2);
    										friendFollowBtn.setImageResource(R.drawable.followee_attention);
        									followState[0] = false;
            								// onChangeFollow inverts the flag, so followFriend
            								// receives true here.
            								followActionListener.onChangeFollow(currentUserId, userId, followState[0], new AsyncHttpResponseHandler() {
            									@Override
            									public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            									}
            									@Override
            									public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            										Toast.makeText(FriendsFolloweeActivity.this, "操作失败，请重试", Toast.LENGTH_SHORT).show();
            										// An empty followStatus, as optString gives for a
            										// missing field, restores followee_attention.
            										if (followStatus.equals("follow") == true) {
            											friendFollowBtn.setImageResource(R.drawable.follow_ok_attention);
            										} else if (followStatus.equals("follow_both") == true) {
            											friendFollowBtn.setImageResource(R.drawable.followee_hufen);
            										} else {
            											friendFollowBtn.setImageResource(R.drawable.followee_attention);
            										}
            									}
            								});
    										dialog.dismiss();
    									}
    								});
    		    					dialog.show();
    		    					// Ends the click with the dialog open; the unfollow runs only
    		    					// on confirm.
    		    					return;
    							}else{
    								break;
    							}
    						}else if(i == followItems.size()){
    							//关注
    							final Map<String, String> followedItem = new HashMap<String, String>();
        						followedItem.put(KEY_FOLLOW_STATUS, "follow");
        						followedItem.put(KEY_USER_ID, item.get(KEY_USER_ID));
        						followedItem.put(KEY_USERNAME, item.get(KEY_USERNAME));
        						followedItem.put(KEY_MOBILE_NUMBER, item.get(KEY_MOBILE_NUMBER));
        						followedItem.put(KEY_AVATAR, item.get(KEY_AVATAR));
        						followedItem.put(KEY_RECORD_COUNT, item.get(KEY_RECORD_COUNT));
        						// The icon changes before the reply; onFailure puts back the row's
        						// original image.
        						friendFollowBtn.setImageResource(R.drawable.follow_ok_attention);
        						followState[0] = true;
        						
        						followActionListener.onChangeFollow(currentUserId, userId, followState[0], new AsyncHttpResponseHandler() {
        							@Override
        							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        								followItems.add(followedItem);
        								friendsAdapter.notifyDataSetChanged();
        							}
        							@Override
        							public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        								Toast.makeText(FriendsFolloweeActivity.this, "操作失败，请重试", Toast.LENGTH_SHORT).show();
        								if (followStatus.equals("follow") == true) {
        									friendFollowBtn.setImageResource(R.drawable.follow_ok_attention);
        								} else if (followStatus.equals("follow_both") == true) {
        									friendFollowBtn.setImageResource(R.drawable.followee_hufen);
        								} else {
        									friendFollowBtn.setImageResource(R.drawable.followee_attention);
        								}
        							}
        						});
    						}
    					 }
    					 
    				 } else {
    					 Toast.makeText(FriendsFolloweeActivity.this, "网络链接异常..", Toast.LENGTH_SHORT).show();
    				 }
    			 }
    		 });
	        }
			 return view;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Toast.makeText(this, "点击..", Toast.LENGTH_SHORT).show();
	}
	/**
	 * Called from the UI thread and from the thread in startNetworkCheck; false when there is no
	 * active network.
	 */
	final boolean isNetworkAvailable() {
		return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable();
	}
	@Override
	public void onChangeFollow(String currentUserId, String userId,Boolean following, AsyncHttpResponseHandler responseHandler) {
		FindListHelper.followFriend(FriendsFolloweeActivity.this, currentUserId, userId,  !following, responseHandler);
	}
}
