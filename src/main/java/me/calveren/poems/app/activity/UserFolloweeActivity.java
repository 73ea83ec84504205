/*
 * Shows the accounts in a user's followee list, revealed page by page, with a button on each row
 * that follows or unfollows that account. onResume reads the cached "relationship" config for
 * userId. If no entry exists, it requests the profile, and the handler's message 10 repeats the
 * read. showFolloweeList turns followeeList into row maps in allItems, reverses their order and
 * exposes the first PAGE_SIZE rows as displayedItems, a subList view that the adapter counts.
 * PagingScrollListener widens that view when scrolling stops at the bottom. OfflineNoticeThread
 * replaces the footer with a no-network header. Row clicks change follow state through
 * onChangeFollow, which calls FindListHelper.followFriend.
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

/**
 * Lists the accounts that follow a user (its followee_list). Rows come from the cached "relationship" entry and are
 * revealed PAGE_SIZE at a time.
 */
public class UserFolloweeActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, UserRelationshipPagerFragment.OnChangeFollowActionR {
  /**
   * These keys name the JSON fields of each followee_list entry and also the keys of each row map.
   * The row listeners use the same literals ("followStatus", "user_id", "username", "avatar").
   */
  private static final String KEY_FOLLOW_STATUS = "followStatus";
  private static final String KEY_USER_ID = "user_id";
  private static final String KEY_USERNAME = "username";
  private static final String KEY_MOBILE_NUMBER = "mobile_number";
  private static final String KEY_AVATAR = "avatar";
  private static final String KEY_RECORD_COUNT = "record_count";
  /**
   * Rows revealed per scroll, and the size of the first page in updateDisplayedItems.
   */
  public static final int PAGE_SIZE = 20;
  private ConnectivityManager connectivityManager;
  /**
   * Keeps its last parsed value when the cache entry is empty or fails to parse, so a later build
   * reuses the old array.
   */
  private JSONArray followeeList;
  /**
   * Assigned only when the intent has no "userId" extra; otherwise it stays null.
   */
  private SharedPreferences prefs;
  UserFolloweeAdapter adapter;
  MyHandler handler;
  String userId;
  View footerView;
  LinearLayout loadingLayout;
  TextView noticeText;
  /**
   * Written by onScroll and read by onScrollStateChanged to decide whether to load the next page.
   */
  boolean isAtBottom;
  Animation fadeInAnimation;
  @InjectView(R.id.user_followee_back) ImageView userFolloweeBack;
  @InjectView(R.id.user_followee_friends) ListView userFolloweeListView;
  /**
   * Size of allItems as of the last updateDisplayedItems; loadNextPage never reveals more rows
   * than this.
   */
  int totalCount;
  /**
   * After the first build this is a subList view of allItems, not a copy. Writes to its maps, and
   * clear() on it, reach allItems.
   */
  List<Map<String, String>> displayedItems = new ArrayList<>();
  List<Map<String, String>> allItems = new ArrayList<>();
  /**
   * Set to this activity in onCreate, so follow changes from the rows end up in onChangeFollow.
   */
  UserRelationshipPagerFragment.OnChangeFollowActionR followChangeListener;
  /**
   * Inflated once, so the offline check can remove and re-add the same view.
   */
  View notNetworkView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_followee);
    // Must follow setContentView, because the injector looks the ids up in the inflated layout.
    ButterKnife.inject(this);
    handler = new MyHandler();
    connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

    // Falls back to the stored own id ("" if none is stored) when no user is passed in.
    if (getIntent().hasExtra("userId")) {
      userId = getIntent().getStringExtra("userId");
    } else {
      prefs = getSharedPreferences("poems", MODE_PRIVATE);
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
    // Hidden until a scroll reaches the bottom of the list.
    footerView.setVisibility(View.GONE);
    userFolloweeListView.addFooterView(footerView);
    userFolloweeBack.setOnClickListener(this);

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
            // On a JSONException, followeeList keeps its previous value.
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
    // A null array (nothing parsed yet) gives an empty list.
    if (followeeList != null) {
      for (int i = 0; i < followeeList.length(); i++) {
        // Each entry is parsed on its own. A missing field makes getString throw, and only that
        // entry is skipped, because the map is added after all six puts.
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
    // The JSON order is reversed: entries [A, B, C] show as C, B, A.
    Collections.reverse(allItems);
    updateDisplayedItems();
    adapter.notifyDataSetChanged();

    // Each build installs a fresh listener in place of the previous one.
    userFolloweeListView.setOnScrollListener(new PagingScrollListener(this));
    // Each build starts a new check thread.
    startNetworkCheck();
  }

  /**
   * 检查网络可达性
   */
  private void startNetworkCheck() {
    new OfflineNoticeThread(this).start();
  }

  static class PagingScrollListener implements AbsListView.OnScrollListener {
    final UserFolloweeActivity activity;

    PagingScrollListener(UserFolloweeActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
      // A page loads only when scrolling stops with the last item in view. The footer fades in
      // first, and the page follows 250 ms later on the handler, which belongs to the UI thread
      // where onCreate built it.
      if (scrollState == SCROLL_STATE_IDLE && activity.isAtBottom) {
        activity.footerView.startAnimation(activity.fadeInAnimation);
        activity.footerView.setVisibility(View.VISIBLE);
        activity.handler.postDelayed(new NextPageTask(this), 250);

      }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      // totalItemCount includes the footer and any header. Example: 20 rows plus the footer give
      // 21 items; with first 15 and 6 visible, 15 + 6 ≥ 21, so the list counts as at the bottom.
      activity.isAtBottom = (firstVisibleItem + visibleItemCount) >= totalItemCount;
    }

    /**
     * 加载下一页数据
     * @return 是否加载完成
     */
    public boolean loadNextPage() {
      int displayedCount = activity.adapter.getCount();
      int newCount = (displayedCount + UserFolloweeActivity.PAGE_SIZE) < activity.totalCount ? displayedCount + UserFolloweeActivity.PAGE_SIZE : activity.totalCount;
      // A new view from index 0 replaces the old one; allItems is not copied.
      activity.displayedItems = activity.allItems.subList(0, newCount);
      activity.adapter.notifyDataSetChanged();
      // The spinner stays while rows remain; once every row is shown, the "all shown" notice
      // replaces it.
      if (activity.adapter.getCount() < activity.allItems.size()) {
        activity.loadingLayout.setVisibility(View.VISIBLE);
        activity.noticeText.setVisibility(View.GONE);
      } else {
        activity.loadingLayout.setVisibility(View.GONE);
        activity.noticeText.setVisibility(View.VISIBLE);
      }
      return activity.adapter.getCount() == newCount;
    }

    static class NextPageTask implements Runnable {
      final PagingScrollListener listener;

      NextPageTask(PagingScrollListener listener) {
        this.listener = listener;
      }

      @Override
      public void run() {
        // The footer is hidden only when the adapter count matches the target count that
        // loadNextPage returned.
        if (listener.loadNextPage()) {
          listener.activity.footerView.setVisibility(View.GONE);
        }
      }
    }
  }

  /**
   * Checks connectivity on a separate thread. With no network, the footer is swapped for a
   * no-network header on the UI thread; the header is taken out first so that it is shown once.
   */
  static class OfflineNoticeThread extends Thread {
    final UserFolloweeActivity activity;

    OfflineNoticeThread(UserFolloweeActivity activity) {
      this.activity = activity;
    }

    @Override
    public void run() {
      super.run();
      if (!activity.isNetworkAvailable()) {
        // The views belong to the UI thread, so the swap is posted there instead of running on
        // this thread.
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            activity.userFolloweeListView.removeFooterView(activity.footerView);
            activity.userFolloweeListView.removeHeaderView(activity.notNetworkView);
            activity.userFolloweeListView.addHeaderView(activity.notNetworkView);
          }
        });
      }
    }
  }

  /**
   * Example: 7 rows give subList(0, 7); 30 rows give the first 20, and totalCount = 30 lets paging
   * reach the rest.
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
      // Message 10 is the only one handled; any other message is ignored.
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
          // showFolloweeList appends to allItems, so without this clear the rows would appear
          // twice. The stale view in displayedItems is replaced by updateDisplayedItems before the
          // adapter is notified.
          allItems.clear();
          showFolloweeList();
          break;
      }
    }
  }

  @Override
  public void onClick(View v) {
    // The back button is the only view registered with this listener.
    switch (v.getId()) {
      case R.id.user_followee_back:
        finish();
        break;
    }
  }

  /**
   * Row count comes from displayedItems, so the list grows as paging widens the view. getItem and
   * getItemId return fixed values, so rows carry no data through the adapter.
   */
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

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
      // A new row is inflated on each call; contentView is not reused.
      View followeeItemView = View.inflate(UserFolloweeActivity.this, R.layout.activity_user_followee_list_item, null);
      ImageView friendPic = (ImageView) followeeItemView.findViewById(R.id.followee_friend_list_avatar);
      ImageView starView =
          (ImageView) followeeItemView.findViewById(R.id.followee_friend_star);
      final ImageView statusIcon = (ImageView) followeeItemView.findViewById(R.id.followee_friend_btn);
      final TextView friendName = (TextView) followeeItemView.findViewById(R.id.followee_friend_list_name);
      TextView workNums = (TextView) followeeItemView.findViewById(R.id.followee_friend_works_num);
      final Map<String, String> user = displayedItems.get(position);
      final String followStatus = user.get(KEY_FOLLOW_STATUS);

      // "followee" gets the follow icon and "followee_both" the mutual icon; any other status
      // keeps the layout's default image.
      if (followStatus.equals("followee")) {
        statusIcon.setImageResource(R.drawable.followee_attention);
      } else {
        if (followStatus.equals("followee_both")){
          statusIcon.setImageResource(R.drawable.followee_hufen);
        }
      }
      // If loading the avatar throws, the default picture is shown instead.
      try {
        FindListHelper.displayUserPic(user.get(KEY_AVATAR), friendPic, null);
      } catch (Exception e) {
        e.printStackTrace();
        friendPic.setImageResource(R.drawable.find_friend_default_user_pic);
      }
      // A star marks users whose id is in MyApplication.authorList.
      if (MyApplication.authorList.contains(user.get(KEY_USER_ID))) {
        starView.setVisibility(View.VISIBLE);
      }
      friendName.setText(user.get(KEY_USERNAME));
      workNums.setText(user.get(KEY_RECORD_COUNT) + " 首作品");
      // 头像点击监听
      friendPic.setOnClickListener(new AvatarClickListener(this, user, followStatus));
      statusIcon.setOnClickListener(new StatusIconClickListener(this, followStatus, position, statusIcon, user));

      return followeeItemView;
    }

    /**
     * Opens the clicked user's page. For the stored own id, it opens TestHome on the user menu and
     * finishes this activity. For anyone else, it opens FriendsPageActivity with name, avatar and
     * id.
     */
    static class AvatarClickListener implements View.OnClickListener {
      final UserFolloweeActivity.UserFolloweeAdapter adapter;
      final Map user;
      final String followStatus;

      AvatarClickListener(UserFolloweeActivity.UserFolloweeAdapter adapter, Map user, String followStatus) {
        this.adapter = adapter;
        this.user = user;
        this.followStatus = followStatus;
      }

      @Override
      public void onClick(View view) {
        SharedPreferences sharedPref = adapter.activity.getSharedPreferences("poems", Context.MODE_PRIVATE);
        if (sharedPref.getString("user_id", "").equals(user.get("user_id").toString())) {
          Intent intent = new Intent(adapter.activity, TestHome.class);
          intent.putExtra("homeFragmentFlag", "home_menu_user");
          adapter.activity.startActivityForResult(intent, 0);
          adapter.activity.finish();
        } else {
          Intent intent = new Intent(adapter.activity, FriendsPageActivity.class);
          intent.putExtra("user_name", user.get("username").toString());
          intent.putExtra("user_pic", user.get("avatar").toString());
          intent.putExtra("user_id", user.get("user_id").toString());
          // follow_status is false for "followee" and true for "followee_both"; for any other
          // status the extra is not set.
          if (followStatus.equals("followee")) {
            intent.putExtra("follow_status", false);
          } else {
            if (followStatus.equals("followee_both")) {
              intent.putExtra("follow_status", true);
            }
          }
          adapter.activity.startActivityForResult(intent, 0);
        }

      }
    }

    /**
     * Handles a tap on a row's status button, which acts only while a network is available.
     * "followee" changes at once to mutual and sends a follow request. "followee_both" first asks
     * for confirmation in a dialog. Without a network it shows a toast.
     */
    static class StatusIconClickListener implements View.OnClickListener {
      final UserFolloweeActivity.UserFolloweeAdapter adapter;
      final String followStatus;
      final int position;
      final ImageView statusIcon;
      final Map user;

      StatusIconClickListener(UserFolloweeActivity.UserFolloweeAdapter adapter, String followStatus, int position, ImageView statusIcon, Map user) {
        this.adapter = adapter;
        this.followStatus = followStatus;
        this.position = position;
        this.statusIcon = statusIcon;
        this.user = user;
      }

      @Override
      public void onClick(View view) {
        if (adapter.activity.isNetworkAvailable()) {
          // A one-element array, so UnfollowConfirmListener can write the flag that it sends.
          final boolean[] follow = {true};
          if (followStatus.equals("followee")) {
            if (followStatus.equals("followee")) {
              // The map is shared with allItems, so the new status survives a rebind of the row.
              adapter.activity.displayedItems.get(position).put("followStatus", "followee_both");
              statusIcon.setImageResource(R.drawable.followee_hufen);
              follow[0] = true;
            } else {
              if (followStatus.equals("followee_both")){
                adapter.activity.displayedItems.get(position).put("followStatus", "followee");
                statusIcon.setImageResource(R.drawable.followee_attention);
                follow[0] = false;
              }
            }
            // The flag goes through onChangeFollow, which passes its negation to
            // FindListHelper.followFriend.
            adapter.activity.followChangeListener.onChangeFollow(adapter.activity.userId,
                user.get("user_id").toString(), follow[0], new FollowResponseHandler(this));
          } else {
            if (followStatus.equals("followee_both")){
              final Dialog unFollowDialog = new Dialog(adapter.activity, R.style.MyDialog);
              unFollowDialog.setContentView(R.layout.friend_unfollow_dialog);
              TextView unFollowCancel = (TextView) unFollowDialog.findViewById(R.id.friend_unfollow_cancel);
              TextView unFollowConfirm = (TextView) unFollowDialog.findViewById(R.id.friend_unfollow_confirm);
              TextView unFollowTitle = (TextView) unFollowDialog.findViewById(R.id.friend_unfollow_title);
              unFollowTitle.setText(String.format(adapter.activity.getString(R.string.friend_unfollow_title), user.get("username").toString()));
              unFollowCancel.setOnClickListener(new UnfollowCancelListener(this, unFollowDialog));
              unFollowConfirm.setOnClickListener(new UnfollowConfirmListener(this, follow, unFollowDialog));
              unFollowDialog.show();
            }
          }

        } else {
          Toast.makeText(adapter.activity, "网络链接异常..", Toast.LENGTH_SHORT).show();
        }
      }

      /**
       * On success the rows are rebound from the updated maps. On failure, a toast appears and the
       * icon returns to the one for the status captured at the click.
       */
      static class FollowResponseHandler extends AsyncHttpResponseHandler {
        final StatusIconClickListener owner;

        FollowResponseHandler(StatusIconClickListener owner) {
          this.owner = owner;
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
          owner.adapter.activity.adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
          Toast.makeText(owner.adapter.activity, "操作失败，请重试", Toast.LENGTH_SHORT).show();
          if (owner.followStatus.equals("followee")) {
            owner.statusIcon.setImageResource(R.drawable.followee_attention);
          } else {
            if (owner.followStatus.equals("followee_both")){
              owner.statusIcon.setImageResource(R.drawable.followee_hufen);
            }
          }
        }
      }

      /**
       * Dismissing changes neither the row nor the server.
       */
      static class UnfollowCancelListener implements View.OnClickListener {
        final StatusIconClickListener owner;
        final Dialog dialog;

        UnfollowCancelListener(StatusIconClickListener owner, Dialog dialog) {
          this.owner = owner;
          this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
          dialog.dismiss();
        }
      }

      /**
       * On confirm, a mutual row is set to "followee" and its icon and flag are updated. The
       * change is then sent and the dialog closed.
       */
      static class UnfollowConfirmListener implements View.OnClickListener {
        final StatusIconClickListener owner;
        final boolean[] confirmed;
        final Dialog dialog;

        UnfollowConfirmListener(StatusIconClickListener owner, boolean[] confirmed, Dialog dialog) {
          this.owner = owner;
          this.confirmed = confirmed;
          this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
          if (owner.followStatus.equals("followee_both")) {
            owner.adapter.activity.displayedItems.get(owner.position).put("followStatus", "followee");
            owner.statusIcon.setImageResource(R.drawable.followee_attention);
            confirmed[0] = false;
          }
          owner.adapter.activity.followChangeListener.onChangeFollow(owner.adapter.activity.userId,
              owner.user.get("user_id").toString(), confirmed[0], new UnfollowResponseHandler(this));
          dialog.dismiss();
        }

        /**
         * Success needs no action, since the row was updated at confirm time. Failure shows a
         * toast and restores the icon for the status captured at the click.
         */
        static class UnfollowResponseHandler extends AsyncHttpResponseHandler {
          final UnfollowConfirmListener parent;

          UnfollowResponseHandler(UnfollowConfirmListener parent) {
            this.parent = parent;
          }

          @Override
          public void onSuccess(int i, Header[] headers, byte[] bytes) {

          }

          @Override
          public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            Toast.makeText(parent.owner.adapter.activity, "操作失败，请重试", Toast.LENGTH_SHORT).show();
            if (parent.owner.followStatus.equals("followee")) {
              parent.owner.statusIcon.setImageResource(R.drawable.followee_attention);
            } else {
              if (parent.owner.followStatus.equals("followee_both")) {
                parent.owner.statusIcon.setImageResource(R.drawable.followee_hufen);
              }
            }
          }
        }
      }
    }
  }
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Shows only a toast; it does not navigate.
    Toast.makeText(this, "点击..", Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onChangeFollow(String userId, String friendId, Boolean follow, AsyncHttpResponseHandler responseHandler) {
    // The flag is negated before it reaches followFriend. Example: a follow from a "followee" row
    // arrives as true and is passed on as false.
    FindListHelper.followFriend(this, userId, friendId, !follow, responseHandler);
  }

  /**
   * Called from OfflineNoticeThread's background thread as well as from click handlers on the UI
   * thread. It is true only when an active network exists and reports itself available.
   */
  final boolean isNetworkAvailable() {
    return (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable());
  }
}
