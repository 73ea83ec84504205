/*
 * Lists the user's collected poems from the local database, starting with ten rows and adding ten
 * whenever scrolling stops at the bottom. Message 1201 calls UserHelper.getUserLikes with this
 * activity's handler. The handler treats 2001 as a reload of the records from the database, and
 * 2002 as only ending the pull-to-refresh. If the first read is empty, a progress dialog runs,
 * animated by a ticker thread, with timer messages retrying at five seconds and giving up at
 * twelve; the loading flag ties ticker, timers and handler together. Row taps open the poem in
 * TestHome or the collector's page.
 */
package me.calveren.poems.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.TestHome;
import me.calveren.poems.app.UserHelper;
import me.calveren.poems.app.entity.UserCollectRecordInfo;
import me.calveren.poems.app.model.Poem;
import me.calveren.poems.app.utils.FindListHelper;
import me.calveren.poems.app.utils.MyUtils;

public class UserCollectActivity extends Activity implements OnClickListener {
    /**
     * Rows per page: the first page and each scroll-to-bottom step add at most this many records.
     */
    public static final int pageSize = 10;
    public static final String logTag = "USER-COLLECT";

    @InjectView(R.id.user_collect_back)
    ImageView userCollectBack;
    @InjectView(R.id.user_collect_info)
    ListView collectListView;

    MyHandler handler;
    CollectAdapter adapter;

    View footerView;
    TextView showAllNotice;
    LinearLayout loadingLayout;
    Animation fadeInAnimation;
    View notNetView;

    /**
     * The rows the adapter shows; after initData it is a prefix subList view of allRecords, so it
     * has to be rebuilt whenever allRecords is reassigned, as resetVisibleRecords does.
     */
    List<UserCollectRecordInfo> visibleRecords = new ArrayList<>();
    List<UserCollectRecordInfo> allRecords = new ArrayList<>();

    /**
     * atBottom is updated on every scroll callback; loading is true while the dialog should run,
     * and the ticker thread reads it to decide whether to keep looping.
     */
    boolean atBottom,loading;
    /**
     * Size of allRecords as of the last resetVisibleRecords; loadMore caps the visible count at
     * it.
     */
    int totalCount;

    private String userId;
    SwipeRefreshLayout refreshLayout;
    private SharedPreferences prefs;
    private ProgressDialog loadingDialog;
    /**
     * Runs the retry and final timeout of an empty start; cancelled in onDestroy.
     */
    private Timer timer;
    private ConnectivityManager connectivityManager;
    /**
     * Shares the application's cached poem rows as they were when the activity was constructed;
     * openPoem searches these first.
     */
    private List<HashMap<String, Object>> poemMaps = MyApplication.poemRows;
    private ArrayList<Poem> poems = new ArrayList<>();
    /**
     * Reused as the start mark for the timing logs in onCreate and openPoem.
     */
    private long startTime;
    /**
     * False while a refresh request is in flight, so repeated pulls don't queue more 1201
     * messages; only 2001 or 2002 set it back, so until one arrives further pulls just show the
     * spinner.
     */
    boolean canRefresh;

    /**
     * Milliseconds after an empty start at which message 102 gives up waiting.
     */
    private static final long fallbackDelay = 12000;
        /**
         * Milliseconds after an empty start at which message 101 restarts the loading dialog.
         */
        private static final long retryDelay = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        setContentView(R.layout.activity_user_collect);
        // Must run before any use of userCollectBack or collectListView, which stay null until
        // injected.
        ButterKnife.inject(this);
        userCollectBack.setOnClickListener(this);
        handler = new MyHandler();
        adapter = new CollectAdapter();
        collectListView.setAdapter(adapter);
        //
        footerView = getLayoutInflater().inflate(
                R.layout.loading_more_data_footer, null);
        loadingLayout = (LinearLayout) footerView
                .findViewById(R.id.loading_more_data_notice);
        showAllNotice = (TextView) footerView.findViewById(R.id.show_all_notice);
        fadeInAnimation = AnimationUtils.loadAnimation(this,
                R.anim.abc_fade_in);
        notNetView = getLayoutInflater().inflate(
                R.layout.goodfriends_list_not_net_notice, null);
        // The footer starts hidden and only appears when a scroll stops at the bottom.
        footerView.setVisibility(View.GONE);
        collectListView.addFooterView(footerView);

        // Poems by publish time, the second place openPoem looks; the cast requires the database
        // manager to return an ArrayList.
        poems = (ArrayList<Poem>) MyApplication.dbManager.queryPoemsByPublishTime();
        initData();
        Log.i(logTag, "onCreate" + (System.currentTimeMillis() - startTime));
    }

    private void initData() {
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Queued, not handled now: the handler runs it after onCreate returns, by which point
        // userId below has been read from preferences.
        handler.obtainMessage(1201).sendToTarget();
        allRecords = MyApplication.dbManager.queryUserCollects();
        resetVisibleRecords();
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("正在加载...");
        loading = false;
        // Only an empty first read starts the dialog, ticker and timers; with records present,
        // timer stays null.
        if (visibleRecords.size() == 0) {
            loading = true;
            loadingDialog.show();
            startLoadingTicker();
            timer = new Timer();
            // Both tasks run on the timer thread and only post messages, so the dialog work
            // happens on the handler's thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.obtainMessage(101).sendToTarget();
                }
            }, retryDelay);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.obtainMessage(102).sendToTarget();
                }
            }, fallbackDelay);
        }

        prefs = getSharedPreferences("poems", Context.MODE_PRIVATE);
        // Falls back to "none" when no id is stored, and that is the value 1201 then passes to
        // getUserLikes.
        userId = prefs.getString("user_id", "none");
        canRefresh = true;
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.user_collect_swipe_refresh_layout);
        refreshLayout.setAnimationCacheEnabled(false);
        refreshLayout.setColorSchemeResources(R.color.blue_hot_poem_close, R.color.progress_bar_second_green, R.color.recordTimer, R.color.blue_hot_poem_close);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the spinner is stopped at once and a toast explains why, so no
                // request is made.
                if (MyUtils.isNetworkAvailable(getBaseContext())) {
                    refreshLayout.setRefreshing(true);
                    if (canRefresh) {
                        canRefresh = false;
                        //刷新网络数据
                        handler.obtainMessage(1201).sendToTarget();
                    }
                } else {
                    refreshLayout.setRefreshing(false);
                    Toast.makeText(UserCollectActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        collectListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Loading more waits for scrolling to stop at the bottom; the footer fades in and
                // the next page is applied 250 ms later.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (atBottom) {
                        footerView.startAnimation(fadeInAnimation);
                        footerView.setVisibility(View.VISIBLE);
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (loadMore()) {
                                    footerView.setVisibility(View.GONE);
                                }
                            }
                        }, 250L);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // totalItemCount includes header and footer views, so the footer or the no-network
                // header counts as a row here.
                atBottom = firstVisibleItem + visibleItemCount >= totalItemCount;
            }

            // Grows the visible prefix by one page, capped at totalCount: with 25 records and 10
            // shown it goes to 20, then 20 + 10 is not below 25, so it goes to 25.
            public boolean loadMore() {
                int count = adapter.getCount();
                if (count + pageSize < totalCount) {
                    count += pageSize;
                } else {
                    count = totalCount;
                }
                visibleRecords = allRecords.subList(0, count);
                adapter.notifyDataSetChanged();
                // With records still left the footer shows its loading row; otherwise it says
                // everything is shown.
                if (adapter.getCount() < allRecords.size()) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    showAllNotice.setVisibility(View.GONE);
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    showAllNotice.setVisibility(View.VISIBLE);
                }
                // The adapter now reports the size of subList(0, count), which is count, so the
                // caller hides the footer after each page.
                return adapter.getCount() == count;
            }
        });
        checkNetwork();
    }

    /**
     * Until loading turns false, posts 10, 11 and 12 at 500 ms intervals, then waits another 500
     * ms, a two-second cycle; the flag is checked only at the top of the loop, so up to three
     * ticks can still arrive after loading ends.
     */
    public void startLoadingTicker() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (loading) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.obtainMessage(10).sendToTarget();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.obtainMessage(11).sendToTarget();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.obtainMessage(12).sendToTarget();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            ;
        }.start();
    }

    /**
     * The check runs off the UI thread and only the view change is posted back; with no network
     * the loading footer is replaced by the no-network header.
     */
    private void checkNetwork() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (!isNetworkAvailable()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            collectListView.removeFooterView(footerView);
                            collectListView.addHeaderView(notNetView);
                        }
                    });
                }
            }
        }.start();

    }

    /**
     * False when there is no active network; otherwise reports whether the active network is
     * available.
     */
    final boolean isNetworkAvailable() {
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable();
    }

    /**
     * Created in onCreate on the UI thread, so messages to it, including those posted by the timer
     * and ticker threads, are handled there.
     */
    class MyHandler extends Handler {

        private MyHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Ticks from the ticker set one, two or three dots; the loading check drops ticks
                // that arrive after loading has ended, so the dialog is not shown again.
                case 10:
                    // 加载中...
                    if (loading) {
                        loadingDialog.setMessage("正在加载.");
                        loadingDialog.show();
                    }
                    break;
                case 11:
                    if (loading) {
                        loadingDialog.setMessage("正在加载..");
                        loadingDialog.show();
                    }
                    break;
                case 12:
                    if (loading) {
                        loadingDialog.setMessage("正在加载...");
                        loadingDialog.show();
                    }
                    break;
                // At five seconds, if still empty, the dialog is hidden with a toast; then, after
                // a 500 ms sleep on this thread, loading is set again, the dialog returns and a
                // new ticker starts.
                case 101:
                    if (allRecords.size() == 0 && loading) {
                        loading = false;
                        loadingDialog.cancel();
                        Toast.makeText(UserCollectActivity.this, "正在努力刷新,请稍后..", Toast.LENGTH_SHORT).show();
                        try {
                            Thread.sleep(500);
                            loading = true;
                            loadingDialog.show();
                            startLoadingTicker();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // At twelve seconds, if still empty, loading ends for good and the toast points to
                // pull-to-refresh.
                case 102:
                    if (allRecords.size() == 0 && loading) {
                        loading = false;
                        loadingDialog.cancel();
                        Toast.makeText(UserCollectActivity.this, "请尝试下,下拉刷新...", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1201:
                    // Sent both at start and for each pull-to-refresh accepted while canRefresh
                    // was true.
                    UserHelper.getUserLikes(UserCollectActivity.this, userId, handler);
                    break;
                // Reloads from the database and resets paging to the first page, so rows added by
                // scrolling collapse back to ten; it also ends any loading dialog and
                // pull-to-refresh spinner.
                case 2001:
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                        canRefresh = true;
                    }
                    allRecords = MyApplication.dbManager.queryUserCollects();
                    resetVisibleRecords();
                    loading = false;
                    loadingDialog.cancel();
                    adapter.notifyDataSetChanged();
                    break;
                // Ends only the spinner and re-enables refresh; the records are left as they were.
                case 2002:
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                        canRefresh = true;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Restarts paging at the first page: 4 records show all 4, while 25 records show the first 10
     * and totalCount becomes 25.
     */
    private void resetVisibleRecords() {
        totalCount = allRecords.size();
        if (allRecords.size() > pageSize) {
            visibleRecords = allRecords.subList(0, pageSize);
        } else {
            visibleRecords = allRecords.subList(0, allRecords.size());
        }

    }

    /**
     * Rows read visibleRecords by position rather than through getItem.
     */
    class CollectAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return visibleRecords.size();
        }

        @Override
        public Object getItem(int index) {
            return null;
        }

        @Override
        public long getItemId(int index) {
            return 0;
        }

        @Override
        public View getView(int index, View view, ViewGroup viewGroup) {
            // Every call inflates a new row and ignores the recycled view, so each row starts from
            // the layout's defaults, such as the star's initial visibility.
            View item = View.inflate(UserCollectActivity.this,
                    R.layout.activity_user_collect_list_item, null);
            ImageView userCollectfriendsAvatar = (ImageView) item
                    .findViewById(R.id.user_collect_friends_avatar);
            ImageView userCollectFriendsStar = (ImageView) item
                    .findViewById(R.id.user_collect_friends_star);
            ImageView userCollectGo = (ImageView) item
                    .findViewById(R.id.user_collect_go);
            TextView userCollectfriendsDay = (TextView) item
                    .findViewById(R.id.user_collect_friends_day);
            TextView userCollectfriendsMonth = (TextView) item
                    .findViewById(R.id.user_collect_friends_month);
            TextView userCollectfriendsName = (TextView) item
                    .findViewById(R.id.user_collect_friends_name);
            TextView userCollectfriendsTime = (TextView) item
                    .findViewById(R.id.user_collect_friends_time);
            TextView userCollectpoemsName = (TextView) item
                    .findViewById(R.id.user_collect_poems_name);
            TextView userCollectpoet = (TextView) item
                    .findViewById(R.id.user_collect_poet);
            final UserCollectRecordInfo info = visibleRecords.get(index);
            final String userId = info.getUserId();
            final String userPic = info.getUserAvatar();
            final String userName = info.getUserName();
            final LinearLayout userCollect = (LinearLayout) item
                    .findViewById(R.id.user_collect_list_item);
            LinearLayout userCollectAll = (LinearLayout) item
                    .findViewById(R.id.user_collect_all_info);
            LinearLayout userCollectPoem = (LinearLayout) item
                    .findViewById(R.id.user_collect_poem_info);
            // If displaying the avatar throws, the row falls back to the default user picture.
            try {
                FindListHelper.displayUserPic(userPic, userCollectfriendsAvatar, null);
            } catch (Exception e) {
                e.printStackTrace();
                userCollectfriendsAvatar
                        .setImageResource(R.drawable.find_friend_default_user_pic);
            }
            // The star is only ever made visible here, which relies on the fresh row inflated
            // above.
            if (MyApplication.authorList.contains(userId)) {
                userCollectFriendsStar.setVisibility(View.VISIBLE);
            }

            userCollectfriendsName.setText(userName);
            userCollectpoemsName.setText(info.getPoemName());
            userCollectpoet.setText(info.getPoet());
            userCollectfriendsMonth.setText(info.getMonth() + "月");
            userCollectfriendsDay.setText(info.getDay());
            userCollectfriendsTime.setText(info.getTime());
            // Name and avatar open the collector's page; the go icon and the three layouts all
            // open the collected poem.
            userCollectfriendsName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserPage(userId, userName, userPic);
                }
            });
            userCollectfriendsAvatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserPage(userId, userName, userPic);
                }
            });
            userCollectGo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    final String poemId = info.getPoemId();
                    openPoem(poemId);
                }
            });
            userCollect.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    final String poemId = info.getPoemId();
                    openPoem(poemId);
                }
            });
            userCollectAll.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    final String poemId = info.getPoemId();
                    openPoem(poemId);
                }
            });
            userCollectPoem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    final String poemId = info.getPoemId();
                    openPoem(poemId);
                }
            });
            return item;
        }

    }

    /**
     * The stored id defaults to an empty string here: the user's own entry opens TestHome on its
     * user menu and closes this screen, while anyone else opens FriendsPageActivity marked as not
     * followed.
     */
    final void openUserPage(String userId, String userName, String userPic) {
        final SharedPreferences prefs = getSharedPreferences("poems", Context.MODE_PRIVATE);
        final String myId = prefs.getString("user_id", "");
        if (myId.equals(userId)) {
            Intent intent = new Intent(UserCollectActivity.this, TestHome.class);
            intent.putExtra("homeFragmentFlag", "home_menu_user");
            startActivityForResult(intent, 0);
            finish();
        } else {
            Intent intent = new Intent(UserCollectActivity.this, FriendsPageActivity.class);
            intent.putExtra("user_name", userName);
            intent.putExtra("user_pic", userPic);
            intent.putExtra("user_id", userId);
            intent.putExtra("follow_status", false);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Looks the poem up first in the cached poem rows and then in the poems from the database. The
     * first match starts TestHome once.
     */
    final void openPoem(String poemId) {

        if (poemMaps != null && poemMaps.size() != 0) {
            startTime = System.currentTimeMillis();
            for (int i = 0; i < poemMaps.size(); i++) {

                // content_id is turned into a string with + "", so a value of 7 matches poemId
                // "7"; the extra passed is that id parsed and minus one, here 6, read from
                // MyApplication.poemRows at the same index.
                if (poemId.equals(poemMaps.get(i).get("content_id") + "")) {
                    Intent intent = new Intent(UserCollectActivity.this, TestHome.class);
                    intent.putExtra("otherRecord", Integer.parseInt(MyApplication.poemRows.get(i).get("content_id").toString()) - 1);
                    startActivityForResult(intent, 0);
                    Log.i(logTag, "intoPoemPlay:kisPoem" + (System.currentTimeMillis() - startTime));
                    return;
                }
            }
        }

        // Reached only when the cached rows are empty or hold no match; with no match in either
        // list, nothing happens.
        if (poems != null && poems.size() != 0) {
            startTime = System.currentTimeMillis();
            for (int i = 0; i < poems.size(); i++) {
                // The whole list and the match's position go to TestHome with request code 1;
                // nodate is put as false only for a poem with a positive publish time, otherwise
                // it is not put at all.
                if (poemId.equals(poems.get(i).content_id + "")) {
                    Intent intent = new Intent(UserCollectActivity.this, TestHome.class);
                    intent.putParcelableArrayListExtra("circlePoems", poems);
                    intent.putExtra("position", i);
                    if (poems.get(i).publish_time > 0) {
                        intent.putExtra("nodate", false);
                    }
                    startActivityForResult(intent, 1);
                    Log.i(logTag, "intoPoemPlay:poemList" + (System.currentTimeMillis() - startTime));
                    return;
                }
            }
        }
    }

    /**
     * Leaving ends the loading: the ticker stops, the timeouts are cancelled and the dialog goes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing loading first also makes any 101 or 102 already queued do nothing, since both
        // check it; cancelling the timer only stops tasks that have not yet run.
        loading = false;
        if (timer != null) {
            timer.cancel();
        }
        loadingDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener; it closes the screen.
        switch (v.getId()) {
            case R.id.user_collect_back:
                finish();
                break;
            default:
                break;
        }
    }

}
