/*
 * Displays one user's profile page: a header with follow, followee, collection, message and works
 * counts sits above a paged, swipeable list of that user's recordings. onCreateView inflates the
 * views, then calls initData, which builds the header, the footer and the Handler that receives
 * every asynchronous result by its what code. After that it calls initResume, which reads the user
 * from preferences, posts cached counts from the database, shows the cached record list and
 * schedules a fetch of the server list. The full list lives in records, and the adapter only ever
 * gets a prefix sublist of visibleCount rows, which grows by PAGE_SIZE on each scroll to the
 * bottom. On the user's own page, server records are merged with locally stored recordings and
 * sorted newest first, and every count shown is written back to the database on a background
 * thread.
 */
package me.calveren.poems.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.fortysevendeg.swipelistview.SwipeListView;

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
import me.calveren.poems.app.UserHelper;
import me.calveren.poems.app.activity.AboutActivity;
import me.calveren.poems.app.activity.UserCollectActivity;
import me.calveren.poems.app.activity.UserFollowActivity;
import me.calveren.poems.app.activity.UserFolloweeActivity;
import me.calveren.poems.app.activity.UserInfoActivity;
import me.calveren.poems.app.activity.UserMessageActivity;
import me.calveren.poems.app.adapter.HomePageAdapter;
import me.calveren.poems.app.entity.HomePageRecord;
import me.calveren.poems.app.model.Poem;
import me.calveren.poems.app.model.RecordIdArray;
import me.calveren.poems.app.network.RetroHelper;
import me.calveren.poems.app.network.wrapper.CommentCountWrap;
import me.calveren.poems.app.utils.AlphaForegroundColorSpan;
import me.calveren.poems.app.utils.FindFriendControl;
import me.calveren.poems.app.utils.FindListHelper;
import me.calveren.poems.app.utils.MyUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/***
 * 用户操作记录的首页列表
 */

public class HomePageFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener {
    /**
     * Tag for the timing logs that measure onCreate, onCreateView, initData, initResume and
     * onResume.
     */
    public static final String LOG_TAG = "HOMEPAGE-FRAGMENT";
    /**
     * The first page holds this many rows, and each scroll to the bottom adds up to this many
     * more, capped at totalCount.
     */
    public static final int PAGE_SIZE = 10;

    /**
     * These header views are bound by ButterKnife.inject(this, headerView) in onCreateView, so
     * they stay null until that call has run.
     */
    @InjectView(R.id.user_follow_num) TextView followNum;
    @InjectView(R.id.user_followee_num) TextView followeeNum;
    @InjectView(R.id.user_collect_num) TextView collectNum;
    @InjectView(R.id.user_news_num) TextView newsNum;
    @InjectView(R.id.person_username) TextView personName;
    @InjectView(R.id.no_record_lay) RelativeLayout nolay;
    @InjectView(R.id.no_netwrok) RelativeLayout noNetLay;
    @InjectView(R.id.no_record_word) TextView noTxt;
    @InjectView(R.id.star) ImageView star;
    @InjectView(R.id.home_top) View homeTop;
    @InjectView(R.id.person_pic_frame) View moveLay;

    /**
     * Footer views and the fade-in animation are created in initData; the footer stays hidden
     * until a scroll stops at the bottom of the list.
     */
    LinearLayout loadingNotice;
    TextView showAllNotice;
    TextView poetryNum;
    View footerView;
    View noNetFooter;
    Animation fadeIn;

    /**
     * records holds every row for this user; visibleRecords is a subList view of its first rows.
     * Any structural change to records invalidates that view, which is why each refresh hands the
     * adapter a freshly taken subList.
     */
    List<HomePageRecord> records = new ArrayList<>();
    List<HomePageRecord> visibleRecords = new ArrayList<>();
    HomePageAdapter adapter;
    SwipeRefreshLayout refreshLayout;
    SwipeListView listView;
    private View headerView;
    private ImageView userPic;
    private LinearLayout followLayout;
    private LinearLayout followeeLayout;
    private LinearLayout collectLayout;
    private LinearLayout messageLayout;
    /**
     * Set to true only in initResume, when the logged-in id matches the viewed id. It decides
     * whether hidden records are kept, whether local recordings are merged in and whether the
     * adapter shows everything.
     */
    boolean isSelf = false;                                 //判断用户是否是本人
    /**
     * Each server record list handled by case 99 appends its record ids here, and the array is
     * then passed to UserHelper.getRecordInfoList.
     */
    JSONArray recordIds = new JSONArray();                  //用以批量读取信息

    private SharedPreferences prefs;
    private ConnectivityManager connectivity;
    /**
     * Reset before each timed section, so every log line reports only the span since the last
     * reset.
     */
    private long startTime;                                 //用以计算页面加载时间
    private String cacheKey, pendingTag;
    /**
     * Row of records whose like count and liked flag are overwritten by message 303.
     */
    int currentIndex;
    /**
     * Static, so it is shared by every instance of this fragment; each newInstance call replaces
     * it.
     */
    private static Intent intent;                           //接受传过来的intent
    private Boolean cachedFlag;
    /**
     * Created in initData. initResume, the loaders and the background count threads all post to
     * it, so initData must run first.
     */
    Handler handler;
    /**
     * totalCount is records.size() as of the last updateVisibleRecords; visibleCount is how many
     * leading rows the adapter was last given.
     */
    int totalCount, visibleCount;

    /**
     * Read from the "user_id" preference with an empty default in initData; userId reads the same
     * key in initResume but defaults to "none".
     */
    private String myUserId;
    String userId;
    private String userName;
    private String avatarUrl;

    ImageView redPoint;

    /**
     * Filled by a database query when the fragment object is constructed. It maps a content id
     * above the thresholds used below to a poem subject.
     */
    List<Poem> poems = MyApplication.dbManager.queryPoemsByPublishTime();

    /**
     * 一个静态方法获取 用以传递参数
     */
    public static HomePageFragment newInstance(Intent intent) {
        // The intent is stored in the static field rather than in fragment arguments, so it
        // applies to whichever instance is used next.
        HomePageFragment fragment = new HomePageFragment();
        HomePageFragment.intent = intent;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Measures inflation and header binding only; startTime is reset again before initData and
        // before initResume.
        startTime = System.currentTimeMillis();
        View v = inflater.inflate(R.layout.fragment_home_page, container, false);

        listView = (SwipeListView) v.findViewById(R.id.person_poemList);

        // The same "poems" preferences file supplies user_id, user_name and avatar in initResume.
        prefs = getActivity().getSharedPreferences("poems", Context.MODE_PRIVATE);
        connectivity = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        settingButton = (ImageView) v.findViewById(R.id.home_user_setting);
        settingButton.setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.hot_swipe_refresh_layout);

        // The header is inflated with listView as the parent for layout parameters but is not
        // attached, because initData adds it later through addHeaderView.
        headerView = getActivity().getLayoutInflater().inflate(R.layout.header_home_page, listView, false);
        ButterKnife.inject(this, headerView);
        Log.i(LOG_TAG, "home-page-fragment:onCreateView:" + (System.currentTimeMillis() - startTime));

        startTime = System.currentTimeMillis();
        // initData must come before initResume, because it creates the handler, the header view
        // fields and the footer that initResume relies on.
        initData();
        Log.i(LOG_TAG, "home-page-fragment:onCreateView(initData)" + (System.currentTimeMillis() - startTime));

        startTime = System.currentTimeMillis();
        initResume();
        Log.i(LOG_TAG, "home-page-fragment:onCreateView(initResume)" + (System.currentTimeMillis() - startTime));

        return v;
    }

    private ImageView settingButton;
    /**
     * Loads the identity of the viewed user and wires the list, the header and pull-to-refresh. It
     * shows cached data at once, and server data arrives later through the handler.
     */
    public void initResume(){

        startTime = System.currentTimeMillis();
        nolay.setVisibility(View.GONE);
        // "none" means no user id is stored; the empty-state layout is then shown and the text is
        // set to the other-user message.
        userId = prefs.getString("user_id", "none");
        userName = prefs.getString("user_name", "");
        avatarUrl = prefs.getString("avatar", "0");
        nameSpan = new SpannableString(userName);
        if(userId.equals("none")){
            noTxt.setText("他还没有开始录音哦");
            nolay.setVisibility(View.VISIBLE);
        }
        // Posts cached counts from the database to the handler as messages 501 to 505, so the
        // header shows numbers before any network reply.
        loadCounts("all");
        loadRelationship();
        // Must be settled before loadLocalRecords and before the server reply, since both filter
        // hidden records by it.
        if(MyApplication.userId.equals(userId))
            isSelf = true;

        // The server fetch is deferred 200 ms on the handler, so the cached list loaded below is
        // on screen first.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                UserHelper.getRecords(getActivity(), userId, handler);
            }
        },200);

        // Builds the first page before the adapter is created, so the adapter starts with a valid
        // sublist.
        updateVisibleRecords();
        adapter = new HomePageAdapter(getActivity(), visibleRecords, userId, listView, handler);
        updatePoetryCount();
        listView.setAdapter(adapter);
        listView.setSwipeCloseAllItemsWhenMoveList(true);
        listView.setOnItemClickListener(this);
        // Clears records and replaces them with the cached JSON for this userId, if any exists.
        loadLocalRecords();

        // On the user's own page the adapter shows all rows, hidden ones included, and the avatar
        // comes from a locally stored bitmap instead of a download.
        if(isSelf)
        {
            adapter.setShowAll(isSelf);
            userPic.setOnClickListener(this);
            Bitmap bmp = UserHelper.loadPicture(MyApplication.userId);
            if(bmp!=null)
                userPic.setImageBitmap(bmp);
            personName.setText(MyApplication.userName);
        }
        else{

            personName.setText(userName);
            // Other users' pages pass their name to the adapter and load the avatar from the
            // stored avatar URL.
            adapter.setKeyword(userName);
            try {
                // If displaying the remote picture throws, the default picture is shown instead.
                FindListHelper.displayUserPic(avatarUrl, userPic, null);
            }catch (Exception e){
                e.printStackTrace();
                userPic.setImageResource(R.drawable.default_user_pic);
            }
        }
        // The star is only ever made visible here; it marks ids found in MyApplication.authorList.
        if(MyApplication.authorList.contains(userId))
        {
            star.setVisibility(View.VISIBLE);
        }
        followLayout.setOnClickListener(this);
        followeeLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);

        //下拉刷新
        refreshLayout.setAnimationCacheEnabled(false);
        refreshLayout.setColorSchemeResources(R.color.blue_hot_poem_close, R.color.progress_bar_second_green, R.color.recordTimer, R.color.blue_hot_poem_close);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With a network, the spinner shows for 2 s and is then hidden, after which
                // records, profile, like counts and comment counts are all requested again.
                // Without a network, a toast is shown and nothing is requested.
                if(MyUtils.isNetworkAvailable(getActivity())) {
                    refreshLayout.setRefreshing(true);
                    // Created on the UI thread inside the listener, so the delayed runnable also
                    // runs on the UI thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);

                            UserHelper.getRecords(getActivity(), userId,handler);
                            FindFriendControl.loadUserProfile(getActivity(),userId,handler);
                            UserHelper.getUserLikeCount(getActivity(), userId, handler);
                            UserHelper.getUptodateCommentCounts(getActivity(), userId, handler);

                        }
                    }, 2000);
                } else {
                    refreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity(),getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Swaps the load-more footer for a no-network notice if the device is offline.
        checkNetworkFooter();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets startTime just before logging, so this line reports close to zero.
        startTime = System.currentTimeMillis();
        Log.i(LOG_TAG, "home-page-fragment:onCreate:" + (System.currentTimeMillis() - startTime));
    }

    /**
     * Colored span whose alpha setTitleAlpha changes; it is applied across the whole of nameSpan,
     * which initResume rebuilds from userName.
     */
    private  AlphaForegroundColorSpan alphaSpan;
    private  SpannableString nameSpan;
    /**
     * Builds the header references, the footer, the message handler and the scroll listener. It
     * must run after the header is inflated and before initResume.
     */
    public void initData() {

        interpolator = new AccelerateDecelerateInterpolator();
        headerHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        // The lowest header translation, leaving the action bar height visible: for example, a 200
        // px header with a 56 px action bar gives -144.
        minHeaderTranslation = -headerHeight + getActionHeight();

        followLayout = (LinearLayout) headerView.findViewById(R.id.home_user_follow);
        followeeLayout = (LinearLayout) headerView.findViewById(R.id.home_user_followee);
        collectLayout = (LinearLayout) headerView.findViewById(R.id.home_user_collect);
        messageLayout = (LinearLayout) headerView.findViewById(R.id.home_user_message);
        redPoint = (ImageView) headerView.findViewById(R.id.home_page_red_point);

        userPic = (ImageView) headerView.findViewById(R.id.home_user_pic);
        poetryNum = (TextView) headerView.findViewById(R.id.person_poetry_num);

        alphaSpan = new AlphaForegroundColorSpan(getResources().getColor(R.color.find_friend_font_color));
        myUserId = getActivity().getSharedPreferences("poems", Context.MODE_PRIVATE).getString("user_id","");


        // The footer is added before the adapter is set in initResume, because older ListView
        // versions accept footers only before setAdapter.
        footerView = getActivity().getLayoutInflater().inflate(R.layout.loading_more_data_footer,null);
        loadingNotice = (LinearLayout) footerView.findViewById(R.id.loading_more_data_notice);
        showAllNotice = (TextView) footerView.findViewById(R.id.show_all_notice);
        fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in);
        noNetFooter = getActivity().getLayoutInflater().inflate(R.layout.goodfriends_list_not_net_notice, null);

        footerView.setVisibility(View.GONE);
        listView.addFooterView(footerView);
        // Created on the UI thread, so every case below may touch views. Each what code selects
        // one kind of reply, and several of them persist the shown count through refreshCounts.
        handler = new Handler() {

            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what) {

                    // Expects a JSON array of objects with key, isLiked and value. Each key is
                    // matched against every record's share URL with its fixed prefix removed, and
                    // an empty array changes nothing.
                    case 8://批量更新点赞信息
                        try {
                            JSONArray data = new JSONArray((String) msg.obj);
                            if(data.length()!=0) {
                                for (int i = 0; i < data.length(); i++) {
                                    for (int j = 0; j < records.size(); j++) {
                                        if (data.getJSONObject(i).getString("key")
                                                .equals(records.get(j).shareUrl.replace("http://poem.sample-api.example/share/", ""))) {
                                            records.get(j).liked = data.getJSONObject(i).getBoolean("isLiked");
                                            records.get(j).likeCount = data.getJSONObject(i).getString("value");
                                        }
                                    }
                                }
                                updatePoetryCount();
                                // A fresh subList of the same length is taken, because the
                                // previous view may no longer be valid after records changed.
                                adapter.setRecords(records.subList(0, visibleCount));
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // arg1 is the follower count and arg2 the followee count. Both are shown and
                    // saved, and then loadRelationship reads the cached relationship again.
                    case 10:
                        followNum.setText(""+msg.arg1);
                        refreshCounts("follow",""+msg.arg1);
                        followeeNum.setText("" + msg.arg2);
                        refreshCounts("followee",""+msg.arg2);
                        loadRelationship();
                        break;
                    // Parses the server record list, rebuilds records from it and then requests
                    // like info and comment counts for the result.
                    case 99:                                                        //获取录音列表
                        JSONArray items = null;
                        try {
                            items = new JSONArray((String) msg.obj);
                            // records is emptied before parsing, so the server list replaces the
                            // cached one.
                            records.clear();
                            if (items.length() != 0) {
                                // A non-empty reply is saved as the "homePage" config for this
                                // userId on a background thread; loadLocalRecords reads it back on
                                // the next visit.
                                new Thread() {
                                    public void run() {

                                        super.run();
                                        //把该用户的录音列表存入到应用程序自带的数据库中

                                        MyApplication.dbManager.replaceConfig("homePage", userId, (String) msg.obj);
                                    }
                                }.start();
                            }
                        } catch (JSONException e1) {

                            e1.printStackTrace();
                        }
                        for (int i = 0; i < items.length(); i++) {
                            try {
                                JSONObject js = ((JSONObject) items.get(i)).getJSONObject("value");
                                // Entries with any non-null "disabled" value are skipped.
                                if (js.isNull("disabled")) {
                                    String content_id = "" + js.getInt("content_id");
                                    String author = js.getJSONObject("content").getString("author");
                                    String subject = js.getJSONObject("content").getString("subject");
                                    String record_id = js.getString("server_record_id");

                                    String poetry = "";
                                    // Ids above 101 are looked up in poems and the rest in
                                    // MyApplication.rowsArray. The loops don't break, so the last
                                    // matching entry wins, and no match leaves poetry empty.
                                    if (Integer.parseInt(content_id) > 101) {
                                        for (int k = 0; k < poems.size(); k++) {

                                            poetry = poems.get(k).content_id == Integer.parseInt(content_id) ? poems.get(k).subject : poetry;
                                        }
                                    } else {
                                        JSONArray rows = MyApplication.rowsArray;
                                        for (int j = 0; j < rows.length(); j++) {

                                            try {
                                                JSONObject value = rows.getJSONObject(j).getJSONObject("value");
                                                String title_id = "" + value.getInt("content_id");
                                                if (title_id.equals(content_id)) {

                                                    poetry = value.getString("subject");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    // Both the sound URL and the share URL are built from
                                    // server_record_id with fixed prefixes.
                                    String sound = "http://media.sample-api.example/poem/user_mp3/" + js.getString("server_record_id");
                                    String duration = "";
                                    if (js.has("duration"))
                                        duration = js.getString("duration");
                                    // "time" is read as epoch milliseconds and formatted as
                                    // yyyy-MM-dd in the device's default time zone, which is the
                                    // same form sortRecords parses.
                                    Date date = new Date(js.getLong("time"));
                                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                                    String datetime = df.format(date);
                                    String share_url = "http://poem.sample-api.example/share/" + js.getString("server_record_id");
                                    // A record is hidden only when "hide" is present and true; a
                                    // missing or null value leaves it visible.
                                    Boolean isHide = false;
                                    if (!js.isNull("hide")) {
                                        if (js.getBoolean("hide")) {
                                            isHide = true;
                                        } else {
                                            isHide = false;
                                        }
                                    }

                                    // The like count starts at "0" until message 8 or 303 fills it
                                    // in.
                                    HomePageRecord record = new HomePageRecord(content_id, record_id, poetry, sound, duration, datetime, "0", share_url, isHide, author, subject);
                                    records.add(record);
                                    record.recordName = js.has("record_name") ? js.getString("record_name") : "";
                                    // On another user's page a hidden record is added and then
                                    // removed at once, so it never shows.
                                    if(!isSelf) {
                                        if(isHide)
                                            records.remove(record);
                                    }
                                }
                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        }
                        // Only the user's own page merges local recordings in and sorts by date;
                        // other pages keep server order.
                        if(isSelf){
                            mergeLocalRecords();
                            sortRecords();
                        }
                        if(records.size()!=0)
                        {
                            nolay.setVisibility(View.GONE);
                        }
                        else
                        {
                            if(!isSelf){
                                noTxt.setText("他还没有开始录音哦");
                            }
                            nolay.setVisibility(View.VISIBLE);
                        }

                        // Each id is the share URL with both fixed prefixes and all slashes
                        // removed. idArray also drops ".mp3", and only records with a non-empty
                        // share URL contribute.
                        List<String> idArray = new ArrayList<>();
                        for(int i=0;i<records.size();i++){
                            if(!records.get(i).shareUrl.equals("")){
                                recordIds.put(records.get(i).shareUrl.replace("http://poem.sample-api.example/share/","")
                                        .replace("http://media.sample-api.example/poem/user_mp3/","")
                                        .replace("/",""));
                                idArray.add(records.get(i).shareUrl.replace("http://poem.sample-api.example/share/","")
                                        .replace("http://media.sample-api.example/poem/user_mp3/","")
                                        .replace("/","")
                                        .replace(".mp3",""));
                            }
                        }

                        RecordIdArray  recordArray = new RecordIdArray();
                        recordArray.setRecord_ids(idArray);
                        // Comment counts are applied back to the records with a share URL, in the
                        // order given here.
                        loadCommentCounts(recordArray);
                        // Like info is requested for the ids gathered in recordIds, using the
                        // logged-in user's id.
                        UserHelper.getRecordInfoList(getActivity(), MyApplication.userId, recordIds, handler);
                        updatePoetryCount();
                        updateVisibleRecords();
                        adapter.setRecords(records.subList(0, visibleCount));
                        adapter.notifyDataSetChanged();
                        break;

                    // Used when no network is available, and only acts while records is empty. The
                    // own page falls back to local recordings; other pages show the no-network
                    // layout.
                    case 1://没有网络连接默认读取本地数据库中的列表
                        if(records.size()==0) {
                            if (isSelf) {
                                mergeLocalRecords();
                                updatePoetryCount();
                                updateVisibleRecords();
                                adapter.setRecords(records.subList(0, visibleCount));
                                adapter.notifyDataSetChanged();
                                break;
                            }
                            else {
                                noNetLay.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                        break;
                    // arg1 is the new like count, and arg2 equal to 1 means liked, with any other
                    // value meaning not liked.
                    case 303://点赞
                        records.get(currentIndex).likeCount = "" + msg.arg1;
                        if(msg.arg2==1){
                            records.get(currentIndex).liked = true;
                        }else{
                            records.get(currentIndex).liked = false;
                        }
                        updatePoetryCount();
                        adapter.setRecords(records.subList(0,visibleCount));
                        adapter.notifyDataSetChanged();
                        break;

                    // Returns the index from msg.obj to the host activity with result code 4 and
                    // the extra "handlnum" set to 79, then calls removeSelf.
                    case 79:
                        Intent intent = new Intent(getActivity(),TestHome.class);
                        intent.putExtra("index", (Integer) msg.obj);
                        intent.putExtra("handlnum",79);
                        getActivity().setResult(4, intent);
                        removeSelf();
                        break;

                    case 304:

                        Toast.makeText(getActivity(),"举报已发送",Toast.LENGTH_SHORT).show();
                        break;
                    // Cases 501 to 505 carry the cached counts posted by loadCounts. A null or
                    // empty string leaves the current text unchanged.
                    case 501:
                        String allnum = (String) msg.obj;
                        if(!"".equals(allnum)&&null!=allnum)
                            poetryNum.setText(allnum+"首作品");
                        break;
                    // The collection count from msg.obj is shown and saved back as the cached
                    // collect count.
                    case 1005:
                        collectNum.setText(""+msg.obj);
                        refreshCounts("collect",""+msg.obj);
                        break;
                    case 502:
                        String allPeople = (String)msg.obj;
                        if(!"".equals(allPeople)&&null!=allPeople)
                            followeeNum.setText(allPeople);
                        break;

                    case 503:
                        String followNumString = (String)msg.obj;
                        if(!"".equals(followNumString)&&null!=followNumString)
                            followNum.setText(followNumString);
                        break;
                    // The message count is shown and saved, and the red dot is visible only when
                    // the count is greater than zero.
                    case 1006:
                        newsNum.setText(""+msg.obj);
                        if(Integer.parseInt(""+msg.obj)>0) {
                            redPoint.setVisibility(View.VISIBLE);
                        }
                        else {
                            redPoint.setVisibility(View.INVISIBLE);
                        }
                        refreshCounts("news",""+msg.obj);
                        break;
                    case 504:
                        String collectNumString = (String)msg.obj;
                        if(!"".equals(collectNumString)&&null!=collectNumString)
                            collectNum.setText(collectNumString);
                        break;
                    case 505:
                        String newsNumString = (String)msg.obj;
                        if(!"".equals(newsNumString)&&null!=newsNumString) {
                            newsNum.setText(newsNumString);
                            if(Integer.parseInt(newsNumString)>0)
                                redPoint.setVisibility(View.VISIBLE);
                            else
                                redPoint.setVisibility(View.INVISIBLE);
                        }
                        break;
                }
            }
        };
        // This profile request uses the logged-in user's id, not the viewed userId.
        FindFriendControl.loadUserProfile(getActivity(),myUserId,handler);

        // Added after the footer, so the list order is header, rows, then footer.
        listView.addHeaderView(headerView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // The next page is loaded only once scrolling stops with the last row visible.
                if(scrollState==SCROLL_STATE_IDLE&&atBottom){//如果滚达底部，则加载更多内容
                    // The footer fades in, and 250 ms later the next page is loaded; the footer
                    // hides again only when loadMoreRecords returns true.
                    footerView.startAnimation(fadeIn);
                    footerView.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if(loadMoreRecords())
                                footerView.setVisibility(View.GONE);
                        }
                    }, 250);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // totalItemCount includes the header and footer, so this is true once the last
                // visible position reaches the end: for example, first 0, visible 12, total 12
                // gives true.
                atBottom = (firstVisibleItem + visibleItemCount) < totalItemCount ? false : true;

            }

            // Grows the visible prefix by PAGE_SIZE, capped at totalCount. For example, with an
            // adapter count of 10 and totalCount 25, the count becomes 20, and the next call gives
            // 25. It returns true when the adapter then reports exactly that count.
            public boolean loadMoreRecords() {

                int count = adapter.getCount();
                if (count + PAGE_SIZE < totalCount) {
                    count += PAGE_SIZE;
                } else {
                    count = totalCount;
                }
                visibleRecords = records.subList(0, count);
                adapter.setRecords(visibleRecords);
                visibleCount = adapter.getCount();
                adapter.notifyDataSetChanged();

                // The loading notice stays while fewer rows are shown than records holds;
                // otherwise the all-shown notice replaces it.
                if(adapter.getCount()<records.size()){
                    loadingNotice.setVisibility(View.VISIBLE);
                    showAllNotice.setVisibility(View.GONE);
                }else{
                    loadingNotice.setVisibility(View.GONE);
                    showAllNotice.setVisibility(View.VISIBLE);
                }
                //如果刷完了，则返回true
                return adapter.getCount() == count;
            }
        });

    }


    /**
     * Written by onScroll and read by onScrollStateChanged.
     */
    boolean atBottom;

    /**
     * Resets paging to the first page. For example, 23 records give 10 visible rows, 4 give 4 and
     * 0 give an empty view, and totalCount is set to the full size.
     */
    final void updateVisibleRecords() {
        totalCount = records.size();
        if (records.size() > PAGE_SIZE)
            visibleRecords = records.subList(0, PAGE_SIZE);
        else
            visibleRecords = records.subList(0, records.size());
        visibleCount = visibleRecords.size();
    }

    /**
     * Posts the record ids to the comment module with Retrofit. The reply is applied through
     * handleCommentCounts, and nothing happens on failure.
     */
    private void loadCommentCounts(RecordIdArray recordArray) {

        RetroHelper.
                createCommentModule("http://www.service.example:8001").
                getCommentCounts(recordArray, new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        CommentCountWrap wrap = (CommentCountWrap) o;
                        handleCommentCounts(wrap, response);
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }

                    public void handleCommentCounts(CommentCountWrap commentCountWrap, Response response) {

                        // Only a head code of 200 is applied. The k-th returned count goes to the
                        // k-th record with a share URL (the ids were sent in that order), and
                        // records past the end of the data keep their count.
                        if (commentCountWrap.getHead().getCode() == 200) {
                            // For example, records A with a share URL, B without one and C with
                            // one, and data [3, 5], give A 3 and C 5, while B is untouched.
                            for(int i=0, k=0;i<records.size();i++){
                                if (commentCountWrap.getData() != null && k<commentCountWrap.getData().size() && !records.get(i).shareUrl.equals(""))
                                    records.get(i).commentCount = commentCountWrap.getData().get(k++);
                            }
                            updatePoetryCount();
                            adapter.setRecords(records.subList(0, visibleCount));
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Stops any playing recording when the fragment leaves the foreground.
     */
    @Override
    public void onPause() {

        super.onPause();
        adapter.stopPlayback();
    }

    /**
     * The adapter is released with the view, since onCreateView and initResume create a new one
     * each time the view is rebuilt.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.release();
    }

    /**
     * The works count is the full size of records, not the visible page. It is shown in the header
     * and saved as the "homePageWorks" count.
     */
    final void updatePoetryCount() {

        if(records!=null) {
            poetryNum.setText(records.size() + "首作品");
            refreshCounts("poetry", "" + records.size());
        }
    }

    /**
     * str selects which cached count to write, and "all" writes all five. Each write runs on its
     * own thread, and an empty or null value s writes nothing.
     */
    private void refreshCounts(String str, final String s){
        if((!"".equals(str)||str!=null)&&!"".equals(s)&&s!=null){
            if("followee".equals(str)||"all".equals(str))
                new Thread(){
                    public void run()
                    {
                        super.run();
                        MyApplication.dbManager.saveUserNum(userId,s,"homePageFollowee");
                    }
                }.start();
            if("follow".equals(str)||"all".equals(str))
                new Thread(){
                    public void run()
                    {
                        super.run();
                        MyApplication.dbManager.saveUserNum(userId,s,"homePageFollow");
                    }
                }.start();
            if("collect".equals(str)||"all".equals(str))
                new Thread(){
                    public void run()
                    {
                        super.run();
                        MyApplication.dbManager.saveUserNum(userId,s,"homePageCollect");
                    }
                }.start();
            if("news".equals(str)||"all".equals(str))
                new Thread(){
                    public void run()
                    {
                        super.run();
                        MyApplication.dbManager.saveUserNum(userId,s,"homePageMessage");
                    }
                }.start();
            if("poetry".equals(str)||"all".equals(str))
                new Thread(){
                    public void run()
                    {
                        super.run();
                        MyApplication.dbManager.saveUserNum(userId,s,"homePageWorks");
                    }
                }.start();
        }
    }

    /**
     * Reads each selected cached count on a background thread and sends it to the handler: works
     * as 501, followee as 502, follow as 503, collect as 504 and messages as 505.
     */
    private void loadCounts(String str) {

        if(!"".equals(str)||str!=null) {
            if("poetry".equals(str)||"all".equals(str))
                new Thread(){
                    public void run()
                    {
                        super.run();
                        MyApplication.dbManager.sendUserNumToHandler(userId,"homePageWorks",501,handler);
                    }
                }.start();
            if("followee".equals(str)||"all".equals(str))
                new Thread(){
                    public void run()
                    {
                        super.run();
                        MyApplication.dbManager.sendUserNumToHandler(userId,"homePageFollowee",502,handler);
                    }
                }.start();

            if("follow".equals(str)||"all".equals(str))
                new Thread(){
                    public void run()
                    {
                        super.run();
                        MyApplication.dbManager.sendUserNumToHandler(userId,"homePageFollow",503,handler);
                    }
                }.start();
            if("collect".equals(str)||"all".equals(str))
                new Thread(){
                    public void run()
                    {
                        super.run();
                        MyApplication.dbManager.sendUserNumToHandler(userId,"homePageCollect",504,handler);
                    }
                }.start();
            if("news".equals(str)||"all".equals(str))
                new Thread(){
                    public void run()
                    {
                        super.run();
                        MyApplication.dbManager.sendUserNumToHandler(userId,"homePageMessage",505,handler);
                    }
                }.start();
        }
    }

    /**
     * Also runs right after the first onCreateView, so these requests follow the ones started in
     * initResume and refresh likes, comment counts and the profile on every return to the page.
     */
    @Override
    public void onResume() {

        super.onResume();
        startTime = System.currentTimeMillis();
        UserHelper.getUserLikeCount(getActivity(), userId, handler);
        UserHelper.getUptodateCommentCounts(getActivity(), userId, handler);
        FindFriendControl.loadUserProfile(getActivity(),userId,handler);
        Log.i(LOG_TAG, "home-page-fragment:onresume:" + (System.currentTimeMillis() - startTime));

    }

    /**
     * The connectivity check runs off the UI thread; if the device is offline, the list change is
     * posted back to it.
     */
    private void checkNetworkFooter(){

        new Thread(){
            public void run(){
                super.run();
                // When offline, the load-more footer is replaced by the no-network notice, which
                // is added as a header. The list may only be changed on the UI thread.
                if(!isNetworkAvailable()) {
                    listView.post(new Runnable() {
                        public void run() {
                            listView.removeFooterView(footerView);
                            listView.addHeaderView(noNetFooter);
                        }
                    });
                }
            }
        }.start();
    }


	/**
	 * True only when there is an active network and it reports itself available.
	 */
	final boolean isNetworkAvailable() {
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}


    //取本地录音列表
    private void loadLocalRecords(){

        records.clear();
        // The adapter's sublist no longer holds after the clear, so it gets a fresh one.
        updateVisibleRecords();
        adapter.setRecords(visibleRecords);
        // An empty map means nothing was cached for this userId; otherwise the "value" entry holds
        // the JSON array string saved by case 99.
        Map<String ,Object> value = MyApplication.dbManager.queryConfig("homePage",userId);
        if(0!=value.size())//取出来的JSONARRAY先转成String类型的
            parseRecords(value.get("value").toString());
    }



    /**
     * Parses the same record format as case 99 but leaves duration empty and requests no like info
     * or comment counts. It filters, merges and sorts the same way, then refreshes the first page.
     */
    private void parseRecords(String json){
        JSONArray  items = null;
        try {
            items = new JSONArray(json);
        } catch (JSONException e1) {

            e1.printStackTrace();
        }
        for(int i=0;i<items.length();i++){
            try {
                JSONObject js = ((JSONObject)items.get(i)).getJSONObject("value");
                if(js.isNull("disabled")){
                    String content_id =""+js.getInt("content_id");
                    String author = js.getJSONObject("content").getString("author");
                    String subject = js.getJSONObject("content").getString("subject");
                    String record_id= js.getString("server_record_id");
                    String poetry = "";
                    if(Integer.parseInt(content_id)>101){
                        for(int k=0;k<poems.size();k++){

                            poetry = poems.get(k).content_id==Integer.parseInt(content_id)?poems.get(k).subject:poetry;
                        }
                    }else{
                        JSONArray rows = MyApplication.rowsArray;
                        for(int j=0;j<rows.length();j++){

                            try {
                                JSONObject  value = rows.getJSONObject(j).getJSONObject("value");
                                String title_id = ""+value.getInt("content_id");
                                if(title_id.equals(content_id)) {

                                    poetry=value.getString("subject");
                                }
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                        }
                    }

                    String sound = "http://media.sample-api.example/poem/user_mp3/"+js.getString("server_record_id");
                    Date date = new Date(js.getLong("time"));
                    SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
                    String datetime=df.format(date);
                    String share_url = "http://poem.sample-api.example/share/"+js.getString("server_record_id");
                    if(js.has("duration"))
                        js.getString("duration");
                    Boolean isHide = false;
                    if(!js.isNull("hide")){
                        if(js.getBoolean("hide")){
                            isHide = true;
                        }else{
                            isHide = false;
                        }
                    }
                    HomePageRecord record = new HomePageRecord(content_id,record_id,poetry,sound,"",datetime,
                            "0", share_url,isHide,author,subject);
                    record.recordName =js.has("record_name")?js.getString("record_name"):"";
                    records.add(record);
                    if(!isSelf) {
                        if(isHide)
                            records.remove(record);
                    }
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
        if(isSelf) {
            mergeLocalRecords();
            sortRecords();
        }
        updatePoetryCount();
        updateVisibleRecords();
        adapter.setRecords(records.subList(0, visibleCount));
        adapter.notifyDataSetChanged();
    }

    /**
     * Sorts records newest first by their yyyy-MM-dd date. Collections.sort is stable, so records
     * from the same day keep their relative order.
     */
    final void sortRecords() {
        Collections.sort(records, new Comparator(){
            @Override
            public int compare(Object lhs, Object rhs) {
                HomePageRecord lhsRecord = (HomePageRecord) lhs;
                HomePageRecord rhsRecord = (HomePageRecord) rhs;
                return compareByDate(lhsRecord, rhsRecord);
            }

            public int compareByDate(HomePageRecord lhsRecord, HomePageRecord rhsRecord) {
                // If parsing throws, any date not yet parsed keeps the current time from new
                // Date(), so that record sorts as today.
                Date lhsDate = new Date();
                Date rhsDate = new Date();
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    lhsDate = sdf.parse(lhsRecord.date);
                    rhsDate = sdf.parse(rhsRecord.date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Negating the comparison puts a later day before an earlier one.
                return -(lhsDate.compareTo(rhsDate));
            }
        });
    }

    //本地本人、他人列表融合为一个
    final void mergeLocalRecords(){
        // Only local recordings whose owner is "none" or the logged-in user are merged; any other
        // owner is skipped.
        List<RecordInfo> recordLocalList = MyApplication.dbManager.queryAllRecords();
        for(int i=0;i<recordLocalList.size();i++){
            String record_user =""+recordLocalList.get(i).userId;
            String content_id =""+recordLocalList.get(i).contentId;
            String author = recordLocalList.get(i).author;
            String subject = recordLocalList.get(i).subject;
            String record_id= ""+recordLocalList.get(i).recordId;
            String poetry = "";
            try {
                // Ids above 100 use poems, and the rest index MyApplication.subjects; any
                // exception is swallowed and leaves poetry empty.
                if(Integer.parseInt(content_id)>100){
                    for(int k=0;k<poems.size();k++){
                        poetry = poems.get(k).content_id==Integer.parseInt(content_id)?poems.get(k).subject:poetry;
                    }
                }else{
                    poetry=MyApplication.subjects[Integer.parseInt(content_id)];
                }
            }catch(Exception e){

            }
            String sound =recordLocalList.get(i).recordPath;
            String duration = recordLocalList.get(i).duration;
            // Slashes become dashes, so the date matches the yyyy-MM-dd form that sortRecords
            // parses.
            String datetime =recordLocalList.get(i).date.replace("/","-");
            String num = "" + i;
            String share_url =  recordLocalList.get(i).shareUrl;
            // A local recording counts as hidden when it has no share URL, and visible once it has
            // one.
            Boolean isHide=true;
            if(share_url.equals(""))
                isHide=true;
            else
                isHide=false;
            if(record_user.equals("none")){

                HomePageRecord record = new HomePageRecord(content_id,record_id,poetry,sound,duration,datetime.replace("/","-"),"0",share_url
                        ,isHide,author,subject);
                record.isLocal = true;
                record.recordName = recordLocalList.get(i).recordName;
                // The local shareUrl holds only the id, so the server entry with the fixed prefix
                // plus that trimmed id is removed before the local copy is added.
                for(int j=0;j<records.size();j++){ //删除已经同步到服务器的相同数据
                    if(records.get(j).shareUrl.equals("http://poem.sample-api.example/share/"+record.shareUrl.trim()))
                        records.remove(j);
                }
                records.add(record);

            }else if(record_user.equals(MyApplication.userId)) {

                HomePageRecord record = new HomePageRecord(content_id,record_id,poetry,sound,duration,datetime,"0",share_url
                        ,isHide,author,subject);
                record.isLocal = true;
                record.recordName = recordLocalList.get(i).recordName;
                for(int j=0;j<records.size();j++){ //删除已经同步到服务器的相同数据

                    if(records.get(j).shareUrl.equals("http://poem.sample-api.example/share/"+record.shareUrl.trim()))
                        records.remove(j);
                }
                records.add(record);
            }

        }
        // When the merge leaves nothing, the empty-state layout is shown.
        if(records.size()==0)
        {
            if(!isSelf){
                noTxt.setText("他还没有开始录音哦");
            }
            nolay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * If no relationship is cached for userId, the profile is requested from the network.
     * Otherwise the follow and followee counts are the lengths of the cached follow_list and
     * followee_list arrays, and both are shown and saved.
     */
    public void loadRelationship() {

        if (null != userId && !userId.equals("")) {
            final Map<String, Object> value = MyApplication.dbManager.queryConfig("relationship", userId);
            if (value.isEmpty()) {
                FindFriendControl.loadUserProfile(getActivity(), userId, handler);
            } else {

                try {
                    JSONArray followList = new JSONObject(value.get("value").toString()).getJSONArray("follow_list");
                    JSONArray followeeList = new JSONObject(value.get("value").toString()).getJSONArray("followee_list");
                    followNum.setText("" + followList.length());
                    refreshCounts("follow",""+followList.length());
                    followeeNum.setText("" + followeeList.length());
                    refreshCounts("followee", "" + followeeList.length());
                    if (!isSelf) {
                        final Map<String, Object> value2 = MyApplication.dbManager.queryConfig("relationship", myUserId);
                        if (!value2.isEmpty()) {
                            JSONArray followList2 = new JSONObject(value2.get("value").toString()).getJSONArray("follow_list");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each target opens its own activity with a distinct request code: settings 5, avatar 0,
     * followers 1, followees 2, collections 3 and messages 4.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {

            case R.id.home_user_setting:
                intent = new Intent(getActivity(), AboutActivity.class);
                startActivityForResult(intent, 5);
                break;
            case R.id.home_user_pic:
                intent = new Intent(getActivity(), UserInfoActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.home_user_followee:
                intent = new Intent(getActivity(), UserFolloweeActivity.class);
                intent.putExtra("page", 1);
                intent.putExtra("follow", "followee");
                // For another user's page, the list activity gets notMe and that user's id, and
                // CLEAR_TOP is set.
                if(!isSelf){
                    intent.putExtra("notMe",true);
                    intent.putExtra("userId",userId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                startActivityForResult(intent, 2);
                break;
            case R.id.home_user_follow:
                intent = new Intent(getActivity(), UserFollowActivity.class);
                intent.putExtra("page", 0);
                intent.putExtra("follow", "follow");
                if(!isSelf){
                    intent.putExtra("notMe",true);
                    intent.putExtra("userId",userId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                startActivityForResult(intent, 1);
                break;
            case R.id.home_user_collect:
                intent = new Intent(getActivity(), UserCollectActivity.class);
                startActivityForResult(intent, 3);
                break;
            case R.id.home_user_message:
                // The cached message count is reset to "0" in the background before the message
                // screen opens.
                new Thread(){
                    public void run()
                    {
                        super.run();
                        MyApplication.dbManager.saveUserNum(userId,"0","homePageMessage");
                    }
                }.start();
                intent = new Intent(getActivity(), UserMessageActivity.class);
                startActivityForResult(intent, 4);
                break;


        }
    }

    /**
     * State for the collapsing-header effect: reusable rectangles, the header height and the
     * interpolator, all set in initData.
     */
    private TypedValue typedValue = new TypedValue();
    private RectF headerRect = new RectF();
    private RectF targetRect = new RectF();
    private int headerHeight;
    private AccelerateDecelerateInterpolator interpolator;
    private int minHeaderTranslation;
    private int headerOffset;

    /**
     * Limits value to the range from min to max: for example, clamp(1.4, 0, 1) gives 1 and
     * clamp(-2, 0, 1) gives 0.
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }


    /**
     * Moves and scales layout toward avatar's bounds in proportion to ratio, where 0 means no
     * change and 1 means it fully matches. For example, a 200 px wide layout and a 100 px target
     * at a ratio of 0.5 give scaleX (0.5 - 1) * 0.5 + 1 = 0.75.
     */
    private void applyHeaderTransform(View layout, View avatar, float ratio) {
        setRectToView(headerRect, layout);
        setRectToView(targetRect, avatar);
        float scaleX = (targetRect.width() / headerRect.width()-1f)*ratio+1f;
        float scaleY = (targetRect.height() / headerRect.height()-1f)*ratio+1f;
        // The sum of left and right is twice the center x, so the 0.5 factor makes dx the center
        // offset times ratio; dy is computed the same way.
        float dx = (targetRect.left+targetRect.right-headerRect.left-headerRect.right)*ratio*.5f;
        float dy = (targetRect.top+targetRect.bottom-headerRect.top-headerRect.bottom)*ratio*.5f;
        ViewCompat.setTranslationX(layout, dx);
        // The header's own translation is subtracted, so the layout keeps its place while homeTop
        // moves.
        ViewCompat.setTranslationY(layout, dy-ViewCompat.getTranslationY(homeTop));
        ViewCompat.setScaleX(layout, scaleX);
        ViewCompat.setScaleY(layout, scaleY);
    }

    /**
     * Uses the view's layout bounds in parent coordinates, which ignore any translation or scale
     * already applied.
     */
    private RectF setRectToView(RectF rect, View target) {

        rect.set(target.getLeft(), target.getTop(), target.getRight(), target.getBottom());
        return rect;
    }


    /**
     * Estimates how far the list has scrolled, assuming each row is as tall as the first visible
     * child. Once past the header, the header's height is added: for example, position 3, a child
     * height of 120, a top of -40 and a header of 300 give 40 + 360 + 300 = 700.
     */
    public int getScrollOffset() {

        int scrollOffset = 0;
        View childView = listView.getChildAt(0);
        if (childView != null) {
            int position = listView.getFirstVisiblePosition();
            int firstVisibleChildTop = childView.getTop();
            int firstItemHeight = ((position >= 1)) ? headerView.getHeight() : 0;
            scrollOffset = -firstVisibleChildTop + childView.getHeight() * position + firstItemHeight;
        }
        return scrollOffset;
    }

    public int getActionHeight() {

        return getResources().getDimensionPixelSize(R.dimen.action_height);

    }

    /**
     * Changes the alpha of the shared span and reapplies it across the whole name.
     */
    private void setTitleAlpha(float alpha) {

        alphaSpan.setAlpha(alpha);
        nameSpan.setSpan(alphaSpan, 0, nameSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

}
