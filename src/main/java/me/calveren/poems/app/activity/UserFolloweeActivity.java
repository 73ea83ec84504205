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

/**
 * Lists the accounts a user follows. Rows come from the cached "relationship" entry and are
 * revealed PAGE_SIZE at a time.
 */
public class UserFolloweeActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, UserRelationshipPagerFragment.OnChangeFollowActionR {
  private static final String KEY_FOLLOW_STATUS = "followStatus";
  private static final String KEY_USER_ID = "user_id";
  private static final String KEY_USERNAME = "username";
  private static final String KEY_MOBILE_NUMBER = "mobile_number";
  private static final String KEY_AVATAR = "avatar";
  private static final String KEY_RECORD_COUNT = "record_count";
  /**
   * The first page and each scroll-to-bottom step add at most this many rows.
   */
  public static final int PAGE_SIZE = 20;
  private ConnectivityManager connectivityManager;
  private JSONArray followeeList;
  private SharedPreferences prefs;
  UserFolloweeAdapter adapter;
  MyHandler handler;
  String userId;
  View footerView;
  LinearLayout loadingLayout;
  TextView noticeText;
  boolean isAtBottom;
  Animation fadeInAnimation;
  @InjectView(R.id.user_followee_back) ImageView userFolloweeBack;
  @InjectView(R.id.user_followee_friends) ListView userFolloweeListView;
  int totalCount;
  /**
   * displayedItems is a subList view over the first rows of allItems. The adapter reads only this
   * list.
   */
  List<Map<String, String>> displayedItems = new ArrayList<>();
  List<Map<String, String>> allItems = new ArrayList<>();
  UserRelationshipPagerFragment.OnChangeFollowActionR followChangeListener;
  View notNetworkView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_followee);
    ButterKnife.inject(this);
    handler = new MyHandler();
    connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

    // An explicit "userId" extra chooses whose followees to show. Otherwise the id stored in the
    // "poems" preferences is used, or "" if none is stored.
    if (getIntent().hasExtra("userId")) {
      userId = getIntent().getStringExtra("userId");
    } else {
      prefs = getSharedPreferences("poems", 0);
      userId = prefs.getString(KEY_USER_ID, "");
    }
    adapter = new UserFolloweeAdapter();
    userFolloweeListView.setAdapter(adapter);
    // 底部加载更多视图
    footerView = getLayoutInflater().inflate(R.layout.loading_more_data_footer, null);
    loadingLayout = (LinearLayout) footerView.findViewById(R.id.loading_more_data_notice);
    noticeText = (TextView) footerView.findViewById(R.id.show_all_notice);
    fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.abc_fade_in);
    notNetworkView = getLayoutInflater().inflate(R.layout.goodfriends_list_not_net_notice, null);
    footerView.setVisibility(View.GONE);
    userFolloweeListView.addFooterView(footerView);
    userFolloweeBack.setOnClickListener(this);

    // Follow changes made from a row go through this field, which points back at this activity.
    followChangeListener = this;
  }

  @Override
  protected void onResume() {
    super.onResume();

    // 初始化数据源
    displayedItems.clear();
    allItems.clear();
    // With no cached entry, the profile is requested with the handler attached, and its reply
    // (message 10) builds the rows. Until then they come from whatever followeeList holds.
    Map<String, Object> map = MyApplication.dbManager.queryConfig("relationship", userId);
    if (map.isEmpty()) {
      FindFriendControl.loadUserProfile(this, userId, handler);
    } else {
        try {
            followeeList = new JSONObject(map.get("value").toString()).getJSONArray("followee_list");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    showFolloweeList();
  }

  /**
   * Builds the rows from followeeList, installs the paging listener and checks the network: on
   * each resume, and again when the profile reply (message 10) has filled the cache.
   */
  private void showFolloweeList() {
    // Each entry needs all six keys. If one is missing, getString throws and that entry is
    // skipped.
    if (followeeList != null) {
      for (int i = 0; i < followeeList.length(); i++) {
        try {
          JSONObject object = followeeList.getJSONObject(i);
          Map<String, String> followee = new HashMap<>();

          followee.put(KEY_FOLLOW_STATUS, object.getString(KEY_FOLLOW_STATUS));
          followee.put(KEY_USER_ID, object.getString(KEY_USER_ID));
          followee.put(KEY_USERNAME, object.getString(KEY_USERNAME));
          followee.put(KEY_MOBILE_NUMBER, object.getString(KEY_MOBILE_NUMBER));
          followee.put(KEY_AVATAR, object.getString(KEY_AVATAR));
          followee.put(KEY_RECORD_COUNT, object.getString(KEY_RECORD_COUNT));
          allItems.add(followee);
        } catch (JSONException e) {
            e.printStackTrace();
        }
      }
    }
    // Reversed so the last entry of followee_list is shown first.
    Collections.reverse(allItems);
    updateDisplayedItems();
    adapter.notifyDataSetChanged();

    userFolloweeListView.setOnScrollListener(new UserFolloweeActivity$1(this));
    startNetworkCheck();
  }

  /**
   * 检查网络可达性
   */
  private void startNetworkCheck() {
    new UserFolloweeActivity$2(this).start();
  }

  /**
   * Shows the first page only. For example, 45 followees show rows 0 to 19, and 7 show all 7.
   * totalCount holds the full size and is the upper bound for paging.
   */
  private void updateDisplayedItems() {
    totalCount = allItems.size();
    if (allItems.size() > PAGE_SIZE) {
      displayedItems = allItems.subList(0, PAGE_SIZE);
    } else {
      displayedItems = allItems.subList(0, allItems.size());
    }
  }

  /**
   * Message 10 re-reads the cache and requests the profile again if it is still empty. It then
   * rebuilds the rows from followeeList.
   */
  class MyHandler extends Handler {
    private MyHandler() {}

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 10:
          Map<String, Object> map = MyApplication.dbManager.queryConfig("relationship", userId);
          if (map.isEmpty()) {
            FindFriendControl.loadUserProfile(UserFolloweeActivity.this, userId, handler);
          } else {
              try {
                  followeeList = new JSONObject(map.get("value").toString()).getJSONArray("followee_list");
              } catch (JSONException e) {
                  e.printStackTrace();
              }
          }
          allItems.clear();
          showFolloweeList();
          break;
      }
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.user_followee_back:
        finish();
        break;
    }
  }

  class UserFolloweeAdapter extends BaseAdapter {
    // 供列表项监听器访问外部 Activity
    final UserFolloweeActivity activity = UserFolloweeActivity.this;

    private UserFolloweeAdapter() {}

    @Override
    public int getCount() {
      return displayedItems.size();
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    /**
     * A new row is inflated on every call and contentView is not reused. Click handlers write into
     * the row's map, so a redraw shows the updated status.
     */
    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
      View followenFriendItemView = View.inflate(UserFolloweeActivity.this, R.layout.activity_user_followee_list_item, null);
      ImageView friendPic = (ImageView) followenFriendItemView.findViewById(R.id.followee_friend_list_avatar);
      ImageView starView =
          (ImageView) followenFriendItemView.findViewById(R.id.followee_friend_star);
      final ImageView statusIcon = (ImageView) followenFriendItemView.findViewById(R.id.followee_friend_btn);
      final TextView friendName = (TextView) followenFriendItemView.findViewById(R.id.followee_friend_list_name);
      TextView workNums = (TextView) followenFriendItemView.findViewById(R.id.followee_friend_works_num);
      final Map<String, String> user = displayedItems.get(position);
      final String followStatus = user.get(KEY_FOLLOW_STATUS);

      // followStatus must not be null. "followee" and "followee_both" choose the icon; any other
      // value keeps the layout's default.
      if (followStatus.equals("followee")) {
        statusIcon.setImageResource(R.drawable.followee_attention);
      } else {
        if (followStatus.equals("followee_both")){
          statusIcon.setImageResource(R.drawable.followee_hufen);
        }
      }
      // If the avatar fails to load, the default picture is shown instead.
      try {
        FindListHelper.displayUserPic(user.get(KEY_AVATAR), friendPic, null);
      } catch (Exception e) {
        e.printStackTrace();
        friendPic.setImageResource(R.drawable.find_friend_default_user_pic);
      }
      // The star marks ids contained in MyApplication.authorList.
      if (MyApplication.authorList.contains(user.get(KEY_USER_ID))) {
        starView.setVisibility(View.VISIBLE);
      }
      friendName.setText(user.get(KEY_USERNAME));
      workNums.setText(user.get(KEY_RECORD_COUNT) + " 首作品");
      // 头像点击监听
      friendPic.setOnClickListener(new UserFolloweeActivity$UserFolloweeAdapter$1(this, user, followStatus));
      statusIcon.setOnClickListener(new UserFolloweeActivity$UserFolloweeAdapter$2(this, followStatus, position, statusIcon, user));

      return followenFriendItemView;
    }
  }
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Toast.makeText(this, "点击..", Toast.LENGTH_SHORT).show();
  }

  /**
   * Passes the negation of follow to FindListHelper.followFriend. Callers pass true after
   * switching a row to "followee_both", and false after switching it to "followee".
   */
  @Override
  public void onChangeFollow(String userId, String friendId, Boolean follow, AsyncHttpResponseHandler responseHandler) {
    FindListHelper.followFriend(this, userId, friendId, !follow, responseHandler);
  }

  /**
   * True only when an active network exists and reports itself available.
   */
  final boolean isNetworkAvailable() {
    return (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable());
  }
}
