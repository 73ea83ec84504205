/*
 * Shows comments on the user's recordings, read from the local database, in a ListView that grows
 * by ten rows each time scrolling stops at the bottom. loadMessages shows the cached comments at
 * once and posts code 1200, which hands a fetch to UserHelper along with the handler. Codes 2001
 * and 2002 end that fetch: 2001 reloads the list from the database and 2002 only stops the refresh
 * spinner. If the cache is empty, a progress dialog with cycling dots and two timers cover the
 * wait. The loading flag ties these together and is shared by the dots thread, the timer cases and
 * onDestroy. Pull-to-refresh posts 1200 again, and the canRefresh flag guards it.
 */
package me.calveren.poems.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.TestHome;
import me.calveren.poems.app.UserHelper;
import me.calveren.poems.app.entity.HomePageRecord;
import me.calveren.poems.app.network.wrapper.MessageComment;
import me.calveren.poems.app.utils.FindListHelper;
import me.calveren.poems.app.utils.MyUtils;
import me.calveren.poems.app.utils.RelativeDateFormat;

/**
 * Lists comments left on the user's recordings, shown ten at a time from
 * MyApplication.dbManager.queryMessageComments(). MyHandler runs all UI updates; see its message codes.
 */
public class UserMessageActivity extends Activity implements View.OnClickListener {
    /**
     * Both views are set by ButterKnife.inject in onCreate, so they are null before that call.
     */
    @InjectView(R.id.user_message_back)
    ImageView userMessageBack;
    @InjectView(R.id.user_message_info)
    ListView messageListView;

    /**
     * The adapter reads displayedComments on every call. Replacing that list and then calling
     * notifyDataSetChanged is how the visible rows change.
     */
    MessageAdapter adapter;
    MyHandler handler;
    private SharedPreferences prefs;
    private ConnectivityManager connectivityManager;
    private ProgressDialog progressDialog;
    /**
     * Runs the two empty-list timers; cancelled in onDestroy.
     */
    private Timer timer;
    /**
     * True only while an empty-cache load is waiting. The dots thread loops on this flag, and
     * codes 10 to 12, 101 and 102 act only while it is set.
     */
    boolean loading;
    private String userId;
    /**
     * Every comment last read from the database; it is reloaded in loadMessages and on code 2001.
     */
    List<MessageComment> allComments = new ArrayList<>();
    /**
     * A subList prefix of allComments that grows by up to ten per page; its size is the adapter's
     * row count.
     */
    List<MessageComment> displayedComments = new ArrayList<>();
    SwipeRefreshLayout refreshLayout;
    /**
     * Cleared when a pull posts 1200 and set again by 2001 or 2002, so further pulls during one
     * fetch post no extra request.
     */
    boolean canRefresh;
    public static final int pageSize = 10;
    TextView showAllNotice;
    LinearLayout loadingLayout;
    View footerView;
    View notNetView;
    Animation fadeIn;
    /**
     * Size of allComments as of the last updateDisplayedComments; loadNextPage never shows more
     * rows than this.
     */
    int totalCount;
    boolean atBottom;
    /**
     * Delays in milliseconds from loadMessages until codes 102 and 101 fire.
     */
    private static final long fallbackDelay = 12000L;
    private static final long retryDelay = 5000L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_message);
        // This must run before the next lines, which dereference the injected views.
        ButterKnife.inject(this);
        this.userMessageBack.setOnClickListener(this);
        this.handler = new MyHandler();
        this.adapter = new MessageAdapter();
        this.messageListView.setAdapter(this.adapter);

        // One footer holds both the loading row and the all-shown notice. It starts hidden and is
        // toggled by the scroll listener.
        this.footerView = getLayoutInflater().inflate(R.layout.loading_more_data_footer, null);
        this.loadingLayout = (LinearLayout) this.footerView.findViewById(R.id.loading_more_data_notice);
        this.showAllNotice = (TextView) this.footerView.findViewById(R.id.show_all_notice);
        this.fadeIn = AnimationUtils.loadAnimation(this, R.anim.abc_fade_in);
        // Added to the list only by checkNetwork, as a header, when no network is found.
        this.notNetView = getLayoutInflater().inflate(R.layout.goodfriends_list_not_net_notice, null);
        this.footerView.setVisibility(View.GONE);
        this.messageListView.addFooterView(this.footerView);

        // Runs last because it posts to the handler and fills the adapter created above.
        loadMessages();
    }

    /**
     * 方法说明： 加载消息
     */
    public void loadMessages() {
        this.connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        this.prefs = getSharedPreferences("poems", MODE_PRIVATE);
        // Falls back to "none" when no id is stored, and that value is what the 1200 fetch
        // receives.
        this.userId = this.prefs.getString("user_id", "none");
        this.handler.obtainMessage(1200).sendToTarget();
        // The cached copy is shown at once, before any fetch result arrives.
        this.allComments = MyApplication.dbManager.queryMessageComments();
        updateDisplayedComments();

        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage("正在加载...");
        this.loading = false;
        // Only an empty first page starts the dialog, the dots and the timers; with cached rows
        // the fetch runs without a dialog.
        if (this.displayedComments.size() == 0) {
            this.loading = true;
            this.progressDialog.show();

            startLoadingDots();
            this.timer = new Timer();
            this.timer.schedule(new TimerTask() {
                public void run() {
                    UserMessageActivity.this.handler.obtainMessage(101).sendToTarget();
                }
            }
                    , retryDelay);

            this.timer.schedule(new TimerTask() {
                public void run() {
                    UserMessageActivity.this.handler.obtainMessage(102).sendToTarget();
                }
            }
                    , fallbackDelay);
        }

        this.canRefresh = true;
        this.refreshLayout = ((SwipeRefreshLayout) findViewById(R.id.user_message_swipe_refresh_layout));
        this.refreshLayout.setAnimationCacheEnabled(false);
        this.refreshLayout.setColorSchemeResources(R.color.blue_hot_poem_close, R.color.progress_bar_second_green, R.color.recordTimer, R.color.blue_hot_poem_close);
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // Without a network the spinner is stopped and a toast is shown, and no request is
                // posted.
                if (MyUtils.isNetworkAvailable(UserMessageActivity.this.getBaseContext())) {
                    // The spinner stays on even when canRefresh is false, because a pending fetch
                    // will stop it through 2001 or 2002.
                    UserMessageActivity.this.refreshLayout.setRefreshing(true);
                    if (UserMessageActivity.this.canRefresh) {
                        UserMessageActivity.this.canRefresh = false;
                        UserMessageActivity.this.handler.obtainMessage(1200).sendToTarget();
                    }
                } else {
                    UserMessageActivity.this.refreshLayout.setRefreshing(false);
                    Toast.makeText(UserMessageActivity.this, UserMessageActivity.this.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        this.messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page loads only when scrolling stops with the last row in view.
                if ((scrollState == SCROLL_STATE_IDLE) && (UserMessageActivity.this.atBottom)) {
                    UserMessageActivity.this.footerView.startAnimation(UserMessageActivity.this.fadeIn);
                    UserMessageActivity.this.footerView.setVisibility(View.VISIBLE);

                    // The 250 ms delay lets the faded-in footer show before rows are added; a true
                    // result from loadNextPage hides it again.
                    UserMessageActivity.this.handler.postDelayed(new Runnable() {
                        public void run() {
                            if (loadNextPage()) {
                                UserMessageActivity.this.footerView.setVisibility(View.GONE);
                            }
                        }
                    }, 250L);
                }
            }

            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the footer. For example, first 15, 6 visible and 21 in
                // total gives 21 >= 21, so the last item is on screen.
                UserMessageActivity.this.atBottom = ((firstVisibleItem + visibleItemCount >= totalItemCount));
            }

            // Adds one page, capped at totalCount. For example, with 25 comments, 10 shown becomes
            // 20, and 20 becomes 25 because 20 + 10 is not below 25.
            public boolean loadNextPage() {
                int nextLoadedSize = UserMessageActivity.this.adapter.getCount();
                if (nextLoadedSize + pageSize < UserMessageActivity.this.totalCount) {
                    nextLoadedSize += pageSize;
                } else {
                    nextLoadedSize = UserMessageActivity.this.totalCount;
                }
                UserMessageActivity.this.displayedComments = UserMessageActivity.this.allComments.subList(0, nextLoadedSize);
                UserMessageActivity.this.adapter.notifyDataSetChanged();
                // The loading row shows while comments remain; the "all shown" notice shows
                // once the end is reached.
                if (UserMessageActivity.this.adapter.getCount() < UserMessageActivity.this.allComments.size()) {
                    UserMessageActivity.this.loadingLayout.setVisibility(View.VISIBLE);
                    UserMessageActivity.this.showAllNotice.setVisibility(View.GONE);
                } else {
                    UserMessageActivity.this.loadingLayout.setVisibility(View.GONE);
                    UserMessageActivity.this.showAllNotice.setVisibility(View.VISIBLE);
                }

                // The caller hides the footer when this is true.
                return UserMessageActivity.this.adapter.getCount() == nextLoadedSize;
            }
        });
        checkNetwork();
    }

    /**
     * 方法说明：开始点点点
     */
    public void startLoadingDots() {
        // Each pass takes about two seconds: it waits 500 ms before each of codes 10, 11 and 12
        // and once more after them. Because loading is checked only at the top of the loop, the
        // thread can run up to one pass after the flag is cleared.
        new Thread() {
            public void run() {
                super.run();
                while (UserMessageActivity.this.loading) {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    // Dialog changes go through the handler so that they run on the main thread,
                    // not on this one.
                    UserMessageActivity.this.handler.obtainMessage(10).sendToTarget();
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    UserMessageActivity.this.handler.obtainMessage(11).sendToTarget();
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    UserMessageActivity.this.handler.obtainMessage(12).sendToTarget();
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }.start();
    }

    private void checkNetwork() {
        // The connectivity query runs on a background thread, and the list change is posted back
        // with runOnUiThread.
        new Thread() {
            public void run() {
                super.run();
                if (!UserMessageActivity.this.isNetworkAvailable()) {
                    UserMessageActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            // Without a network the paging footer is replaced by the no-network
                            // notice as a header.
                            UserMessageActivity.this.messageListView.removeFooterView(UserMessageActivity.this.footerView);
                            UserMessageActivity.this.messageListView.addHeaderView(UserMessageActivity.this.notNetView);
                        }
                    });
                }
            }
        }.start();
    }

    final boolean isNetworkAvailable() {
        // A null network info gives false; otherwise a second call supplies isAvailable.
        return (this.connectivityManager.getActiveNetworkInfo() != null) && (this.connectivityManager.getActiveNetworkInfo().isAvailable());
    }

    private void updateDisplayedComments() {
        // Resets paging to the first page. For example, 25 comments show the first 10 and set
        // totalCount to 25, while 7 comments show all 7.
        this.totalCount = this.allComments.size();
        if (this.allComments.size() > pageSize) {
            this.displayedComments = this.allComments.subList(0, pageSize);
        } else {
            this.displayedComments = this.allComments.subList(0, this.allComments.size());
        }
    }

    final void openUserPage(String userId, String userName, String userPic) {
        // The user's own id opens their home in TestHome and closes this screen; any other id
        // opens FriendsPageActivity with that user's name, picture and id.
        if (this.getSharedPreferences("poems", MODE_PRIVATE)
                .getString("user_id", "").equals(userId)) {
            Intent intent = new Intent(UserMessageActivity.this, TestHome.class);
            intent.putExtra("homeFragmentFlag", "home_menu_user");
            UserMessageActivity.this.startActivityForResult(intent, 0);
            UserMessageActivity.this.finish();
        } else {
            Intent intent = new Intent(UserMessageActivity.this,
                    FriendsPageActivity.class);
            intent.putExtra("user_name", userName);
            intent.putExtra("user_pic", userPic);
            intent.putExtra("user_id", userId);
            intent.putExtra("follow_status", false);
            UserMessageActivity.this.startActivityForResult(intent, 0);
        }
    }

    /**
     * Leaving ends the loading: the dots stop, the timers are cancelled and the dialog goes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing loading lets the dots thread exit and makes any dots or timer messages still
        // queued do nothing.
        this.loading = false;
        if (this.timer != null) {
            // Cancelling the timer drops codes 101 and 102 if they have not yet fired.
            this.timer.cancel();
        }
        this.progressDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Only the back view is registered with this listener.
        switch (v.getId()) {
            case R.id.user_message_back:
                finish();
                break;
            default:
                break;
        }
    }

    class MyHandler extends Handler {

        private MyHandler() {
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes 10, 11 and 12 set the dialog text with one, two and three trailing dots, and
            // each also calls show() while loading is true.
            switch (msg.what) {
                case 10:
                    if (UserMessageActivity.this.loading) {
                        UserMessageActivity.this.progressDialog.setMessage("正在加载.");
                        UserMessageActivity.this.progressDialog.show();
                    }
                    break;
                case 11:
                    if (UserMessageActivity.this.loading) {
                        UserMessageActivity.this.progressDialog.setMessage("正在加载..");
                        UserMessageActivity.this.progressDialog.show();
                    }
                    break;
                case 12:
                    if (UserMessageActivity.this.loading) {
                        UserMessageActivity.this.progressDialog.setMessage("正在加载...");
                        UserMessageActivity.this.progressDialog.show();
                    }
                    break;
                case 1200:
                    // Starts the UserHelper fetch and passes this handler along with the stored
                    // user id.
                    UserHelper.getAllUptodateMessageInfo(UserMessageActivity.this, UserMessageActivity.this.userId, UserMessageActivity.this.handler);
                    break;
                case 2001:
                    if (UserMessageActivity.this.refreshLayout != null) {
                        UserMessageActivity.this.refreshLayout.setRefreshing(false);
                        UserMessageActivity.this.canRefresh = true;
                    }
                    // Paging starts over: the list is reloaded and displayedComments goes back to
                    // the first ten rows.
                    UserMessageActivity.this.allComments = MyApplication.dbManager.queryMessageComments();
                    UserMessageActivity.this.updateDisplayedComments();

                    // Ends the empty-cache wait, so the dots thread stops and any later 101 or 102
                    // does nothing.
                    UserMessageActivity.this.loading = false;
                    UserMessageActivity.this.progressDialog.cancel();
                    UserMessageActivity.this.adapter.notifyDataSetChanged();
                    break;
                case 2002:
                    // Only the refresh spinner is stopped; the list stays as it is.
                    if (UserMessageActivity.this.refreshLayout != null) {
                        UserMessageActivity.this.refreshLayout.setRefreshing(false);
                        UserMessageActivity.this.canRefresh = true;
                    }
                    break;
                case 101:
                    // Fires five seconds after an empty start; it acts only if the list is still
                    // empty and loading is still true.
                    if ((UserMessageActivity.this.allComments.size() == 0) && (UserMessageActivity.this.loading)) {
                        UserMessageActivity.this.loading = false;
                        UserMessageActivity.this.progressDialog.cancel();
                        Toast.makeText(UserMessageActivity.this,
                                "正在努力刷新,请稍后..", Toast.LENGTH_SHORT).show();
                        try {
                            // This 500 ms pause runs on the handler's thread, the main thread
                            // here, before loading restarts with the dialog and a new dots thread;
                            // code 102 is still pending.
                            Thread.sleep(500L);
                            UserMessageActivity.this.loading = true;
                            UserMessageActivity.this.progressDialog.show();
                            UserMessageActivity.this.startLoadingDots();
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                    break;
                case 102:
                    // Fires twelve seconds after an empty start and ends the wait for good,
                    // pointing the user to pull-to-refresh.
                    if ((UserMessageActivity.this.allComments.size() == 0) && (UserMessageActivity.this.loading)) {
                        UserMessageActivity.this.loading = false;
                        UserMessageActivity.this.progressDialog.cancel();
                        Toast.makeText(UserMessageActivity.this, "请尝试下,下拉刷新...",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    class MessageAdapter extends BaseAdapter {

        private MessageAdapter() {
        }

        @Override
        public int getCount() {
            // The footer is not counted here, because ListView adds it outside this adapter.
            return UserMessageActivity.this.displayedComments.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(UserMessageActivity.this,
                    R.layout.activity_user_message_list_item, null);
            ImageView userIcon = (ImageView) view.findViewById(R.id.message_friend_list_avatar);
            ImageView attentionIcon = (ImageView) view.findViewById(R.id.message_friend_star);
            TextView friendName = (TextView) view.findViewById(R.id.user_message_friends_name);
            TextView commentName = (TextView) view.findViewById(R.id.user_message_friends_comment_txt);
            TextView messageTime = (TextView) view.findViewById(R.id.user_message_time);
            TextView commentContent = (TextView) view.findViewById(R.id.user_message_friends_comment_content);
            TextView recordTypeTv = (TextView) view.findViewById(R.id.user_message_friends_record_type);
            TextView poemNameTv = (TextView) view.findViewById(R.id.user_message_poem_name);
            LinearLayout recordInfoLayout = (LinearLayout) view.findViewById(R.id.user_message_record_info);

            // The stored id decides the record label: the user's own recording, or one named after
            // the record owner's username.
            String userId = UserMessageActivity.this.getSharedPreferences(
                    "poems", MODE_PRIVATE).getString("user_id", "");
            final MessageComment comment = UserMessageActivity.this.displayedComments.get(position);
            final String sender_id = comment.getSender_id();
            final String sender_avatar = comment.getSender_avatar();
            final String sender_name = comment.getSender_name();

            if (userId.equals(comment.getRecord().getUser_id())) {
                recordTypeTv.setText("我的录音");
            } else {
                recordTypeTv.setText(comment.getRecord().getUser().getUsername() + "的录音");
            }
            poemNameTv.setText("「" + comment.getPoem().getSubject() + "」");

            // Any exception from loading the avatar falls back to the default user picture.
            try {
                FindListHelper.displayUserPic(sender_avatar, userIcon, null);
            } catch (Exception e) {
                e.printStackTrace();
                userIcon.setImageResource(R.drawable.find_friend_default_user_pic);
            }

            // The star shows only for senders in MyApplication.authorList. Each row is freshly inflated, so
            // other rows keep the layout default.
            if (MyApplication.authorList.contains(sender_id)) {
                attentionIcon.setVisibility(View.VISIBLE);
            }

            friendName.setText(sender_name);
            String receiver_id = comment.getReceiver_id();
            // An empty or null receiver id gets the first label; any other value gets the second.
            if (("".equals(receiver_id)) || (receiver_id == null)) {
                commentName.setText("评论");
            } else {
                commentName.setText("回复");
            }
            commentContent.setText(comment.getContent());
            // createtime must hold a numeric string, because Long.parseLong throws
            // NumberFormatException otherwise; the value is passed to RelativeDateFormat.
            long time = Long.parseLong(comment.getCreatetime());
            messageTime.setText(RelativeDateFormat.formatRelative(time));

            // Builds a HomePageRecord from the comment and sends it as "record_info" to
            // CommentActivity. It uses the record and poem ids, the subject and author, the sender
            // as userId, share and audio paths built from the record id, and like and favorite
            // state set to false or zero.
            recordInfoLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(UserMessageActivity.this, CommentActivity.class);
                    HomePageRecord homePageRecord = new HomePageRecord();
                    homePageRecord.recordId = comment.getRecord_id();
                    homePageRecord.poemId = comment.getPoem().getId();
                    homePageRecord.title = comment.getPoem().getSubject();
                    homePageRecord.userId = sender_id;
                    homePageRecord.title = comment.getPoem().getSubject();
                    homePageRecord.liked = false;
                    homePageRecord.shareUrl = ("http://poem.sample-api.example/share/" + comment.getRecord_id() + ".mp3");
                    homePageRecord.audioPath = ("http://media.sample-api.example/poem/user_mp3/" + comment.getRecord_id() + ".mp3");
                    homePageRecord.author = comment.getPoem().getAuthor();
                    homePageRecord.favorited = false;
                    homePageRecord.likeCount = "0";
                    intent.putExtra("record_info", homePageRecord);
                    UserMessageActivity.this.startActivity(intent);
                }
            });
            // Tapping either the name or the avatar opens the sender's page through openUserPage.
            friendName.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    UserMessageActivity.this.openUserPage(sender_id, sender_name, sender_avatar);
                }
            });
            userIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    UserMessageActivity.this.openUserPage(sender_id, sender_name, sender_avatar);
                }
            });

            return view;
        }
    }
}
